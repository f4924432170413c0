/*
 * Drives the Login screen under Robolectric against the in-memory FirebaseAuth. Each test makes
 * its accounts first, opens the screen, then types into fields and clicks buttons. It then checks
 * the login button's title, which panel is visible, the latest toast, the progress dialog and
 * whether Sync was started. The auth object is one static instance shared by every test, and each
 * test uses emails of its own domain.
 */
package com.garneria.lib.core.premium;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import com.garneria.lib.core.R;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * This is the same instance Login listens to, so sign-ins made here reach the screen, as the
     * last test shows.
     */
    private final FirebaseAuth auth = FirebaseAuth.getInstance();
    private ActivityController<Login> controller;
    private Login login;

    @Before
    public void signOut() {
        // This clears only the current user; accounts and registered listeners stay on the shared
        // instance.
        auth.signOut();
    }

    private void open() {
        // setup() takes the activity through create, start and resume, so it is visible and
        // hearing auth state before any test step.
        controller = Robolectric.buildActivity(Login.class).setup();
        login = controller.get();
    }

    /**
     * Creating an account also signs it in, so this helper ends by signing out. The stub verifies
     * an email only after a mail was sent, so the mail is sent before the link is followed.
     */
    private void account(String email, boolean verified) {
        auth.createUserWithEmailAndPassword(email, "secret");
        if (verified) {
            auth.getCurrentUser().sendEmailVerification();
            auth.followVerificationLink(email);
        }
        auth.signOut();
    }

    private void type(int id, String text) {
        ((EditText) login.findViewById(id)).setText(text);
    }

    private void click(int id) {
        login.findViewById(id).performClick();
        // Runs whatever the click queued on the main thread before the test asserts.
        shadowOf(getMainLooper()).idle();
    }

    private void submit(String email, String password, String confirmPassword) {
        type(R.id.email, email);
        type(R.id.password, password);
        type(R.id.confirm_password, confirmPassword);
        click(R.id.login_button);
    }

    private boolean shown(int id) {
        return login.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * The two panels exclude each other: verification shows email_verification_layout and hides
     * login_content, or the reverse.
     */
    private void assertMode(String title, boolean verification) {
        assertFalse(login.progressDialog.isShowing());
        assertEquals(title, ((Button) login.findViewById(R.id.login_button)).getText().toString());
        assertEquals(verification, shown(R.id.email_verification_layout));
        assertEquals(!verification, shown(R.id.login_content));
    }

    private void assertMessage(String message) {
        assertEquals(message, ShadowToast.getTextOfLatestToast());
        assertFalse(login.progressDialog.isShowing());
    }

    /**
     * getNextStartedActivity returns the intent Login launched; Login must also be finishing
     * itself.
     */
    private void assertOpensSync() {
        assertFalse(login.progressDialog.isShowing());
        assertEquals(Sync.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(login.isFinishing());
    }

    @Test
    public void opensInOriginalModeThenSwitchesModesAndGoesBack() {
        open();
        // Half the screen height by integer division; for example, 1921 pixels gives 960.
        assertEquals(login.getResources().getDisplayMetrics().heightPixels / 2,
                login.findViewById(R.id.main_appbar).getLayoutParams().height);
        assertNotNull(((Toolbar) login.findViewById(R.id.main_toolbar)).getNavigationIcon());
        assertMode("Login", false);
        assertFalse(shown(R.id.confirm_password_container) || shown(R.id.back_button));
        click(R.id.sign_up_button);
        assertMode("Verify Email & SIGN UP", false);
        assertTrue(shown(R.id.confirm_password_container) && shown(R.id.back_button));
        assertFalse(shown(R.id.forgot_holder));
        type(R.id.confirm_password, "secret");
        // Going back must clear the confirm password typed above, as the next check shows.
        click(R.id.back_button);
        assertMode("Login", false);
        assertEquals("", ((EditText) login.findViewById(R.id.confirm_password)).getText().toString());
        click(R.id.forgot_password_button);
        assertMode("RESET PASSWORD", false);
        assertFalse(shown(R.id.password_container));
        // The toolbar's up item closes the screen.
        shadowOf(login).clickMenuItem(android.R.id.home);
        assertTrue(login.isFinishing());
    }

    @Test
    public void signInHoldsUnverifiedUserAndOpensSyncForVerifiedOne() {
        account("a@in.com", false);
        account("b@in.com", true);
        open();
        submit("a@in.com", "", "");
        assertMessage("Email and Password cannot be empty");
        // This text is the stub's failed-task message, which SignInListener shows as a toast.
        submit("a@in.com", "wrong", "");
        assertMessage("No account has this email and password.");
        // The right password for an unverified user signs in, but it leads to the verification
        // panel rather than Sync.
        submit("a@in.com", "secret", "");
        assertMode("Login", true);
        click(R.id.sign_out);
        assertMode("Login", false);
        submit("b@in.com", "secret", "");
        assertOpensSync();
    }

    @Test
    public void signUpMakesAccountAndSendsVerificationMail() {
        account("a@up.com", false);
        open();
        click(R.id.sign_up_button);
        submit("b@up.com", "secret", "other");
        assertMessage("Password and Confirm Password should match.");
        // The duplicate email fails inside the stub's createUserWithEmailAndPassword, and that
        // message reaches the toast.
        submit("a@up.com", "secret", "secret");
        assertMessage("An account already uses this email.");
        submit("b@up.com", "secret", "secret");
        assertMode("Login", true);
        // SignUpListener sent the verification mail, so following the link now succeeds.
        assertTrue(auth.followVerificationLink("b@up.com"));
    }

    @Test
    public void resetPasswordMailsKnownEmailOnly() {
        account("a@reset.com", false);
        open();
        click(R.id.forgot_password_button);
        submit("a@reset.com", "", "");
        assertMessage("Mail Sent. Please Follow Instructions in the Mail to Reset Password.");
        submit("b@reset.com", "", "");
        assertMessage("No account uses this email.");
        // The expected text is the message of the IllegalArgumentException the stub throws for an
        // empty email.
        submit("", "", "");
        assertMessage("Email cannot be empty.");
    }

    @Test
    public void verificationPanelSendsMailThenOpensSyncOnceVerified() {
        account("a@mail.com", false);
        open();
        submit("a@mail.com", "secret", "");
        // No mail has been sent at sign-in yet, so the link does not verify.
        assertFalse(auth.followVerificationLink("a@mail.com"));
        click(R.id.send_verification_mail);
        assertTrue(auth.followVerificationLink("a@mail.com"));
        click(R.id.sign_out);
        // Once the account is verified, the sign_out click ends in Sync rather than the form.
        assertOpensSync();
    }

    @Test
    public void authStateReachesLoginOnlyWhileStarted() {
        account("a@state.com", true);
        account("b@state.com", false);
        open();
        // While stopped, Login must not react to the sign-in that follows.
        controller.pause().stop();
        auth.signInWithEmailAndPassword("b@state.com", "secret");
        assertMode("Login", false);
        controller.start();
        // On start, Login re-registers, and addAuthStateListener reports the current unverified
        // user at once.
        assertMode("Login", true);
        auth.signInWithEmailAndPassword("a@state.com", "secret");
        // This builds a second Login, which hears the verified current user on start and opens
        // Sync.
        open();
        assertOpensSync();
    }
}
