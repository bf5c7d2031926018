// Stand-in for the Android Browser Helper library's LauncherActivity, whose served release lacks
// shouldLaunchImmediately() and launchTwa(): it opens this activity's DEFAULT_URL meta-data in the
// browser through androidx.browser's Custom Tabs, then finishes.
package com.google.androidbrowserhelper.trusted;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import androidx.browser.customtabs.CustomTabsIntent;

public class LauncherActivity extends Activity {

  private static final String DEFAULT_URL = "android.support.customtabs.trusted.DEFAULT_URL";

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (shouldLaunchImmediately()) {
      launchTwa();
    }
  }

  protected boolean shouldLaunchImmediately() {
    return true;
  }

  protected void launchTwa() {
    Bundle metaData;
    try {
      metaData = getPackageManager()
          .getActivityInfo(getComponentName(), PackageManager.GET_META_DATA).metaData;
    } catch (PackageManager.NameNotFoundException e) {
      throw new IllegalStateException(e);
    }
    new CustomTabsIntent.Builder().build()
        .launchUrl(this, Uri.parse(metaData.getString(DEFAULT_URL)));
    finish();
  }
}
