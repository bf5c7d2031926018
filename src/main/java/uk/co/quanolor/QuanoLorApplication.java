/*
 * Prewarms a Custom Tabs browser when the app process starts. It picks a provider package and
 * binds to its service. Once connected, it warms the browser up and hints the default URL so the
 * first page load can start sooner. Every failure along the way is logged or skipped rather than
 * thrown.
 */
package uk.co.quanolor;

import android.app.Application;
import android.content.ComponentName;
import android.net.Uri;
import android.util.Log;

import androidx.browser.customtabs.CustomTabsClient;
import androidx.browser.customtabs.CustomTabsServiceConnection;
import androidx.browser.customtabs.CustomTabsSession;

public class QuanoLorApplication extends Application {

  private static final String TAG = "QuanoLorApp";
  private static final String DEFAULT_URL = "https://www.quanolor.co.uk?utm_source=trusted-web-activity";

  private CustomTabsServiceConnection connection;

  @Override
  public void onCreate() {
    super.onCreate();

    // With a null package list, getPackageName picks the default provider; a null result means no
    // Custom Tabs browser is available, so nothing is bound.
    String packageName = CustomTabsClient.getPackageName(this, null);
    if (packageName == null) return;

    connection = new CustomTabsServiceConnection() {
      @Override
      public void onCustomTabsServiceConnected(ComponentName name, CustomTabsClient client) {
        try {
          client.warmup(0);
          CustomTabsSession session = client.newSession(null);
          if (session != null) {
            session.mayLaunchUrl(Uri.parse(DEFAULT_URL), null, null);
          }
        } catch (Exception e) {
          // Prewarm is best-effort; don't crash the app if it fails.
          Log.w(TAG, "Prewarm failed", e);
        }
      }

      @Override
      public void onServiceDisconnected(ComponentName name) {
        // No-op.
      }
    };

    try {
      CustomTabsClient.bindCustomTabsService(this, packageName, connection);
    } catch (SecurityException | IllegalStateException e) {
      // Binding can fail; swallow it so the Application doesn't die on launch.
      Log.w(TAG, "bindCustomTabsService failed", e);
      // Cleared so the field holds a connection only when binding succeeded.
      connection = null;
    }
  }
}
