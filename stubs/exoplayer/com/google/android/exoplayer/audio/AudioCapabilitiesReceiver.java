/*
 * Stand-in for com.google.android.exoplayer.audio.AudioCapabilitiesReceiver (ExoPlayer r1.x, not
 * served by any registry here). While registered it listens to the HDMI audio plug broadcast and
 * tells its listener when the audio capabilities change.
 */
package com.google.android.exoplayer.audio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

import com.google.android.exoplayer.util.Util;

public final class AudioCapabilitiesReceiver {

    public interface Listener {

        void onAudioCapabilitiesChanged(AudioCapabilities audioCapabilities);
    }

    private final Context context;
    private final Listener listener;
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            AudioCapabilities newCapabilities = AudioCapabilities.fromHdmiPlugIntent(intent);
            if (!isInitialStickyBroadcast() && !newCapabilities.equals(capabilities)) {
                capabilities = newCapabilities;
                listener.onAudioCapabilitiesChanged(newCapabilities);
            }
        }
    };
    private AudioCapabilities capabilities;

    public AudioCapabilitiesReceiver(Context context, Listener listener) {
        this.context = context;
        this.listener = listener;
    }

    public AudioCapabilities register() {
        if (Util.SDK_INT >= 21) {
            capabilities = AudioCapabilities.fromHdmiPlugIntent(
                    context.registerReceiver(receiver, new IntentFilter(AudioManager.ACTION_HDMI_AUDIO_PLUG)));
        } else {
            capabilities = AudioCapabilities.getCapabilities(context);
        }
        return capabilities;
    }

    public void unregister() {
        if (Util.SDK_INT >= 21) {
            context.unregisterReceiver(receiver);
        }
    }
}
