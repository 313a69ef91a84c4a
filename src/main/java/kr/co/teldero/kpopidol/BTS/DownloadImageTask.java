/*
 * Downloads a bitmap on a background thread and shows it when done. The constructor decides the
 * mode: with no title it fetches the single url, and with a title it fetches the small thumbnail
 * first and then the larger image, keeping the thumbnail only if the larger download fails.
 * onPostExecute wraps the result in a BitmapDrawable and sets it on the given ImageView, or else
 * as the background of the given LinearLayout. In url mode it also passes the drawable as album
 * cover when the context is a YouTubeActivity.
 */
package kr.co.teldero.kpopidol.BTS;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class DownloadImageTask extends AsyncTask<String, Void, Bitmap>{
    private static final String TAG = "DownloadImageTask";

    private Context mContext;
    private String thumbStd, thumbDef;
    private ImageView img;
    private int ranking;
    private String url;
    private String title, artist;
    private boolean startAni;
    private LinearLayout view;

    public DownloadImageTask (Context context, LinearLayout view, String strUrl) {
        mContext = context;
        this.view = view;
        this.url = strUrl;
    }

    public DownloadImageTask (Context context, ImageView img, String strUrl) {
        mContext = context;
        this.img = img;
        this.url = strUrl;
    }

    public DownloadImageTask (Context context, String thumbUrlStd, String thumbUrlDef, int ranking, String title, String artist, boolean startAni) {
        mContext = context;
        this.thumbDef = thumbUrlDef;
        this.thumbStd = thumbUrlStd;
        this.ranking = ranking;
        this.title = title;
        this.artist = artist;
        this.startAni = startAni;
    }

    public DownloadImageTask (Context context, LinearLayout view, String thumbUrlStd, String thumbUrlDef, int ranking, String title, String artist, boolean startAni) {
        mContext = context;
        this.view = view;
        this.thumbDef = thumbUrlDef;
        this.thumbStd = thumbUrlStd;
        this.ranking = ranking;
        this.title = title;
        this.artist = artist;
        this.startAni = startAni;
    }

    public DownloadImageTask (Context context, ImageView img, String thumbUrlStd, String thumbUrlDef, int ranking, String title, String artist, boolean startAni) {
        mContext = context;
        this.img = img;
        this.thumbDef = thumbUrlDef;
        this.thumbStd = thumbUrlStd;
        this.ranking = ranking;
        this.title = title;
        this.artist = artist;
        this.startAni = startAni;
    }

    @Override
    protected Bitmap doInBackground(String... params) {
        if (title == null) {
            return loadImageFromNetwork (url);
        } else {
            return loadImageFromNetwork (thumbDef, thumbStd);
        }
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        if (mContext == null)
            return;

        BitmapDrawable drawable = new BitmapDrawable (mContext.getResources (), result);
        if (img != null) {
            img.setImageDrawable (drawable);
            img.setVisibility (View.VISIBLE);
        } else if (view != null)
            view.setBackground (drawable);

        if (title == null) {
            if (mContext instanceof YouTubeActivity) {
                ((YouTubeActivity) mContext).setAlbumCover (drawable);
            }
        } else {
            if (mContext instanceof MainActivity && startAni) {
                MainFragment mainFragment = ((MainActivity) mContext).mMainFragment;
            }
        }
    }

    /**
     * Returns null when the URL is malformed or the download fails; MalformedURLException is an
     * IOException, so the same catch handles both cases.
     */
    private Bitmap loadImageFromNetwork (String urlString) {
        Bitmap bmpImg = null;
        URL url;
        try {
            url = new URL (urlString);
            bmpImg = decodeAndClose (url);
        } catch (IOException e) {
            Log.e (TAG, "+++ error occurred during get image +++");
            e.printStackTrace ();
        }

        return bmpImg;
    }

    /**
     * Both images are always requested, one after the other, so the thumbnail costs a download
     * even when the larger image succeeds. Only an IOException on the larger image leaves the
     * thumbnail as the result, and if the thumbnail also failed that result is null.
     */
    private Bitmap loadImageFromNetwork (String defImg, String stdImg) {
        // First, download a small version of the image.
        Bitmap thumbnail = loadDefaultImg (defImg);

        // Falls back to the small image when the larger one fails to download
        Bitmap bmpImg = thumbnail;
        URL url;
        try {
            url = new URL (stdImg);
            bmpImg = decodeAndClose (url);
        } catch (IOException e) {
            Log.e (TAG, "+++ error occurred during get image +++");
            e.printStackTrace ();
        }

        return bmpImg;
    }

    private Bitmap loadDefaultImg (String urlString) {
        Bitmap bmpImg = null;
        URL url;
        try {
            url = new URL (urlString);
            bmpImg = decodeAndClose (url);
        } catch (IOException e) {
            Log.e (TAG, "+++ error occurred during get image +++");
            e.printStackTrace ();
        }

        return bmpImg;
    }

    // Decodes the image at url and closes the stream it was read from.
    private static Bitmap decodeAndClose (URL url) throws IOException {
        InputStream in = url.openConnection ().getInputStream ();
        // decodeStream returns null instead of throwing when the bytes are not a decodable image,
        // so a null can come back without any IOException.
        Bitmap bmpImg = BitmapFactory.decodeStream (in);
        in.close ();
        return bmpImg;
    }
}
