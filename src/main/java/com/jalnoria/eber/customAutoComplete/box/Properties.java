/*
 * Holds the properties object of a Feature: five strings and a landmark flag, read by Gson from
 * the annotated keys. The class is package-private, so code outside this package can receive it
 * through Feature.getProperties but cannot name its type or call these methods.
 */
package com.jalnoria.eber.customAutoComplete.box;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

class Properties {

    @Expose
    @SerializedName("maki")
    private String maki;
    @Expose
    @SerializedName("short_code")
    private String shortCode;
    /**
     * landmark is a Boolean, so it has three states: true, false, or null when the key is missing.
     */
    @Expose
    @SerializedName("landmark")
    private Boolean landmark;
    @Expose
    @SerializedName("category")
    private String category;
    @Expose
    @SerializedName("wikidata")
    private String wikidata;
    @Expose
    @SerializedName("address")
    private String address;

    public String getAddress() {
        return address;
    }

    public String getCategory() {
        return category;
    }

    public Boolean getLandmark() {
        return landmark;
    }

    public String getMaki() {
        return maki;
    }

    public String getShortCode() {
        return shortCode;
    }

    public String getWikidata() {
        return wikidata;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setLandmark(Boolean landmark) {
        this.landmark = landmark;
    }

    public void setMaki(String maki) {
        this.maki = maki;
    }

    public void setShortCode(String shortCode) {
        this.shortCode = shortCode;
    }

    public void setWikidata(String wikidata) {
        this.wikidata = wikidata;
    }
}
