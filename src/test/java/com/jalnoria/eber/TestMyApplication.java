package com.jalnoria.eber;

import com.google.gson.Gson;
import com.jalnoria.eber.Call.CallActivity;
import com.jalnoria.eber.main.MainDrawerActivity;
import com.jalnoria.eber.map.MapFragmentTest;
import com.jalnoria.eber.models.singleton.AddressUtils;
import com.jalnoria.eber.models.singleton.CurrentTrip;
import com.jalnoria.eber.util.PreferenceHelper;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Bundle;
import android.os.Looper;

import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.startup.AppInitializer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/**
 * The application as the tests start it (Robolectric takes "Test" + the manifest's application
 * name): the backend stand-in runs on this machine, and the settings that the app already reads
 * (saved base URL, persisted remote config, maps host) point at it before MyApplication starts.
 */
public class TestMyApplication extends MyApplication {
    /**
     * Replaced on each onCreate; tests reach it through getBackend.
     */
    private static BackendServer backend;
    /**
     * Every main screen created is kept, so onTerminate can stop its polls.
     */
    private final List<MainDrawerActivity> mainScreens = new ArrayList<>();

    public static BackendServer getBackend() {
        return backend;
    }

    @Override
    public void onCreate() {
        // One JVM runs every test, keeping static state: start each from fresh singletons and a
        // fresh server, as a new process would.
        resetInstance(PreferenceHelper.class);
        // Clears a foreground flag that an earlier call test may have left set.
        setField(CallActivity.class, null, "inForeground", false);
        CurrentTrip.getInstance().clear();
        AddressUtils.getInstance().resetAddress();
        // Port 0 lets the system pick a free port, so the URL is read back from the server.
        backend = BackendServer.start(0);
        String url = backend.getBaseUrl();
        Map<String, Map<String, List<String>>> config = new HashMap<>();
        // Both remote config entries point their default list at the local server, so either one
        // the app reads leads there.
        config.put("com_gawwac_user", Collections.singletonMap("default", List.of(url)));
        config.put("com_queencar_users", Collections.singletonMap("default", List.of(url)));
        PreferenceHelper preferences = PreferenceHelper.getInstance(this);
        // Written before super.onCreate, which reads them.
        preferences.setBaseUrl(url);
        preferences.setRemoteConfigJson(new Gson().toJson(config));
        preferences.setMapsBaseUrl(url);
        // Attached before super.onCreate, in the order Android uses.
        createManifestProviders();
        registerActivityLifecycleCallbacks(new MainScreens());
        super.onCreate();
    }

    /**
     * Robolectric ends each test here, leaving its screens as they were: as when the process ends,
     * their trip and nearby-driver polls stop and the server goes, so no reply reaches the next test.
     */
    @Override
    public void onTerminate() {
        for (MainDrawerActivity screen : mainScreens) {
            screen.stopSchedule();
            MapFragmentTest.stopNearbyDriverPolls(screen);
        }
        backend.stop();
        super.onTerminate();
    }

    private class MainScreens implements ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            if (activity instanceof MainDrawerActivity) {
                mainScreens.add((MainDrawerActivity) activity);
            }
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }

    /**
     * Runs the main looper, where Retrofit hands its replies, until the condition holds: the
     * server answers on its own threads.
     */
    public static void waitFor(BooleanSupplier condition) {
        // Gives up after ten seconds of wall-clock time. Each pass idles the looper first, so
        // replies posted since the last pass run before the check.
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                // A short sleep lets the server threads make progress without a busy loop.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt becomes a test failure instead of being swallowed.
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Android creates the manifest's content providers before onCreate, as here; Robolectric leaves
     * that to the test. The startup provider makes ProcessLifecycleOwner follow the application; both are
     * one per JVM, so each test's application is followed anew, with no screen started yet.
     */
    private void createManifestProviders() {
        // Clearing the initializer singleton lets the startup provider run its initializers again
        // for this application.
        setField(AppInitializer.class, null, "sInstance", null);
        Object owner = ProcessLifecycleOwner.get();
        // Zero counters with both sent flags true are the state of a process with no screen
        // started. Leftover values would make the owner count screens from earlier tests.
        setField(ProcessLifecycleOwner.class, owner, "startedCounter", 0);
        setField(ProcessLifecycleOwner.class, owner, "resumedCounter", 0);
        setField(ProcessLifecycleOwner.class, owner, "pauseSent", true);
        setField(ProcessLifecycleOwner.class, owner, "stopSent", true);
        try {
            // attachInfo runs each provider's onCreate, as Android does when it creates the
            // manifest's providers.
            for (ProviderInfo info : getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_PROVIDERS
                    | PackageManager.GET_META_DATA).providers) {
                ((ContentProvider) Class.forName(info.name).getDeclaredConstructor().newInstance()).attachInfo(this, info);
            }
        } catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
            // A provider that cannot be created or attached stops the application from starting.
            throw new IllegalStateException(e);
        }
    }

    private static void resetInstance(Class<?> singleton) {
        // Works only for a singleton that keeps itself in a static field named instance.
        setField(singleton, null, "instance", null);
    }

    /**
     * A null target sets a static field.
     */
    private static void setField(Class<?> type, Object target, String name, Object value) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(target, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
