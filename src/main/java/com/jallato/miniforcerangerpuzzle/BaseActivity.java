/*
 * Gives every screen a full-screen window without a title, one shared preferences store and one
 * shared HTTP client. postRequest posts to an endpoint built from string resources and sends the
 * package name, the request name and a stored flag. The preference helpers save the fetched config
 * and read it back, and loadConfig parses it with Gson. Store links, sharing and banner lifecycle
 * forwarding to bannerAd are shared by all subclasses.
 */
package com.jallato.miniforcerangerpuzzle;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.jallato.miniforcerangerpuzzle.model.DataSet;
import com.google.android.gms.ads.AdView;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Shared by all activities. It is filled on the first create, before postRequest and the
     * preference methods use it.
     */
    private static SharedPreferences preferences;
    /**
     * A single static client is reused by every activity's requests.
     */
    private static AsyncHttpClient requestClient = new AsyncHttpClient();
    /**
     * Holds the window's root view, whose child count decides whether back is handled.
     */
    private ViewGroup rootView;
    /** The screen's banner, when AdManager returned one, paused, resumed and destroyed with it. */
    protected AdView bannerAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before any setContentView, which subclasses call only after super.onCreate
        // returns.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        if (preferences == null) {
            // Only the first created activity opens the store, named after the package and kept
            // private to the app.
            preferences = getApplication().getSharedPreferences(getPackageName(), MODE_PRIVATE);
        }

        rootView = (ViewGroup) getWindow().getDecorView().getRootView();
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while an extra view is attached to the root.
        if (rootView.getChildCount() > 1)
            return;
        super.onBackPressed();
    }

    public void setClickListenerById(int id, View.OnClickListener listener) {
        // The id must exist in the current layout. Otherwise findViewById returns null and this
        // call throws.
        findViewById(id).setOnClickListener(listener);
    }

    public void setClickListener(View view, View.OnClickListener listener) {
        view.setOnClickListener(listener);
    }

    /**
     * The view found by id must be a TextView, or the cast fails.
     */
    public void setTextById(int id, CharSequence text) {
        ((TextView) findViewById(id)).setText(text);
    }

    public void setViewText(View view, CharSequence text) {
        ((TextView) view).setText(text);
    }

    /**
     * Sends three form fields: "pak" is the package name in Base64 without line breaks, "req" is
     * the request name, and "neo" is the stored flag, which is "1" until something else has been
     * saved. Redirects are switched on for the shared client before each post. The result arrives
     * through the handler's callbacks.
     */
    public void postRequest(String req, AsyncHttpResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        params.put("pak", Base64.encodeToString(getPackageName().getBytes(), Base64.NO_WRAP));
        params.put("req", req);
        params.put("neo", preferences.getString("neo", "1"));
        requestClient.setEnableRedirects(true);
        // The endpoint is built from the config_base and app_key string resources.
        requestClient.post(getString(R.string.config_base) + getString(R.string.app_key) + "/exec", params, responseHandler);
    }

    public String getPreference(String key, String def) {
        return preferences.getString(key, def);
    }

    /**
     * With nothing stored, the empty default parses to null, which callers treat as having no
     * config.
     */
    public DataSet.Config loadConfig() {
        return new Gson().fromJson(getPreference("config", ""), DataSet.Config.class);
    }

    @SuppressLint("ApplySharedPref")
    public Boolean putPreference(String key, String data) {
        // commit writes synchronously and returns whether the write succeeded. MainActivity
        // applies a fetched config only when this is true.
        return preferences.edit().putString(key, data).commit();
    }

    public void openStore(String pkg) {
        if (pkg.contains("pub:")) {
            try {
                Uri uri = Uri.parse("market://search?q=" + pkg);
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                goToMarket.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(goToMarket);
            } catch (ActivityNotFoundException e) {
                Uri uri = Uri.parse("https://play.google.com/store/search?q=" + pkg);
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                goToMarket.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(goToMarket);
            }
        } else {
            try {
                Uri uri = Uri.parse("market://details?id=" + pkg);
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                goToMarket.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(goToMarket);
            } catch (ActivityNotFoundException e) {
                Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + pkg);
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                goToMarket.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(goToMarket);
            }
        }
    }

    public void shareApp() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
        // The shared text links to this app's own store page, built from the package name.
        intent.putExtra(Intent.EXTRA_TEXT, "Let's play " + getString(R.string.app_name) + ": https://play.google.com/store/apps/details?id=" + getPackageName());
        startActivity(Intent.createChooser(intent, "Share"));
    }

    @Override
    protected void onPause() {
        // The banner is paused before the superclass pause and resumed after the superclass
        // resume.
        if (bannerAd != null) {
            bannerAd.pause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (bannerAd != null) {
            bannerAd.resume();
        }
    }

    @Override
    protected void onDestroy() {

        if (bannerAd != null) {
            bannerAd.destroy();
        }
        super.onDestroy();
    }
}
