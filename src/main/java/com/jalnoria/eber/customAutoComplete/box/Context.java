/*
 * Carries one context entry as four strings (id, short code, text and wikidata), which Gson reads
 * from the JSON keys named in the annotations. shortCode comes from the snake_case key short_code.
 */
package com.jalnoria.eber.customAutoComplete.box;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Context {

    /**
     * Every field stays null when its key is missing, and the setters store values without checks.
     */
    @Expose
    @SerializedName("id")
    private String id;
    @Expose
    @SerializedName("short_code")
    private String shortCode;
    @Expose
    @SerializedName("text")
    private String text;
    @Expose
    @SerializedName("wikidata")
    private String wikidata;

    public String getId() {
        return id;
    }

    public String getShortCode() {
        return shortCode;
    }

    public String getText() {
        return text;
    }

    public String getWikidata() {
        return wikidata;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setShortCode(String shortCode) {
        this.shortCode = shortCode;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setWikidata(String wikidata) {
        this.wikidata = wikidata;
    }
}
