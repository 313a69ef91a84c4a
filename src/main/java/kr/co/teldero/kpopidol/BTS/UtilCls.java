package kr.co.teldero.kpopidol.BTS;

import android.content.Context;
import android.media.AudioManager;

import java.util.Locale;

/**
 * Small helpers shared by the screens and the service: pixel sizes, the music volume for the
 * player and the device language for the data requests.
 */
public class UtilCls {
    private Context mContext;

    public UtilCls(Context context) {
        mContext = context;
    }

    public float convertDpToPixel(float dp) {
        // Scales by the screen density: 10 dp at density 2.0 gives 20 px.
        return dp * mContext.getResources().getDisplayMetrics().density;
    }

    /**
     * The music stream's volume as 0..100, the scale the player's setVolume takes.
     */
    public int getSysVolumeVal() {
        AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // A zero maximum would divide by zero below, so the volume reads 0 instead.
        if (max <= 0) return 0;

        // Integer math rounds down: 7 of 15 gives 700 / 15 = 46.
        return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) * 100 / max;
    }

    /**
     * Accept-Language value, e.g. "en-US".
     */
    public String getLanguage() {
        return getCurLocale().toLanguageTag();
    }

    /**
     * Language code sent with the show requests, e.g. "en" or "ko".
     */
    public String getLocale() {
        return getCurLocale().getLanguage();
    }

    public boolean isKorean() {
        // Compares language codes only, so "ko" counts for any region.
        return getLocale().equalsIgnoreCase(Locale.KOREAN.getLanguage());
    }

    private Locale getCurLocale() {
        return mContext.getResources().getConfiguration().locale;
    }
}
