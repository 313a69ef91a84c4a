/*
 * Shows a borderless popup with one image and one text passed to the constructor. onCreate
 * inflates the layout and puts them into their views. onClick dismisses the dialog for the
 * share-row id, and goAnimation holds the same slide-and-fade entrance as the other popups.
 */
package kr.co.teldero.kpopidol.BTS;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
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

public class PopupDetailInfoDlg extends Dialog implements View.OnClickListener{
    private static final String TAG = "PopupDetailInfoDlg";

    private Drawable mImg;
    private String mContents;

    private LinearLayout mLayoutPopupRoot;

    /**
     * The drawable and text are kept until onCreate, because the target views exist only after
     * setContentView.
     */
    public PopupDetailInfoDlg(@NonNull Context context, Drawable img, String contents) {
        super(context, R.style.AlertDialogCustom);

        this.mImg = img;
        this.mContents = contents;

        getWindow().setBackgroundDrawableResource(android.R.color.transparent);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, as Android requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.popup_idol_detail);

        mLayoutPopupRoot = (LinearLayout) findViewById(R.id.layout_popup_root);

        ((ImageView) findViewById(R.id.iv_detail_img)).setImageDrawable(mImg);
        ((TextView) findViewById(R.id.tv_detail_contents)).setText(mContents);
    }

    @Override
    public void onClick(View v) {
        // Only the share-row id dismisses; any other id is ignored.
        switch (v.getId()) {
            case R.id.layout_share:
                dismiss();
                break;
        }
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
