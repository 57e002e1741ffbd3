/*
 * Drives the sign-in screens under Robolectric against the local backend that TestMyApplication
 * starts, and checks the failure and proof paths: refusal toasts, an unreachable server, a
 * restarted verification, a wrong code and a resend, SMS-retriever and flash-call proofs, a
 * refused referral code and the documents back gate. Each test builds activities, clicks their
 * views and then polls with TestMyApplication.waitFor, which idles the main looper until the
 * condition holds or ten seconds pass. The shared PreferenceHelper's session token shows whether a
 * step signed the user in or out.
 */
package com.jalnoria.eber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.jalnoria.eber.MainActivity.MainActivity;
import com.jalnoria.eber.components.dialog.ActionDialog;
import com.jalnoria.eber.components.dialog.OtpInputDialog;
import com.jalnoria.eber.main.MainDrawerActivity;
import com.jalnoria.eber.models.responsemodels.VerificationSendResponse;
import com.jalnoria.eber.parser.ApiClient;
import com.jalnoria.eber.util.PreferenceHelper;
import com.jalnoria.eber.verification.session.SessionCallback;
import com.jalnoria.eber.verification.session.VerificationSession;
import com.queencar.users.R;

import backend.BackendServer;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The rules and error paths under the sign-in jobs: the server's refusals, the ways a new number
 * is proven (typed code, resend, SMS retriever, flash call), a refused referral code and the
 * documents gate.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInRulesTest {
    /**
     * The server that TestMyApplication.onCreate starts; tests read the codes it sent from it, and
     * one test stops it.
     */
    private final BackendServer backend = TestMyApplication.getBackend();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The same singleton the app writes to, so the checks on the session token here see what
     * sign-in stored or cleared.
     */
    private final PreferenceHelper preferences = PreferenceHelper.getInstance(app);

    /** A new number typed on the sign-in screen, up to the verification that follows. */
    private static String newNumber(String phone) {
        // typeNumber returns the country code the screen shows, so prefixing it gives the full
        // number the backend files its codes under: with +1 shown, 5552201 becomes +15552201.
        return TestUsers.typeNumber(TestUsers.signInScreen(), phone) + phone;
    }

    @Test
    public void theServersRefusalsShowTheirErrorText() throws Exception {
        TestUsers.signInScreen();
        TestUsers.register("+1", "5552101", "");
        // A wrong password for a registered number must give the 403 toast and must leave no
        // session token behind.
        TestUsers.enterPassword("+1", "5552101", "not-it");
        TestMyApplication.waitFor(() -> app.getString(R.string.error_code_403).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(preferences.getSessionToken());

        TestUsers.signedIn("5552102");
        // Swaps in a token the backend never issued, so the wallet history request made on setup
        // is refused and the 401 text is shown.
        preferences.putSessionToken("expired-token");
        Robolectric.buildActivity(WalletHistoryActivity.class).setup();
        TestMyApplication.waitFor(() -> app.getString(R.string.error_code_401).equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Waits for a new toast telling that the server could not be reached, after the action. */
    private void toldUnreachable(Runnable action) {
        // The count is taken first, so an earlier toast with the same text cannot satisfy the
        // wait; the wait needs both a new toast and the server-error text.
        int shown = ShadowToast.shownToastCount();
        action.run();
        TestMyApplication.waitFor(() -> ShadowToast.shownToastCount() > shown
                && app.getString(R.string.txt_server_error).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aServerThatCannotBeReachedIsToldAtEachSignInStep() throws Exception {
        MainActivity main = TestUsers.signInScreen();
        TestUsers.register("+1", "5552701", "");
        EnterPasswordActivity password = TestUsers.enterPassword("+1", "5552701", "");
        password.findViewById(R.id.tvForgotPassword).performClick();
        Robolectric.buildActivity(ForgotPasswordActivity.class, TestUsers.started(ForgotPasswordActivity.class))
                .setup().get().findViewById(R.id.btnForward).performClick();
        NewPasswordActivity reset = Robolectric.buildActivity(NewPasswordActivity.class,
                TestUsers.started(NewPasswordActivity.class)).setup().get();
        ((TextView) reset.findViewById(R.id.etNewPassword)).setText("newpass1");
        ((TextView) reset.findViewById(R.id.etConfirmPassword)).setText("newpass1");
        reset.findViewById(R.id.btnUpdatePassword).performClick();
        // This reset runs to the end while the server is up, so that its queued follow-up is still
        // pending when the server stops.
        OtpInputDialog otp = TestUsers.otpCountingDown();
        ((TextView) otp.findViewById(R.id.etInputValue)).setText(backend.lastVerificationCode("+15552701"));
        // The dialog closes only once the backend accepts the code.
        TestMyApplication.waitFor(() -> !otp.isShowing());

        backend.stop();
        // Advancing the main looper two seconds runs what the finished reset queued, which must
        // now report the stopped server.
        toldUnreachable(() -> shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)));
        ((TextView) password.findViewById(R.id.etPassword)).setText(TestUsers.PASSWORD);
        toldUnreachable(() -> password.findViewById(R.id.btnForward).performClick());
        main.findViewById(R.id.ivGoogle).performClick();
        // Feeds a successful Google account result back to the sign-in screen, so the app tries
        // the server with it.
        toldUnreachable(() -> shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().putExtra(GoogleSignInApi.EXTRA_ACCOUNT,
                        new GoogleSignInAccount("google-2701", "sam@example.com", "Sam Reed", ""))));
        ReferralEnterActivity referral = Robolectric.buildActivity(ReferralEnterActivity.class).setup().get();
        toldUnreachable(() -> referral.findViewById(R.id.btnReferralSkip).performClick());
        ProfileOldPasswordActivity old = Robolectric.buildActivity(ProfileOldPasswordActivity.class).setup().get();
        ((TextView) old.findViewById(R.id.etOldPassword)).setText(TestUsers.PASSWORD);
        toldUnreachable(() -> old.findViewById(R.id.btnForward).performClick());
    }

    @Test
    public void aVerificationStartedAgainIsNotEndedByTheEarlierSendFailing() throws Exception {
        TestUsers.signInScreen();
        List<String> events = new ArrayList<>();
        SessionCallback listener = new SessionCallback() {
            @Override public void onVerified(String code, String phone, String token, String provider, String proof) { }
            @Override public void onError(String message) { events.add("error"); }
            @Override public void onMessage(String message) { }
            @Override public void onSent(VerificationSendResponse sent) { events.add("sent"); }
        };
        VerificationSession session = new VerificationSession();
        // Port 0 binds a free port, and the socket closes when the try block ends, so the base URL
        // points at a port with nothing listening and the first send fails.
        try (ServerSocket closed = new ServerSocket(0)) {
            ApiClient.updateBaseUrl("http://127.0.0.1:" + closed.getLocalPort() + "/");
        }
        // This send fails on a background thread; its failure may arrive after the second start
        // below.
        session.startVerification("+1", "5552801", "register", "sms", "", "", listener);
        ApiClient.updateBaseUrl(backend.getBaseUrl());
        // The same session starts again against the live backend; the earlier failure must not
        // reach the listener.
        session.startVerification("+1", "5552801", "register", "sms", "", "", listener);
        TestMyApplication.waitFor(() -> !events.isEmpty());
        // The first send's failure, if it came later, has come by now.
        Thread.sleep(300);
        // Delivers any reply still queued on the main looper before the events are checked.
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one event and no error: the late failure of the first send was dropped.
        assertEquals(List.of("sent"), events);
    }

    @Test
    public void aWrongCodeIsRefusedAResentCodeVerifies() {
        String number = newNumber("5552201");
        OtpInputDialog otp = TestUsers.otpCountingDown();
        String first = backend.lastVerificationCode(number);
        TextView code = otp.findViewById(R.id.etInputValue);
        // Picks a code that surely differs from the sent one: if the sent code is 0000, 1111 is
        // typed, otherwise 0000.
        code.setText(first.equals("0000") ? "1111" : "0000");
        TestMyApplication.waitFor(() -> code.getError() != null);
        // The refused code sets an error on the field and keeps the dialog open for another try.
        assertTrue(otp.isShowing());

        // Thirty seconds on the main looper run out the countdown; the positive button then asks
        // for a new code, and the test expects a fresh counting-down dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        otp.findViewById(R.id.btnPositive).performClick();
        OtpInputDialog again = TestUsers.otpCountingDown();
        ((TextView) again.findViewById(R.id.etInputValue)).setText(backend.lastVerificationCode(number));
        // Reaching the registration screen shows the resent code verified.
        TestUsers.started(RegisterActivity.class);
    }

    @Test
    public void anSmsCaughtByTheRetrieverVerifiesWithoutTyping() {
        String number = newNumber("5552301");
        TestUsers.otpCountingDown();
        // Sends the broadcast the SMS Retriever API would send, with the code embedded in other
        // text, so the app must pick the code out of the message.
        app.sendBroadcast(new Intent(SmsRetriever.SMS_RETRIEVED_ACTION)
                .putExtra(SmsRetriever.EXTRA_STATUS, new Status(CommonStatusCodes.SUCCESS))
                .putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, "<#> Your code is " + backend.lastVerificationCode(number) + " FA+9qCX9VSu"));
        TestUsers.started(RegisterActivity.class);
    }

    @Test
    public void aFlashCallVerifiesByTheCallersNumber() {
        TestUsers.signInScreen();
        preferences.putUserFlashCall(true);
        // With flash call preferred and both permissions granted, the app asks for a flash call
        // instead of an SMS.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALL_LOG, Manifest.permission.READ_PHONE_STATE);
        String number = newNumber("5552401");
        TestMyApplication.waitFor(() -> backend.lastVerificationCode(number) != null);
        String caller = backend.lastVerificationCode(number);
        // For a flash call the backend records the caller number as the code, so it must look like
        // a number.
        assertTrue(caller, caller.startsWith("+1555"));
        TestMyApplication.waitFor(() -> {
            // Sent again on each poll, since the test cannot know when the app's call listener is
            // in place; each poll also takes one started-activity intent off the queue.
            app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                    .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING)
                    .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, caller));
            Intent next = shadowOf(app).getNextStartedActivity();
            return next != null && next.getComponent().getClassName().equals(RegisterActivity.class.getName());
        });
    }

    @Test
    public void aRefusedReferralCodeKeepsTheSessionBackUntilTheStepIsSkipped() throws Exception {
        JSONObject user = TestUsers.signedIn("5552501");
        String token = preferences.getSessionToken();
        // Drops the server's English text for the referral screen, so the screen has only its own
        // string to show.
        backend.untranslate("referral_screen", "en");
        ReferralEnterActivity referral = Robolectric.buildActivity(ReferralEnterActivity.class).setup().get();
        ((TextView) referral.findViewById(R.id.etReferralCode)).setText(user.getString("referral_code"));
        referral.findViewById(R.id.btnReferralSubmit).performClick();
        View invalid = referral.findViewById(R.id.llInvalidReferral);
        TestMyApplication.waitFor(() -> invalid.getVisibility() == View.VISIBLE);
        // While the referral step waits, the session token is out of the preferences.
        assertNull(preferences.getSessionToken());
        // The screen's text had no English from the server, so its own stays.
        assertEquals(app.getString(R.string.msg_referral),
                ((TextView) referral.findViewById(R.id.tv_refer_description_entering)).getText().toString());

        referral.findViewById(R.id.btnReferralSkip).performClick();
        TestUsers.started(MainDrawerActivity.class);
        // Skipping puts back the very token held before the refused code.
        assertEquals(token, preferences.getSessionToken());
    }

    @Test
    public void documentsOpenedAtSignInAskToLogOutOnBack() throws Exception {
        TestUsers.signedIn("5552601");
        DocumentActivity documents = Robolectric.buildActivity(DocumentActivity.class).setup().get();
        // Back on the documents screen opened at sign-in asks to log out rather than closing.
        documents.onBackPressed();
        ActionDialog logout = TestUsers.dialog(ActionDialog.class, ActionDialog::isShowing);
        logout.findViewById(R.id.btnPositive).performClick();
        TestUsers.started(MainActivity.class);
        // Confirming the log-out returns to the sign-in screen with no session token stored.
        assertNull(preferences.getSessionToken());
    }
}
