package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Stand-in for Firebase Authentication, which no registry serves: an account kept in memory.
 */
public class FirebaseUser {

    final String password;
    boolean verificationMailSent, emailVerified;

    FirebaseUser(String password) {
        this.password = password;
    }

    public boolean isEmailVerified() {
        return emailVerified;
    }

    public Task<Void> sendEmailVerification() {
        verificationMailSent = true;
        return Tasks.forResult(null);
    }
}
