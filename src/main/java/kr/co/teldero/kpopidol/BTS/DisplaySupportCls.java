/*
 * Reads the default display once, at construction, and exposes the results as public fields: the
 * density in mDPI, the size in density-independent units in mWidth and mHeight, and the full
 * physical pixel size in mScreenWidth and mScreenHeight. The constructor has to call getDPI before
 * getResolution, because the dp size is derived from mDPI.
 */
package kr.co.teldero.kpopidol.BTS;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class DisplaySupportCls {
    private static final String TAG = "DisplaySupportCls";

    private Display mDefaultDisplay;
    private Context context;

    /**
     * Density in dots per inch as reported by DisplayMetrics; 160 is the baseline at which one dp
     * equals one pixel.
     */
    public int mDPI;
    public int mWidth, mHeight;
    public int mScreenWidth, mScreenHeight;

    public DisplaySupportCls (Context context) {
        this.context = context;

        mDefaultDisplay = ((WindowManager) context.getSystemService (Context.WINDOW_SERVICE)).getDefaultDisplay ();

        getDPI ();
        getResolution ();
    }

    private void getDPI () {
        DisplayMetrics outMetrics = new DisplayMetrics ();

        Display defaultDisplay = ((WindowManager) context.getSystemService (Context.WINDOW_SERVICE)).getDefaultDisplay ();
        defaultDisplay.getMetrics (outMetrics);

        Log.i (TAG, "+++ metrics.densityDpi : " + outMetrics.densityDpi + " +++");

        mDPI = outMetrics.densityDpi;

        // The label is only logged. 210, DENSITY_TV (213) and DENSITY_HIGH (240) all read HDPI,
        // and any density not listed, such as 400, gives null.
        String szDPI = (outMetrics.densityDpi == DisplayMetrics.DENSITY_LOW ? "LDPI" ://120
                (outMetrics.densityDpi == DisplayMetrics.DENSITY_MEDIUM ? "MDPI" ://160
                        (outMetrics.densityDpi == 210 ? "HDPI" ://210
                                (outMetrics.densityDpi == DisplayMetrics.DENSITY_TV ? "HDPI" ://213
                                        (outMetrics.densityDpi == DisplayMetrics.DENSITY_HIGH ? "HDPI" ://240
                                                (outMetrics.densityDpi == DisplayMetrics.DENSITY_XHIGH ? "XHDPI" ://320
                                                        (outMetrics.densityDpi == DisplayMetrics.DENSITY_XXHIGH ? "XXHDPI" ://480
                                                                (outMetrics.densityDpi == DisplayMetrics.DENSITY_XXXHIGH ? "XXXDPI" : null))))))));//640

        Log.i (TAG, "+++ DPI : " + szDPI + " +++");
    }

    private void getResolution () {
        // Converts pixels to dp by dividing by dpi/160. Example: a width of 1080 pixels at 480 dpi
        // gives a ratio of 3.0 and an mWidth of 360; the int cast drops any fraction.
        float ratio = (float) mDPI / DisplayMetrics.DENSITY_MEDIUM;
        mWidth = (int) (mDefaultDisplay.getWidth () / ratio);
        mHeight = (int) (mDefaultDisplay.getHeight () / ratio);

        DisplayMetrics displayMetrics = new DisplayMetrics ();
        try {
            int realWidth = 0, realHeight = 0;

            // Real metrics can include areas such as system bars that getWidth and getHeight leave
            // out. API 16 and up has getRealMetrics, API 14 and 15 reach the raw size through
            // reflection, and older versions fall back to the dp size computed above.
            if (Build.VERSION.SDK_INT >= 16) {
                // Jelly Bean 이상
                mDefaultDisplay.getRealMetrics (displayMetrics);
                realWidth = displayMetrics.widthPixels;
                realHeight = displayMetrics.heightPixels;
            } else if (Build.VERSION.SDK_INT >= 14) {
                // ICS
                Method mGetRawH = Display.class.getMethod ("getRawHeight");
                Method mGetRawW = Display.class.getMethod ("getRawWidth");

                try {
                    realWidth = (Integer) mGetRawW.invoke (mDefaultDisplay);
                    realHeight = (Integer) mGetRawH.invoke (mDefaultDisplay);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace ();
                } catch (IllegalAccessException e) {
                    e.printStackTrace ();
                } catch (InvocationTargetException e) {
                    e.printStackTrace ();
                }
            } else {
                realWidth = mWidth;
                realHeight = mHeight;
            }

            mScreenWidth = realWidth;
            mScreenHeight = realHeight;

            Log.d (TAG, "+++ mWidth, mHeight, realWidth, realHeight : " + mWidth + "," + mHeight + ", " + realWidth + "," + realHeight + " +++");
        } catch (Exception err) {
            err.printStackTrace ();
        }
    }
}
