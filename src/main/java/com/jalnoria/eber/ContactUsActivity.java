package com.jalnoria.eber;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.jalnoria.eber.components.MyFontTextView;
import com.jalnoria.eber.util.LocaleUtils;
import com.freshchat.consumer.sdk.Freshchat;
import com.freshchat.consumer.sdk.FreshchatConfig;
import com.freshchat.consumer.sdk.FreshchatUser;
import com.freshchat.consumer.sdk.exception.MethodNotAllowedException;
import com.queencar.users.R;

import java.util.Locale;
import java.util.Random;

public class ContactUsActivity extends BaseActivity {

    private MyFontTextView thankYouText;

    @Override
    public void onNetworkStateChanged(boolean enable) {
        if (enable) {
            closeNetworkDialog();
        } else {
            openNetworkDialog();
        }
    }

    @Override
    public void onGpsStateChanged(boolean enable) {
        if (enable) {
            closeGpsDialog();
        } else {
            openGpsDialog();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_us);
        setupToolbar();
        setToolbarTitle(getResources().getString(R.string.text_contact));
        setToolbarIconVisibility(View.INVISIBLE);
        setToolbarActionVisibility(View.INVISIBLE);
        thankYouText = findViewById(R.id.tvThankYouFor);
        thankYouText.setText(getString(R.string.txt_contact_us));
        setupFreshchat();
    }

    private void setupFreshchat() {
        try {
            // Locale is applied before Freshchat init so the chat screens pick up the session
            // language; a failure here only logs and setup continues.
            LocaleUtils.setLocale(new Locale(UserSession.getLanguageCode()));
            LocaleUtils.updateConfiguration(getApplication(), getBaseContext().getResources().getConfiguration());
        } catch (Exception e) {
            e.printStackTrace();
        }
        FreshchatConfig freshConfig = new FreshchatConfig("YOUR_FRESHCHAT_APP_ID", "YOUR_FRESHCHAT_APP_KEY");
        freshConfig.setCameraCaptureEnabled(false);
        freshConfig.setGallerySelectionEnabled(true);
        // Freshchat must be initialised before getUser and setUser are called on the same
        // instance.
        Freshchat.getInstance(getApplicationContext()).init(freshConfig);

        FreshchatUser freshchatUser = Freshchat.getInstance(getApplicationContext()).getUser();
        Random rand = new Random();
        // Gives a seven-digit number from 1000000 to 9999999 inclusive: nextInt(9000000) yields 0
        // to 8999999, then 1000000 is added.
        int userId = rand.nextInt((9999999 - 1000000) + 1) + 1000000;
        String firstName;
        String lastName;
        // Without a stored name the chat user gets a generic name with a random number
        if (UserSession.getFirstName() == null) {
            firstName = "user";
            lastName = String.valueOf(userId);
        } else {
            firstName = UserSession.getFirstName();
            lastName = UserSession.getLastName();
        }
        freshchatUser.setFirstName(firstName);
        freshchatUser.setLastName(lastName);
        freshchatUser.setEmail(UserSession.getEmail());
        // The whole number goes in the second argument as country code plus local number, with an
        // empty first argument.
        freshchatUser.setPhone("", UserSession.getCountryPhoneCode() + UserSession.getPhoneNumber());

        // setUser can refuse with MethodNotAllowedException; it is only logged, so the chat opens
        // without the user details.
        try {
            Freshchat.getInstance(getApplicationContext()).setUser(freshchatUser);
        } catch (MethodNotAllowedException e) {
            e.printStackTrace();
        }
    }

    void sendEmail() {

        // The mailto URI is built by plain concatenation, so spaces and HTML tags in subject and
        // body are passed to Uri.parse unencoded.
        String uriText =
                "mailto:" + UserSession.getContactEmail() +
                        "?&subject=User Email : " + UserSession.getEmail() +
                        "&body=<b>" + getString(R.string.email_welcome) + "</b>" + "<br />" +
                        "User Name : " + UserSession.getFirstName() + " " + UserSession.getLastName() + "<br />" +
                        "User Email : " + UserSession.getEmail() + "<br />" +
                        "User Number : " + UserSession.getCountryPhoneCode() + UserSession.getPhoneNumber() + "<br />" +
                        getString(R.string.message_email) + "<br /> <br />";
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse(uriText));
        // With no mail app installed the exception is swallowed and the tap does nothing.
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
        }
    }

    @Override
    public void onClick(View v) {
        // Buttons are told apart by view id; unknown ids fall through with no action.
        if (v.getId() == R.id.btnWhats) {
            openWhatsApp();
        } else if (v.getId() == R.id.btnEmail) {
            sendEmail();
        } else if (v.getId() == R.id.btnMessenger) {
            openMessenger();
        } else if (v.getId() == R.id.btnLiveChat){
            Freshchat.showConversations(this);
        }
    }

    void openMessenger(){
        try {
            String id = "123456789012345";
            Intent sendIntent =
                    new Intent("android.intent.action.VIEW", Uri.parse(
                            "fb-messenger://user/" + id));

            // Launches only when some installed app handles the fb-messenger scheme; otherwise the
            // tap is ignored.
            if (sendIntent.resolveActivity(getPackageManager()) != null) {
                startActivity(sendIntent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void openWhatsApp() {

        String whatsNumber = UserSession.getWhatsappNumber();
        String message = "Customer type : User"
                + "\n" + "User Name : " + UserSession.getFirstName() + " " + UserSession.getLastName()
                + "\n" + "User Email : " + UserSession.getEmail()
                + "\n" + "User Number : " + UserSession.getCountryPhoneCode() + UserSession.getPhoneNumber()
                + "\n" + getString(R.string.message_email) + "\n\n";
        // The message text is inserted without URL encoding, so its newlines and spaces go into
        // the query as they are.
        String url = String.format("https://api.whatsapp.com/send?phone=%s&text=%s", whatsNumber, message);
        // Unlike sendEmail and openMessenger, this launch has no check or catch for a missing
        // handler.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    @Override
    public void onBackNavigation() {
        onBackPressed();
    }

    @Override
    public void onApproved() {
        handleApproved();
    }

    @Override
    public void onDeclined() {
        handleDeclined();
    }
}
