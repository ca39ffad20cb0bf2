/*
 * Checks the content provider that sets up the SDK. Creating the provider gives TCICManager the
 * application context, a video manager and a worker handler, and fills TCICInitProvider's static
 * app info. The second test calls getAppInfo directly under the large screen qualifier, which
 * yields device type pad.
 */
package com.tencent.tcic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class TCICInitProviderTest {

    @Test
    public void providerStartInitsManagerAndAppInfo() {
        Robolectric.setupContentProvider(TCICInitProvider.class);

        TCICManager manager = TCICManager.getInstance();
        assertSame(RuntimeEnvironment.getApplication(), manager.context.getApplicationContext());
        assertNotNull(manager.getVideoManager());
        assertNotNull(manager.workerHandler);
        assertEquals("1.0.0", TCICInitProvider.appVersion);
        assertEquals("com.tencent.tcic", TCICInitProvider.appPkgName);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.app_name), TCICInitProvider.appName);
        assertEquals(TCICConstants.DEVICE_PHONE, TCICInitProvider.deviceType);
    }

    @Test
    @Config(qualifiers = "large")
    public void largeScreenCountsAsPad() {
        // Called directly, without the provider, because only the device type derived from the
        // screen size is checked.
        TCICInitProvider.getAppInfo(RuntimeEnvironment.getApplication());
        assertEquals("pad", TCICInitProvider.deviceType);
    }
}
