/*
 * Plays a raw sound resource once, optionally with a vibration, through one MediaPlayer that is
 * kept between calls. The player reports back to this object: when playback ends or fails, close
 * releases it and clears the field, so the next ring builds a fresh one.
 */
package utils;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.util.Log;

import java.io.IOException;

public class RingUtil implements MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener {

    private MediaPlayer mediaPlayer;
    private Context mContext;
    private float BEEP_VOLUME = 1;
    private long VIBRATE_DURATION = 200L;

    public RingUtil(Context context) {
        mContext = context;
    }

    public void ring(int rawSrc, float volume, boolean isVibrate, long duration) {
        // A negative volume or duration keeps the value from the previous call, so ring(id, -1,
        // true, -1) after ring(id, 0.5f, true, 500) plays at 0.5 and vibrates for 500 ms.
        BEEP_VOLUME = volume < 0 ? BEEP_VOLUME : volume;
        VIBRATE_DURATION = duration < 0 ? VIBRATE_DURATION : duration;
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnErrorListener(this);
        } else {
            // A player kept from the previous ring goes back to idle before it takes the new source.
            mediaPlayer.reset();
        }
        try {
            AssetFileDescriptor file = mContext.getResources()
                    .openRawResourceFd(rawSrc);
            mediaPlayer.setDataSource(file.getFileDescriptor(),
                    file.getStartOffset(), file.getLength());
            // The descriptor can be closed once setDataSource has taken it.
            file.close();
            mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
            // prepare loads the sound synchronously on the calling thread before start.
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (IOException ioe) {
            Log.w("RingUtil", ioe);
            // After a failed load the player is released and dropped, so the next ring builds a new one.
            mediaPlayer.release();
            mediaPlayer = null;
        }

        // Vibration runs even when the sound failed to load.
        if (isVibrate) {
            Vibrator vibrator = (Vibrator) mContext
                    .getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(VIBRATE_DURATION);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        close();
    }

    @Override
    public synchronized boolean onError(MediaPlayer mp, int what, int extra) {
        close();
        // Returning true marks the error as handled, so onCompletion is not called as well.
        return true;
    }

    /**
     * Synchronized with onError so two callers cannot release the same player.
     */
    public synchronized void close() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

}
