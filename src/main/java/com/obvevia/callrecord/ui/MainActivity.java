/*
 * Hosts a bottom navigation bar that switches between a recording fragment and a settings
 * fragment, each shown in its own container. On setup it posts the app's package name and version
 * as JSON to a version-check service and passes the reply to VersionCheckCallback. Back must be
 * pressed twice within two seconds to exit. A static flag and a main-looper handler that resets it
 * make this work.
 */
package com.obvevia.callrecord.ui;

import json.JsonWriter;

import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationBarView;
import com.obvevia.callrecord.App;
import com.obvevia.callrecord.R;
import com.obvevia.callrecord.base.activity.BaseActivity;

import java.util.HashMap;
import java.util.Map;

import app.ui.dialog.RecordFragment;
import app.ui.dialog.RecordSettingsFragment;

import util.AppUtils;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import app.ui.listener.VersionCheckCallback;

public class MainActivity extends BaseActivity {

    public BottomNavigationView bottomNavigation;
    /**
     * Both fragments are created once in initListeners and reused on every switch.
     */
    public RecordFragment homeFragment;
    public RecordSettingsFragment settingsFragment;

    @Override
    public int getLayoutId() { return R.layout.activity_main; }

    @Override
    public void initViews() {
        bottomNavigation = findViewById(R.id.bottom_navigation);
    }

    @Override
    public void initListeners() {
        homeFragment = new RecordFragment();
        settingsFragment = new RecordSettingsFragment();
        // The recording fragment is shown first, before any navigation item is selected.
        addFragment(getSupportFragmentManager().beginTransaction(), homeFragment, null, R.id.fragment_container);

        // These defaults make the check below skip the request when the version lookup throws.
        int versionCode = 0;
        String versionName = "";
        try {
            versionName = AppUtils.getVersionName(this);
            versionCode = AppUtils.getVersionCode(this);
        } catch ( PackageManager.NameNotFoundException e ) {
        }
        if( !TextUtils.isEmpty(versionName) && versionCode != 0 ) {
            String PACKAGE_NAME = getPackageName();
            // Serialized by JsonWriter into a body with the keys packageName, versionName and
            // versionCode.
            Map map = new HashMap<String,Object>();
            map.put("packageName", PACKAGE_NAME );
            map.put("versionName", versionName );
            map.put("versionCode", versionCode );
            RequestBody requestBody = RequestBody.create( MediaType.parse("application/json; charset=utf-8"), new JsonWriter().toJson(map) );
            OkHttpClient okHttp = new OkHttpClient.Builder().build();
            Request req = new Request.Builder().url("http://api.example/appsversion/version/check").post(requestBody).build();
            // enqueue runs the call off the UI thread, and OkHttp delivers the callback on a
            // background thread.
            okHttp.newCall(req).enqueue(new VersionCheckCallback(this, PACKAGE_NAME) );
        }
    }

    @Override
    public void initOthers() {
        bottomNavigation.setOnItemSelectedListener(new NavigationBarView.OnItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                Fragment nextFragment;
                switch (item.getItemId()) { // TODO 无法保持前一个fragment的数据，如果有必要可以采用隐藏显示方式
                    case R.id.fragment_service:
                        nextFragment = homeFragment;
                        break;
                    default:
                        nextFragment = settingsFragment;
                }
                // Settings goes into fragment_container2 and home into fragment_container. The
                // chosen container is cleared in one transaction before the fragment is added in
                // another.
                int fragmentId = ( nextFragment!=homeFragment ? R.id.fragment_container2: R.id.fragment_container );
                clearFragment( getSupportFragmentManager().beginTransaction(), fragmentId );
                addFragment( getSupportFragmentManager().beginTransaction(), nextFragment, null, fragmentId);
                return true;
            }
        });
    }

    /**
     * Static, so the flag is shared by every instance; it is true only during the two seconds
     * after a first back press.
     */
    public static Boolean exitFlag = false;
    /**
     * Bound to the main looper; any message it gets clears the flag, and only the delayed message
     * sent on the first back press reaches it here.
     */
    public static Handler exitHandler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            exitFlag = false;
        }
    };

    @Override
    public boolean onKeyDown( int keyCode, KeyEvent event) {
        if( keyCode==KeyEvent.KEYCODE_BACK ) {
            if( !exitFlag ) {
                exitFlag = true;
                Toast.makeText(getApplicationContext(),"再按一次退出程序",Toast.LENGTH_SHORT).show();
                //利用handler延迟发送更改状态信息
                exitHandler.sendEmptyMessageDelayed(0, 2000);
            } else {
                // A second press inside the window finishes all activities and then ends the
                // process.
                App.instance.finishAllActivities();
                System.exit(0);
            }
            // Back never reaches super.onKeyDown; only other keys fall through below.
            return false;
        }

        return super.onKeyDown(keyCode, event);

    }
}
