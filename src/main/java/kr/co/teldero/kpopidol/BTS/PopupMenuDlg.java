/*
 * Action menu for one song: it shows the album art, title and artist, plus rows for share, play,
 * add to playlist, add to queue, delete from playlist and delete from queue. The request type
 * passed in decides which delete row shows and whether the add-queue row shows. Each tap stores a
 * code in mReturnType and dismisses the dialog, and a caller can read that code through getType.
 * Share opens the system chooser. Add to playlist opens PlayListMenuDlg with the same song data
 * before this dialog closes.
 */
package kr.co.teldero.kpopidol.BTS;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class PopupMenuDlg extends Dialog implements View.OnClickListener {
    private static final String TAG = "PopupMenuDlg";

    private Handler handler = new Handler();

    private Context mContext;

    private LinearLayout mLayoutPopupRoot;

    private Drawable mAlbumart;
    private String mVideoID;
    private String mTitle;
    private String mArtist;
    private String mImgDef;
    private String mImgStd;
    /**
     * Code of the tapped action, from 0 for share to 5 for delete from queue. It stays at the int
     * default 0 if the dialog closes without a tap, which is the same value share sets.
     */
    private int mReturnType;
    private int mReqType;   //    0 : no delete option, 1 : delete from playlist, 2 : delete from queue

    /**
     * The last argument becomes mReqType, which controls which rows onCreate shows.
     */
    public PopupMenuDlg(@NonNull Context context, Drawable albumart, String videoID, String title, String artist, String imgDef, String imgStd, int type) {
        super(context, R.style.AlertDialogCustom);

        this.mContext = context;

        this.mAlbumart = albumart;
        this.mVideoID = videoID;
        this.mTitle = title;
        this.mArtist = artist;
        this.mImgDef = imgDef;
        this.mImgStd = imgStd;
        this.mReqType = type;

        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.popup_menu);

        mLayoutPopupRoot = (LinearLayout) findViewById(R.id.layout_popup_root);

        ((ImageView) findViewById(R.id.iv_popup_albumart)).setImageDrawable(mAlbumart);
        ((TextView) findViewById(R.id.tv_popup_title)).setText(mTitle);
        ((TextView) findViewById(R.id.tv_popup_artist)).setText(mArtist);

        ((LinearLayout) findViewById(R.id.layout_share)).setOnClickListener(this);
        ((LinearLayout) findViewById(R.id.layout_play)).setOnClickListener(this);
        ((LinearLayout) findViewById(R.id.layout_add_playlist)).setOnClickListener(this);

        LinearLayout mLayoutAddQueue = (LinearLayout) findViewById(R.id.layout_add_queue);
        mLayoutAddQueue.setOnClickListener(this);

        LinearLayout mLayoutDeletePlaylist = (LinearLayout) findViewById(R.id.layout_delete_playlist);
        mLayoutDeletePlaylist.setOnClickListener(this);

        LinearLayout mLayoutDeleteQueue = (LinearLayout) findViewById(R.id.layout_delete_queue);
        mLayoutDeleteQueue.setOnClickListener(this);

        // Example: type 2 shows only delete-from-queue and hides add-to-queue. Values other than
        // 0, 1 or 2 leave every row as the layout sets it.
        switch (mReqType) {
            case 0:
                mLayoutDeletePlaylist.setVisibility(View.GONE);
                mLayoutDeleteQueue.setVisibility(View.GONE);
                break;
            case 1:
                mLayoutDeletePlaylist.setVisibility(View.VISIBLE);
                mLayoutDeleteQueue.setVisibility(View.GONE);
                break;
            case 2:
                mLayoutDeletePlaylist.setVisibility(View.GONE);
                mLayoutDeleteQueue.setVisibility(View.VISIBLE);
                mLayoutAddQueue.setVisibility(View.GONE);
                break;
        }

        goAnimation();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_share:
                // Each code is set before dismiss, so it is already in place when the dialog
                // closes.
                mReturnType = 0;
                goShare();
                dismiss();
                break;
            case R.id.layout_play:
                mReturnType = 1;
                dismiss();
                break;
            case R.id.layout_add_playlist:
                mReturnType = 2;
                // The new dialog gets this song's data and can be closed by a touch outside it. It
                // is shown first, and then this menu is dismissed.
                PlayListMenuDlg mPlaylistDlg = new PlayListMenuDlg(mContext, mVideoID, mTitle, mArtist, mImgDef, mImgStd);
                mPlaylistDlg.setCanceledOnTouchOutside(true);
                mPlaylistDlg.show();
                dismiss();
                break;
            case R.id.layout_add_queue:
                mReturnType = 3;
                dismiss();
                break;
            case R.id.layout_delete_playlist:
                mReturnType = 4;
                dismiss();
                break;
            case R.id.layout_delete_queue:
                mReturnType = 5;
                dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * Returns the code set by the last tap, as listed at mReturnType.
     */
    public int getType() {
        return mReturnType;
    }

    /**
     * Sends plain text with the title as subject and a watch link built from the video ID as body,
     * through a chooser. FLAG_ACTIVITY_NEW_DOCUMENT asks for the target to open as its own task
     * document.
     */
    private void goShare() {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, mTitle);
        shareIntent.putExtra(Intent.EXTRA_TEXT, "https://www.youtube.com/watch?v=" + mVideoID);

        getContext().startActivity(Intent.createChooser(shareIntent, "Share link!"));
    }

    /**
     * Slides the popup root up from 1000 pixels below while fading it in, both over 300 ms.
     */
    private void goAnimation() {
        AnimationSet set = new AnimationSet(true);

        Animation animation = new TranslateAnimation(0, 0, 1000, 0);
        Animation alphaAni = new AlphaAnimation(0, 1);

        animation.setDuration(300);
        animation.setInterpolator(AnimationUtils.loadInterpolator(this.getContext(), android.R.anim.overshoot_interpolator));
        alphaAni.setDuration(300);

        set.addAnimation(animation);
        set.addAnimation(alphaAni);
        set.setRepeatCount(Animation.INFINITE);

        mLayoutPopupRoot.startAnimation(set);
    }
}
