package com.obvevia.callrecord.ui;

import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.obvevia.callrecord.R;
import com.obvevia.callrecord.base.activity.BaseActivity;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import app.ad.AdManager;
import app.ui.listener.AboutDismissListener;
import app.ui.listener.ActionClickListener;
import app.ui.listener.OpenUrlClickListener;
import json.JsonParser;
import json.JsonWriter;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import util.AppUtils;
import util.Logger;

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
     * Posts the same version check as MainActivity; a strictly higher versionCode for this package
     * shows the update dialog.
     */
    public void checkUpdate(final String packageName, final int versionCode) throws PackageManager.NameNotFoundException {
        Map<String, Object> map = new HashMap<>();
        map.put("packageName", packageName);
        map.put("versionName", AppUtils.getVersionName(this));
        map.put("versionCode", versionCode);
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), new JsonWriter().toJson(map));
        Request req = new Request.Builder().url("http://api.example/appsversion/version/check").post(requestBody).build();
        new OkHttpClient.Builder().build().newCall(req).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Logger.error(AboutActivity.class.getSimpleName(), Log.getStackTraceString(e));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    Map<?, ?> resultMap = (Map<?, ?>) JsonParser.parse(response.body().string());
                    if ((Integer) resultMap.get("code") != 1000) {
                        return;
                    }
                    final Map<?, ?> info = (Map<?, ?>) resultMap.get("result");
                    if (TextUtils.equals((String) info.get("packageName"), packageName)
                            && (Integer) info.get("versionCode") > versionCode && !isFinishing()) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                new AlertDialog.Builder(AboutActivity.this)
                                        .setTitle(String.format("新版本:%s", info.get("versionName")))
                                        .setMessage((String) info.get("desc"))
                                        .setNegativeButton(R.string.dialog_update_cancel, new AboutDismissListener(AboutActivity.this))
                                        .setPositiveButton(R.string.dialog_update_confirm, new OpenUrlClickListener(AboutActivity.this, (String) info.get("address")))
                                        .create().show();
                            }
                        });
                    }
                } catch (Throwable t) {
                }
            }
        });
    }
}
