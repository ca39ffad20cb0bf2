/*
 * Drives TCICClassActivity under Robolectric through the ClassroomHarness helpers. Each test
 * builds a token from JSON claims, wraps it in a config and opens the activity. It then checks the
 * container's class config, the URL the page view loaded, the bridge and the latest toast. Claims
 * come back both as config getters and as query parameters of the loaded URL. Within a test the
 * order of steps matters: the onPageFinished message goes before the second back press, and the
 * permission result is fed in before queued work is run.
 */
package com.tencent.tcic;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Base64;
import android.webkit.WebSettings;

import com.tencent.tcic.pages.TCICClassActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.ref.WeakReference;

/** Opening the class (config, token claims, page URL, bridge, permissions) and back press. */
@RunWith(RobolectricTestRunner.class)
public class ClassroomTest {
    /**
     * Claims in snake case. cid and uid are not read as named fields; they end up in the config's
     * custom params, as the first test expects.
     */
    private static final String CLAIMS =
            "{\"school_id\":3,\"class_id\":42,\"user_id\":\"u1\",\"cid\":\"c9\",\"uid\":\"9\",\"scene\":\"live\"}";

    @Test
    public void classOpensWithClaimsInConfigAndUrl() {
        String token = ClassroomHarness.token(CLAIMS);
        ClassroomHarness.open(ClassroomHarness.config(token, "test", false));

        TCICClassConfig config = ClassroomHarness.container().classConfig;
        // The TreeMap sorts the custom params, so the expected string does not depend on the map's
        // iteration order (cid comes before uid).
        assertEquals("3 42 u1 live {cid=c9, uid=9}", config.getSchoolId() + " " + config.getClassId() + " " + config.getUserId()
                + " " + config.getScene() + " " + new java.util.TreeMap<>(config.getCustomParams()));
        Uri url = Uri.parse(ClassroomHarness.loadedUrl());
        // clearQuery drops every parameter, so only host, version path and page name are compared.
        // With env "test" the expected host carries a test- prefix.
        assertEquals("https://test-lessons.example/1.3.5/class.html", url.buildUpon().clearQuery().toString());
        String[][] expected = {{"platform", "android"}, {"env", "test"}, {"classId", "42"}, {"userId", "u1"},
                {"token", token}, {"schoolId", "3"}, {"deviceType", "phone"}, {"scene", "live"}, {"cid", "c9"},
                {"uid", "9"}};
        for (String[] pair : expected) {
            // The key doubles as the assertion message, so a failure names the wrong or missing
            // parameter.
            assertEquals(pair[0], pair[1], url.getQueryParameter(pair[0]));
        }
        assertNotNull(ClassroomHarness.bridge());
        // The page view must refuse mixed content, so an https class page never loads http
        // subresources.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, ClassroomHarness.pageView().getSettings().getMixedContentMode());
    }

    @Test
    public void destroyedClassHearsNoMoreEvents() {
        ActivityController<TCICClassActivity> controller =
                ClassroomHarness.open(ClassroomHarness.config(ClassroomHarness.token(CLAIMS), null, false));
        // The fragment is looked up before destroy. Afterwards no weak listener entry may still
        // point at it, whether its entry was removed or cleared.
        Object fragment = controller.get().getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        controller.pause().stop().destroy();
        for (WeakReference<TCICEventListener> listener : TCICManager.getInstance().getTCICEventListeners()) {
            assertNotSame(fragment, listener.get());
        }
    }

    @Test
    public void missingConfigToastsAndLoadsNoClass() {
        // With a null config the activity shows the params_invalid toast and never adds a class
        // fragment.
        TCICClassActivity activity = ClassroomHarness.open(null).get();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.params_invalid), ShadowToast.getTextOfLatestToast());
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container));
    }

    @Test
    public void deniedPermissionsToastAndClassStillLoads() {
        ClassroomHarness.startSdk();
        // Permissions are denied up front, so the activity must request them instead of loading
        // the class at once; that is why there is no fragment right after setup.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(ClassroomHarness.PERMISSIONS);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TCICClassActivity.class)
                .putExtra(TCICConstants.KEY_INIT_CONFIG, ClassroomHarness.config(ClassroomHarness.token(CLAIMS), null, false));
        TCICClassActivity activity = Robolectric.buildActivity(TCICClassActivity.class, intent).setup().get();
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container));

        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        // Every requested permission is answered with DENIED, in an array of the same length as
        // the request, as if the user refused them all.
        int[] denied = new int[asked.length];
        java.util.Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        activity.onRequestPermissionsResult(TCICClassActivity.REQUEST_PERMISSIONS, asked, denied);
        ClassroomHarness.idle();

        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.permission_error_tip), ShadowToast.getTextOfLatestToast());
        // Despite the denial, the container is bound to this activity and the bridge exists, so
        // the class loads anyway.
        assertSame(activity, ClassroomHarness.container().activity);
        assertNotNull(ClassroomHarness.bridge());
    }

    @Test
    public void backPressFinishesOnlyBeforePageFinished() {
        String token = ClassroomHarness.token(CLAIMS);
        // With no onPageFinished message from the page yet, back press finishes the activity.
        TCICClassActivity early = ClassroomHarness.open(ClassroomHarness.config(token, null, false)).get();
        early.onBackPressed();
        assertTrue(early.isFinishing());

        TCICClassActivity loaded = ClassroomHarness.open(ClassroomHarness.config(token, null, false)).get();
        // Once the page reports onPageFinished through the os module, back press no longer
        // finishes the activity.
        ClassroomHarness.send("{\"head\":{\"module\":\"os\",\"action\":\"onPageFinished\"},\"params\":{}}");
        loaded.onBackPressed();
        assertFalse(loaded.isFinishing());
    }

    @Test
    public void tokenRules() {
        // Unparsable claims: the token is kept and handed on, no claim is applied.
        String bad = "e30." + Base64.encodeToString("not json".getBytes(),
                Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP) + ".sig";
        ClassroomHarness.open(ClassroomHarness.config(bad, null, false));
        TCICClassConfig config = ClassroomHarness.container().classConfig;
        assertEquals(bad, config.getToken());
        // The claims stay at their defaults: zero for the numeric class id and null for the user
        // id.
        assertEquals(0, config.getClassId());
        assertNull(config.getUserId());
        assertEquals(bad, Uri.parse(ClassroomHarness.loadedUrl()).getQueryParameter("token"));

        // A token without a payload segment makes ClassFragment throw.
        assertThrows(ArrayIndexOutOfBoundsException.class,
                () -> ClassroomHarness.open(ClassroomHarness.config("nodots", null, false)));
    }
}
