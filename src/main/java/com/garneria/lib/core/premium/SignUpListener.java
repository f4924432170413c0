package com.garneria.lib.core.premium;

import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;

/**
 * Ends a sign-up as a sign-in ends, then sends the new account its verification mail.
 */
public class SignUpListener extends SignInListener {

    public SignUpListener(Login login) {
        super(login);
    }

    @Override
    public void onComplete(Task<AuthResult> task) {
        super.onComplete(task);
        if (task.isSuccessful())
            task.getResult().getUser().sendEmailVerification();
    }
}
