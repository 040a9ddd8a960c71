/*
 * Plays a raw sound resource in a loop until stopped. ring loads and starts the sound on one
 * MediaPlayer, which is created on the first call and reused after that. onCompletion restarts
 * playback each time it ends, and close or a player error releases the player.
 */
package utils;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;

import java.io.IOException;

public class PlayerRepeatUtil implements
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    private MediaPlayer mediaPlayer;

    private float BEEP_VOLUME = 1.00f;

    private Context mContext;

    public PlayerRepeatUtil(Context mContext) {
        this.mContext = mContext;
    }

    public void ring(int rawSrc,float volume) {
        // A negative volume keeps the last value, so ring(id, 0.5f) then ring(id, -1) plays both
        // at 0.5; the first volume is 1.0 until a non-negative one is given.
        BEEP_VOLUME=volume<0?BEEP_VOLUME:volume;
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
            file.close();
            mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (IOException ioe) {
            Log.w("RingUtil", ioe);
            // The player is released, and the next ring call builds a new one.
            mediaPlayer.release();
            mediaPlayer = null;
        }

    }

    @Override
    public void onCompletion(MediaPlayer mp) {
            // Restarting here is what makes the sound repeat; it stops only once close releases
            // the player.
            mp.start();
    }

    @Override
    public synchronized boolean onError(MediaPlayer mp, int what, int extra) {
        close();
        // Returning true marks the error as handled, so MediaPlayer does not go on to call
        // onCompletion.
        return true;
    }

    public synchronized void close() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    public boolean isPlaying() {
        return mediaPlayer == null ? false : mediaPlayer.isPlaying();
    }

}
