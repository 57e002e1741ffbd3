/*
 * Runs one voice call screen: intents from the activity's launch intent, from onNewIntent or from
 * local broadcasts are routed by action to showing, accepting or dismissing an incoming invite, or
 * to fetching an access token, while connect places outgoing calls. Each handled intent replaces
 * the pending invite and its notification id. The active call is set by connect or by the
 * listener's onConnected, and it is cleared on hang-up, failure or disconnect. Audio mode and
 * focus are taken when a call connects and given back when it ends or fails. onPause and onResume
 * unregister and re-register the broadcast receiver.
 */
package com.jalnoria.eber.Call;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.Build;
import android.util.Log;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.twilio.voice.Call;
import com.twilio.voice.CallException;
import com.twilio.voice.CallInvite;
import com.twilio.voice.ConnectOptions;
import com.twilio.voice.Voice;

import java.util.HashMap;
import java.util.Map;

public class CallManager implements CallInviteListener {

    private static final String TAG = "com.jalnoria.eber.Call.n";

    private final Activity activity;
    private NotificationManager notificationManager;

    private RingtonePlayer ringtone;
    private IncomingCallReceiver receiver;
    /**
     * Guards both register and unregister, so repeated onResume or onPause calls do not register
     * the receiver twice or unregister it when it is not registered.
     */
    private boolean receiverRegistered = false;
    /**
     * Overwritten by every intent that reaches handleIntent, and set to null when that intent
     * carries no INCOMING_CALL_INVITE extra.
     */
    private CallInvite pendingInvite;
    private Call activeCall;
    private final Call.Listener callListener;

    private final CallView ui;
    private final VoiceRegistrar registrar;
    /**
     * Read from the same intent as the invite, and 0 when the intent has no such extra.
     */
    private int notificationId;

    private AudioManager audioManager;
    /**
     * Stays MODE_INVALID until the first setAudioActive(true), which stores the mode in use just
     * before the call mode is set.
     */
    private int savedAudioMode = AudioManager.MODE_INVALID;
    // The one listener that audio focus is requested and given back with.
    private final AudioManager.OnAudioFocusChangeListener focusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override public void onAudioFocusChange(int focus) {}
    };

    /**
     * Runs for an ACTION_ACCEPT intent, using the invite and notification id that handleIntent has
     * just read from that intent. The view switches to its connected state before the listener
     * reports onConnected.
     */
    private void acceptCall() {
        ringtone.stopIncomingSound();
        // Passing callListener means callbacks for the accepted call update activeCall and audio
        // here, just as for calls made by connect.
        pendingInvite.accept(activity, callListener);
        notificationManager.cancel(notificationId);
        ui.onCallConnected();
    }

    /**
     * Keeps activeCall and the audio state in step with the SDK's callbacks. For an accepted
     * invite, onConnected is where activeCall is first set.
     */
    private Call.Listener createCallListener() {
        return new Call.Listener() {
            @Override
            public void onConnectFailure(@NonNull Call call, @NonNull CallException error) {
                setAudioActive(false);
                activeCall = null;
                Log.d(TAG, "Connect failure");
                Log.e(TAG, error.getMessage());
                ui.showError("Connect Failure", error.getMessage());
            }

            @Override
            public void onRinging(@NonNull Call call) {
                Log.d(TAG, "Ringing");
            }

            @Override
            public void onConnected(@NonNull Call call) {
                setAudioActive(true);
                Log.d(TAG, "Connected");
                activeCall = call;
            }

            @Override
            public void onReconnecting(@NonNull Call call, @NonNull CallException callException) {
                Log.d(TAG, "onReconnecting");
            }

            @Override
            public void onReconnected(@NonNull Call call) {
                Log.d(TAG, "onReconnected");
            }

            // Every end of a call restores audio and closes the screen; after an error, once the
            // user has closed its dialog.
            @Override
            public void onDisconnected(@NonNull Call call, CallException error) {
                setAudioActive(false);
                activeCall = null;
                Log.d(TAG, "Disconnected");
                if (error != null) {
                    Log.e(TAG, error.getMessage());
                    ui.showError("Call Error", error.getMessage());
                } else {
                    ui.closeActivity();
                }
            }
        };
    }

    /**
     * Used when the caller cancels. It only stops the ring and closes the screen, and it does not
     * start IncomingCallNotificationService, unlike onReject.
     */
    private void rejectCall() {
        ringtone.stopIncomingSound();
        ui.closeActivity();
    }

    /**
     * Without a pending invite, nothing rings and no incoming-call view is shown.
     */
    private void showIncomingCall() {
        if (pendingInvite != null) {
            ringtone.playIncomingSound();
            ui.showIncomingCall(pendingInvite, this);
        }
    }

    /**
     * Three actions are registered, but onReceive passes only ACTION_INCOMING_CALL and
     * ACTION_CANCEL_CALL on to handleIntent.
     */
    private void registerReceiver() {
        if (!receiverRegistered) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("ACTION_INCOMING_CALL");
            intentFilter.addAction("ACTION_CANCEL_CALL");
            intentFilter.addAction("ACTION_FCM_TOKEN");
            LocalBroadcastManager.getInstance(activity).registerReceiver(receiver, intentFilter);
            receiverRegistered = true;
        }
    }

    private void unregisterReceiver() {
        if (receiverRegistered) {
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(receiver);
            receiverRegistered = false;
        }
    }

    /**
     * Extras are read before the switch, so every action, including ACTION_FCM_TOKEN and unknown
     * actions, replaces pendingInvite and notificationId. ACTION_INCOMING_CALL_NOTIFICATION and
     * ACTION_ACCEPT reach this method only through the launch intent or onNewIntent, because the
     * receiver does not forward them.
     */
    private void handleIntent(Intent intent) {
        if (intent == null) { return; }

        String action = intent.getAction();
        if (action == null) { return; }

        pendingInvite = intent.getParcelableExtra("INCOMING_CALL_INVITE");
        notificationId = intent.getIntExtra("INCOMING_CALL_NOTIFICATION_ID", 0);

        switch (action) {
            case "ACTION_INCOMING_CALL":
            case "ACTION_INCOMING_CALL_NOTIFICATION":
                showIncomingCall();
                break;
            case "ACTION_CANCEL_CALL":
                rejectCall();
                break;
            case "ACTION_FCM_TOKEN":
                registrar.fetchAccessToken();
                break;
            case "ACTION_ACCEPT":
                acceptCall();
                break;
            default:
                break;
        }
    }

    private class IncomingCallReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("ACTION_INCOMING_CALL") || action.equals("ACTION_CANCEL_CALL")) {
                handleIntent(intent);
            }
        }
    }

    /**
     * callListener is created first, and handleIntent runs last because the launch intent may need
     * the ringtone, receiver and audio manager already set up.
     */
    public CallManager(Activity ctx, VoiceRegistrar voiceRegistrar, CallView callView) {
        callListener = createCallListener();
        registrar = voiceRegistrar;
        activity = ctx;
        ui = callView;

        // Wake the screen and show over the lock screen while a call is active
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);

        ringtone = new RingtonePlayer(activity);
        receiver = new IncomingCallReceiver();
        registerReceiver();

        audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // Calls start on the speaker, and isSpeakerOn reads this same setting back.
        audioManager.setSpeakerphoneOn(true);
        // The volume keys adjust the voice-call stream while this activity is in front.
        activity.setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);

        handleIntent(activity.getIntent());
    }

    @Override
    public void onAnswer() {
        Log.d(TAG, "Clicked accept");
        Intent intent = new Intent(activity.getApplicationContext(), IncomingCallNotificationService.class);
        intent.setAction("ACTION_ACCEPT");
        intent.putExtra("INCOMING_CALL_INVITE", pendingInvite);
        intent.putExtra("INCOMING_CALL_NOTIFICATION_ID", notificationId);
        Log.d(TAG, "Clicked accept startService");
        activity.startService(intent);
    }

    @Override
    public void onReject() {
        ringtone.stopIncomingSound();

        if (pendingInvite != null) {
            Intent intent = new Intent(activity, IncomingCallNotificationService.class);
            intent.setAction("ACTION_REJECT");
            intent.putExtra("INCOMING_CALL_INVITE", pendingInvite);
            activity.startService(intent);
        }

        ui.closeActivity();
    }

    /**
     * With an active call, the screen is not closed here; that happens in onDisconnected once the
     * SDK reports the end. Without an active call, the screen closes at once.
     */
    public void hangUp() {
        if (activeCall != null) {
            activeCall.disconnect();
            activeCall = null;
            ringtone.playDisconnectSound();
        } else {
            ui.closeActivity();
        }
    }

    public boolean isSpeakerOn() {
        return audioManager.isSpeakerphoneOn();
    }

    /**
     * Without an access token, this returns without calling or showing anything. With one,
     * activeCall is set straight away, before the call connects, so hangUp can disconnect a call
     * that is still ringing.
     */
    public void connect(String phoneNumber) {
        if (registrar.getAccessToken() != null) {
            Map<String, String> params = new HashMap<>();
            params.put("to", phoneNumber);
            ConnectOptions connectOptions = new ConnectOptions.Builder(registrar.getAccessToken()).params(params).build();

            activeCall = Voice.connect(activity, connectOptions, callListener);
            ui.onCallConnected();
        }
    }

    /**
     * Releases the player, so it should run only once no more ringing or disconnect sounds are
     * needed.
     */
    public void stopRingtone() {
        ringtone.release();
    }

    protected void onNewIntent(Intent intent) {
        handleIntent(intent);
    }

    protected void onPause() {
        unregisterReceiver();
    }

    protected void onResume() {
        registerReceiver();
    }

    /**
     * A call that connects while the mode is MODE_NORMAL sets MODE_IN_COMMUNICATION, and its end
     * sets MODE_NORMAL again. API 26 and later request transient focus through an
     * AudioFocusRequest, and older versions use the stream-based request.
     */
    private void setAudioActive(boolean activate) {
        if (audioManager == null) { return; }

        if (activate) {
            savedAudioMode = audioManager.getMode();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                AudioAttributes attr = new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_VOICE_COMMUNICATION)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH).build();
                AudioFocusRequest focusReq = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)
                        .setAudioAttributes(attr).setAcceptsDelayedFocusGain(true)
                        .setOnAudioFocusChangeListener(focusListener).build();
                audioManager.requestAudioFocus(focusReq);
            } else {
                audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_VOICE_CALL,
                        AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
            }
            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        } else {
            audioManager.setMode(savedAudioMode);
            // Both requests above are known by their listener, so this gives either one back.
            audioManager.abandonAudioFocus(focusListener);
        }
    }

    /**
     * Keeps the speaker icon in step with the actual setting.
     */
    public void setSpeakerphone(boolean speakerOn) {
        audioManager.setSpeakerphoneOn(speakerOn);
        ui.setSpeakerIcon(speakerOn);
    }

    /**
     * Does nothing without an active call. Otherwise it flips the call's own hold state, so the
     * icon follows the SDK state and not a copy kept here.
     */
    public void toggleHold() {
        if (activeCall != null) {
            boolean turnHoldOn = !activeCall.isOnHold();
            activeCall.hold(turnHoldOn);
            ui.setHoldIcon(turnHoldOn);
        }
    }

    public void toggleMute() {
        if (activeCall != null) {
            boolean turnMuteOn = !activeCall.isMuted();
            activeCall.mute(turnMuteOn);
            ui.setMuteIcon(turnMuteOn);
        }
    }

    /**
     * Flips whatever AudioManager reports now, so a change made elsewhere is taken into account.
     */
    public void toggleSpeaker() {
        setSpeakerphone(!isSpeakerOn());
    }
}
