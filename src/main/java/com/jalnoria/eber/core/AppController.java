/*
 * Builds the app's three long-lived stores and wires them together: a CountriesStore, an
 * EnvironmentResolver fed a per-package map of country-keyed base URL lists, and a
 * NotificationTopicsController. The shared ApiClient first gets the base URL saved in preferences.
 * After that, each state the resolver publishes validates its app settings, switches and saves the
 * base URL, reloads the country list and syncs notification topics. Topic state changes go to
 * AppStateSubscriber, which updates the server and FCM topic subscriptions, and resolver messages
 * appear as toasts.
 */
package com.jalnoria.eber.core;

import android.content.Context;

import com.jalnoria.eber.core.appkeys.EnvironmentResolver;
import com.jalnoria.eber.core.countries.CountriesStore;
import com.jalnoria.eber.notifications.NotificationTopicsController;
import com.jalnoria.eber.core.state.AbstractSubscription;
import com.jalnoria.eber.core.state.Subscription;
import com.jalnoria.eber.parser.ApiClient;
import com.jalnoria.eber.parser.ResponseValidator;
import com.jalnoria.eber.util.AppUtils;
import com.jalnoria.eber.util.PreferenceHelper;
import com.jalnoria.eber.util.TopicSubscriber;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class AppController {
  private final NotificationTopicsController session;
  private final EnvironmentResolver config;
  private final CountriesStore countries;

  public AppController(final Context context) {
    Intrinsics.checkNotNullParameter(context, "context");
    countries = new CountriesStore(context);
    // Backend URLs per app package, keyed by country code
    EnvironmentResolver.ConfigMap configMap = new EnvironmentResolver.ConfigMap();
    // Each inner map is keyed by "default", "ua" or a country code and maps to one or more base
    // URLs, and the whole map is stored under a package-style key.
    HashMap<String, List<String>> firstAppDomains = new HashMap<>();
    firstAppDomains.put("default", Collections.singletonList("https://api.rides-main.example/"));
    firstAppDomains.put("ua", Collections.singletonList("https://api.rides-test.example/"));
    firstAppDomains.put("jo", Arrays.asList("https://jo-mirror-a.example/", "https://jo-mirror-b.example/", "https://jo-mirror-c.example/"));
    firstAppDomains.put("sa", Arrays.asList("https://sa-mirror-a.example/", "https://sa-mirror-b.example/", "https://sa-mirror-c.example/"));
    firstAppDomains.put("eg", Arrays.asList("https://eg-mirror-a.example/", "https://eg-mirror-b.example/", "https://eg-mirror-c.example/"));
    configMap.put("com_gawwac_user", firstAppDomains);
    HashMap<String, List<String>> secondAppDomains = new HashMap<>();
    secondAppDomains.put("default", Collections.singletonList("https://api.rides-main.example/"));
    secondAppDomains.put("ua", Collections.singletonList("https://api.rides-test.example/"));
    secondAppDomains.put("jo", Arrays.asList("https://jo-mirror-d.example/", "https://jo-mirror-e.example/", "https://jo-mirror-f.example/"));
    // The "sa" and "eg" lists match the first package's lists; only the "jo" list differs between
    // the two packages.
    secondAppDomains.put("sa", Arrays.asList("https://sa-mirror-a.example/", "https://sa-mirror-b.example/", "https://sa-mirror-c.example/"));
    secondAppDomains.put("eg", Arrays.asList("https://eg-mirror-a.example/", "https://eg-mirror-b.example/", "https://eg-mirror-c.example/"));
    configMap.put("com_queencar_users", secondAppDomains);
    // The three remote-config keys are the constructor's Kotlin defaults, which Java must spell out
    config =
        new EnvironmentResolver(
            configMap,
            "country_url_list",
            "versions",
            "url",
            context);

    session = new NotificationTopicsController(context);
    PreferenceHelper preference = PreferenceHelper.getInstance(context);
    // Applied before the resolver subscription so requests issued before any resolved state still
    // have a base URL; with nothing saved, the main default is used.
    ApiClient.updateBaseUrl(preference.getBaseUrl("https://api.rides-main.example/"));
    config.subscribe(
        new Subscription<EnvironmentResolver.State>() {
          @Override
          public void onStateChanged(EnvironmentResolver.State state, String byAction) {
            Intrinsics.checkNotNullParameter(state, "state");
            Intrinsics.checkNotNullParameter(byAction, "byAction");
            // Order matters: the base URL is switched before loadCountries, which builds its API
            // from ApiClient.getRetrofit() at call time, so the country request goes to the newly
            // resolved URL.
            ResponseValidator.getInstance().validateAppKey(state.getAppSettings());
            ApiClient.updateBaseUrl(state.getUrl());
            // Saving the URL lets the next launch start from it through getBaseUrl above.
            PreferenceHelper.getInstance(context).setBaseUrl(state.getUrl());
            countries.loadCountries();
            session.syncTopics();
          }

          @Override
          public void onMessage(String message) {
            Intrinsics.checkNotNullParameter(message, "message");
            AppUtils.showToast(message, context);
          }
        });
    session.subscribe(new AppStateSubscriber());
  }

  public final CountriesStore getCountries() {
    return this.countries;
  }

  public final EnvironmentResolver getConfig() {
    return this.config;
  }

  public final NotificationTopicsController getSession() {
    return this.session;
  }

  /**
   * Uses the no-op onMessage from AbstractSubscription; each state change builds a fresh
   * TopicSubscriber and passes it the server and FCM topic lists from that state.
   */
  public static final class AppStateSubscriber
      extends AbstractSubscription<NotificationTopicsController.State> {
    @Override
    public void onStateChanged(NotificationTopicsController.State state, String byAction) {
      Intrinsics.checkNotNullParameter(state, "state");
      Intrinsics.checkNotNullParameter(byAction, "byAction");
      TopicSubscriber subscriber = new TopicSubscriber();
      subscriber.updateTopicSubscriptions(state.getServerTopicList(), state.getFcmTopicList());
    }

    AppStateSubscriber() {}
  }
}
