/*
 * Tests the web kernel download started by TCICManager.downloadX5Core against a local HttpServer
 * that serves the kernel and an md5 file. The recorder listener turns each callback into a string
 * in events, which awaitEvent polls while running the main looper. The kernel is sent in two
 * halves, with the second held back by secondHalf, so a test can see 1000/2000 before the download
 * ends. A matching digest leads to download, full progress and install into TbsCore's kernel
 * folder. A wrong digest or a refused connection ends in a download error. The activity shows
 * progress, then hides the kernel layout and keeps its class page.
 */
package com.tencent.tcic;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.sun.net.httpserver.HttpServer;
import com.tencent.smtt.sdk.TbsCore;
import com.tencent.tcic.pages.TCICClassActivity;
import com.tencent.tcic.tbs.listener.TbsInstallListener;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Kernel download from the set url, md5 check, install, listeners and the activity. */
@RunWith(RobolectricTestRunner.class)
public class X5CoreInstallTest {
    /**
     * 2000 zero bytes. The digest is computed from this array at run time, so the contents only
     * need to match what the server sends.
     */
    private static final byte[] CORE = new byte[2000];
    /**
     * The listener may be called from threads other than the test's, so the list must be readable
     * while it is being written.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    /** The kernel's second half waits for this. */
    private final CountDownLatch secondHalf = new CountDownLatch(1);
    private HttpServer server;
    private File file;

    private final TbsInstallListener recorder = new TbsInstallListener() {
        public void onInstallFinish() { events.add("install"); }
        public void onProgress(int current, int max) { events.add(current + "/" + max); }
        public void onDownloadFinish() { events.add("download"); }
        public void onError(int type, String message) { events.add("error " + type); }
    };

    @After
    public void tearDown() {
        // Frees a handler still waiting for the second half if the test ended early.
        secondHalf.countDown();
        if (server != null) {
            server.stop(0);
        }
    }

    /** Serves the kernel (in two halves) and an md5 file with the given digest; points the SDK at them. */
    private void serve(String md5) throws Exception {
        // Port 0 lets the system choose a free port, read back later through getAddress.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/core.tbs", exchange -> {
            // The full length is declared first, so the client knows the total is 2000 while only
            // 1000 bytes have come.
            exchange.sendResponseHeaders(200, CORE.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(CORE, 0, 1000);
                // The flush pushes the first half out so progress can reach 1000/2000 while the
                // rest waits.
                out.flush();
                // await gives up after 10 seconds, so the response still ends even if nobody
                // counts down.
                secondHalf.await(10, TimeUnit.SECONDS);
                out.write(CORE, 1000, 1000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        server.createContext("/core.md5", exchange -> {
            // Same form as md5sum output: the digest, two spaces, then the file name.
            byte[] body = (md5 + "  core.tbs\n").getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        point(base + "/core.tbs", base + "/core.md5");
    }

    /**
     * Each call uses a fresh temporary folder, so only this download's files are counted later.
     * The listener is added before downloadX5Core, so early events reach it.
     */
    private void point(String url, String md5Url) throws Exception {
        TCICManager manager = TCICManager.getInstance();
        file = new File(Files.createTempDirectory("x5").toFile(), "core.tbs");
        manager.setX5Url(url);
        manager.setX5Md5Url(md5Url);
        manager.setX5FilePath(file.getPath());
        manager.addX5Listener(recorder);
        manager.downloadX5Core();
    }

    /**
     * Searches the list's toString, so a pattern like "download, 2000/2000" requires those two
     * events next to each other in that order. The main looper is idled each round because
     * callbacks posted to it run only then. Fails after 10 seconds.
     */
    private void awaitEvent(String event) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!events.toString().contains(event)) {
            assertTrue("no " + event + " in " + events, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    /**
     * %032x keeps leading zeros, so a digest that starts with 0 still has 32 hex digits.
     */
    private static String md5(byte[] data) throws Exception {
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
    }

    @Test
    public void downloadsChecksAndInstallsKernel() throws Exception {
        ClassroomHarness.startSdk();
        serve(md5(CORE));
        // Releasing the second half at once lets the download run straight through.
        secondHalf.countDown();
        awaitEvent("install");

        assertEquals(TCICConstants.X5CORE_STATUS_INSTALL_SUCCESS, TCICManager.getInstance().getX5CoreStatus());
        assertArrayEquals(CORE, Files.readAllBytes(file.toPath()));
        assertArrayEquals(CORE, Files.readAllBytes(TbsCore.getInstalledCore(RuntimeEnvironment.getApplication()).toPath()));
        int download = events.indexOf("download");
        assertEquals("[download, 2000/2000, install]", events.subList(download, events.size()).toString());
        // Before download, progress may be reported at any step out of 2000. After it, exactly
        // full progress and then install follow.
        assertTrue(events.toString(), events.subList(0, download).stream().allMatch(e -> e.endsWith("/2000")));
        // Only the downloaded file is left in the folder, with no partial or temporary copy.
        assertEquals(1, file.getParentFile().list().length);
    }

    @Test
    public void badMd5OrClosedPortEndsInDownloadError() throws Exception {
        ClassroomHarness.startSdk();
        // The digest of other bytes cannot match the served kernel, so the check fails.
        serve(md5("other".getBytes("UTF-8")));
        secondHalf.countDown();
        awaitEvent("error " + TCICConstants.X5CORE_STATUS_DOWNLOAD_ERROR);
        assertEquals(TCICConstants.X5CORE_STATUS_DOWNLOAD_ERROR, TCICManager.getInstance().getX5CoreStatus());
        assertFalse(events.contains("download") || events.contains("install"));
        // When the check fails, the final 2000/2000 step is never reported.
        assertFalse(events.toString(), events.contains("2000/2000"));
        // The downloaded file is removed after a failed check.
        assertEquals(0, file.getParentFile().list().length);

        events.clear();
        // Binding and then closing a socket gives a port with nothing listening on it.
        ServerSocket socket = new ServerSocket(0, 1, server.getAddress().getAddress());
        socket.close();
        String closed = "http://127.0.0.1:" + socket.getLocalPort();
        point(closed + "/core.tbs", closed + "/core.md5");
        awaitEvent("error " + TCICConstants.X5CORE_STATUS_DOWNLOAD_ERROR);
        assertEquals(TCICConstants.X5CORE_STATUS_DOWNLOAD_ERROR, TCICManager.getInstance().getX5CoreStatus());
    }

    @Test
    public void activityShowsProgressThenKeepsTheLoadedClassOnInstall() throws Exception {
        TCICClassActivity activity = ClassroomHarness.open(ClassroomHarness.config(
                ClassroomHarness.token("{\"class_id\":7,\"user_id\":\"me\"}"), "test", false)).get();
        // Before the kernel is installed, the activity shows the kernel layout.
        assertEquals(View.VISIBLE, activity.tbsLayout.getVisibility());
        Object classBefore = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);

        serve(md5(CORE));
        awaitEvent("1000/2000");
        // 1000 of 2000 bytes is shown as 50.00%, with two decimals.
        assertEquals(activity.getString(R.string.tbs_download, "50.00%"), activity.tipsView.getText().toString());
        secondHalf.countDown();
        awaitEvent("download, 2000/2000");
        // Once the download ends, the tips switch to the install text.
        assertEquals(activity.getString(R.string.tbs_install), activity.tipsView.getText().toString());
        awaitEvent("install");
        assertEquals(View.GONE, activity.tbsLayout.getVisibility());
        // The same fragment object means installing did not rebuild the class page.
        assertSame(classBefore, activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container));
        ClassroomHarness.idle();
        assertTrue(ClassroomHarness.loadedUrl(), ClassroomHarness.loadedUrl().contains("/class.html"));
    }
}
