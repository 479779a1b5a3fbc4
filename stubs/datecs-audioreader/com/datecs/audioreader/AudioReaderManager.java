/*
 * Stands in for the Datecs DRD50 audio-jack card reader SDK (com.datecs.audioreader.AudioReaderManager): hands out
 * the reader stand-in after turning the audio volume up, as the SDK does for the jack signal.
 */
package com.datecs.audioreader;

import android.content.Context;
import android.media.AudioManager;

public class AudioReaderManager {

    public static AudioReader getReader(Context context) {
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
        return new AudioReader();
    }
}
