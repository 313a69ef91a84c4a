/*
 * Wraps the "Pref" SharedPreferences file with typed getters and setters for first-run flags,
 * shuffle and repeat settings, an overlay position and an ad flag; each value has a default that
 * is returned until it is first written.
 */
package kr.co.teldero.kpopidol.BTS;

import android.content.Context;
import android.content.SharedPreferences;

public class CommonAPI {
    private SharedPreferences mPrefs = null;

    public CommonAPI(Context gContext) {
        // MODE_MULTI_PROCESS asks Android to reload the file when it is opened from another
        // process.
        mPrefs = gContext.getSharedPreferences("Pref", Context.MODE_MULTI_PROCESS);
    }

    public void resetVal() {
        // commit writes synchronously; clearing also resets isFirstRun and isFirstWhatsNew, so
        // each reports true once more.
        mPrefs.edit().clear().commit();
    }

    /**
     * Reading consumes the flag: the first call returns true and stores false, so every later call
     * returns false until resetVal.
     */
    public boolean getIsFirstRun() {
        boolean isFirstRun = mPrefs.getBoolean("isFirstRun", true);
        if (isFirstRun) mPrefs.edit().putBoolean("isFirstRun", false).apply();

        return isFirstRun;
    }

    /**
     * Same consume-on-read rule as getIsFirstRun, under its own key.
     */
    public boolean getIsFirstWhatsNew() {
        boolean isFirstWhatsNew = mPrefs.getBoolean("isFirstWhatsNew", true);
        if (isFirstWhatsNew) mPrefs.edit().putBoolean("isFirstWhatsNew", false).apply();

        return isFirstWhatsNew;
    }

    public boolean getShuffleVal() {
        return mPrefs.getBoolean("shuffleVal", false);
    }

    public void setShuffleVal(boolean gVal) { mPrefs.edit().putBoolean("shuffleVal", gVal).apply(); }

    public int getRepeatVal() {
        return mPrefs.getInt("RepeatVal", 0);
    }

    public void setRepeatVal(int gVal) {
        mPrefs.edit().putInt("RepeatVal", gVal).apply();
    }

    public int getMusicOverlayPosX() {
        return mPrefs.getInt("xPos", 0);
    }

    public int getMusicOverlayPosY() {
        return mPrefs.getInt("yPos", 0);
    }

    public void setMusicOverlayPos(int _xPos, int _yPos) {
        // The two coordinates go through separate editors, each applied asynchronously.
        mPrefs.edit().putInt("xPos", _xPos).apply();
        mPrefs.edit().putInt("yPos", _yPos).apply();
    }

    /**
     * Returns true when the key was never written.
     */
    public boolean getFullAdVal() {
        return mPrefs.getBoolean("fullAdVal", true);
    }

    public void setFullAdVal(boolean gVal) {
        mPrefs.edit().putBoolean("fullAdVal", gVal).apply();
    }
}
