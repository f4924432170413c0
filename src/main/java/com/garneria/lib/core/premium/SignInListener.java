package com.garneria.lib.core.premium;

import com.garneria.lib.core.util.ui.MessageUtils;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;

/**
 * Ends a sign-in that Login started; Login's auth state listener moves on after a success.
 */
public class SignInListener implements OnCompleteListener<AuthResult> {

    private final Login login;

    public SignInListener(Login login) {
        this.login = login;
    }

    @Override
    public void onComplete(Task<AuthResult> task) {
        login.progressDialog.dismiss();
        if (!task.isSuccessful())
            MessageUtils.showMessage(login, task.getException().getMessage());
    }
}
