package com.tencent.tiw.cache.cache;

import com.tencent.tcic.common.callback.Callback;
import com.tencent.tcic.common.http.HttpHandler;
import com.tencent.tcic.common.http.HttpRequest;
import com.tencent.tiw.cache.TIWCacheConfig;
import com.tencent.tiw.cache.TIWLoggerAction;
import com.tencent.tiw.cache.log.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Offline cache of web resources.
 * <p>
 * Config (JSON): {"resources": [{"prefix": "https://host/path/", "folder": "dir"}], "package": "https://.../x.zip"}.
 * "resources" maps URL prefixes to folders inside the resource package (a zip); "package" is read only from the
 * server config and names a new package to download. The package is unpacked to
 * {@code <resourceDir>/tiwcache/<package name without .zip>/}; a URL (query and fragment dropped) that starts with a
 * prefix maps to {@code <unpacked>/<folder>/<rest of the URL>} ("index.html" when the rest is empty or ends with
 * "/"), answered only while the cache is enabled and the file exists.
 */
public class CacheManager {

    private static final String ROOT = "tiwcache";
    private static final String LOG_DIR = "log";
    private static final String GET_RESOURCE_PATH = "GetResourcePath";

    /**
     * One URL prefix and the folder of the unpacked package that holds its files.
     */
    private static class Rule {
        final String prefix;
        final File dir;

        Rule(String prefix, File dir) {
            this.prefix = prefix;
            this.dir = dir;
        }
    }

    /**
     * Volatile because download and HTTP callbacks write these fields while web view lookups read
     * them. rules is always replaced by a whole new list and never changed in place, so a lookup
     * walks one consistent set.
     */
    private volatile TIWCacheConfig config;
    private volatile boolean enabled = false;
    private volatile List<Rule> rules = Collections.emptyList();
    private volatile File packageDir;

    /**
     * Reads the config file and unpacks the resource package named by the config (both plain file paths).
     */
    public void setConfig(TIWCacheConfig config) {
        this.config = config;
        // config is kept even when a path is empty, so getLogDir and refreshServerConfig can still
        // use resourceDir and configUrl.
        if (config.resourcePath.length() == 0 || config.configPath.length() == 0) {
            return;
        }
        Log.logStart(TIWLoggerAction.SetConfig + ".load");
        int code = 0;
        String desc = "";
        try {
            // The package is unpacked before the config is read. If the config fails to parse, the
            // files stay on disk but no rules change.
            File dir = unpack(new File(config.resourcePath));
            JSONObject json = new JSONObject(readFile(new File(config.configPath)));
            use(json, dir);
        } catch (IOException | JSONException e) {
            code = -1;
            desc = e.toString();
        }
        // rules.size() is the count now in force: the old rules if loading failed.
        Log.logEnded(TIWLoggerAction.SetConfig + ".load", TIWLoggerAction.Module, "loadCache",
                "config=" + config.configPath + ", package=" + config.resourcePath, "rules=" + rules.size(), code, desc);
    }

    /**
     * Folder for the cache's log files: {@code <resourceDir>/tiwcache/log}, empty while no resourceDir is set.
     */
    public String getLogDir() {
        TIWCacheConfig current = config;
        if (current == null || current.resourceDir.length() == 0) {
            return "";
        }
        return new File(new File(current.resourceDir, ROOT), LOG_DIR).getPath();
    }

    public void enableCache(boolean enable) {
        this.enabled = enable;
    }

    /**
     * Local file for the URL, or null when the cache is off, no prefix covers it or the file is not in the package.
     */
    public String getResourcePath(String url) {
        // Off until enableCache(true). A null url also gives null and is not logged.
        if (!enabled || url == null) {
            return null;
        }
        String path = null;
        String clean = url;
        // The fragment is cut before the query. "a.html?x#y" becomes "a.html?x" and then "a.html";
        // in "a.html#y?x" the first cut removes "#y?x".
        int cut = clean.indexOf('#');
        if (cut >= 0) {
            clean = clean.substring(0, cut);
        }
        cut = clean.indexOf('?');
        if (cut >= 0) {
            clean = clean.substring(0, cut);
        }
        // Rules are sorted longest prefix first, so the most specific prefix is tried first. The
        // break means a missing file is not looked for under a shorter prefix.
        for (Rule rule : rules) {
            if (clean.startsWith(rule.prefix)) {
                String rest = clean.substring(rule.prefix.length());
                if (rest.length() == 0 || rest.endsWith("/")) {
                    rest = rest + "index.html";
                }
                File file = new File(rule.dir, rest);
                if (file.isFile()) {
                    path = file.getPath();
                }
                break;
            }
        }
        // Every lookup with a url is logged; a miss logs an empty path.
        Log.logEnded("", TIWLoggerAction.Module, GET_RESOURCE_PATH, url, path == null ? "" : path, 0, "");
        return path;
    }

    /**
     * Fetches the config at configUrl; its rules replace the current ones, and a "package" it names is
     * downloaded and unpacked first.
     */
    public void refreshServerConfig() {
        // Snapshot, so the reply is handled against the config that was current when it was sent,
        // even if setConfig runs in between.
        final TIWCacheConfig current = config;
        if (current == null || current.configUrl.length() == 0) {
            return;
        }
        Log.logStart(TIWLoggerAction.ProxyNet);
        HttpRequest request = new HttpRequest();
        request.setUrl(current.configUrl);
        HttpHandler.getInstance().sendGetRequest(request, new Callback<String>() {
            @Override
            public void onSuccess(String data) {
                Log.logEnded(TIWLoggerAction.ProxyNet, TIWLoggerAction.Module, TIWLoggerAction.ProxyNet,
                        current.configUrl, "", 0, "");
                try {
                    takeServerConfig(current, new JSONObject(data));
                } catch (JSONException e) {
                    Log.logEnded("", TIWLoggerAction.Module, "serverConfig", current.configUrl, "", -1, e.toString());
                }
            }

            @Override
            public void onError(String module, int code, String message) {
                Log.logEnded(TIWLoggerAction.ProxyNet, TIWLoggerAction.Module, TIWLoggerAction.ProxyNet,
                        current.configUrl, "", code, message);
            }
        });
    }

    private void takeServerConfig(final TIWCacheConfig current, final JSONObject json) {
        String packageUrl = json.optString("package", "");
        if (packageUrl.length() == 0) {
            // No package: the new rules point into the package unpacked last. Before any unpack
            // packageDir is null, and use drops the rules.
            use(json, packageDir);
            return;
        }
        String name = packageUrl;
        int cut = name.indexOf('?');
        if (cut >= 0) {
            name = name.substring(0, cut);
        }
        name = name.substring(name.lastIndexOf('/') + 1);
        final File zip = new File(new File(current.resourceDir, ROOT), name);
        final String url = packageUrl;
        // downloadFile answers from a file already at the path, which may be another url's package.
        zip.delete();
        HttpHandler.getInstance().downloadFile(url, zip.getPath(), new Callback<String>() {
            @Override
            public void onSuccess(String data) {
                int code = 0;
                String desc = "";
                try {
                    // If unpacking fails, the rules in force stay.
                    use(json, unpack(zip));
                } catch (IOException e) {
                    code = -1;
                    desc = e.toString();
                }
                Log.logEnded("", TIWLoggerAction.Module, "downloadPackage", url, zip.getPath(), code, desc);
            }

            @Override
            public void onError(String module, int code, String message) {
                Log.logEnded("", TIWLoggerAction.Module, "downloadPackage", url, zip.getPath(), code, message);
            }
        });
    }

    /**
     * Makes the rules of the config's "resources" list against the unpacked package folder; longer prefixes first.
     */
    private void use(JSONObject json, File dir) {
        // A null folder keeps the current rules and packageDir.
        if (dir == null) {
            return;
        }
        List<Rule> list = new ArrayList<>();
        JSONArray resources = json.optJSONArray("resources");
        if (resources != null) {
            for (int i = 0; i < resources.length(); i++) {
                JSONObject item = resources.optJSONObject(i);
                // Items without a prefix are skipped. A missing folder maps the prefix to the
                // package root.
                if (item == null || item.optString("prefix", "").length() == 0) {
                    continue;
                }
                list.add(new Rule(item.optString("prefix"), new File(dir, item.optString("folder", ""))));
            }
        }
        // Sorted by prefix length, longest first. Collections.sort is stable, so prefixes of equal
        // length keep their config order.
        Collections.sort(list, (a, b) -> b.prefix.length() - a.prefix.length());
        // packageDir is set before rules. A later server config without a package then uses this
        // folder.
        packageDir = dir;
        rules = list;
    }

    /**
     * Unpacks the zip to {@code <resourceDir>/tiwcache/<zip name without .zip>/}, overwriting files, and returns
     * that folder.
     */
    private File unpack(File zip) throws IOException {
        String name = zip.getName();
        if (name.endsWith(".zip")) {
            name = name.substring(0, name.length() - 4);
        }
        // Files of an earlier unpack under the same name stay when the new zip lacks them.
        File dir = new File(new File(config.resourceDir, ROOT), name);
        dir.mkdirs();
        // The separator is appended so that a sibling folder such as "v2x" does not pass the check
        // for "v2".
        String root = dir.getCanonicalPath() + File.separator;
        byte[] buffer = new byte[8192];
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                File out = new File(dir, entry.getName());
                // Entries that would land outside the folder ("../") are skipped.
                if (!out.getCanonicalPath().startsWith(root)) {
                    continue;
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                // Zips may list files without entries for their folders, so the parent is made
                // here.
                out.getParentFile().mkdirs();
                try (OutputStream os = new FileOutputStream(out)) {
                    int n;
                    // in.read returns -1 at the end of the current entry, not of the zip.
                    while ((n = in.read(buffer)) != -1) {
                        os.write(buffer, 0, n);
                    }
                }
            }
        }
        return dir;
    }

    private static String readFile(File file) throws IOException {
        StringBuilder sb = new StringBuilder();
        try (InputStream is = new FileInputStream(file);
             BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // Line breaks become "\n", and a final "\n" is always added.
                sb.append(line).append('\n');
            }
        }
        return sb.toString();
    }
}
