/*
 * Keeps accounts in a map keyed by email, with one shared current user. Unlike Firebase, whose
 * calls finish later, each Task here is already complete, and listeners hear a sign-in before the
 * call returns.
 */
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Firebase Authentication, which no registry serves: accounts kept in memory.
 */
public class FirebaseAuth {

    private static final FirebaseAuth instance = new FirebaseAuth();
    private final Map<String, FirebaseUser> users = new HashMap<>();
    private final List<AuthStateListener> listeners = new ArrayList<>();
    private FirebaseUser currentUser;

    public interface AuthStateListener {
        void onAuthStateChanged(FirebaseAuth auth);
    }

    public static FirebaseAuth getInstance() {
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /** The listener hears the current state at once, then each sign-in. */
    public void addAuthStateListener(AuthStateListener listener) {
        listeners.add(listener);
        listener.onAuthStateChanged(this);
    }

    public void removeAuthStateListener(AuthStateListener listener) {
        listeners.remove(listener);
    }

    public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        FirebaseUser user = users.get(email);
        if (user == null || !user.password.equals(password))
            return Tasks.forException(new Exception("No account has this email and password."));
        return signIn(user);
    }

    public Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        if (users.containsKey(email))
            return Tasks.forException(new Exception("An account already uses this email."));
        FirebaseUser user = new FirebaseUser(password);
        users.put(email, user);
        return signIn(user);
    }

    public Task<Void> sendPasswordResetEmail(String email) {
        if (email.isEmpty())
            throw new IllegalArgumentException("Email cannot be empty.");
        if (!users.containsKey(email))
            return Tasks.forException(new Exception("No account uses this email."));
        return Tasks.forResult(null);
    }

    /** For tests: the user follows the verification mail's link, which works once it is sent. */
    public boolean followVerificationLink(String email) {
        FirebaseUser user = users.get(email);
        user.emailVerified |= user.verificationMailSent;
        return user.emailVerified;
    }

    /** For tests: ends the session. */
    public void signOut() {
        // Unlike Firebase, signing out here notifies no auth state listener.
        currentUser = null;
    }

    private Task<AuthResult> signIn(FirebaseUser user) {
        currentUser = user;
        for (AuthStateListener listener : listeners)
            listener.onAuthStateChanged(this);
        return Tasks.forResult(() -> user);
    }
}
