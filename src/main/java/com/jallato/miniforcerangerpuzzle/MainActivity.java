/*
 * Drives the home screen: share, rate and start buttons, a remote config fetch, and a quit dialog
 * on back. A fetched config is saved, the "neo" flag is set to "0", and then applyConfig runs. If
 * the fetch fails, applyConfig falls back to the saved copy. applyConfig hands the config to
 * AdManager, places the banner and sets up the "more" button. AdManager.init runs first so that
 * every later ad call finds an instance.
 */
package com.jallato.miniforcerangerpuzzle;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.jallato.miniforcerangerpuzzle.model.DataSet;
import com.jallato.miniforcerangerpuzzle.support.AnimatedDialog;
import com.bumptech.glide.request.RequestOptions;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.google.android.gms.ads.AdSize;

import java.util.Random;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

public class MainActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Must come before the start button and applyConfig reach AdManager.
        AdManager.init();

        setClickListenerById(R.id.share, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareApp();
            }
        });
        setClickListenerById(R.id.rate, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openStore(getPackageName());
            }
        });

        setClickListenerById(R.id.start, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The game is started before the interstitial is requested, so it opens whether or
                // not an ad is ready.
                Intent intent = new Intent(MainActivity.this, GameActivity.class);
                startActivity(intent);

                AdManager.showInterstitial(MainActivity.this);
            }
        });


        postRequest("config", new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Log.e("DATA", String.valueOf(response));
                // The config is applied only after it is saved. Once "neo" is "0", later requests
                // send that value.
                if (putPreference("config", String.valueOf(response))) {
                    putPreference("neo", "0");
                    applyConfig();
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Log.e("ERROR", String.valueOf(errorResponse));
                // On failure, the last saved config is used. The status message appears when none
                // is stored or the stored value cannot be turned into an object.
                if (!applyConfig()) {
                    setTextById(R.id.status, "Connection time out! Try to restart App");
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                Log.e("LOAD", "finish");
            }

        });

    }

    /**
     * Returns true when a saved config parses. It then sets up ads, the banner and the "more"
     * button, and hides the progress view only in that case.
     */
    private boolean applyConfig() {
        final DataSet.Config config = loadConfig();
        if (config != null) {
            AdManager.setup(this, config);
            bannerAd = AdManager.loadBanner(this, AdSize.SMART_BANNER, findViewById(R.id.banner));
            // The "more" button is made visible only when config.ps is true.
            if (config.ps) {
                findViewById(R.id.more).setVisibility(View.VISIBLE);
                if (config.apps.length > 0) {
                    // One entry is picked at random per call. For three entries the index is 0, 1
                    // or 2. Element 0 is passed to openStore, and element 1, when not empty, is
                    // loaded as a round icon.
                    final int index = new Random().nextInt(config.apps.length);

                    if (!config.apps[index][1].equals("")) {
                        Glide.with(MainActivity.this).load(config.apps[index][1]).apply(new RequestOptions().circleCrop()).into((ImageView) findViewById(R.id.ico));
                    }
                    setClickListenerById(R.id.more, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openStore(config.apps[index][0]);
                        }
                    });
                } else {
                    // Without app entries, the button opens config.pb, which can be a "pub:"
                    // search.
                    setClickListenerById(R.id.more, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openStore(config.pb);
                        }
                    });
                }
            }
            findViewById(R.id.progress).setVisibility(View.GONE);
            return true;
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        // Back opens a quit dialog instead, and only its quit button passes back on to
        // BaseActivity.
        AnimatedDialog animatedDialog = new AnimatedDialog(MainActivity.this, R.layout.dialog_quit, R.style.AppTheme_Dialog, true, null);
        // The dialog's medium-rectangle banner is not stored in bannerAd.
        AdManager.loadBanner(this, AdSize.MEDIUM_RECTANGLE, animatedDialog.findViewById(R.id.banner));
        animatedDialog.setOnClick(R.id.quit, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.super.onBackPressed();
            }
        });
        animatedDialog.setOnClick(R.id.rate, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                openStore(getPackageName());
            }
        });
        animatedDialog.show();
    }
}
