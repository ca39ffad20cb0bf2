/*
 * Hosts a classroom as a full-screen activity. onCreate sets up the window and display cutout,
 * reads a TCICClassConfig parcelable from the intent extras, and checks the X5 install state
 * through the TCICManager singleton, showing the install overlay and registering as its listener
 * when needed. The class fragment is loaded by one of three paths: directly in onCreate when every
 * permission is already held, from onRequestPermissionsResult after the dialog, or from
 * onInstallFinish. onStart and onStop report foreground and background state to TCICManager and
 * its video manager. Back presses go to BaseClassFragment children before the activity decides
 * whether to finish.
 */
package com.tencent.tcic.pages;

import app.ui.classroom.BaseClassFragment;
import app.ui.classroom.ClassFragment;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.tencent.tcic.R;
import com.tencent.tcic.TCICClassConfig;
import com.tencent.tcic.TCICConstants;
import com.tencent.tcic.TCICInitProvider;
import com.tencent.tcic.TCICManager;
import com.tencent.tcic.common.log.Logger;
import com.tencent.tcic.common.notch.HwNotchUtils;
import com.tencent.tcic.common.notch.RomUtils;
import com.tencent.tcic.common.notch.XiaomiNotchUtils;
import com.tencent.tcic.tbs.listener.TbsInstallListener;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TCICClassActivity extends AppCompatActivity implements TbsInstallListener {

    public static final String TAG = "TCICClassActivity";

    // 权限申请码
    public static final int REQUEST_PERMISSIONS = 1;

    public volatile boolean isActive = false;

    public volatile boolean isBackground = false;
    public long[] timeStamps = null;

    public TCICManager manager;
    public LinearLayout tbsLayout;
    public TextView tipsView;

    /**
     * Seeded from the manager in handleIntent and set to true in onInstallFinish, which reads it
     * as a once-only guard.
     */
    public boolean x5Installed;

    public TCICClassConfig classConfig;

    /**
     * Every BaseClassFragment is notified first. The activity then finishes only if the page has
     * not reached onPageFinished; after that, a back press stays inside the page.
     */
    @Override
    public void onBackPressed() {

        //后退事件先分发给fragment
        dispatchBackToFragments();
        if(!TCICManager.getInstance().getConfig().isPageFinished()) {//是否经过了onPageFinished的回调。
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        //设置全屏模式
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {//5.0 以上代码
            // requestWindowFeature only works before content is set, so all window setup runs
            // ahead of super.onCreate and setContentView.
            requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉title
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            //Android P  适配刘海屏
            WindowManager.LayoutParams params = getWindow().getAttributes();
            // SHORT_EDGES lets the layout extend into a cutout on the short screen edges, in both
            // portrait and landscape.
            params.layoutInDisplayCutoutMode =
                    WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(params);
        } else if (RomUtils.isHuawei() && HwNotchUtils.hasNotch(this)) {
            HwNotchUtils.setFullScreenWindowLayoutInDisplayCutout(getWindow());
        } else if (RomUtils.isXiaomi() && XiaomiNotchUtils.hasNotch(this)) {
            XiaomiNotchUtils.setFullScreenWindowLayoutInDisplayCutout(getWindow());
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_class);
        tbsLayout = findViewById(R.id.layout_tbs);
        tipsView = findViewById(R.id.tv_tips);

        // Runs after the views are found because it may make tbsLayout visible.
        handleIntent();

        // A false result means a permission request was launched, so loading waits for
        // onRequestPermissionsResult instead of happening here.
        if (checkPermissions(new String[]{
                Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
            Logger.i(TAG, "onCreate", "launcher checkpoint [1.1]");
            loadFragment(classConfig);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (manager != null) {
            // The null check covers handleIntent returning before manager was assigned, for
            // example on a missing intent or config.
            manager.removeX5Listener(this);
        }
    }

    /**
     * The x5Installed guard stops a repeated finish callback from loading the fragment twice; a
     * class already loaded (permissions granted before the install ended) is kept with its state.
     */
    @Override
    public void onInstallFinish() {
        if (!isFinishing() && !x5Installed) {
            x5Installed = true;
            tbsLayout.setVisibility(View.GONE);
            if (getSupportFragmentManager().findFragmentById(R.id.fragment_container) == null) {
                loadFragment(classConfig);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onProgress(int current, int max) {
        if (!isFinishing()) {
            // Example: current 512 and max 1024 give 0.5, which formats as "50.00%" in an English
            // locale because two fraction digits are forced.
            NumberFormat numberFormat = NumberFormat.getPercentInstance();
            numberFormat.setMinimumFractionDigits(2);
            // A max of zero or less is skipped to avoid dividing by it; a ratio of 1 or more
            // switches the text from download progress to installing.
            if (max > 0) {
                float percent = current * 1.0f / max;
                String result = numberFormat.format(percent);
                if (percent < 1) {
                    tipsView.setText(getString(R.string.tbs_download, result));
                } else {
                    tipsView.setText(getString(R.string.tbs_install));
                }
            }
        }
    }

    @Override
    public void onDownloadFinish() {

    }

    @Override
    public void onError(int type, String message) {

    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions,
                                           final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        List<String> denyPermissions = new ArrayList<>();
        switch (requestCode) {
            case REQUEST_PERMISSIONS:
                for (int i = 0; i < grantResults.length; i++) {
                    if (PackageManager.PERMISSION_GRANTED != grantResults[i]) {
                        // The rationale check is true only when the user has denied before without
                        // choosing "don't ask again", so showMessage is reached only then.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])) {
                            showMessage(permissions[i] + " 权限未申请");
                        }
                        denyPermissions.add(permissions[i]);
                    }
                }
                // A single toast covers any number of denied permissions.
                if (denyPermissions.size() > 0) {
                    Toast.makeText(this, TCICInitProvider.context
                            .getString(R.string.permission_error_tip), Toast.LENGTH_SHORT).show();
                }

                Logger.i(TAG, "onRequestPermissionsResult",
                        "launcher checkpoint [1.2] deny: " + TextUtils.join(",", denyPermissions));
                tbsLayout.setVisibility(View.GONE);
                // The fragment is loaded whether or not anything was denied; denials only cause
                // the toast and the log line.
                loadFragment(classConfig);
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Immersive flags are reapplied on every resume, since the bars can come back while the
        // activity is away.
        hideStatusBar();
    }

    @Override
    public void onResumeFragments() {
        super.onResumeFragments();
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.i(TAG, "onStart", isBackground + "");
        // Foreground is reported on every start, background on every stop, so the manager and
        // video manager follow visibility and not creation or destruction.
        updateBackground(false);

    }

    @Override
    public void onStop() {
        Logger.i(TAG, "onStop", isBackground + "");
        // Reported before super.onStop so the change lands while the activity is still in its
        // stopping callback.
        updateBackground(true);
        super.onStop();
    }

    private void dispatchBackToFragments() {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        for (Fragment f : fragments) {
            // Only BaseClassFragment instances receive the back event; other fragments are
            // skipped.
            if (f instanceof BaseClassFragment) {
                ((BaseClassFragment) f).onBackPressed();
            }
        }
    }

    private boolean hasPermission(String permission) {
        return ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
    }

    private void updateBackground(boolean background) {
        TCICManager.getInstance().setBackground(background);
        TCICManager.getInstance().getVideoManager().changeBackground(background);
    }

    private void handleIntent() {
        Intent intent = null;
        // Any exception leaves intent null, which the next check turns into an early return.
        try {
            intent = this.getIntent();
        } catch (Exception e) {
            Logger.e(TAG, "handleIntent", null, -2, "exception on getIntent", e);
        }

        if (intent == null) {
            Logger.e(TAG, "handleIntent", null, -2, "intent or intent.getData() is null");
            return;
        }

        classConfig = parseConfigFromIntent(intent);
        // With no config, no X5 check or listener is set up, and loadFragment later repeats the
        // null check and shows the same toast.
        if (classConfig == null) {
            showToastOnUiThread(TCICInitProvider.context.getString(R.string.params_invalid));
            return;
        }

        // 检查TBS
        manager = TCICManager.getInstance();
        x5Installed = manager.isX5InstallSuccess();
        boolean x5Static = manager.isX5StaticMethod();
        // Only when X5 is neither installed nor static does this activity show the overlay and
        // subscribe; otherwise onInstallFinish is never set up from here.
        if (!x5Installed && !x5Static) {
            tbsLayout.setVisibility(View.VISIBLE);
            manager.addX5Listener(this);
        }
    }

    private TCICClassConfig parseConfigFromIntent(Intent intent) {
        if (intent == null) {
            Logger.e(TAG, "getUserInfoFromIntent", null, -2, "intent or intent.getData() is null");
            return null;
        }

        Bundle bundle = null;
        try {
            bundle = intent.getExtras();
        } catch (Exception e) {
            Logger.e(TAG, "getUserInfoFromIntent", intent.toString(), -2, "exception on intent.getExtras", e);
        }

        // Missing extras give null, which handleIntent reports as invalid parameters.
        if (bundle == null) {
            return null;
        }

        TCICClassConfig config = null;
        try {
            config = bundle.getParcelable(TCICConstants.KEY_INIT_CONFIG);
        } catch (Exception e) {
            Logger.e(TAG, "getUserInfoFromIntent", intent.toString(), -2, "exception on get data from bundle", e);
        }

        // Logs the manager's stored config, not the one just parsed from the bundle.
        Logger.i(TAG, "getUserInfoFromIntent", intent.toString(), TCICManager.getInstance().getConfig().toString());
        return config;
    }

    /**
     * 初始化fragment，直播间属于activity，记得回调activity的onBackpress
     *
     * @param config 课堂配置
     */
    private void loadFragment(TCICClassConfig config) {
        if (config == null) {
            showToastOnUiThread(TCICInitProvider.context.getString(R.string.params_invalid));
            return;
        }

        //配置留一份
        TCICManager.getInstance().getConfig().setClassConfig(config);

        Logger.i(TAG, "loadFragment", config.toString());

        ClassFragment fragment = ClassFragment.newInstance(config);

        FragmentManager fragmentManager = getSupportFragmentManager();

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // replace swaps out any fragment already in the container, so a repeat load replaces the
        // class instead of stacking a second one.
        transaction.replace(R.id.fragment_container, fragment);
        // Commits synchronously so findFragmentById in onInstallFinish sees the fragment right
        // away, and allows state loss so a call after state saving does not throw.
        transaction.commitNowAllowingStateLoss();
    }

    private void setFullScreenUi(Context context) {
        final int sdkInt = android.os.Build.VERSION.SDK_INT;
        if (sdkInt > Build.VERSION_CODES.HONEYCOMB && sdkInt < Build.VERSION_CODES.KITKAT) {
            View decorView = ((AppCompatActivity) context).getWindow().getDecorView();
            decorView.setSystemUiVisibility(View.GONE);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //for new api versions.
            View decorView = ((AppCompatActivity) context).getWindow().getDecorView();
            // From KitKat on, sticky immersive hides the navigation bar until a swipe; the cast
            // requires context to be an AppCompatActivity.
            decorView.setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
    }

    /**
     * 检测权限，并且申请
     *
     * @param permissions 所需要申请的权限
     * @return true 表示权限均已授予，false 表示已发起申请
     */
    public boolean checkPermissions(String[] permissions) {
        // Below Marshmallow permissions are granted at install time, so no runtime check is made.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {//SDK低于M，不做处理
            return true;
        }
        // A mutable copy is trimmed to what is still missing; example: asking for four with camera
        // and audio granted requests only the remaining two.
        List<String> permissionList = new ArrayList<>(Arrays.asList(permissions));
        for (String permission : permissions) {
            if (hasPermission(permission)) {
                permissionList.remove(permission);
            }
        }
        Logger.i(TAG, "checkPermissions", TextUtils.join(",", permissionList));
        if (permissionList.size() < 1) {
            return true;
        }
        // Only the missing permissions are requested, all under one request code that
        // onRequestPermissionsResult matches.
        ActivityCompat.requestPermissions(this, permissionList.toArray(new String[0]), REQUEST_PERMISSIONS);
        return false;
    }

    public void showMessage(String msg) {
        showMessageOnUiThread(msg, false);
    }

    public void showMessageOnUiThread(final String msg, final boolean shouldShowResult) {
        // runOnUiThread runs at once when already on the UI thread and otherwise posts, so callers
        // on any thread may use it.
        runOnUiThread(() -> showToastIfEnabled(shouldShowResult, msg));
    }

    private void showToastIfEnabled(final boolean shouldShowResult, final String msg) {
        if (shouldShowResult) {
            showToast(msg);
        }
    }

    private void showToast(final String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    private void showToastOnUiThread(String msg) {
        runOnUiThread(() -> showToast(msg));
    }

    // 隐藏状态栏
    private void hideStatusBar() {
        Log.i(TAG, "hideStatusBar");
        View decorView = getWindow().getDecorView();
        // LAYOUT_STABLE with LAYOUT_FULLSCREEN keeps content from moving when the status bar
        // appears or hides.
        int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE;
        decorView.setSystemUiVisibility(uiOptions);
    }
}
