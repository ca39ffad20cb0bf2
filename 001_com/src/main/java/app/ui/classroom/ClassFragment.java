/*
 * Hosts a classroom screen. It reads a TCICClassConfig from its arguments and fills it from the
 * sign token in onCreate. In onCreateView it binds views, registers for class events and starts
 * the classroom container with the config. Lifecycle and back presses are forwarded to the
 * container. On class exit it unregisters, broadcasts locally and finishes the host activity.
 */
package app.ui.classroom;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.tencent.tcic.R;
import com.tencent.tcic.TCICClassConfig;
import com.tencent.tcic.TCICConstants;
import com.tencent.tcic.TCICEventListener;
import com.tencent.tcic.TCICInitProvider;
import com.tencent.tcic.TCICManager;
import com.tencent.tcic.common.log.Logger;
import com.tencent.tcic.util.Utils;
import com.tencent.tcic.widgets.TCICClassroomContainer;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ClassFragment extends BaseClassFragment implements TCICEventListener {
    public TCICClassConfig classConfig;
    public TCICClassroomContainer classroomContainer;
    public static final String TAG = "TCICClassFragment";

    /**
     * The config is stored under KEY_INIT_CONFIG, the key onCreate reads back. Because it lives in
     * the arguments, the framework restores it when the fragment is recreated.
     */
    public static ClassFragment newInstance(TCICClassConfig classConfig) {
        ClassFragment classFragment = new ClassFragment();
        Bundle args = new Bundle();
        args.putParcelable(TCICConstants.KEY_INIT_CONFIG, classConfig);
        classFragment.setArguments(args);
        return classFragment;
    }

    private void finishHostActivity() {
        Activity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    /**
     * Unregisters first, then announces the exit through LocalBroadcastManager so only receivers
     * in this app see it. Finally it closes the activity if the fragment is still attached.
     */
    @Override
    public void onClassExited() {
        Logger.i(TAG, "onClassExited");
        TCICManager.getInstance().removeTCICEventListener(this);

        Intent intent = new Intent(TCICConstants.ON_CLASS_EXITED_ACTION);
        LocalBroadcastManager.getInstance(TCICInitProvider.context).sendBroadcast(intent);
        finishHostActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing bundle or config stops here and leaves classConfig null. onCreateView then
        // skips listener registration and container setup.
        Bundle args = getArguments();
        if (args == null) {
            Toast.makeText(context, "未传入参数", Toast.LENGTH_SHORT).show();
            return;
        }

        classConfig = args.getParcelable(TCICConstants.KEY_INIT_CONFIG);

        if (classConfig == null) {
            Toast.makeText(context, "传入参数错误", Toast.LENGTH_SHORT).show();
            return;
        }

        // A null or empty sign leaves the config exactly as it was passed in.
        parseTokenClaims(classConfig.getSign());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getContext();
        View view = inflater.inflate(R.layout.fragment_in_class_layout, container, false);
        bindViews(view);

        classroomContainer = view.findViewById(R.id.tcic_classroom_container);
        classroomContainer.setBackgroundColor(ContextCompat.getColor(TCICInitProvider.context, R.color.darker_background_color));
        if (classConfig == null) {
            Toast.makeText(context, "传入参数错误", Toast.LENGTH_SHORT).show();
            return view;
        }

        // Registration happens only with a valid config, and onDestroyView or onClassExited undoes
        // it.
        TCICManager.getInstance().addTCICEventListener(this);
        Logger.i(TAG, "onCreateView", "launcher checkpoint [2]: " + classConfig.toString());
        classroomContainer.initContainer(getActivity(), classConfig);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Registered in onCreateView; a fragment whose view is gone gets no more class events.
        TCICManager.getInstance().removeTCICEventListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        classroomContainer.onPause();
    }

    @Override
    public void onRecvCustomMessage(String message) {
        Logger.i(TAG, "onRecvCustomMessage: " + message);
    }

    @Override
    public void onResume() {
        super.onResume();
        classroomContainer.onResume();
    }

    // Reads the class and user claims from the token's payload segment into the config.
    private void parseTokenClaims(String token) {
        if (TextUtils.isEmpty(token))
            return;

        // The token is stored before decoding, so it stays set even when the payload cannot be
        // parsed.
        classConfig.setToken(token);
        // Takes the text between the first and second dots. A token with no dot throws
        // ArrayIndexOutOfBoundsException, which the JSONException handler does not catch.
        String base64PayLoadString = token.split("\\.")[1];

        String jsonClaims = Utils.base64ToString(base64PayLoadString);
        try {
            JSONObject jsonObject = new JSONObject(jsonClaims);
            // The opt methods return 0 or an empty string for missing keys, and those defaults
            // still overwrite the config. For example, a payload of {"class_id":7} sets classId 7
            // and schoolId 0.
            int schoolId = jsonObject.optInt("school_id");
            int classId = jsonObject.optInt("class_id");
            String userId = jsonObject.optString("user_id");

            String cid = jsonObject.optString("cid");
            String uid = jsonObject.optString("uid");
            String sceneId = jsonObject.optString("scene");

            Map<String, String> customParams = new HashMap<>();
            customParams.put("cid", cid);
            customParams.put("uid", uid);

            classConfig.setClassId(classId);
            classConfig.setUserId(userId);
            classConfig.setSchoolId(schoolId);
            classConfig.setCustomParams(customParams);
            classConfig.setScene(sceneId);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The press goes to the classroom container, but the base result false is returned, so the
     * caller still treats it as unhandled.
     */
    @Override
    public boolean onBackPressed() {
        Logger.i(TAG, "onBackPressed", null);
        classroomContainer.onBackPressed();
        return super.onBackPressed();
    }
}
