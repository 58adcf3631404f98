package com.obvevia.callrecord.ui;

import android.content.pm.PackageManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obvevia.callrecord.R;
import com.obvevia.callrecord.base.activity.BaseActivity;

import java.util.HashMap;
import java.util.Map;

import app.ad.AdManager;
import app.ui.listener.ActionClickListener;
import app.ui.listener.VersionCheckCallback;
import json.JsonWriter;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import util.AppUtils;

/**
 * Shows the app and its version, a banner, and a control that checks for a newer version.
 */
public class AboutActivity extends BaseActivity {
    @Override
    public int getLayoutId() {
        return R.layout.activity_about;
    }

    @Override
    public void initViews() {
        try {
            ((TextView) findViewById(R.id.tv_version)).setText(getString(R.string.app_name) + " v" + AppUtils.getVersionName(this));
        } catch (PackageManager.NameNotFoundException e) {
        }
        FrameLayout adFrame = findViewById(R.id.adTopLayout);
        AdManager.showAboutBanner(this, adFrame);
    }

    @Override
    public void initListeners() {
        findViewById(R.id.btn_check_update).setOnClickListener(new ActionClickListener(this, 2));
    }

    /**
     * Posts the same version check as MainActivity, and VersionCheckCallback handles the reply: a
     * strictly higher versionCode for this package shows the update dialog.
     */
    public void checkUpdate(String packageName, int versionCode) throws PackageManager.NameNotFoundException {
        Map<String, Object> map = new HashMap<>();
        map.put("packageName", packageName);
        map.put("versionName", AppUtils.getVersionName(this));
        map.put("versionCode", versionCode);
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), new JsonWriter().toJson(map));
        Request req = new Request.Builder().url("http://api.example/appsversion/version/check").post(requestBody).build();
        new OkHttpClient.Builder().build().newCall(req).enqueue(new VersionCheckCallback(this, packageName));
    }
}
