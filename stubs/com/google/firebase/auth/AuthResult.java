package com.google.firebase.auth;

/**
 * Stand-in for Firebase Authentication, which no registry serves: what a sign-in or sign-up
 * hands back.
 */
public interface AuthResult {

    FirebaseUser getUser();
}
