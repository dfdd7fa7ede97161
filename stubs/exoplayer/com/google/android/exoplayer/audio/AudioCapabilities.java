/*
 * Stand-in for com.google.android.exoplayer.audio.AudioCapabilities (ExoPlayer r1.x, not served by
 * any registry here). It holds what the HDMI audio plug broadcast says: the encodings and the
 * channel count of a plugged-in HDMI sink, or plain stereo PCM when none is plugged in.
 */
package com.google.android.exoplayer.audio;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioFormat;
import android.media.AudioManager;

import com.google.android.exoplayer.util.Util;

import java.util.Arrays;

/**
 * Unlike ExoPlayer's AudioCapabilities, this class offers no supportsEncoding or
 * getMaxChannelCount, so two capabilities can only be compared with equals.
 */
public final class AudioCapabilities {

    private static final AudioCapabilities STEREO_PCM =
            new AudioCapabilities(new int[]{AudioFormat.ENCODING_PCM_16BIT}, 2);

    private final int[] encodings;
    private final int maxChannelCount;

    private AudioCapabilities(int[] encodings, int maxChannelCount) {
        this.encodings = encodings == null ? new int[0] : encodings.clone();
        Arrays.sort(this.encodings);
        this.maxChannelCount = maxChannelCount;
    }

    public static AudioCapabilities getCapabilities(Context context) {
        if (Util.SDK_INT < 21) {
            return STEREO_PCM;
        }
        // The HDMI plug broadcast is sticky: registering no receiver returns the last one.
        return fromHdmiPlugIntent(context.registerReceiver(null, new IntentFilter(AudioManager.ACTION_HDMI_AUDIO_PLUG)));
    }

    static AudioCapabilities fromHdmiPlugIntent(Intent intent) {
        if (intent == null || intent.getIntExtra(AudioManager.EXTRA_AUDIO_PLUG_STATE, 0) == 0) {
            return STEREO_PCM;
        }
        return new AudioCapabilities(intent.getIntArrayExtra(AudioManager.EXTRA_ENCODINGS),
                intent.getIntExtra(AudioManager.EXTRA_MAX_CHANNEL_COUNT, 0));
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof AudioCapabilities)) {
            return false;
        }
        AudioCapabilities that = (AudioCapabilities) other;
        return maxChannelCount == that.maxChannelCount && Arrays.equals(encodings, that.encodings);
    }

    @Override
    public int hashCode() {
        return 31 * maxChannelCount + Arrays.hashCode(encodings);
    }
}
