/*
 * Starts the screens that follow sign-in, packing each screen's inputs as intent extras under
 * fixed keys and applying a slide or fade transition. MainActivity creates one instance and shares
 * it with PhoneVerifier and SocialSignInHandler, so their routes off the sign-in screen all pass
 * through here.
 */
package com.jalnoria.eber.MainActivity;

import android.app.Activity;
import android.content.Intent;

import com.jalnoria.eber.EnterPasswordActivity;
import com.jalnoria.eber.ReferralEnterActivity;
import com.jalnoria.eber.RegisterActivity;
import com.jalnoria.eber.main.MainDrawerActivity;
import com.jalnoria.eber.util.TransitionUtils;
import com.queencar.users.R;

class IntentNavigator {
    private Activity activity;

    IntentNavigator(Activity activity) {
        this.activity = activity;
    }

    /**
     * Used when the server already knows the number; the country, dialing code and number go along
     * as extras. Unlike the other routes, the transition is applied through TransitionUtils.
     */
    void openEnterPassword(String countryName, String countryPhoneCode, String number) {
        Intent intent = new Intent(activity, EnterPasswordActivity.class);
        intent.putExtra("country_phone_code", countryPhoneCode);
        intent.putExtra("country", countryName);
        intent.putExtra("phone", number);
        TransitionUtils.startActivityWithTransition(activity, intent, R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * CLEAR_TOP together with NEW_TASK starts the main screen and clears any activities above an
     * existing instance of it. It uses a fade where the other routes slide.
     */
    void openMainDrawer() {
        Intent intentMain = new Intent(activity, MainDrawerActivity.class);
        intentMain.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intentMain.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intentMain);
        activity.overridePendingTransition(R.anim.fade_in_fast, R.anim.fade_out_fast);
    }

    /**
     * Uses the same flags as openMainDrawer, but with a slide transition and no extras.
     */
    void openReferral() {
        Intent intentMain = new Intent(activity, ReferralEnterActivity.class);
        intentMain.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intentMain.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intentMain);
        activity.overridePendingTransition(R.anim.slide_in_right,
                R.anim.slide_out_left);

    }

    /**
     * Registration after a social login whose user data did not validate: it carries the social
     * profile and the provider name, and sets is_verified to false.
     */
    void openRegister(String firstName, String lastName, String socialUniqueId, String email, String photoUrl, String loginBy) {
        Intent intent = new Intent(activity, RegisterActivity.class);
        intent.putExtra("first_name", firstName);
        intent.putExtra("last_name", lastName);
        intent.putExtra("social_unique_id", socialUniqueId);
        intent.putExtra("email", email);
        intent.putExtra("picture", photoUrl);
        intent.putExtra("login_by", loginBy);
        intent.putExtra("is_verified", false);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Unlike openRegister, it sets is_verified to true and login_by to "manual", and sends the
     * phone details instead of any social profile fields.
     */
    void openVerifiedRegister(String countryName, String countryPhoneCode, String number) {
        Intent intent = new Intent(activity, RegisterActivity.class);
        intent.putExtra("phone", number);
        intent.putExtra("country_phone_code", countryPhoneCode);
        intent.putExtra("is_verified", true);
        intent.putExtra("login_by", "manual");
        intent.putExtra("country", countryName);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

}
