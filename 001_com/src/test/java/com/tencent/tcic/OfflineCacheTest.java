/*
 * Exercises the offline cache. Opening a class with env "prod" makes the SDK set up
 * TIWCacheManager from the packaged zip asset, and the page's WebViewClient then serves class.html
 * from that package. A second test starts from a config whose asset does not exist. It then points
 * configUrl at a local server whose JSON names a new prefix and package; refreshServerConfig
 * downloads that package, and its rules replace the shipped ones. freshCache rebuilds the
 * singleton, and the zip helpers build or read entries so bytes can be compared directly.
 */
package com.tencent.tcic;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sun.net.httpserver.HttpServer;
import com.tencent.tcic.widgets.TCICWebViewManager;
import com.tencent.tiw.cache.TIWCacheConfig;
import com.tencent.tiw.cache.TIWCacheManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/** Preload sets up the offline cache from the shipped assets; the class web view answers from it. */
@RunWith(RobolectricTestRunner.class)
public class OfflineCacheTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private TIWCacheManager freshCache() {
        TIWCacheManager.getInstance(app).destroyInstance(); // the singleton would keep an earlier test's app
        return TIWCacheManager.getInstance(app);
    }

    @Test
    public void preloadedCacheAnswersClassPageFromPackage() throws Exception {
        TIWCacheManager cache = freshCache();
        ClassroomHarness.open(ClassroomHarness.config(ClassroomHarness.token("{\"user_id\":\"u1\"}"), "prod", false));
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS); // getWebView schedules the next class's preload
        WebView page = ClassroomHarness.pageView();
        WebViewClient client = shadowOf(page).getWebViewClient();
        String url = ClassroomHarness.loadedUrl();
        assertTrue(url, url.startsWith("https://lessons.example/1.3.5/class.html?"));

        // The bytes of class.html inside the shipped asset zip. They are the reference for both
        // the extracted file and the intercepted response.
        byte[] shipped = entry(app.getAssets().open("tiwresource_1.3.5.zip"), "1.3.5/class.html");
        assertArrayEquals(shipped, Files.readAllBytes(Paths.get(cache.getResourcePath(url))));
        // A URL under the configured prefix, query included, is intercepted and answered with the
        // cached file as text/html.
        WebResourceResponse response = client.shouldInterceptRequest(page, url);
        assertEquals("text/html", response.getMimeType());
        assertArrayEquals(shipped, read(response.getData()));

        // Another host matches no prefix, so there is no interception (null) and the request would
        // go to the network.
        assertNull(client.shouldInterceptRequest(page, "https://other.example/1.3.5/class.html"));
        assertNull(cache.getResourcePath("https://lessons.example/1.3.5/absent.js"));
        // With caching off, even the known URL resolves to nothing and is no longer intercepted.
        cache.enableCache(false);
        assertNull(cache.getResourcePath(url));
        assertNull(client.shouldInterceptRequest(page, url));

        // A preload that fails to load is destroyed.
        WebView preloaded = TCICWebViewManager.getInstance().webviewMap.get("prod-1.3.5").systemWebView;
        // After a load error, the client destroys the preloaded view rather than keeping a broken
        // page for the next class.
        shadowOf(preloaded).getWebViewClient().onReceivedError(preloaded, -2, "offline", url);
        assertTrue(shadowOf(preloaded).wasDestroyCalled());
    }

    @Test
    public void missingAssetGivesNoCacheAndServerConfigBringsNewPackage() throws Exception {
        ClassroomHarness.startSdk();
        TIWCacheManager cache = freshCache();
        String classPage = "https://lessons.example/1.3.5/class.html";
        // Config and package paths that do not exist among the assets, so no rules load and the
        // class page has no path.
        TIWCacheConfig missing = config("file:///android_assets/tiwcache_0.0.json", "file:///android_assets/none.zip");
        cache.setConfig(missing);
        cache.enableCache(true);
        assertNull(cache.getResourcePath(classPage));

        byte[] zip = appJsZip("new");
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/", ex -> {
            byte[] body = ex.getRequestURI().getPath().endsWith(".zip") ? zip
                    : ("{\"resources\":[{\"prefix\":\"https://lessons.example/2.0/\",\"folder\":\"2.0\"}],"
                    + "\"package\":\"" + base + "/pkg/res_2.0.zip?v=1\"}").getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        try {
            // The shipped config goes first, so the class page resolves from the packaged 1.3.5
            // folder before the refresh.
            TIWCacheConfig shipped = config(TCICConstants.CACHE_CONFIG_PATH, TCICConstants.CACHE_RESOURCE_PATH);
            shipped.configUrl = base + "/cache/tiwcache.json";
            cache.setConfig(shipped);
            assertTrue(cache.getResourcePath(classPage).endsWith("1.3.5/class.html"));
            File earlier = new File(app.getFilesDir(), "tiwcache/res_2.0.zip"); // another url's package, same name
            // A stale package under the same file name. Reading "new" below proves the refresh
            // still fetched the server's package.
            Files.write(earlier.toPath(), appJsZip("old"));
            cache.refreshServerConfig();
            String path = null;
            // Polls for up to five seconds, idling the main looper on each turn, until the 2.0
            // rule resolves app.js. The query after app.js does not stop the match.
            for (long end = System.currentTimeMillis() + 5000; path == null && System.currentTimeMillis() < end; ) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle(); // the download reports on the main thread
                path = cache.getResourcePath("https://lessons.example/2.0/app.js?x=1");
            }
            assertEquals("new", new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
            assertNull(cache.getResourcePath(classPage)); // the server's rules replace the shipped ones
        } finally {
            server.stop(0);
        }
    }

    private TIWCacheConfig config(String configPath, String resourcePath) {
        TIWCacheConfig config = new TIWCacheConfig();
        // Resources are extracted under the app's files folder, which is why the stale package
        // above goes into files/tiwcache.
        config.resourceDir = app.getFilesDir().toString();
        config.configPath = configPath;
        config.resourcePath = resourcePath;
        return config;
    }

    private static byte[] appJsZip(String content) throws IOException {
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("2.0/app.js"));
            out.write(content.getBytes(StandardCharsets.UTF_8));
        }
        return zip.toByteArray();
    }

    /**
     * Returns the bytes of the named entry from a zip stream, or fails with an AssertionError
     * carrying the name if no entry matches.
     */
    private static byte[] entry(InputStream zip, String name) throws Exception {
        try (ZipInputStream in = new ZipInputStream(zip)) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                if (e.getName().equals(name)) {
                    return read(in);
                }
            }
        }
        throw new AssertionError(name);
    }

    /**
     * Package-visible so HttpHandlerTest can reuse it for request bodies. Reads in 4 KB chunks
     * until -1 and returns everything read.
     */
    static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) != -1; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
