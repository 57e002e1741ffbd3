/*
 * Walks the main sign-in paths end to end under Robolectric against the local backend: password
 * sign-in, SMS-verified registration with a friend's referral code, a password reset, Google and
 * Facebook results, and what reaches the server after sign-in (app version, push topics). Tests
 * click through activities built by Robolectric, take each next screen's intent from
 * TestUsers.started and pass it to the next buildActivity, and wait on the server's replies with
 * TestMyApplication.waitFor. Codes come from the backend's record of what it sent, and results are
 * checked in the shared PreferenceHelper or on the backend.
 */
package com.jalnoria.eber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.jalnoria.eber.Call.messaging.CallMessagingService;
import com.jalnoria.eber.MainActivity.MainActivity;
import com.jalnoria.eber.components.dialog.OtpInputDialog;
import com.jalnoria.eber.main.MainDrawerActivity;
import com.jalnoria.eber.notifications.NotificationTopicsController;
import com.jalnoria.eber.util.PreferenceHelper;
import com.queencar.users.R;

import backend.BackendServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

/**
 * The sign-in jobs: by phone and password, registering a new number (SMS code, referral), the
 * forgotten password, Google and Facebook, and the push topics that follow a sign-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    /**
     * The backend started for this test's application; it hands out the sent codes and the stored
     * user data.
     */
    private final BackendServer backend = TestMyApplication.getBackend();
    private final PreferenceHelper preferences = PreferenceHelper.getInstance(RuntimeEnvironment.getApplication());

    /** Types the SMS code the backend sent to the number into the OTP dialog, once it counts down. */
    private void typeSmsCode(String number) {
        // The helper waits until the dialog counts down, which shows the send succeeded, before
        // the code is typed.
        OtpInputDialog otp = TestUsers.otpCountingDown();
        ((TextView) otp.findViewById(R.id.etInputValue)).setText(backend.lastVerificationCode(number));
        // The dialog closes only once the backend accepts the code.
        TestMyApplication.waitFor(() -> !otp.isShowing());
    }

    @Test
    public void aRegisteredNumberSignsInWithItsPasswordAndTheSessionIsStored() throws Exception {
        MainActivity main = TestUsers.signInScreen();
        // Uses the country code the screen already shows, so the registered number matches the
        // number the screen will send.
        String code = ((TextView) main.findViewById(R.id.tvCountryCode)).getText().toString();
        // The empty third argument registers the user with no social id.
        JSONObject user = TestUsers.register(code, "5550101", "");
        TestUsers.typeNumber(main, "5550101");
        TestUsers.enterPassword(TestUsers.started(EnterPasswordActivity.class), TestUsers.PASSWORD);
        TestUsers.started(MainDrawerActivity.class);
        assertEquals(user.getString("user_id"), preferences.getUserId());
        // A stored, non-empty token shows the password sign-in kept its session.
        assertFalse(preferences.getSessionToken().isEmpty());
    }

    @Test
    public void theAppVersionReachesTheServerWhenTheMainScreenOpens() throws Exception {
        // Gives the messaging service a device token before sign-in, so the app has one to send
        // along.
        Robolectric.setupService(CallMessagingService.class).onNewToken("device-0501");
        MainActivity main = TestUsers.signInScreen();
        JSONObject user = TestUsers.register("+1", "5550501", "");
        TestUsers.typeNumber(main, "5550501");
        TestUsers.enterPassword(TestUsers.started(EnterPasswordActivity.class), TestUsers.PASSWORD);
        // Building the main screen from the started intent runs its setup, which reports the app
        // version.
        Robolectric.buildActivity(MainDrawerActivity.class, TestUsers.started(MainDrawerActivity.class)).setup();
        // The backend keeps the last version each user id reported; the wait ends once it holds
        // the expected version string.
        TestMyApplication.waitFor(() -> "1.5.74".equals(backend.appVersionOf(user.optString("user_id"))));
    }

    @Test
    public void aNewNumberIsVerifiedBySmsRegistersAndTakesAFriendsReferralCode() throws Exception {
        MainActivity main = TestUsers.signInScreen();
        JSONObject friend = TestUsers.register("+1", "5550201", "");
        String code = TestUsers.typeNumber(main, "5550202");
        typeSmsCode(code + "5550202");
        Intent intent = TestUsers.started(RegisterActivity.class);
        // The default is false, so the check holds only if the verification step set the extra to
        // true.
        assertTrue(intent.getBooleanExtra("is_verified", false));

        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, intent).setup().get();
        ((TextView) register.findViewById(R.id.etFirstName)).setText("Nora");
        ((TextView) register.findViewById(R.id.etRegisterPassword)).setText("secret2");
        register.findViewById(R.id.btnRegister).performClick();
        ReferralEnterActivity referral = Robolectric.buildActivity(ReferralEnterActivity.class,
                TestUsers.started(ReferralEnterActivity.class)).setup().get();
        TextView description = referral.findViewById(R.id.tv_refer_description_entering);
        // Waits for the server's English text to replace the screen's own before the code is
        // typed.
        TestMyApplication.waitFor(() -> description.getText().toString().startsWith("Enter a friend's referral code"));

        ((TextView) referral.findViewById(R.id.etReferralCode)).setText(friend.getString("referral_code"));
        referral.findViewById(R.id.btnReferralSubmit).performClick();
        TestUsers.started(MainDrawerActivity.class);
        // The stored referral flag is 1 once the friend's code is accepted.
        assertEquals(1, preferences.getIsReferral());
        assertTrue(preferences.getSessionToken() != null && !preferences.getSessionToken().isEmpty());
    }

    @Test
    public void aForgottenPasswordIsResetAfterTheSmsCodeAndTheNewOneSignsIn() throws Exception {
        TestUsers.signInScreen();
        TestUsers.register("+1", "5550301", "");
        EnterPasswordActivity password = TestUsers.enterPassword("+1", "5550301", "");
        password.findViewById(R.id.tvForgotPassword).performClick();
        ForgotPasswordActivity forgot = Robolectric.buildActivity(ForgotPasswordActivity.class,
                TestUsers.started(ForgotPasswordActivity.class)).setup().get();
        forgot.findViewById(R.id.btnForward).performClick();
        NewPasswordActivity reset = Robolectric.buildActivity(NewPasswordActivity.class,
                TestUsers.started(NewPasswordActivity.class)).setup().get();
        ((TextView) reset.findViewById(R.id.etNewPassword)).setText("newpass1");
        ((TextView) reset.findViewById(R.id.etConfirmPassword)).setText("newpass1");
        reset.findViewById(R.id.btnUpdatePassword).performClick();
        // The reset is sent only after the SMS code for the registered number is accepted.
        typeSmsCode("+15550301");
        // The return to the sign-in screen comes two seconds later on the main looper, so the
        // clock is advanced before it is checked.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        TestUsers.started(MainActivity.class);

        // Signs in again with the new password, which must now work.
        TestUsers.enterPassword("+1", "5550301", "newpass1");
        TestUsers.started(MainDrawerActivity.class);
        assertTrue(preferences.getSessionToken() != null);
    }

    @Test
    public void googleSignsInAKnownAccountBySocialIdAndTheReferralStepKeepsTheSessionWhenTheScreenTurns() throws Exception {
        MainActivity main = TestUsers.signInScreen();
        // The social id matches the Google account id fed back below, so the result finds this
        // user.
        JSONObject user = TestUsers.register("+1", "5550401", "google-401");
        main.findViewById(R.id.ivGoogle).performClick();
        ShadowActivity.IntentForResult signIn = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(GoogleSignInApi.ACTION_SIGN_IN, signIn.intent.getAction());
        shadowOf(main).receiveResult(signIn.intent, Activity.RESULT_OK, new Intent().putExtra(GoogleSignInApi.EXTRA_ACCOUNT,
                new GoogleSignInAccount("google-401", "sam@example.com", "Sam Reed", "")));
        // A known Google account lands on the referral step, already signed in as that user.
        Intent step = TestUsers.started(ReferralEnterActivity.class);
        assertEquals(user.getString("user_id"), preferences.getUserId());
        String token = preferences.getSessionToken();

        ActivityController<ReferralEnterActivity> referral = Robolectric.buildActivity(ReferralEnterActivity.class, step).setup();
        // Recreating the activity imitates a screen turn; skipping afterwards must still keep the
        // session.
        referral.recreate().get().findViewById(R.id.btnReferralSkip).performClick();
        TestUsers.started(MainDrawerActivity.class);
        assertEquals(token, preferences.getSessionToken());
    }

    @Test
    public void facebookWithoutAnAccountOpensRegistrationWithTheSocialId() {
        MainActivity main = TestUsers.signInScreen();
        main.findViewById(R.id.ivFacebook).performClick();
        ShadowActivity.IntentForResult login = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(LoginManager.ACTION_LOGIN, login.intent.getAction());
        // No registered user has this Facebook id, so the app must open registration instead of
        // signing in.
        shadowOf(main).receiveResult(login.intent, Activity.RESULT_OK,
                new Intent().putExtra(LoginManager.EXTRA_ACCESS_TOKEN, new AccessToken("fb-token", "fb-501")));
        Intent register = TestUsers.started(RegisterActivity.class);
        assertEquals("fb-501", register.getStringExtra("social_unique_id"));
        assertEquals("facebook", register.getStringExtra("login_by"));
        // The default here is true, so the check holds only if the extra is set and false: a
        // social sign-up is not yet phone-verified.
        assertFalse(register.getBooleanExtra("is_verified", true));
    }

    @Test
    public void aSignInPublishesThePushTopicsForTheDeviceToken() throws Exception {
        // The device token comes before sign-in, so the topics can be published for it.
        Robolectric.setupService(CallMessagingService.class).onNewToken("device-601");
        JSONObject user = TestUsers.signedIn("5550601");
        NotificationTopicsController topics = MyApplication.getAppComponent().getSession();
        TestMyApplication.waitFor(() -> topics.getValue() != null);
        // The server topics must hold the user's own topic, for example user_42 for user id 42.
        assertTrue(topics.getValue().getServerTopicList().contains("user_" + user.getString("user_id")));
    }
}
