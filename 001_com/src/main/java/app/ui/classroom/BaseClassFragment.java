/*
 * Finds the in-class root layout and the video container in an inflated view and hands the
 * container to TCICManager for rendering. onBackPressed reports the press as unhandled unless a
 * subclass overrides it.
 */
package app.ui.classroom;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.tencent.tcic.ITCICVideoContainerInterface;
import com.tencent.tcic.R;
import com.tencent.tcic.TCICManager;

public class BaseClassFragment extends Fragment
{
  public static final int REQUEST_CODE = 1000;
  public ITCICVideoContainerInterface videoContainer;

  public ViewGroup rootView;

  public Context context;

  public boolean onBackPressed()
  {
    return false;
  }

  public void bindViews(View rootView)
  {
    this.rootView = rootView.findViewById(R.id.fl_in_class_root_view);
    videoContainer = rootView.findViewById(R.id.tcic_video_container);

    TCICManager.getInstance().setVideoRenderContainer(videoContainer);
  }
}
