/*
 * Robolectric tests drive the app's activities and application from launch intents or deep links,
 * then check what each one started, broadcast or requested. All tests share one Application from
 * RuntimeEnvironment and its shadowed PackageManager. resolved() registers fake resolve results
 * there before the code under test queries them, and open() builds an activity from a VIEW intent
 * and runs only create(). The Custom Tabs test binds a recording Browser service instead of a real
 * browser, so the order of warmup, session and prefetch calls can be asserted. Tests whose code
 * posts work idle the main looper before asserting.
 */
package uk.co.quanolor;

import static android.Manifest.permission.POST_NOTIFICATIONS;
import static java.util.Collections.singletonMap;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.graphics.Region;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.inputmethod.EditorInfo;

import androidx.browser.customtabs.CustomTabsService;
import androidx.browser.customtabs.CustomTabsSessionToken;

import com.google.common.base.Internal$$ExternalSyntheticApiModelOutline0;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class QuanoLorJobsTest {

  /**
   * Expected data of the VIEW intent the launcher starts and of the URL prefetched through Custom
   * Tabs; both tests compare it exactly, query string included.
   */
  private static final String START_URL =
      "https://www.quanolor.co.uk?utm_source=trusted-web-activity";

  private final Application app = RuntimeEnvironment.getApplication();
  /**
   * Resolve infos added through this shadow decide which packages the code under test finds for
   * browser, home and badge intents.
   */
  private final ShadowPackageManager packages = shadowOf(app.getPackageManager());

  @Test
  public void launcherAsksForNotificationsThenOpensTheStartUrl() {
    // Only create() runs, so any permission request or activity start checked below must come from
    // onCreate.
    QuanoLorLauncherActivity launcher =
        Robolectric.buildActivity(QuanoLorLauncherActivity.class).create().get();
    ShadowActivity shadow = shadowOf(launcher);
    // Without the permission granted, creation requests POST_NOTIFICATIONS; Robolectric records
    // this both as the last requested permission and as a started REQUEST_PERMISSIONS activity,
    // which the next two asserts drain so the queue is empty before the result arrives.
    assertArrayEquals(new String[] {POST_NOTIFICATIONS},
        shadow.getLastRequestedPermission().requestedPermissions);
    assertEquals("android.content.pm.action.REQUEST_PERMISSIONS",
        shadow.getNextStartedActivity().getAction());
    assertNull(shadow.getNextStartedActivity());

    // A denied result with request code 1 still opens the start URL and finishes the launcher, so
    // the permission is not a precondition for launch.
    launcher.onRequestPermissionsResult(
        1, new String[] {POST_NOTIFICATIONS}, new int[] {PackageManager.PERMISSION_DENIED});
    Intent opened = shadow.getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, opened.getAction());
    assertEquals(START_URL, opened.getDataString());
    assertTrue(launcher.isFinishing());

    // Once granted, a fresh launcher makes no request and opens the URL straight from onCreate.
    shadowOf(app).grantPermissions(POST_NOTIFICATIONS);
    launcher = Robolectric.buildActivity(QuanoLorLauncherActivity.class).create().get();
    assertNull(shadowOf(launcher).getLastRequestedPermission());
    assertEquals(START_URL, shadowOf(launcher).getNextStartedActivity().getDataString());
    assertTrue(launcher.isFinishing());
  }

  @Test
  public void applicationPrewarmsTheCustomTabsBrowser() {
    assertTrue(app instanceof QuanoLorApplication);
    // Robolectric created it with no browser installed, so nothing was bound.
    assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());

    // These two resolve infos make package "browser" both the handler for a web VIEW intent and a
    // Custom Tabs service provider.
    packages.addResolveInfoForIntent(
        new Intent(Intent.ACTION_VIEW, Uri.parse("http://")), resolved("browser"));
    packages.addResolveInfoForIntent(
        new Intent(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION).setPackage("browser"),
        resolved("browser"));
    Browser browser = new Browser();
    // Any bind is answered with the recording Browser's binder, so the app's calls reach its
    // overrides in-process.
    shadowOf(app).setComponentNameAndServiceForBindService(
        new ComponentName("browser", "Tabs"), browser.onBind(null));
    // onCreate runs again after the setup so the app can find the browser; idling the looper then
    // delivers the bind callback and the posted calls.
    app.onCreate();
    shadowOf(Looper.getMainLooper()).idle();

    // warmup receives flags 0, and the session is created before mayLaunchUrl, so the recorded
    // order is fixed.
    assertEquals(List.of("warmup 0", "newSession", "mayLaunchUrl " + START_URL), browser.calls);
  }

  @Test
  public void badgeBridgeSetsThenClearsTheIconBadge() {
    // A home activity and a BADGE_COUNT_UPDATE receiver, both in package "home", give the bridge a
    // target to broadcast to.
    packages.addResolveInfoForIntent(
        new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), resolved("home"));
    packages.addResolveInfoForIntent(
        new Intent("android.intent.action.BADGE_COUNT_UPDATE"), resolved("home"));

    assertTrue(open(BadgeBridgeActivity.class, "quanolor://badge?count=5").isFinishing());
    // A count that is not a number is sent as 0, clearing the badge instead of failing; the bridge
    // finishes in both cases.
    assertTrue(open(BadgeBridgeActivity.class, "quanolor://badge?count=abc").isFinishing());

    List<Intent> sent = shadowOf(app).getBroadcastIntents();
    assertEquals("android.intent.action.BADGE_COUNT_UPDATE", sent.get(0).getAction());
    // The default of -1 in these reads makes a missing count extra fail the asserts instead of
    // passing as 0.
    assertEquals("uk.co.quanolor", sent.get(0).getStringExtra("badge_count_package_name"));
    assertEquals(5, sent.get(0).getIntExtra("badge_count", -1));
    assertEquals(0, sent.get(1).getIntExtra("badge_count", -1));
  }

  @Test
  public void reviewBridgeFallsBackToTheStoreListing() {
    ReviewBridgeActivity review = open(ReviewBridgeActivity.class, "quanolor://review");
    // Idling lets work the bridge posted to the main looper run before the started intent is read.
    shadowOf(Looper.getMainLooper()).idle();

    Intent store = shadowOf(review).getNextStartedActivity();
    assertEquals("market://details?id=uk.co.quanolor", store.getDataString());
    // The store intent must carry FLAG_ACTIVITY_NEW_TASK, and the bridge finishes after starting
    // it.
    assertTrue((store.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    assertTrue(review.isFinishing());
  }

  @Test
  public void apiHelpersBuildWhatTheyAreGiven() {
    // Each m overload is checked by what it returns or sets: a TouchDelegateInfo holding the given
    // region, a class loader whose parent is the one passed, and an EditorInfo whose
    // contentMimeTypes is the very array passed, hence assertSame.
    Region region = new Region(0, 0, 10, 10);
    AccessibilityNodeInfo.TouchDelegateInfo touch =
        Internal$$ExternalSyntheticApiModelOutline0.m(singletonMap(region, new View(app)));
    assertEquals(1, touch.getRegionCount());
    assertSame(region, touch.getRegionAt(0));

    ClassLoader parent = getClass().getClassLoader();
    assertSame(
        parent, Internal$$ExternalSyntheticApiModelOutline0.m("none.apk", parent).getParent());

    EditorInfo editor = new EditorInfo();
    String[] types = {"image/png"};
    Internal$$ExternalSyntheticApiModelOutline0.m(editor, types);
    assertSame(types, editor.contentMimeTypes);
  }

  /**
   * Builds the activity from an ACTION_VIEW intent carrying the given URI and runs only onCreate,
   * so deep-link handling done there is what the tests observe.
   */
  private static <T extends Activity> T open(Class<T> type, String uri) {
    return Robolectric.buildActivity(type, new Intent(Intent.ACTION_VIEW, Uri.parse(uri)))
        .create().get();
  }

  /**
   * Both activityInfo and serviceInfo get the same package, so one object can answer activity,
   * broadcast-receiver and service queries alike.
   */
  private static ResolveInfo resolved(String packageName) {
    ResolveInfo info = new ResolveInfo();
    info.activityInfo = new ActivityInfo();
    info.activityInfo.packageName = packageName;
    info.serviceInfo = new ServiceInfo();
    info.serviceInfo.packageName = packageName;
    return info;
  }

  /** A browser's Custom Tabs service that records what the app asks of it. */
  private static class Browser extends CustomTabsService {
    /**
     * Each recording hook returns the result of ArrayList.add, which is always true, so the app
     * sees every request as accepted.
     */
    final List<String> calls = new ArrayList<>();

    @Override protected boolean warmup(long flags) {
      return calls.add("warmup " + flags);
    }

    @Override protected boolean newSession(CustomTabsSessionToken session) {
      return calls.add("newSession");
    }

    /**
     * The URL is recorded through the Uri's string form, so it must equal START_URL exactly.
     */
    @Override protected boolean mayLaunchUrl(
        CustomTabsSessionToken session, Uri url, Bundle extras, List<Bundle> others) {
      return calls.add("mayLaunchUrl " + url);
    }

    // The app uses none of these.
    @Override protected Bundle extraCommand(String n, Bundle b) { return null; }
    @Override protected boolean updateVisuals(CustomTabsSessionToken s, Bundle b) { return false; }
    @Override protected boolean requestPostMessageChannel(CustomTabsSessionToken s, Uri o) {
      return false;
    }
    @Override protected int postMessage(CustomTabsSessionToken s, String m, Bundle b) { return 0; }
    @Override protected boolean validateRelationship(
        CustomTabsSessionToken s, int r, Uri o, Bundle b) {
      return false;
    }
    @Override protected boolean receiveFile(CustomTabsSessionToken s, Uri u, int p, Bundle b) {
      return false;
    }
  }
}
