/*
 * Picks a server base URL for the current country environment and publishes it, with the app-key
 * reply, as State through StateHolder. loadConfig first swaps in a stored config map if one
 * exists. setUpEnvConfigMap then chooses the URL list for the env and fires one async app-key
 * request per URL, and the first successful reply with a body becomes the state. When every URL
 * fails, handleNoLiveServer calls fetchConf, which reads a URL map from Firebase Remote Config and
 * runs the same lookup again. The isFallback and isPriorLogic flags are shared across these async
 * rounds, and saveRemoteConfig resets both once a map is persisted.
 */
package com.jalnoria.eber.core.appkeys

import android.content.Context
import com.jalnoria.eber.core.state.StateHolder
import com.jalnoria.eber.countries.CountryCodeLookup
import com.jalnoria.eber.models.responsemodels.AppKeyResponse
import com.jalnoria.eber.util.AppUtils
import com.jalnoria.eber.util.PreferenceHelper
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import okhttp3.Dispatcher
import okhttp3.OkHttpClient
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.HashMap
import java.util.Locale
import java.util.concurrent.TimeUnit

open class EnvironmentResolver(
    private var defaultConfig: ConfigMap,
    private val remoteConfigDomainsListProperty: String = "country_url_list",
    private val remoteConfigAppVersionProperty: String = "versions",
    private val remoteConfigDomainProperty: String = "url",
    context: Context
) : StateHolder<EnvironmentResolver.State>(context) {

    /**
     * Flipped by fetchConf and cleared by saveRemoteConfig; true while a Firebase-sourced round
     * runs, so a second full failure reports an error instead of fetching again.
     */
    private var isFallback = false
    /**
     * True for the first round against a map; a reply carrying its own URL maps triggers one more
     * round against them with this false, and that round persists its map.
     */
    private var isPriorLogic = true
    private val sharedPreferenceHelper = PreferenceHelper.getInstance(context)
    private val countryCodeLookup = CountryCodeLookup(context)
    /**
     * Declared above currentEnv on purpose: property initializers run in order, and
     * resolveCurrentEnv reads countryCodeLookup and this resolver, which would not yet be
     * initialized if moved below it.
     */
    val countryCodeResolver = CountryCodeResolver(context)
    // initial env, resolved once on construction
    private val currentEnv: String = resolveCurrentEnv()

    /**
     * env is upper-cased with Locale.US, config is the URL map that switchToEnv reuses later, url
     * is the base URL whose reply won, and appSettings is that reply.
     */
    data class State(
        val env: String,
        val config: HashMap<String, Any>,
        val url: String,
        val appSettings: AppKeyResponse,
    )

    class ConfigMap : HashMap<String, Map<String, Any>>()

    /**
     * Parsed from the remote versions property; fetchConf reads only its "user" entry.
     */
    class Versions : HashMap<String, String>()



    /**
     * Builds a fresh client per URL, so each probe waits at most 2 s to connect and 5 s per read
     * or write. Retrofit's baseUrl throws on a malformed URL, and the caller's catch counts that
     * as a failure.
     */
    private fun retrofitWithUrl(url: String): Retrofit {
        val dispatcher = Dispatcher()
        // dispatcher limited to 1
        dispatcher.setMaxRequestsPerHost(1)
        val httpClient = OkHttpClient().newBuilder()
            .connectTimeout(2, TimeUnit.SECONDS)
            .readTimeout(5, TimeUnit.SECONDS)
            .writeTimeout(5, TimeUnit.SECONDS)
            .dispatcher(dispatcher)
            .build()

        return Retrofit.Builder()
            .client(httpClient)
            .addConverterFactory(GsonConverterFactory.create())
            .baseUrl(url)
            .build()
    }

    /**
     * resolve app config from remote prefs store, skip if does not exist
     */
    private fun retrieveConf() {
        val json = sharedPreferenceHelper.remoteConfigJson
        if(json.isNotEmpty()){
            val type = object: TypeToken<HashMap<String, Any>>() {}.type
            val config: HashMap<String, Any> = Gson().fromJson(json, type)
            // Only a stored map that carries this app-id key replaces defaultConfig, and it
            // replaces it wholesale; any other stored map leaves the built-in config untouched.
            if (config.containsKey("com_queencar_users")) {
                defaultConfig.clear()
                for (key in config.keys) {
                    defaultConfig.put(key, config[key]!! as Map<String, Any>)
                }
            }
        }
    }

    /**
     * resolve country code
     */
    private fun resolveCurrentEnv(): String {
        // The signed-in user's phone code is used only when a non-empty country code is also stored.
        // Otherwise the device country is used.
        val env = PreferenceHelper.getInstance(getContext()).countryCode?.takeIf { it.isNotEmpty() }?.let {
            PreferenceHelper.getInstance(getContext()).countryPhoneCode?.let { phone ->
                countryCodeLookup.findIsoCodeByPhoneCode(phone)
            }
        } ?: countryCodeResolver.getDeviceCountryCode()
        // "JO" is used only when the device country code is null as well.
        return env ?: "JO"
    }

    /**
     * fetch remote config and setup, async
     */
    private fun fetchConf() {
        // Flipped before the fetch: when called from handleNoLiveServer it goes from false to
        // true, which marks the round that follows as Firebase-sourced.
        isFallback = !isFallback
        FirebaseRemoteConfig.getInstance().fetchAndActivate().addOnCompleteListener { task ->
            if (task.isSuccessful) {
                try {
                    val json = FirebaseRemoteConfig.getInstance().getString(remoteConfigAppVersionProperty)
                    val type = object: TypeToken<Versions>() {}.type
                    val versions: Versions = Gson().fromJson(json, type)
                    val version = versions["user"]

                    // remote user version at or above this build reads the url list property, else the single url property
                    val keyProp = if(1050074 <= version!!.toInt()){
                        remoteConfigDomainsListProperty
                    } else {
                        remoteConfigDomainProperty
                    }
                    val urlsJson = FirebaseRemoteConfig.getInstance().getString(keyProp)
                    val urlMapType = object: TypeToken<HashMap<String, Any>>() {}.type
                    val urlMap: HashMap<String, Any> = Gson().fromJson(urlsJson, urlMapType)
                    setUpEnvConfigMap(urlMap, currentEnv)

                } catch(ex: Exception){
                    // Any parse or cast failure falls back to defaultConfig through
                    // setUpEnvConfig, logging the exception message or a generic one.
                    ex.message?.let {
                        setUpEnvConfig(it, currentEnv)
                    } ?: run {
                        setUpEnvConfig("$remoteConfigDomainsListProperty error $currentEnv", currentEnv)
                    }
                }
            } else {
                // A failed Firebase fetch takes the same fallback to defaultConfig.
                task.exception?.message?.let {
                    setUpEnvConfig(it, currentEnv)
                } ?: run {
                    setUpEnvConfig("$remoteConfigDomainsListProperty error $currentEnv", currentEnv)
                }
            }
        }
    }

    /**
     * Logs the code to analytics, then reruns the lookup on defaultConfig; exceptions it throws
     * synchronously, such as an empty URL list, become user messages instead of propagating.
     */
    private fun setUpEnvConfig(code: String, env: String) {
        AppUtils.logErrorToAnalytics(code, getContext())
        try {
            setUpEnvConfigMap(defaultConfig as HashMap<String, Any>, env)
        } catch (ex: Exception) {
            ex.message?.let {
                notifyMessage(it)
            } ?: run {
                notifyMessage("setUpEnvConfig error $env")
            }
        }
    }

    /**
     * fetch remote config as failback when default did not work
     */
    private fun handleNoLiveServer(env: String) {
        // Runs when every URL of a round has failed. Outside a Firebase round isFallback is false,
        // so it starts fetchConf; inside one it only reports and stops, so rounds do not loop.
        // Clearing isPriorLogic makes the next successful reply get persisted.
        if(isFallback) {
            notifyMessage("No live server found for $env env")
        }
        isPriorLogic = false
        if(!isFallback) {
            fetchConf()
        }
    }

    /**
     * query all endpoints of the env, the first live one sets the state
     */
    protected fun setUpEnvConfigMap(configMap: HashMap<String, Any>, env: String) {
         var config: Map<String, Any> = configMap
        /**
         * a config keyed by application ids holds one url map per app, pick this app's one
         */
        if (configMap.containsKey("com_gawwac_user")) {
            config = if("com.example.passenger" == "com.example.partner") {
                configMap["com_gawwac_user"] as Map<String, List<String>>
            } else {
                configMap["com_queencar_users"] as Map<String, List<String>>
            }
        }

        // get obj from urlMap.by env or default
        var useDefault = false
        var urlKeys: List<String>? = null
        // With keys iterated as EG, default, SA and env "JO": EG's list is taken, then default's
        // list, and the flag blocks SA, so default's list is used. With no default key the last
        // key's list is used, and HashMap iteration order is not defined.
        for(k in config.keys) {
            // found env
            if(k.equals(env, true)) {
                urlKeys = config[k] as List<String>?
                break
            }
            // until a default key is met, take the current key's list as fallback
            if(!useDefault) {
                urlKeys = config[k] as List<String>?
                if(k.equals("default", true)) {
                    useDefault = true
                }
            }
        }

        // Thrown to the caller: setUpEnvConfig, switchToEnv and the try block in fetchConf catch
        // it, and loadConfig does not.
        if(urlKeys == null || urlKeys.isEmpty()) {
            throw Exception("empty keys in $remoteConfigDomainsListProperty")
        }

        // Shared by every callback of this round. failureCount reaching the list size means all
        // URLs failed, and updateCnt lets only the first usable reply through.
        var failureCount = 0
        var updateCnt = 0
        // Requests are enqueued, not awaited, so all URLs are probed at once and this loop returns
        // before any reply arrives.
        for(key in urlKeys){
            try{
                val apiClient = retrofitWithUrl(key)
                apiClient.create(AppKeysApi::class.java).fetchAppKeys()
                    .enqueue(object: Callback<AppKeyResponse> {
                        override fun onFailure(
                            call: Call<AppKeyResponse>,
                            t: Throwable
                        ) {
                            // Counted with the empty and non-2xx replies: once every URL in the list
                            // has failed, e.g. on the third of 3, handleNoLiveServer runs.
                            if(++failureCount >= urlKeys.size) {
                                handleNoLiveServer(env)
                            }
                        }

                        override fun onResponse(
                            call: Call<AppKeyResponse>,
                            response: Response<AppKeyResponse>
                        ) {
                            if(response.isSuccessful) {
                                // Later successful replies are dropped without being counted as
                                // failures.
                                if(updateCnt < 1) {
                                    response.body()?.let { resp ->
                                        updateCnt++
                                        val eState: State
                                        // prior logic
                                        if(isPriorLogic) {
                                            // A reply missing either URL map is published against
                                            // the queried map with both version codes set to
                                            // 1050074, and nothing is persisted in this case.
                                            if(resp.url.isNullOrEmpty() || resp.urlConfig.isNullOrEmpty()) {
                                                resp.androidUserAppVersionCode = 1050074.toString()
                                                resp.androidUserGawwacAppVersionCode = 1050074.toString()
                                            } else {
                                                val userVer = if("com.example.passenger" == "com.example.partner") {
                                                    resp.androidUserGawwacAppVersionCode
                                                } else {
                                                    resp.androidUserAppVersionCode
                                                }
                                                // A version at or above 1050074 selects urlConfig,
                                                // below it the legacy url map. A reply without a
                                                // version code counts as this build's, 1050074.
                                                val urlMap = if(1050074 <= (userVer?.toInt() ?: 1050074)) {
                                                    resp.urlConfig
                                                } else {
                                                    resp.url
                                                }

                                                // Cleared before recursing so the round on the
                                                // reply's map takes the persisting branch; it is
                                                // restored below when there is no map.
                                                isPriorLogic = false
                                                if(urlMap != null) {
                                                    setUpEnvConfigMap(urlMap, env)
                                                    return
                                                }
                                                isPriorLogic = true
                                                setUpEnvConfig("parse error", currentEnv)
                                                return
                                            }
                                            eState = State(env.uppercase(Locale.US), configMap, key, resp)
                                        } else {
                                            // The map from the reply is persisted and published as
                                            // state, instead of the map that was queried, which
                                            // stays only when the reply lacks that map.
                                            if(!isFallback) {
                                                val userVer = if("com.example.passenger" == "com.example.partner") {
                                                    resp.androidUserGawwacAppVersionCode
                                                } else {
                                                    resp.androidUserAppVersionCode
                                                }
                                                // Without a version code, as above.
                                                val domains = (if(1050074 <= (userVer?.toInt() ?: 1050074)) {
                                                    resp.urlConfig
                                                } else {
                                                    resp.url
                                                }) ?: configMap
                                                // Persisting resets both flags, and the stored JSON
                                                // is what retrieveConf can read on the next
                                                // loadConfig.
                                                saveRemoteConfig(domains)
                                                notifyStateChanged(State(env.uppercase(Locale.US), domains, key, resp), "")
                                                return
                                            }
                                            // In a Firebase round the queried map itself is what
                                            // gets stored.
                                            saveRemoteConfig(configMap)
                                            eState = State(env.uppercase(Locale.US), configMap, key, resp)
                                        }
                                        notifyStateChanged(eState, "")
                                    } ?: run {
                                        // A successful reply with an empty body counts as a
                                        // failure, as do non-2xx replies and network errors.
                                        failureCount++
                                        if(failureCount >= urlKeys.size) {
                                            handleNoLiveServer(env)
                                        }
                                    }
                                }
                            } else if(++failureCount >= urlKeys.size) {
                                handleNoLiveServer(env)
                            }
                        }
                    })
            } catch (ex: Exception) {
                // Reached when building the client or the request throws, as on a malformed base
                // URL. Unlike callback failures, the last failure here only shows a message and
                // does not start the Firebase fallback.
                AppUtils.logErrorToAnalytics(ex.message, getContext())
                ++failureCount
                if(failureCount >= urlKeys.size) {
                    notifyMessage("No live server found for $env env")
                }
            }
        }
    }

    /**
     * Stores the map as JSON for retrieveConf and ends the fallback cycle by putting both flags
     * back to their starting values.
     */
    private fun saveRemoteConfig(configMap: HashMap<String, Any>) {
        sharedPreferenceHelper.remoteConfigJson = Gson().toJson(configMap)
        isFallback = false
        isPriorLogic = true
    }

    /**
     * Exceptions from an empty URL list reach the caller here. switchToEnv returns false until a
     * state has been published.
     */
    fun loadConfig() {
        retrieveConf()
        setUpEnvConfigMap(defaultConfig as HashMap<String, Any>, currentEnv)
    }

    /**
     * allow to switch endpoint runtime
     */
    fun switchToEnv(nextEnv: String): Boolean {
        // Reuses the map of the current state, so switching never fetches config again; it returns
        // false before any state exists or when nextEnv matches the current env ignoring case, as
        // "jo" against "JO".
        val config = value?.config
        if(config != null) {
            if(value?.env != null && value?.env?.equals(nextEnv, true) == true) {
                return false
            }
            try {
                setUpEnvConfigMap(config, nextEnv)
            } catch (ex: Exception) {
                ex.message?.let {
                    AppUtils.logErrorToAnalytics(it, getContext())
                    notifyMessage(it)
                }
            }
            // True means a lookup was started, not that it succeeded; the result arrives later
            // through the state.
            return true
        }
        return false
    }
}
