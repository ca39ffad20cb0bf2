/*
 * Forwards camera and mic enable events to each registered listener. It does this through a lazily
 * created singleton that itself implements the listener interface, using double-checked locking on
 * a volatile field.
 */
package app.video.dispatch;

import com.tencent.tcic.observer.OnVideoStatusChangedListener;

import java.util.Iterator;
import java.util.LinkedList;

public class VideoStatusDispatcher implements OnVideoStatusChangedListener
{
  public static volatile VideoStatusDispatcher instance;
  public LinkedList<OnVideoStatusChangedListener> listeners = new LinkedList<>();
  
  public static VideoStatusDispatcher getInstance()
  {
    if (instance == null) {
      synchronized (VideoStatusDispatcher.class)
      {
        if (instance == null) {
          instance = new VideoStatusDispatcher();
        }
      }
    }
    return instance;
  }
  
  public void addListener(OnVideoStatusChangedListener listener)
  {
    // contains compares with equals, so registering the same listener twice still leads to one
    // notification per event.
    if (!this.listeners.contains(listener)) {
      this.listeners.add(listener);
    }
  }
  
  @Override
  public void onCameraEnable(boolean enable)
  {
    // Iterating over a copy lets a listener add or remove listeners during its callback without a
    // ConcurrentModificationException.
    Iterator<OnVideoStatusChangedListener> iterator = new LinkedList<>(this.listeners).iterator();
    while (iterator.hasNext())
    {
      OnVideoStatusChangedListener listener = iterator.next();
      listener.onCameraEnable(enable);
    }
  }
  
  @Override
  public void onMicEnable(boolean enable)
  {
    Iterator<OnVideoStatusChangedListener> iterator = new LinkedList<>(this.listeners).iterator();
    while (iterator.hasNext())
    {
      OnVideoStatusChangedListener listener = iterator.next();
      listener.onMicEnable(enable);
    }
  }
  
  public void removeListener(OnVideoStatusChangedListener listener)
  {
    this.listeners.remove(listener);
  }
}
