/*
 * Drives an email and password sign-in screen backed by Firebase Authentication, switching one
 * layout between login, sign-up, password-reset and email-verification states. Each LoginMode
 * constant carries the views to show and hide, the main button's label and the Login method that
 * button runs, so setMode both redraws the screen and rebinds the action. An auth state listener,
 * attached in onStart and removed in onStop, moves a signed-in user to the verification state, or
 * to the Sync activity once the email is verified. bindViews must run after setContentView because
 * it looks up views and applies the first mode.
 */
package com.garneria.lib.core.premium;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;

import com.garneria.lib.core.R;
import com.garneria.lib.core.common.activities.BaseActivity;
import com.garneria.lib.core.util.ui.MessageUtils;
import com.google.android.material.appbar.AppBarLayout;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

public class Login extends BaseActivity {

    /**
     * Shown before each Firebase call; the catch blocks and both reset callbacks dismiss it, and
     * it is not cancelable, so a path that never dismisses it leaves the screen blocked.
     */
    ProgressDialog progressDialog;
    private EditText emailField, passwordField, confirmPasswordField;
    private AppCompatButton signUpButton, forgotPasswordButton, backButton, signOutButton, sendVerificationButton;
    /**
     * Tracks the mode last applied by setMode; it starts as ORIGINAL before any views exist.
     */
    private LoginMode mode = LoginMode.ORIGINAL;
    private FirebaseAuth auth;
    private FirebaseAuth.AuthStateListener authListener;

    private void bindViews() {
        emailField = findViewById(R.id.email);
        passwordField = findViewById(R.id.password);
        confirmPasswordField = findViewById(R.id.confirm_password);

        forgotPasswordButton = findViewById(R.id.forgot_password_button);
        // These three buttons only change the layout; they never call Firebase.
        forgotPasswordButton.setOnClickListener(view -> setMode(LoginMode.FORGET_PASSWORD));

        signUpButton = findViewById(R.id.sign_up_button);
        signUpButton.setOnClickListener(view -> setMode(LoginMode.SIGNUP));


        backButton = findViewById(R.id.back_button);
        backButton.setOnClickListener(view -> setMode(LoginMode.ORIGINAL));

        signOutButton = findViewById(R.id.sign_out);
        // A verified current user goes straight to Sync; with no user or an unverified one the
        // screen returns to ORIGINAL.
        signOutButton.setOnClickListener(view -> {
            FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
            if (user != null) {
                if (user.isEmailVerified())
                    openSyncScreen();
                else
                    setMode(LoginMode.ORIGINAL);
            } else {
                setMode(LoginMode.ORIGINAL);
            }

        });


        sendVerificationButton = findViewById(R.id.send_verification_mail);
        sendVerificationButton.setOnClickListener(view -> {
            FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
            // Sends only when a user exists and is still unverified; the returned task is not
            // observed, so no message confirms the send.
            if (user != null && !user.isEmailVerified()) {
                user.sendEmailVerification();
            }
        });


        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please wait..");
        progressDialog.setCancelable(false);
        // Must come after every field above is bound, since setMode clears all three text fields
        // and installs the login button's first click action.
        setMode(LoginMode.ORIGINAL);

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_layout);
        final AppBarLayout mainAppBarLayout = findViewById(R.id.main_appbar);
        // Gives the app bar half the screen height in pixels, e.g. a 1920 px tall display yields
        // 960.
        mainAppBarLayout.getLayoutParams().height = getResources().getDisplayMetrics().heightPixels / 2;
        Toolbar mainToolbar = findViewById(R.id.main_toolbar);
        setSupportActionBar(mainToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        bindViews();
        // The listener is built here but only receives events once onStart attaches it.
        auth = FirebaseAuth.getInstance();
        authListener = firebaseAuth -> {
            FirebaseUser user = firebaseAuth.getCurrentUser();
            // A null user, meaning nobody is signed in, leaves the current mode unchanged.
            if (user != null) {
                if (!user.isEmailVerified())
                    setMode(LoginMode.EMAIL_VERIFICATION);
                else
                    openSyncScreen();
            }

        };

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);

    }


    @Override
    protected void onStart() {
        super.onStart();
        auth.addAuthStateListener(authListener);
    }


    @Override
    protected void onStop() {
        super.onStop();
        if (authListener != null) {
            auth.removeAuthStateListener(authListener);
        }
    }

    /**
     * Checks only for empty strings, with no trimming, so a single space passes; the message
     * becomes the text shown by the callers' catch blocks.
     */
    private void validateInput() throws Exception {
        if (emailField.getText().toString().isEmpty() || passwordField.getText().toString().isEmpty()) {
            throw new Exception("Email and Password cannot be empty");
        }
    }

    private void openSyncScreen() {
        startActivity(new Intent(Login.this, Sync.class));
        // Finishing removes Login from the back stack, so Back from Sync does not return here.
        finish();
    }

    /**
     * Clears all three fields on every switch, including when the auth listener moves to
     * EMAIL_VERIFICATION.
     */
    private void setMode(LoginMode mode) {
        this.mode = mode;
        this.mode.applyTo(this);
        emailField.setText("");
        passwordField.setText("");
        confirmPasswordField.setText("");
    }


    private void resetPassword() {
        progressDialog.show();
        // No validateInput call here, so the email is sent as typed; a synchronous exception lands
        // in the catch below and an asynchronous failure in the failure listener, and both dismiss
        // the dialog.
        try {
            auth.sendPasswordResetEmail(emailField.getText().toString())
                    .addOnSuccessListener(aVoid -> {
                        progressDialog.dismiss();
                        MessageUtils.showMessage(this, "Mail Sent. Please Follow Instructions in the Mail to Reset Password.");
                    })
                    .addOnFailureListener(e -> {
                        progressDialog.dismiss();
                        MessageUtils.showMessage(Login.this, e.getMessage());
                    });

        } catch (Exception e) {
            progressDialog.dismiss();
            MessageUtils.showMessage(this, e.getMessage());
        }
    }

    private void signIn() {
        progressDialog.show();
        try {
            validateInput();
            auth.signInWithEmailAndPassword(emailField.getText().toString(), passwordField.getText().toString())
                    .addOnCompleteListener(this, new SignInListener(this));

        } catch (Exception e) {
            progressDialog.dismiss();
            MessageUtils.showMessage(this, e.getMessage());

        }
    }

    private void signUp() {
        // Runs before the dialog is shown, so a mismatch returns with nothing to dismiss; two
        // empty fields match and fall through to validateInput.
        if (!passwordField.getText().toString().equals(confirmPasswordField.getText().toString())) {
            MessageUtils.showMessage(this, "Password and Confirm Password should match.");
            return;
        }
        progressDialog.show();
        try {
            validateInput();
            auth.createUserWithEmailAndPassword(emailField.getText().toString(), passwordField.getText().toString())
                    .addOnCompleteListener(this, new SignUpListener(this));
        } catch (Exception e) {
            progressDialog.dismiss();
            MessageUtils.showMessage(this, e.getMessage());

        }

    }

    // Each mode lists the views to show and hide, the login button's label and its action.
    enum LoginMode {
        ORIGINAL(
                new Integer[]{R.id.login_content, R.id.email, R.id.password_container, R.id.forgot_holder},
                new Integer[]{R.id.email_verification_layout, R.id.confirm_password_container, R.id.back_button},
                "Login",
                Login::signIn),
        SIGNUP(
                new Integer[]{R.id.login_content, R.id.email, R.id.password_container, R.id.confirm_password_container, R.id.back_button},
                new Integer[]{R.id.email_verification_layout, R.id.forgot_holder},
                "Verify Email & SIGN UP",
                Login::signUp
        ),
        FORGET_PASSWORD(
                new Integer[]{R.id.login_content, R.id.email, R.id.back_button},
                new Integer[]{R.id.email_verification_layout, R.id.confirm_password_container, R.id.password_container, R.id.forgot_holder},
                "RESET PASSWORD",
                Login::resetPassword
        ),
        /**
         * Lists only two ids, so every other view keeps the visibility the previous mode left it
         * with; the button reuses signIn.
         */
        EMAIL_VERIFICATION(
                new Integer[]{R.id.email_verification_layout},
                new Integer[]{R.id.login_content},
                "Login",
                Login::signIn
        );

        /**
         * Stored boxed and unboxed by the int loops in applyTo.
         */
        Integer[] visibleIds, hiddenIds;
        String title;
        ModeAction action;

        LoginMode(Integer[] visibleIds, Integer[] hiddenIds, String title, ModeAction action) {
            this.visibleIds = visibleIds;
            this.hiddenIds = hiddenIds;
            this.title = title;
            this.action = action;
        }

        /**
         * The context is cast to AppCompatActivity and, in the click handler, to Login, so callers
         * pass the Login activity; an id absent from the layout makes findViewById return null and
         * the visibility call throw.
         */
        public void applyTo(Context context) {
            for (int id : visibleIds)
                ((AppCompatActivity) context).findViewById(id).setVisibility(View.VISIBLE);
            for (int id : hiddenIds)
                ((AppCompatActivity) context).findViewById(id).setVisibility(View.GONE);
            AppCompatButton loginButton = ((AppCompatActivity) context).findViewById(R.id.login_button);
            loginButton.setText(getTitle());
            // Each call replaces the previous click listener, so only the current mode's action
            // runs.
            loginButton.setOnClickListener(view -> {
                action.perform((Login) context);
            });
        }

        public String getTitle() {
            return title;
        }

        /**
         * Lets the constants hold unbound references such as Login::signIn, which receive the
         * activity as their argument; the nested enum can reach Login's private methods.
         */
        interface ModeAction {
            void perform(Login activity);
        }

    }

}
