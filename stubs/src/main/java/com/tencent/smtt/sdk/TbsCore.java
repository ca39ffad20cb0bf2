// Stand-in for the web kernel library; see README.md.
package com.tencent.smtt.sdk;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for the web kernel library: installs a downloaded kernel file. The stand-in's web view
 * runs on the system web view, so installing means taking the file in: it is copied into the app's
 * private kernel folder, where it marks the kernel as installed (also for later runs).
 */
public class TbsCore {
    public static final String DIR_NAME = "tbs_core";
    public static final String INSTALLED_NAME = "core.tbs";

    /**
     * Told once the install ends, on the installer's own thread.
     */
    public interface InstallCallback {
        void onInstallFinish(boolean success, String message);
    }

    public static File getInstalledCore(Context context) {
        return new File(context.getDir(DIR_NAME, Context.MODE_PRIVATE), INSTALLED_NAME);
    }

    public static boolean isInstalled(Context context) {
        return getInstalledCore(context).length() > 0;
    }

    /**
     * Installs the kernel file on a thread of its own: a missing or empty file fails; otherwise it
     * is copied next to the installed kernel and then renamed over it, so a failed copy leaves the
     * previous kernel in place.
     */
    public static void install(final Context context, final File coreFile, final InstallCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (!coreFile.isFile() || coreFile.length() == 0) {
                    callback.onInstallFinish(false, "no kernel file: " + coreFile);
                    return;
                }
                File target = getInstalledCore(context);
                File temp = new File(target.getPath() + ".tmp");
                try (InputStream in = new FileInputStream(coreFile); OutputStream out = new FileOutputStream(temp)) {
                    byte[] buffer = new byte[8192];
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                    }
                } catch (IOException e) {
                    temp.delete();
                    callback.onInstallFinish(false, e.toString());
                    return;
                }
                if (!temp.renameTo(target)) {
                    temp.delete();
                    callback.onInstallFinish(false, "cannot move kernel to " + target);
                    return;
                }
                callback.onInstallFinish(true, target.getPath());
            }
        }, "TbsCoreInstall").start();
    }
}
