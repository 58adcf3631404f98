package com.obvevia.callrecord.base.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.List;

import permission.PermissionCallback;

/**
 * Base of every screen: sets the layout, then runs initViews, initListeners and initOthers.
 */
public abstract class BaseActivity extends AppCompatActivity {
    public static final int PERMISSION_REQUEST_CODE = 1;
    public PermissionCallback permissionCallback;

    public abstract int getLayoutId();

    public abstract void initViews();

    public abstract void initListeners();

    public void initOthers() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        initViews();
        initListeners();
        initOthers();
    }

    public void showToast(String msg) {
        if (TextUtils.isEmpty(msg)) {
            msg = "null";
        }
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows the fragment in containerId, adding it the first time, and marks it visible so that
     * BaseLazyFragment loads its data.
     */
    public void addFragment(FragmentTransaction transaction, Fragment fragment, String tag, int containerId) {
        if (fragment.isAdded()) {
            transaction.show(fragment);
        } else {
            transaction.add(containerId, fragment, tag);
        }
        transaction.commit();
        fragment.setUserVisibleHint(true);
    }

    /**
     * Hides every fragment on screen before the next one in containerId is shown. They are hidden,
     * not removed, so each keeps its loaded data and listeners.
     */
    public void clearFragment(FragmentTransaction transaction, int containerId) {
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            transaction.hide(fragment);
        }
        transaction.commit();
    }

    /**
     * onGranted at once when every permission is already granted; otherwise the system asks and
     * the answer arrives in onRequestPermissionsResult.
     */
    public void requestAppPermissions(String[] permissions, PermissionCallback callback) {
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        if (denied.isEmpty()) {
            callback.onGranted();
        } else {
            permissionCallback = callback;
            ActivityCompat.requestPermissions(this, denied.toArray(new String[0]), PERMISSION_REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != PERMISSION_REQUEST_CODE || permissionCallback == null) {
            return;
        }
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                denied.add(permissions[i]);
            }
        }
        PermissionCallback callback = permissionCallback;
        permissionCallback = null;
        if (denied.isEmpty()) {
            callback.onGranted();
        } else {
            callback.onDenied(denied);
        }
    }
}
