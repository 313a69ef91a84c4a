/*
 * Starts view animations. setImgAnimation runs a combined scale, fade, bounds and slide transition
 * to show or hide a ViewGroup, then grows it to a square of maxSize 300 ms after that transition
 * ends. The other public methods start one-off alpha and translate animations on a single View.
 * The Handler field is the only state shared across calls; each method otherwise stands alone and
 * needs no call order.
 */
package kr.co.teldero.kpopidol.BTS;

import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;

import com.transitionseverywhere.ChangeBounds;
import com.transitionseverywhere.Fade;
import com.transitionseverywhere.Slide;
import com.transitionseverywhere.Transition;
import com.transitionseverywhere.TransitionManager;
import com.transitionseverywhere.TransitionSet;
import com.transitionseverywhere.extra.Scale;

import java.util.Random;

public class AnimationCls {

    private static final String TAG = "AnimationCls";
    private Context mContext;

    /**
     * Built with the Looper of the thread that creates this object, so the delayed resize in
     * setImgAnimation runs on that thread.
     */
    private Handler handler = new Handler();

    public AnimationCls(Context context) {
        this.mContext = context;
    }

    /**
     * When draw is true, width sets both sides before the transition; maxSize sets both sides once
     * the transition ends. Example: width 100 and maxSize 200 show a 100x100 view that then
     * expands to 200x200. The listener is attached whether or not draw is true, so the resize is
     * also posted after a hide.
     */
    public void setImgAnimation(final ViewGroup view, final int maxSize, int width, boolean draw) {
        // The slide edge is picked at random on each call, so successive calls can enter from
        // different sides.
        TransitionSet mSet = new TransitionSet()
                .addTransition(new Scale(.5f))
                .addTransition(new Fade())
                .addTransition(new ChangeBounds())
                .addTransition(new Slide(getSlidePosition()));
        mSet.addListener(new Transition.TransitionListener() {
            @Override
            public void onTransitionStart(Transition transition) {

            }

            @Override
            public void onTransitionEnd(Transition transition) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ChangeBounds transition = new ChangeBounds();
                        TransitionManager.beginDelayedTransition(view, transition);

                        ViewGroup.LayoutParams params = view.getLayoutParams();
                        params.width = maxSize;
                        params.height = maxSize;
                        view.setLayoutParams(params);
                    }
                }, 300);
            }

            @Override
            public void onTransitionCancel(Transition transition) {

            }

            @Override
            public void onTransitionPause(Transition transition) {

            }

            @Override
            public void onTransitionResume(Transition transition) {

            }
        });

        mSet.setInterpolator(new OvershootInterpolator());
        // This must come before the visibility and size changes below so the transition records
        // the start state and animates to the new one.
        TransitionManager.beginDelayedTransition(view, mSet);

        if(!draw){
            view.setVisibility(View.GONE);
        } else {
            ViewGroup.LayoutParams params = view.getLayoutParams();
            params.width = width;
            params.height = width;
            view.setLayoutParams(params);
            view.setVisibility(View.VISIBLE);
        }
    }

    // 포스트 텍스트 적용
    public void setTextAnimation(View v, int width, int height){
        Random random = new Random();

        // Duration is random from 0 to 499 ms; 0 makes the view jump straight to its end state.
        int duration_time = random.nextInt( 500 );

        AnimationSet aniSet = new AnimationSet(true);
        // Starts offset by width pixels horizontally and height pixels vertically and ends at the
        // view's own position; for example, (300, 200) slides in from the lower right.
        TranslateAnimation trans = new TranslateAnimation(width, 0, height, 0);
        AlphaAnimation alp = new AlphaAnimation(0,1);

        trans.setDuration( duration_time );
        trans.setInterpolator(AnimationUtils.loadInterpolator(mContext, android.R.anim.overshoot_interpolator));

        alp.setDuration( duration_time );

        aniSet.addAnimation(trans);
        aniSet.addAnimation(alp);



        v.startAnimation(aniSet);
        // The view is shown immediately, while the animation runs from alpha 0.
        v.setVisibility(View.VISIBLE);
    }

    // 포스트 페이드인
    public void fadeInAnimation(View v){
        AlphaAnimation alpha = new AlphaAnimation(0,1);
        alpha.setDuration( 500 );
        v.startAnimation(alpha);
    }

    // 포스트 페이드아웃
    public void fadeOutAnimation(View v){
        AlphaAnimation alpha = new AlphaAnimation(1, 0);
        alpha.setDuration( 500 );

        v.startAnimation(alpha);
    }

    public void fadeDownOutAnimation(View v){
        AnimationSet aniSet = new AnimationSet(true);
        // Moves down by the view's current height, which is 0 before the view has been laid out,
        // leaving only the fade.
        TranslateAnimation trans = new TranslateAnimation(0, 0, 0, v.getHeight());
        // Alpha runs 1 to 0, so the view fades out while moving down.
        AlphaAnimation alp = new AlphaAnimation(1,0);

        trans.setDuration( 500 );
        trans.setInterpolator(AnimationUtils.loadInterpolator(mContext, android.R.anim.overshoot_interpolator));

        alp.setDuration( 500 );

        aniSet.addAnimation(trans);
        aniSet.addAnimation(alp);



        v.startAnimation(aniSet);
    }

    private int getSlidePosition() {
        Random random = new Random();
        // nextInt(4) gives 0 to 3, and 0 falls through to LEFT, so each of the four edges has an
        // equal chance.
        int i = random.nextInt(4);
        switch (i) {
            case 1:
                return Gravity.RIGHT;
            case 2:
                return Gravity.TOP;
            case 3:
                return Gravity.BOTTOM;
            default:
                return Gravity.LEFT;
        }
    }
}
