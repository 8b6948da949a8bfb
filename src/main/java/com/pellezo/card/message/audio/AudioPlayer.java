package com.pellezo.card.message.audio;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.pellezo.card.tool.DebugLog;
import com.yn.framework.system.ContextManager;

/**
 * Process-wide player of the voice clips (chat voice messages, greetings) from a local file,
 * one clip at a time: play() stops the clip before it. The clip plays on the loudspeaker
 * (AudioManager.STREAM_MUSIC) or, after switchStreamType(STREAM_VOICE_CALL), on the earpiece;
 * the switch takes effect with the next play(), so callers play the clip again after it.
 */
public class AudioPlayer implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    public interface PlayerListener {
        void onPlayStart();

        /**
         * interrupt is false when the clip played to its end, true when it was stopped or could
         * not be played.
         */
        void onPlayStop(boolean interrupt);
    }

    private static AudioPlayer sInstance;

    private MediaPlayer mPlayer;
    private int mStreamType = AudioManager.STREAM_MUSIC;
    private PlayerListener mListener;

    private AudioPlayer() {
    }

    public static synchronized AudioPlayer getInstance() {
        if (sInstance == null) {
            sInstance = new AudioPlayer();
        }
        return sInstance;
    }

    public void setPlayerListener(PlayerListener listener) {
        mListener = listener;
    }

    public int getStreamType() {
        return mStreamType;
    }

    /**
     * STREAM_VOICE_CALL routes the sound to the earpiece (communication mode), STREAM_MUSIC back
     * to the loudspeaker.
     */
    public void switchStreamType(int streamType) {
        mStreamType = streamType;
        AudioManager audioManager = (AudioManager) ContextManager.getContext().getSystemService(
                Context.AUDIO_SERVICE);
        if (streamType == AudioManager.STREAM_VOICE_CALL) {
            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            audioManager.setSpeakerphoneOn(false);
        } else {
            audioManager.setMode(AudioManager.MODE_NORMAL);
            audioManager.setSpeakerphoneOn(true);
        }
    }

    public synchronized void play(String path) {
        stop(true);
        MediaPlayer player = new MediaPlayer();
        try {
            player.setAudioStreamType(mStreamType);
            player.setDataSource(path);
            player.setOnCompletionListener(this);
            player.setOnErrorListener(this);
            player.prepare();
            player.start();
        } catch (Exception e) {
            DebugLog.logd("AudioPlayer", "cannot play " + path, e);
            player.release();
            if (mListener != null) {
                mListener.onPlayStop(true);
            }
            return;
        }
        mPlayer = player;
        if (mListener != null) {
            mListener.onPlayStart();
        }
    }

    /**
     * Stops the clip that is playing, if any; interrupt is handed to the listener.
     */
    public synchronized void stop(boolean interrupt) {
        if (mPlayer != null) {
            try {
                mPlayer.stop();
            } catch (IllegalStateException e) {
                DebugLog.logd("AudioPlayer", "stop", e);
            }
            end(interrupt);
        }
    }

    private void end(boolean interrupt) {
        mPlayer.release();
        mPlayer = null;
        if (mListener != null) {
            mListener.onPlayStop(interrupt);
        }
    }

    @Override
    public synchronized void onCompletion(MediaPlayer mp) {
        if (mp == mPlayer) {
            end(false);
        }
    }

    @Override
    public synchronized boolean onError(MediaPlayer mp, int what, int extra) {
        if (mp == mPlayer) {
            end(true);
        }
        return true;
    }
}
