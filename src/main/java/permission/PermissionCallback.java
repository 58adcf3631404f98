/*
 * Two outcomes: onGranted, or onDenied with the refused permissions.
 */
package permission;

import java.util.List;

/**
 * Result of BaseActivity.requestAppPermissions.
 */
public interface PermissionCallback {
    void onGranted();

    void onDenied(List<String> deniedPermissionList);
}
