package uk.co.quanolor;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

/**
 * Invisible bridge that triggers the Play in-app review flow. If requesting
 * or launching the flow fails, it falls back to opening the app's Play Store
 * listing, then finishes.
 */
public class ReviewBridgeActivity extends Activity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    ReviewManager manager = ReviewManagerFactory.create(this);
    // Every path ends in finish(), so this activity closes once the review flow or its fallback is
    // done.
    manager.requestReviewFlow().addOnCompleteListener(task -> {
      if (!task.isSuccessful()) {
        openPlayStoreListing();
        finish();
        return;
      }
      ReviewInfo reviewInfo = task.getResult();
      manager.launchReviewFlow(ReviewBridgeActivity.this, reviewInfo)
          .addOnCompleteListener(reviewTask -> {
            // Fall back to the Play Store listing if the flow failed.
            if (!reviewTask.isSuccessful()) {
              openPlayStoreListing();
            }
            // A successful task does not mean a review dialog was shown, so success and failure
            // both just finish here.
            finish();
          });
    });
  }

  private void openPlayStoreListing() {
    try {
      Intent intent = new Intent(
          Intent.ACTION_VIEW,
          Uri.parse("market://details?id=" + getPackageName()));
      // The listing opens in its own task, apart from this activity, which finishes right after.
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      startActivity(intent);
    } catch (ActivityNotFoundException ignored) {
      // Nothing can handle the market URI; ignore.
    }
  }
}
