/*
 * Adapts a Kotlin two-argument function into a link-click handler: each call with a TextView and a
 * URL string is forwarded to the held activity's onHyperlinkClick.
 */
package com.jalnoria.eber;

import android.widget.TextView;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class NotificationDetailsCallback implements Function2<TextView, String, Unit> {

    public final NotificationDetailsActivity activity;

    public NotificationDetailsCallback(NotificationDetailsActivity notificationDetailsActivity) {
        this.activity = notificationDetailsActivity;
    }

    @Override
    public final Unit invoke(TextView textView, String url) {

        activity.onHyperlinkClick(textView, url);
        return null;

    }
}
