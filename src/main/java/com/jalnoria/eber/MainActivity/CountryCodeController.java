/*
 * Keeps the sign-in screen's country choice: it shows the chosen dialing code in a text view,
 * remembers the country name for later requests, and stores the country code in preferences. The
 * constructor picks a default at once, so the view and preferences are filled before any user
 * action. Picker choices go through the same selectCountry path.
 */
package com.jalnoria.eber.MainActivity;

import android.content.Context;
import android.widget.TextView;

import com.jalnoria.eber.MyApplication;
import com.jalnoria.eber.components.CountryCodeDialog;
import com.jalnoria.eber.models.datamodels.CountryCode;
import com.jalnoria.eber.util.PreferenceHelper;

import java.util.ArrayList;

public class CountryCodeController {

    private final TextView countryCodeView;
    private final Context context;

    private ArrayList<CountryCode> countries;
    private CountryCodeDialog dialog;
    private String countryName;

    CountryCodeController(Context context, ArrayList<CountryCode> countries, TextView countryCodeView) {
        this.context = context;
        this.countryCodeView = countryCodeView;
        this.countries = countries;
        selectDefaultCountry();
    }

    /**
     * Matches by prefix, ignoring case, so a device code "de" selects the first list entry whose
     * code starts with "DE". With no match, the first entry is used. An empty list leaves the view
     * untouched, and getCountryName then returns null.
     */
    private void selectDefaultCountry() {
        if (countries.isEmpty()) return;
        String deviceCountryCode = MyApplication.getAppComponent().getConfig().getCountryCodeResolver().getDeviceCountryCode();
        // A fixed fallback code is used when the resolver reports none.
        if (deviceCountryCode == null) deviceCountryCode = "jo";

        for (CountryCode country : countries) {
            if (country.getCountryCode() != null &&
                    country.getCountryCode().toLowerCase().startsWith(deviceCountryCode.toLowerCase())) {
                selectCountry(country);
                return;
            }
        }

        selectCountry(countries.get(0));
    }

    public String getCountryName() {
        return countryName;
    }

    void showCountryPicker() {
        // The dialog is kept in a field so the anonymous callback can dismiss this same instance
        // after applying the choice.
        dialog = new CountryCodeDialog(context, countries) {
            @Override
            public void onCountrySelected(int position, ArrayList<CountryCode> countryList) {
                CountryCodeController.this.selectCountry(countryList.get(position));
                CountryCodeController.this.dialog.dismiss();
            }
        };
        dialog.show();
    }

    /**
     * An entry that lacks a phone code or a name is ignored, so the previous selection stays in
     * the view, in countryName and in preferences.
     */
    public void selectCountry(CountryCode country) {
        if (country != null) {
            if (country.getCountryPoneCode() != null && country.getCountryName()!=null) {
                countryCodeView.setText(country.getCountryPoneCode());
                countryName = country.getCountryName();
                PreferenceHelper.getInstance(context).setCountryCode(country.getCountryCode());
            }
        }
    }
}
