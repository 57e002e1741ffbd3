/*
 * Resolves a two-letter, uppercase country code for the device and caches the first usable answer
 * for the life of the instance. Sources are tried in a fixed order: the geocoded last GPS
 * location, the SIM country, then the network country (or, on CDMA phones, the home operator
 * number read by reflection), and finally the configuration locale. A source is accepted only if
 * it yields exactly two characters; otherwise the next one is tried, and null results if none
 * qualifies.
 */
package com.jalnoria.eber.core.appkeys

import android.annotation.SuppressLint
import android.content.Context
import android.location.Geocoder
import android.location.LocationManager
import android.os.Build
import android.telephony.TelephonyManager
import java.lang.reflect.InvocationTargetException
import java.util.Locale

@SuppressLint("MissingPermission")
class CountryCodeResolver(private val context: Context) {

    /**
     * The value is computed once, on the first call to getDeviceCountryCode, and is then reused
     * even if the SIM or the location changes later.
     */
    private val deviceCountryCodeLazy: String? by lazy {
        try {
            val lm = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
            // If no last location is known, the property reads below throw, and the catch moves on
            // to the telephony sources.
            val location = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER)
            val geocoder = Geocoder(
                context,
                Locale.getDefault()
            )
            val addresses = geocoder.getFromLocation(
                location.latitude,
                location.longitude,
                1
            )
            if (addresses.isNotEmpty()) {
                val code = addresses[0].countryCode
                if (code != null && code.length == 2) {
                    // Locale.US keeps the uppercase result independent of the device language, so
                    // a Turkish locale cannot turn "i" into a dotted capital.
                    return@lazy code.uppercase(Locale.US)
                }
            }
        } catch (exception: Exception) {
            // Fall back to telephony-based country detection below.
        }

        val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        val simCountry = telephonyManager.simCountryIso
        if (simCountry != null && simCountry.length == 2) {
            return@lazy simCountry.uppercase(Locale.US)
        }

        // CDMA phones report an unreliable network country, so the home operator is used instead.
        val networkCountry = if (telephonyManager.phoneType != TelephonyManager.PHONE_TYPE_CDMA) {
            telephonyManager.networkCountryIso
        } else {
            getCdmaOperatorCountry()
        }

        if (networkCountry != null && networkCountry.length == 2) {
            return@lazy networkCountry.uppercase(Locale.US)
        }

        val defaultLocale = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            context.resources.configuration.locales[0]
        } else {
            context.resources.configuration.locale
        }
        // A locale without a region, such as plain "en", has an empty country, so takeIf yields
        // null and the whole resolution returns null.
        return@lazy defaultLocale.country.takeIf { it.length == 2 }?.uppercase(Locale.US)
    }

    fun getDeviceCountryCode(): String? = deviceCountryCodeLazy

    @SuppressLint("PrivateApi")
    private fun getCdmaOperatorCountry(): String? {
        try {
            val c = Class.forName("android.os.SystemProperties")
            val get = c.getMethod("get", String::class.java)

            val mncMcc: String = get.invoke(
                c,
                "ro.cdma.home.operator.numeric"
            ) as String
            // The first three digits are the mobile country code; an unset (empty) or
            // non-numeric property gives none.
            val mcc = mncMcc.take(3)
            // For a property value of "310260", take(3) gives "310", which parses to 310 and maps
            // to "US".
            return when (mcc.toIntOrNull()) {
                204 -> "NL"
                232 -> "AT"
                247 -> "LV"
                255 -> "UA"
                262 -> "DE"
                283 -> "AM"
                330 -> "PR"
                310, 311, 312, 316 -> "US"
                414 -> "MM"
                420 -> "SA"
                434 -> "UZ"
                450 -> "KR"
                455 -> "MO"
                460 -> "CN"
                619 -> "SL"
                634 -> "SD"
                else -> null
            }
        } catch (e: ClassNotFoundException) {
        } catch (e: NoSuchMethodException) {
        } catch (e: IllegalAccessException) {
        } catch (e: InvocationTargetException) {
        } catch (e: NullPointerException) {
        }
        // Reached when reflection fails or no code is mapped, so the caller falls back to the
        // locale.
        return null
    }
}
