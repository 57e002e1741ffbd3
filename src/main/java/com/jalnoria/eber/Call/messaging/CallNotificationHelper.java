/*
 * Turns a Firebase data message into a start of IncomingCallNotificationService. The Voice SDK
 * parses the payload and calls back once per invite or cancellation. An invite is sent with
 * ACTION_INCOMING_CALL and a new notification id, and a cancellation with ACTION_CANCEL_CALL.
 * handlePushMessage returns false for a message without data, and otherwise returns the result of
 * Voice.handleMessage.
 */
package com.jalnoria.eber.Call.messaging;

import android.content.Intent;

import androidx.annotation.NonNull;

import com.jalnoria.eber.Call.IncomingCallNotificationService;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.twilio.voice.CallException;
import com.twilio.voice.CallInvite;
import com.twilio.voice.CancelledCallInvite;
import com.twilio.voice.MessageListener;
import com.twilio.voice.Voice;

public class CallNotificationHelper {

    private final FirebaseMessagingService service;

    private void sendCancelIntent(CancelledCallInvite cancelledCallInvite) {
        Intent intent = new Intent(service, IncomingCallNotificationService.class);
        intent.setAction("ACTION_CANCEL_CALL");
        // The cancelled invite goes under its own key, CANCELLED_CALL_INVITE, not under
        // INCOMING_CALL_INVITE.
        intent.putExtra("CANCELLED_CALL_INVITE", cancelledCallInvite);
        service.startService(intent);
    }

    private void sendIncomingIntent(CallInvite callInvite, int notificationId) {
        Intent intent = new Intent(service, IncomingCallNotificationService.class);
        intent.setAction("ACTION_INCOMING_CALL");
        intent.putExtra("INCOMING_CALL_NOTIFICATION_ID", notificationId);
        intent.putExtra("INCOMING_CALL_INVITE", callInvite);
        service.startService(intent);
    }

    public CallNotificationHelper(FirebaseMessagingService messagingService) {
        this.service = messagingService;
    }

    public boolean handlePushMessage(RemoteMessage message) {
        if (message.getData().size() <= 0) { return false; }

        return Voice.handleMessage(service, message.getData(), new MessageListener() {
            @Override
            public void onCallInvite(@NonNull CallInvite callInvite) {
                // The cast keeps only the low 32 bits of the time in milliseconds, so the id can
                // be negative, and two invites in the same millisecond would share an id.
                int notificationId = (int) System.currentTimeMillis();
                sendIncomingIntent(callInvite, notificationId);
            }

            @Override
            public void onCancelledCallInvite(@NonNull CancelledCallInvite cancelledCallInvite, CallException callException) {
                sendCancelIntent(cancelledCallInvite);
            }
        });
    }
}
