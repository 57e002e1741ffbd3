package com.jalnoria.eber.models.datamodels;

import c.d.d.x.c_2;

import f.v.d.g_2;

/**
 * Immutable: every field is final and there are no setters, so a changed value needs a new
 * instance.
 */
public final class CountryDetails {

    /**
     * The names inside the annotations are the wire keys; the Java field names can change freely
     * but these strings must match the payload.
     */
    @c_2("countrycode")
    private final String countryCode;
    @c_2("currencycode")
    private final String currencyCode;
    @c_2("currencysign")
    private final String currencySign;
    @c_2("countryphonecode")
    private final String countryPhonecode;
    @c_2("referral_bonus_to_user")
    private final float referralBonusToUser;
    @c_2("bonus_to_userreferral")
    private final float bonusToUserReferral;
    @c_2("is_referral")
    private final boolean isReferral;
    @c_2("_id")
    private final String id;

    /**
     * Each String argument goes through g_2.c with its own name before any field is set, so those
     * five are expected to arrive non-null; the floats and boolean have no such check.
     */
    public CountryDetails(String countryCode, String currencyCode, String currencySign, String countryPhonecode, float referralBonusToUser, float bonusToUserReferral, boolean isReferral, String id) {
        g_2.c(countryCode, "countryCode");
        g_2.c(currencyCode, "currencyCode");
        g_2.c(currencySign, "currencySign");
        g_2.c(countryPhonecode, "countryPhonecode");
        g_2.c(id, "id");
        this.countryCode = countryCode;
        this.currencyCode = currencyCode;
        this.currencySign = currencySign;
        this.countryPhonecode = countryPhonecode;
        this.referralBonusToUser = referralBonusToUser;
        this.bonusToUserReferral = bonusToUserReferral;
        this.isReferral = isReferral;
        this.id = id;
    }

    public final float getBonusToUserReferral() {
        return bonusToUserReferral;
    }

    public final String getCountryCode() {
        return countryCode;
    }

    public final String getCountryPhonecode() {
        return countryPhonecode;
    }

    public final String getCurrencyCode() {
        return currencyCode;
    }

    public final String getCurrencySign() {
        return currencySign;
    }

    public final String getId() {
        return id;
    }

    public final float getReferralBonusToUser() {
        return referralBonusToUser;
    }

    public final boolean isReferral() {
        return isReferral;
    }
}
