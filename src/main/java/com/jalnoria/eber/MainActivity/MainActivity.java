/*
 * Hosts the sign-in screen: a phone number field with a country code picker, plus Facebook and
 * Google buttons. onCreate wires the views and builds helpers that share one IntentNavigator and
 * report back through the SignInView methods. Phone sign-in runs through PhoneVerifier and social
 * sign-in through SocialSignInHandler. Activity and permission results are routed to these helpers
 * by request code, and the lifecycle callbacks connect and disconnect the Google client and reset
 * the number verifier.
 */
package com.jalnoria.eber.MainActivity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.jalnoria.eber.BaseActivity;
import com.jalnoria.eber.ContactUsActivity;
import com.jalnoria.eber.components.MyFontEdittextView;
import com.jalnoria.eber.components.MyFontTextView;
import com.jalnoria.eber.util.AppUtils;
import com.jalnoria.eber.util.PermissionHelper;
import com.jalnoria.eber.util.ProviderFactory;
import com.facebook.login.LoginManager;
import com.queencar.users.R;

public class MainActivity extends BaseActivity implements SignInView, TextView.OnEditorActionListener {

    private MyFontEdittextView contactNumberView;
    private MyFontTextView countryCodeView;

    private CountryCodeController countryCodeController;
    private PhoneVerifier phoneVerifier;
    private SocialSignInHandler socialSignInHandler;
    private PermissionHelper permissionHelper;

    /**
     * The phone flow runs only when the field is non-empty and AppUtils accepts the number for the
     * shown dialing code. An empty field shows a toast, while an invalid number gets an inline
     * error from validatePhoneNumber.
     */
    private void attemptPhoneLogin() {

        if (com.jalnoria.eber.util.validation.FieldValidator.INSTANCE.validate(contactNumberView.getText().toString(),
                com.jalnoria.eber.util.validation.ValidationType.PHONE,
                null) != com.jalnoria.eber.util.validation.ValidationResult.EMPTY) {
            hideKeyboard();
            if (validatePhoneNumber()) {
                // The regex keeps a final zero: "0079" becomes "79", but "000" becomes "0",
                // because the lookahead stops the match before the end of the text.
                if (contactNumberView.getText() != null) {
                    // leading zeros are stripped from the number before verification
                    phoneVerifier.verifyPhoneNumber(countryCodeController.getCountryName(),
                            countryCodeView.getText().toString().trim(),
                            contactNumberView.getText().toString().trim().replaceFirst("^0+(?!$)",
                                    ""));
                }
            }
        } else {
            showErrorMessage(getString(R.string.msg_enter_valid_number));
        }
    }

    /**
     * Besides returning false, it sets the error on the field so the reason shows next to the
     * input.
     */
    protected boolean validatePhoneNumber() {
        String errorMessage = null;

        if (!AppUtils.isValidPhone(contactNumberView.getText().toString(),
                countryCodeView.getText().toString())) {
            errorMessage = getString(R.string.msg_enter_valid_number);
            contactNumberView.setError(errorMessage);
        }
        return errorMessage == null;
    }

    @Override
    public void onAdminApproved() {

    }

    @Override
    public void showMessage(String message) {
        // The loading text opens a progress dialog, which hideProgress closes.
        AppUtils.showProgressDialogSafe(this, message, false, null);
    }

    @Override
    public void hideProgress() {
        AppUtils.dismissProgressDialog();
    }

    @Override
    public void onConnectivityChanged(boolean isNetworkConnected) {

    }

    @Override
    public void onAdminDeclined() {

    }

    @Override
    public void onGpsChanged(boolean isEnabled) {
        if (isEnabled) {
            closeGpsDialog();
        } else {
            openGpsDialog();
        }
    }

    @Override
    public void showErrorMessage(String message) {
        AppUtils.showToast(message, MainActivity.this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The number verifier sees every result first; only results it does not claim reach the
        // other helpers.
        if (phoneVerifier.numberVerifier.handleActivityResult(requestCode, resultCode, data)) {
            return;
        }
        // Code 8 is the one given to ProviderFactory.create in onCreate, so those results go to
        // the permission helper. Every other code goes to the social handler, which itself splits
        // Google's 2001 from Facebook results.
        if (requestCode != 8) {
            socialSignInHandler.handleActivityResult(requestCode, resultCode, data);
        } else {
            permissionHelper.onActivityResult(requestCode, resultCode, data);
        }
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnForward:
                attemptPhoneLogin();
                break;
            case R.id.tvCountryCode:
                countryCodeController.showCountryPicker();
                break;
            case R.id.ivFacebook:
                // Clears any current Facebook session before a new login starts.
                LoginManager.getInstance().logOut();
                socialSignInHandler.loginWithFacebook();
                break;
            case R.id.ivGoogle:
                socialSignInHandler.signOutGoogle();
                socialSignInHandler.startGoogleSignIn();
                break;
            case R.id.textView:
                startActivity(new Intent(this, ContactUsActivity.class));
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_activity_main);
        contactNumberView = findViewById(R.id.etContactNumber);
        contactNumberView.setOnClickListener(this);
        contactNumberView.setOnEditorActionListener(this);
        countryCodeView = findViewById(R.id.tvCountryCode);
        countryCodeView.setOnClickListener(this);
        findViewById(R.id.llContactNumber).setOnClickListener(this);
        findViewById(R.id.ivFacebook).setOnClickListener(this);
        findViewById(R.id.ivGoogle).setOnClickListener(this);

        findViewById(R.id.btnForward).setOnClickListener(this);

        findViewById(R.id.textView).setOnClickListener(this);

        // The controller selects the default country while it is being built, so the code view is
        // filled before the screen shows.
        countryCodeController = new CountryCodeController(this,
                responseParser.getCountryList(),
                countryCodeView);

        PlayServicesChecker playServicesChecker = new PlayServicesChecker(this);
        IntentNavigator intentNavigator = new IntentNavigator(this);
        socialSignInHandler = new SocialSignInHandler(this, this, intentNavigator,
                responseParser, preferenceHelper, getAppVersion());
        // Permissions are requested only once per install. The flag is saved before the request,
        // so the request is not repeated even if the user denies it. Both callbacks are empty, so
        // the outcome does not change this screen.
        permissionHelper = ProviderFactory.create(this, 8);
        if (!preferenceHelper.isPermissionRequested()) {
            preferenceHelper.setPermissionRequested(true);
            permissionHelper.requestPermissions(new PermissionHelper.PermissionCallback() {
                @Override
                public void onPermissionGranted() {
                }

                @Override
                public void onPermissionDenied() {
                }
            });
        }
        // onActivityResult, onRequestPermissionsResult and onDestroy all reach into its
        // numberVerifier, so it must be created here in onCreate.
        phoneVerifier = new PhoneVerifier(this, this, intentNavigator);
        // On a device that cannot be supported, the checker finishes this activity.
        playServicesChecker.checkPlayServices();
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        // The keyboard's Done action starts the same phone flow as the forward button.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            attemptPhoneLogin();
            return true;
        }
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results with no grant entries are ignored. Otherwise the number verifier always sees
        // them, and the permission helper sees them only for code 8.
        if (grantResults.length > 0) {
            phoneVerifier.numberVerifier.handlePermissionResult(requestCode, permissions, grantResults);
            if (requestCode == 8) {
                permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        setConnectivityListener(this);
        setAdminApprovedListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Pairs with the disconnect in onStop; startGoogleSignIn does nothing until this
        // connection is up.
        socialSignInHandler.connectGoogleClient();
        // The number field is cleared each time the screen becomes visible again, for example on
        // return from the password screen.
        contactNumberView.getText().clear();
    }

    @Override
    protected void onStop() {
        super.onStop();
        socialSignInHandler.disconnectGoogleClient();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        phoneVerifier.numberVerifier.reset();
    }

    @Override
    public void onBackNavigation() {

    }
}
