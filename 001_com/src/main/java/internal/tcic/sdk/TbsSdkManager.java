package internal.tcic.sdk;

import android.content.Context;
import android.os.Build;
import android.os.Handler;

import com.tencent.smtt.sdk.TbsCore;
import com.tencent.tcic.TCICConstants;
import com.tencent.tcic.common.callback.Callback;
import com.tencent.tcic.common.callback.ProgressCallback;
import com.tencent.tcic.common.http.HttpHandler;
import com.tencent.tcic.common.http.HttpRequest;
import com.tencent.tcic.common.log.Logger;
import com.tencent.tcic.tbs.listener.TbsInstallListener;
import com.tencent.tcic.util.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Puts the web kernel in place: downloads the kernel file, checks it against the md5 file,
 * installs it through the kernel library and tells the listeners on the main thread. The status
 * steps through TCICConstants.X5CORE_STATUS_*.
 */
public class TbsSdkManager {
    public static final String TAG = "TbsSdkManager";

    public final Context context;
    public String url;
    public String md5Url;
    public String filePath;
    /**
     * True when the kernel comes with the app, so the class needs no download or install first.
     */
    public boolean staticMethod;
    /**
     * Volatile because callbacks on other threads write it while getStatus reads it.
     */
    public volatile int status = TCICConstants.X5CORE_STATUS_NONE;
    /**
     * Set by init. Every listener call is posted through it, so init must come before download,
     * update or install.
     */
    public Handler mainHandler;
    /**
     * Copy-on-write: a listener can add or remove listeners inside a callback without breaking the
     * loop that calls it.
     */
    public final List<TbsInstallListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Numbers the downloads; the results of a download overtaken by a later one are dropped.
     */
    public int downloadId;

    /**
     * Defaults: the kernel for the device's ABI (64-bit if it has any 64-bit ABI) and
     * X5CORE_FILE_NAME in the app's files folder.
     */
    TbsSdkManager(Builder builder) {
        context = builder.context;
        boolean is64 = Build.SUPPORTED_64_BIT_ABIS.length > 0;
        url = is64 ? TCICConstants.X5CORE_URL_64 : TCICConstants.X5CORE_URL_32;
        md5Url = is64 ? TCICConstants.X5CORE_URL_64_MD5 : TCICConstants.X5CORE_URL_32_MD5;
        filePath = new File(context.getFilesDir(), TCICConstants.X5CORE_FILE_NAME).getPath();
    }

    /**
     * Nothing to do if the kernel is installed; otherwise installs a kernel file already here, or
     * downloads one (which installs once done).
     */
    public void init(Handler mainHandler) {
        this.mainHandler = mainHandler;
        status = TCICConstants.X5CORE_STATUS_INIT;
        // An installed kernel sets INSTALL_SUCCESS without calling any listener. Listeners added
        // later must read getStatus.
        if (TbsCore.isInstalled(context)) {
            status = TCICConstants.X5CORE_STATUS_INSTALL_SUCCESS;
            Logger.i(TAG, "init", "installed: " + TbsCore.getInstalledCore(context));
            return;
        }
        // A non-empty file at filePath is installed as it is, without the md5 check.
        if (hasFile()) {
            install();
        } else {
            download();
        }
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setMd5Url(String md5Url) {
        this.md5Url = md5Url;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void download() {
        update(url, md5Url, filePath);
    }

    /**
     * Downloads url into a temporary file beside filePath (progress below the total to the
     * listeners), fetches md5Url and, if the file's md5 matches, moves it to filePath and installs
     * it. A running download is not stopped, but its results are dropped.
     */
    public synchronized void update(String url, final String md5Url, String filePath) {
        this.url = url;
        this.md5Url = md5Url;
        this.filePath = filePath;
        // Incremented under the lock. Each callback compares its id with this to tell whether it
        // was overtaken.
        final int id = ++downloadId;
        final File target = new File(filePath);
        // Each download has its own temp name, e.g. "<filePath>.3.download" for id 3. An overtaken
        // download that is still writing never touches the current one's file.
        final File temp = new File(filePath + "." + id + ".download");
        FileUtils.createOrExistsDir(target.getAbsoluteFile().getParent());
        status = TCICConstants.X5CORE_STATUS_DOWNLOADING;
        Logger.i(TAG, "update", url + " -> " + filePath);
        HttpHandler.getInstance().downloadFile(url, temp.getPath(), new ProgressCallback<String>() {
            @Override
            public void onSuccess(String data) {
                if (isCurrent(id)) {
                    checkMd5(id, md5Url, temp, target);
                } else {
                    // An overtaken download removes its own temp file and tells no one.
                    temp.delete();
                }
            }

            @Override
            public void onProgress(final int prepared, final int total) {
                // The end (prepared == total) reads as the install step, which install() posts.
                if (isCurrent(id) && prepared < total) {
                    mainHandler.post(() -> {
                        for (TbsInstallListener listener : listeners) {
                            listener.onProgress(prepared, total);
                        }
                    });
                }
            }

            @Override
            public void onError(String module, int errCode, String errMsg) {
                // The temp file is deleted before the check, so it goes even when the download was
                // overtaken.
                temp.delete();
                if (isCurrent(id)) {
                    fail(TCICConstants.X5CORE_STATUS_DOWNLOAD_ERROR, module + " " + errCode + ": " + errMsg);
                }
            }
        }, true);
    }

    private synchronized boolean isCurrent(int id) {
        return id == downloadId;
    }

    /**
     * The md5 file holds the hex digest first (anything after whitespace is ignored).
     */
    private void checkMd5(final int id, final String md5Url, final File temp, final File target) {
        HttpHandler.getInstance().sendGetRequest(new HttpRequest().setUrl(md5Url), new Callback<String>() {
            @Override
            public void onSuccess(String data) {
                if (!isCurrent(id)) {
                    temp.delete();
                    return;
                }
                // Only the first whitespace-separated token is compared. Case is ignored, so an
                // upper-case digest matches the lower-case hex from md5().
                String expected = data.trim().split("\\s+")[0];
                String actual = md5(temp);
                if (!expected.equalsIgnoreCase(actual)) {
                    temp.delete();
                    fail(TCICConstants.X5CORE_STATUS_DOWNLOAD_ERROR,
                            "md5 mismatch: expected " + expected + ", file " + actual);
                    return;
                }
                // The old target is removed first. If the move then fails, no kernel file remains,
                // and the next init downloads again.
                target.delete();
                if (!temp.renameTo(target)) {
                    temp.delete();
                    fail(TCICConstants.X5CORE_STATUS_DOWNLOAD_ERROR, "cannot move download to " + target);
                    return;
                }
                status = TCICConstants.X5CORE_STATUS_DOWNLOAD_SUCCESS;
                Logger.i(TAG, "checkMd5", "download success: " + target);
                mainHandler.post(() -> {
                    for (TbsInstallListener listener : listeners) {
                        listener.onDownloadFinish();
                    }
                });
                // Called straight from this callback, not posted to the main thread.
                install();
            }

            @Override
            public void onError(String module, int code, String message) {
                temp.delete();
                if (isCurrent(id)) {
                    fail(TCICConstants.X5CORE_STATUS_DOWNLOAD_ERROR, "md5 file: " + module + " " + code + ": " + message);
                }
            }
        });
    }

    /**
     * Hex md5 of the file, or "" when it cannot be read.
     */
    private static String md5(File file) {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                digest.update(buffer, 0, len);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : digest.digest()) {
                // Two lower-case hex digits per byte, e.g. byte 0x0A gives "0a", so the 16-byte
                // digest gives 32 characters.
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (IOException | NoSuchAlgorithmException e) {
            Logger.e(TAG, "md5", file.getPath(), -1, e.toString());
            return "";
        }
    }

    /**
     * Installs the kernel file at filePath through the kernel library; without a file, downloads
     * it first. Listeners see progress at its end (the install step), then onInstallFinish or
     * onError.
     */
    public void install() {
        if (!hasFile()) {
            download();
            return;
        }
        final File file = new File(filePath);
        // The file size serves as both progress and total, so listeners see the install step as
        // complete progress.
        final int size = (int) file.length();
        status = TCICConstants.X5CORE_STATUS_INSTALL;
        Logger.i(TAG, "install", filePath);
        mainHandler.post(() -> {
            for (TbsInstallListener listener : listeners) {
                listener.onProgress(size, size);
            }
        });
        TbsCore.install(context, file, new TbsCore.InstallCallback() {
            @Override
            public void onInstallFinish(boolean success, String message) {
                if (!success) {
                    fail(TCICConstants.X5CORE_STATUS_INSTALL_ERROR, message);
                    return;
                }
                status = TCICConstants.X5CORE_STATUS_INSTALL_SUCCESS;
                Logger.i(TAG, "install", "install success: " + message);
                mainHandler.post(() -> {
                    for (TbsInstallListener listener : listeners) {
                        listener.onInstallFinish();
                    }
                });
            }
        });
    }

    private void fail(final int type, final String message) {
        // The status changes at once; listeners hear of it later on the main thread.
        status = type;
        Logger.e(TAG, "fail", url, type, message);
        final int id;
        // The id is read at failure time, and the post compares it again on the main thread.
        synchronized (this) {
            id = downloadId;
        }
        mainHandler.post(() -> {
            // Dropped if a later download started before the listeners could be told.
            if (!isCurrent(id)) {
                return;
            }
            for (TbsInstallListener listener : listeners) {
                listener.onError(type, message);
            }
        });
    }

    public int getStatus() {
        return status;
    }

    public boolean isInstallSuccess() {
        return TbsCore.isInstalled(context);
    }

    public boolean isStaticMethod() {
        return staticMethod;
    }

    public boolean hasFile() {
        // A missing file has length 0, so a missing file and an empty one both count as no file.
        return new File(filePath).length() > 0;
    }

    public void addListener(TbsInstallListener listener) {
        // A listener is held only once, so adding it twice still needs only one remove.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(TbsInstallListener listener) {
        listeners.remove(listener);
    }

    public static class Builder {
        public final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public TbsSdkManager build() {
            return new TbsSdkManager(this);
        }
    }
}
