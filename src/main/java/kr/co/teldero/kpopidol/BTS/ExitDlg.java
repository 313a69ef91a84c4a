/*
 * A dialog that records which button closed it in mReturnType, which is read later through
 * getType. On creation it picks one of two areas with equal chance: a Google Mobile Ads banner
 * with a progress spinner that stays until the ad loads, or an in-app promotion whose button opens
 * a store listing. The yes and no buttons set the return value and dismiss; the promotion button
 * launches the store and then dismisses.
 */
package kr.co.teldero.kpopidol.BTS;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class ExitDlg extends Dialog implements View.OnClickListener {
    private static final String TAG = "ExitDlg";

    private AdView mAdView;
    private ProgressBar mProgress;
    private ConstraintLayout mLayoutKpopAds;

    private Context mContext;
    /**
     * 0 means the yes button closed the dialog. The field starts at 1, so any other way of closing
     * it, including the promotion button, reads as 1.
     */
    private int mReturnType = 1;

    public ExitDlg(Context context) {
        super (context, R.style.AlertDialogCustom);
        mContext = context;
        this.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow().setBackgroundDrawable (new ColorDrawable (Color.TRANSPARENT));
        setContentView(R.layout.exit_menu);

        mAdView = findViewById(R.id.adView);
        mLayoutKpopAds = findViewById(R.id.layout_kpop_ads);
        mProgress = findViewById(R.id.progress_loader);

        // Math.random()*10 truncated gives 0 to 9, five of them even, so each branch has an equal
        // chance; for example, 0.73 gives 7 and the promotion branch.
        int randomNum = (int)(Math.random() * 10) % 2;
        if (randomNum == 0) {
            mAdView.setVisibility(View.VISIBLE);
            mLayoutKpopAds.setVisibility(View.GONE);
            showAds ();
        } else {
            // The spinner only waits for the banner, so in this branch it is hidden right away.
            mProgress.setVisibility(View.INVISIBLE);
            mAdView.setVisibility(View.GONE);
            mLayoutKpopAds.setVisibility(View.VISIBLE);

            ImageView kpopBg = (ImageView) findViewById(R.id.iv_kpop_ads);
            kpopBg.setImageResource(R.mipmap.kpop_promotion_bg);

            TextView kpopText = (TextView) findViewById(R.id.tv_kpop_ads);
            kpopText.setText(R.string.more_kpop_apps);

            Button btnKpop = (Button) findViewById(R.id.bt_kpop_ads);
            btnKpop.setOnClickListener(this);
        }

        Button btnOk = (Button) findViewById (R.id.bt_yes);
        btnOk.setOnClickListener (this);

        Button btnNo = (Button) findViewById (R.id.bt_no);
        btnNo.setOnClickListener (this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_yes :
                mReturnType = 0;
                dismiss();
                break;
            case R.id.bt_no :
                mReturnType = 1;
                dismiss();
                break;
            case R.id.bt_kpop_ads :
                goKpopMarket();
                dismiss();
                break;
        }
    }

    /**
     * The listener hides the spinner once a banner arrives; if loading fails, the spinner stays
     * visible.
     */
    private void showAds () {
        AdRequest adRequest;
        adRequest = new AdRequest.Builder ().build ();

        mAdView.loadAd(adRequest);
        mAdView.setAdListener (new AdListener () {
            @Override
            public void onAdLoaded () {
                mProgress.setVisibility (View.INVISIBLE);
            }
        });

        AdView adView = new AdView (mContext);
        adView.setAdSize (AdSize.SMART_BANNER);
    }

    private void goKpopMarket() {
        Log.d (TAG, "+++ kpop marktet go +++");

        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse("https://play.google.com/store/apps/details?id=kr.co.teldero.kpopplayer"));
        // Limiting the view intent to one package opens the listing in that app instead of in a
        // browser or a chooser.
        i.setPackage("com.android.vending");
        mContext.startActivity(i);
    }

    public int getType () {
        return mReturnType;
    }
}
