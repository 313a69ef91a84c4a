package kr.co.teldero.kpopidol.BTS;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Launcher: opens MainActivity with the extras it was started with (a push message's video), then
 * closes.
 */
public class SplashActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = new Intent(this, MainActivity.class);
        // Extras are copied only when there are some; without them MainActivity starts plain.
        if (getIntent().getExtras() != null) intent.putExtras(getIntent().getExtras());

        startActivity(intent);
        // Finished, so back from MainActivity does not return to this screen.
        finish();
    }
}
