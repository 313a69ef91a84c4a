/*
 * Shows a full-image "what's new" popup. onCreate picks a Korean or an English picture depending
 * on UtilCls.isKorean, then slides and fades the popup root into view. The share-row id passed to
 * onClick dismisses it.
 */
package kr.co.teldero.kpopidol.BTS;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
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

public class PopupWhatsNewDlg extends Dialog implements View.OnClickListener {
    private static final String TAG = "PopupWhatsNewDlg";

    private Context mContext;

    private LinearLayout mLayoutPopupRoot;
    /**
     * Created in onCreate from the context given to the constructor.
     */
    private UtilCls mUtilCls;

    public PopupWhatsNewDlg(@NonNull Context context) {
        super(context, R.style.AlertDialogCustom);

        getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        this.mContext = context;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requested before setContentView, as Android requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.whats_new);

        mUtilCls = new UtilCls(mContext);

        mLayoutPopupRoot = (LinearLayout) findViewById(R.id.layout_popup_root);
        ImageView ivBG = (ImageView) findViewById(R.id.iv_bg);

        // Korean gets R.mipmap.whats_new, and every other case gets the English picture.
        if (mUtilCls.isKorean()) {
            // Context.getDrawable(int) needs API level 21 or higher.
            ivBG.setImageDrawable(mContext.getDrawable(R.mipmap.whats_new));
        } else {
            ivBG.setImageDrawable(mContext.getDrawable(R.mipmap.whats_new_eng));
        }

        goAnimation();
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
     * Slides the popup root up from 1000 pixels below while fading it from transparent to opaque,
     * both over 300 ms.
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
