/*
 * Holds back the Trusted Web Activity launch on Android 13 and later until the notification
 * permission has been asked for. shouldLaunchImmediately records whether a prompt is needed.
 * onCreate then shows the prompt instead of launching. The launch happens from the permission
 * result callback, so the prompt always comes first when the permission is missing.
 */
package uk.co.quanolor;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.androidbrowserhelper.trusted.LauncherActivity;

public class QuanoLorLauncherActivity extends LauncherActivity {

  private static final int REQUEST_NOTIFICATION_PERMISSION = 1;

  private boolean mDeferredForNotificationPermission = false;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // This flag is read only after super.onCreate, which relies on shouldLaunchImmediately having
    // set it during base-class setup.
    if (mDeferredForNotificationPermission) {
      ActivityCompat.requestPermissions(
          this,
          new String[] {Manifest.permission.POST_NOTIFICATIONS},
          REQUEST_NOTIFICATION_PERMISSION);
    }
  }

  @Override
  protected boolean shouldLaunchImmediately() {
    mDeferredForNotificationPermission = needsNotificationPermissionRequest();
    return !mDeferredForNotificationPermission;
  }

  private boolean needsNotificationPermissionRequest() {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
      return false;
    }

    return ContextCompat.checkSelfPermission(
            this,
            Manifest.permission.POST_NOTIFICATIONS)
        != PackageManager.PERMISSION_GRANTED;
  }

  @Override
  public void onRequestPermissionsResult(
      int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    if (requestCode == REQUEST_NOTIFICATION_PERMISSION) {
      // Launches whether the permission was granted or denied, so a refusal still opens the app.
      launchTwa();
    }
  }
}
