package com.sysatix.hremote.util;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

/**
 * The audio-jack plug-in emitter: its two IR LEDs sit across the left and right channels. A mark
 * plays opposite sine waves at half the carrier on the two channels, so the LEDs light in turn at
 * the carrier frequency; a space is silence. Frames queue one after another on one stream.
 */
public class PluginIrEmitter {
    private static final int RATE = 48000;
    private static PluginIrEmitter instance;
    private AudioTrack track;

    public static synchronized PluginIrEmitter getInstance(Context c) {
        if (instance == null) {
            instance = new PluginIrEmitter();
        }
        return instance;
    }

    /** pattern: "0,<freq>,<durations in carrier cycles>", marks and spaces in turn */
    public synchronized boolean send(String pattern) {
        int[] raw = InfraredHelper.parseIntArray(pattern);
        // Needs a frequency above 0 and at least one duration; raw[0] is not checked.
        if (raw.length < 3 || raw[1] <= 0) {
            return false;
        }
        int freq = raw[1];
        int samples = 0;
        for (int i = 2; i < raw.length; i++) {
            // Cycles become cycles*48000/freq samples, e.g. 342 cycles at 38000 Hz give 432; long
            // avoids overflow.
            samples += (int) ((long) raw[i] * RATE / freq);
        }
        // 16 位立体声，小端
        byte[] pcm = new byte[samples * 4];
        int n = 0;
        for (int i = 2; i < raw.length; i++) {
            // Truncated the same way as the total, so n never passes samples.
            int end = n + (int) ((long) raw[i] * RATE / freq);
            for (; n < end; n++) {
                // Even indexes from 2 are marks; odd ones are spaces and stay zero.
                if (i % 2 == 0) {
                    // The period is 2*RATE/freq samples, which is half the carrier; n runs on, so
                    // the phase continues across marks.
                    short v = (short) (Short.MAX_VALUE * Math.sin(Math.PI * freq * n / RATE));
                    pcm[4 * n] = (byte) v;
                    pcm[4 * n + 1] = (byte) (v >> 8);
                    // The right channel is the left negated, so the two LEDs light in turn.
                    pcm[4 * n + 2] = (byte) -v;
                    pcm[4 * n + 3] = (byte) (-v >> 8);
                }
            }
        }
        // Made once and left playing; later sends only queue more samples.
        if (track == null) {
            int size = AudioTrack.getMinBufferSize(RATE, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT);
            track = new AudioTrack(AudioManager.STREAM_MUSIC, RATE, AudioFormat.CHANNEL_OUT_STEREO,
                    AudioFormat.ENCODING_PCM_16BIT, Math.max(size, 4096), AudioTrack.MODE_STREAM);
            if (track.getState() != AudioTrack.STATE_INITIALIZED) {
                track.release();
                track = null;
                return false;
            }
            track.play();
        }
        // In stream mode this blocks until queued; 0 or an error code gives false.
        return track.write(pcm, 0, pcm.length) > 0;
    }
}
