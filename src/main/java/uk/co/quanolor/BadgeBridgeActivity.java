package uk.co.quanolor;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import me.leolin.shortcutbadger.ShortcutBadger;

/**
 * Invisible bridge that sets the app icon badge. It reads the count from the
 * {@code count} query parameter of the launching URI, applies it via
 * {@link ShortcutBadger} (or removes the badge for zero / missing / invalid
 * counts), and then finishes straight away.
 */
public class BadgeBridgeActivity extends Activity {

  private static final String TAG = "BadgeBridge";

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    int count = parseCount(getIntent().getData());

    try {
      if (count > 0) {
        ShortcutBadger.applyCount(this, count);
      } else {
        ShortcutBadger.removeCount(this);
      }
    } catch (Exception e) {
      // Unsupported launchers throw; we treat this as a no-op.
      Log.d(TAG, "ShortcutBadger.applyCount failed (likely unsupported launcher)", e);
    }

    // Runs even when badging throws, so this activity never stays open.
    finish();
  }

  /**
   * Null URI, missing or non-numeric count and negatives all give 0, which removes the badge:
   * "count=5" gives 5, "count=-3" and "count=abc" give 0.
   */
  private static int parseCount(Uri uri) {
    if (uri == null) return 0;
    String raw = uri.getQueryParameter("count");
    if (raw == null) return 0;
    try {
      int n = Integer.parseInt(raw);
      return Math.max(n, 0);
    } catch (NumberFormatException e) {
      return 0;
    }
  }
}
