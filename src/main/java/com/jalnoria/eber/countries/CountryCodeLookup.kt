/*
 * Maps a dialing code to an uppercase ISO country code, using a list that Gson parses from a
 * bundled JSON raw resource on first use. If parsing fails, the error is reported to analytics and
 * an empty list is kept, so every later lookup returns null.
 */
package com.jalnoria.eber.countries

import android.content.Context
import com.jalnoria.eber.util.AppUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.queencar.users.R
import java.lang.reflect.Type
import java.util.Locale

class CountryCodeLookup(private val context: Context) {
    private val listLazy: List<CountryLocale> by lazy {
        try {
            val type: Type = object : TypeToken<List<CountryLocale>>() {}.type
            context.resources.openRawResource(R.raw.country_list).use { inputStream ->
                inputStream.bufferedReader(Charsets.UTF_8).use { reader ->
                    Gson().fromJson(reader, type)
                }
            }
        } catch (e: Exception) {
            AppUtils.logErrorToAnalytics(e.message ?: "parse list error", context)
            // This empty fallback is cached by the lazy block, so parsing is never retried for
            // this instance.
            ArrayList()
        }
    }

    private val list: List<CountryLocale>
        get() = listLazy

    /**
     * Scans linearly and returns the first match, so when two entries share a phone code, the one
     * earlier in the resource wins.
     */
    fun findIsoCodeByPhoneCode(phoneCode: String): String? {
        for (country in list) {
            if (country.phoneCode.equals(phoneCode, ignoreCase = true)) {
                return country.countryCode.uppercase(Locale.US)
            }
        }
        return null
    }
}
