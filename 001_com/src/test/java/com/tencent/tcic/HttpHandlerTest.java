/*
 * Runs HttpHandler's GET, POST and file download against a JDK HttpServer on an ephemeral loopback
 * port. A raw ServerSocket is also used, which stalls partway through a body. The server echoes
 * the method, the X-Class header and the body, serves FILE at /file.bin and answers 404 at
 * /missing. It counts every request, so a test can prove a cached download made none. Result turns
 * both callback interfaces into a CompletableFuture, so asynchronous replies can be awaited with a
 * timeout. The server starts before each test and stops after it.
 */
package com.tencent.tcic;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.tencent.tcic.common.callback.Callback;
import com.tencent.tcic.common.callback.ProgressCallback;
import com.tencent.tcic.common.http.HttpHandler;
import com.tencent.tcic.common.http.HttpRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/** GET/POST and downloads of HttpHandler/HttpThinClient against a local server. */
@RunWith(RobolectricTestRunner.class)
public class HttpHandlerTest {
    /**
     * The 10000-byte download payload. It is refilled from a fixed seed before each test, so its
     * content is identical every run and can be compared byte for byte.
     */
    private static final byte[] FILE = new byte[10000];
    /**
     * Counts requests reaching the local server; used to prove the second download of an existing
     * file sent none.
     */
    private final AtomicInteger requests = new AtomicInteger();
    private HttpServer server;
    private String base;

    /** Both callback kinds; completes with "ok:data" or "err:module code message", keeps the last progress. */
    static class Result extends CompletableFuture<String> implements Callback<String>, ProgressCallback<String> {
        /**
         * Written on whichever thread reports progress and read by the test, hence volatile. Only
         * the latest "prepared/total" pair is kept.
         */
        volatile String progress = "";

        public void onSuccess(String data) {
            complete("ok:" + data);
        }

        public void onProgress(int prepared, int total) {
            progress = prepared + "/" + total;
        }

        public void onError(String module, int code, String message) {
            complete("err:" + module + " " + code + " " + message);
        }

        /**
         * Waits at most five seconds, so a callback that never fires fails the test with a
         * TimeoutException instead of hanging it.
         */
        String await() throws Exception {
            return get(5, TimeUnit.SECONDS);
        }
    }

    @Before
    public void startServer() throws Exception {
        new java.util.Random(1).nextBytes(FILE);
        // Port 0 lets the OS pick a free port, and base is built from the port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/", ex -> {
            requests.incrementAndGet();
            String path = ex.getRequestURI().getPath();
            // /file.bin gets FILE. Any other path gets an echo of "METHOD header body", e.g. "GET
            // c1 " for a bodyless GET with X-Class c1, or "POST null {...}" when the header is
            // absent.
            byte[] body = path.equals("/file.bin") ? FILE
                    : (ex.getRequestMethod() + " " + ex.getRequestHeaders().getFirst("X-Class") + " "
                    + new String(OfflineCacheTest.read(ex.getRequestBody()), StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
            // The declared length is the exact body size. Only /missing gets 404, which drives the
            // error path.
            ex.sendResponseHeaders(path.equals("/missing") ? 404 : 200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void getAndPostReachServerAndNon200IsAnError() throws Exception {
        HttpHandler http = HttpHandler.getInstance();
        Result get = new Result();
        http.sendGetRequest(new HttpRequest().setUrl(base + "/v1/info")
                .setHeaders(Collections.singletonMap("X-Class", "c1")), get);
        // The trailing space stands for the GET's empty request body.
        assertEquals("ok:GET c1 ", get.await());

        Result post = new Result();
        http.sendPostRequest(new HttpRequest().setUrl(base + "/v1/beat")
                .setData("{\"classId\":1}".getBytes(StandardCharsets.UTF_8)), post);
        // "null" because no X-Class header was set on this request; the data bytes arrive as the
        // POST body.
        assertEquals("ok:POST null {\"classId\":1}", post.await());

        Result missing = new Result();
        http.sendGetRequest(new HttpRequest().setUrl(base + "/missing"), missing);
        // The 404 surfaces through onError with module "http", code 10007 and the status in the
        // message, not as a success.
        assertEquals("err:http 10007 http error: 404", missing.await());
    }

    @Test
    public void downloadReportsProgressAndExistingFileIsAHitWithoutRequest() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        File target = new File(dir, "kernel.bin");
        Result download = new Result();
        // This four-argument call with true performs the fetch. Progress ends at 10000/10000, the
        // full length of FILE.
        HttpHandler.getInstance().downloadFile(base + "/file.bin", target.getPath(), download, true);
        assertEquals("ok:" + target.getPath(), download.await());
        assertEquals("10000/10000", download.progress);
        assertArrayEquals(FILE, Files.readAllBytes(target.toPath()));

        // The request count before the second call; it must stay the same because the target file
        // already exists.
        int before = requests.get();
        Result hit = new Result();
        HttpHandler.getInstance().downloadFile(base + "/file.bin", target.getPath(), hit);
        assertEquals("ok:" + target.getPath(), hit.getNow("not yet")); // answered at once, on the caller's thread
        assertEquals(before, requests.get());
    }

    @Test
    public void stalledDownloadTimesOutAndLeavesNoFileForTheCache() throws Exception {
        Socket[] accepted = new Socket[1];
        // Backlog of one. The thread below accepts one connection, announces 10000 bytes, sends
        // only 100 and leaves the socket open, so the client's read stalls.
        try (ServerSocket stall = new ServerSocket(0, 1, InetAddress.getByName("localhost"))) {
            new Thread(() -> {
                try {
                    accepted[0] = stall.accept();
                    accepted[0].getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 10000\r\n\r\n"
                            .getBytes(StandardCharsets.UTF_8));
                    accepted[0].getOutputStream().write(FILE, 0, 100);
                } catch (IOException ignored) {
                    // the test fails on its own
                }
            }).start();
            HttpHandler http = HttpHandler.getInstance();
            // init with the application sets defaultFileDir, where the two-argument downloadFile
            // stores its file.
            http.init(RuntimeEnvironment.getApplication());
            // No dot in the URL: the file is named by the hash and ".png".
            String url = "http://localhost:" + stall.getLocalPort() + "/kernel?v=2";
            Result stalled = new Result();
            http.downloadFile(url, stalled);
            // Ten seconds leaves room for the client's read timeout. The error comes from module
            // HttpThinClient with code -1 and the exception class at the start of the message.
            assertTrue(stalled.get(10, TimeUnit.SECONDS).startsWith("err:HttpThinClient -1 java.net.SocketTimeoutException"));
            // The partial download leaves no file under the hash-based name, so a later call
            // cannot take it for a cache hit.
            assertFalse(new File(http.defaultFileDir, url.hashCode() + ".png").exists());
        } finally {
            // The socket is closed only here, after the assertions, so the server side never ends
            // the stall early.
            if (accepted[0] != null) {
                accepted[0].close();
            }
        }
    }
}
