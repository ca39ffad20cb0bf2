/*
 * Holds the settings for joining a real-time video room: app and room ids, user credentials, role,
 * capture and receive switches, encoder values, and two listeners. Callers fill a
 * VideoParamBuilder through chained setters and call build, which hands the builder to the only
 * VideoParam constructor. That constructor copies every builder field into the new instance. After
 * construction, the instance's own setters return this, so individual values can still be changed
 * in a chain.
 */
package app.trtc.video;

import com.tencent.tcic.core.trtc.ITCICEventListener;
import com.tencent.trtc.TRTCCloudListener;

public class VideoParam
{
  public int appScene;
  /**
   * The constructor is the only way to create an instance, and it always overwrites this value
   * with the builder's bitrate. A builder that never had setBitrate called therefore yields 0
   * here, not 850.
   */
  public int bitrate = 850;
  public boolean autoCamera = false;
  public boolean autoMic = false;
  /**
   * These two start true, as do the builder's fields. Received audio and video stay on unless the
   * caller turns them off.
   */
  public boolean autoRecvAudio = true;
  public boolean autoRecvVideo = true;
  /**
   * Overwritten by the builder's fps in the constructor, so an unset builder value gives 0 rather
   * than 15.
   */
  public int fps = 15;
  public ITCICEventListener eventListener;
  public String privateMapKey;


  public int roomId;
  public int role;

  public int sdkAppId;

  /**
   * Replaced by the builder's resolution during construction. An unset builder value gives 0.
   */
  public int resolution = 108;

  /**
   * The builder's vertical defaults to false and always overwrites this, so true survives only
   * when the builder sets it.
   */
  public boolean vertical = true;

  /**
   * Returns whatever listener the builder carried, which is null if setTrtcListener was never
   * called.
   */
  public TRTCCloudListener getTrtcListener() {
    return this.trtcListener;
  }
  
  public TRTCCloudListener trtcListener;

  public String userId;
  
  public String userSig;
  
  public int getBitrate()
  {
    return this.bitrate;
  }
  
  public int getSdkAppId()
  {
    return this.sdkAppId;
  }
  
  public String getUserId()
  {
    return this.userId;
  }
  
  public String getUserSig()
  {
    return this.userSig;
  }
  
  public boolean isAutoCamera()
  {
    return this.autoCamera;
  }
  
  public boolean isAutoMic()
  {
    return this.autoMic;
  }
  
  public boolean isAutoRecvAudio()
  {
    return this.autoRecvAudio;
  }
  
  public boolean isAutoRecvVideo()
  {
    return this.autoRecvVideo;
  }
  
  public boolean isVertical()
  {
    return this.vertical;
  }
  
  @Override
  public String toString()
  {
    // Prints every field except the two listeners, under the TCICVideoParam label.
    return "TCICVideoParam{sdkAppId=" + this.sdkAppId + ", roomId=" + this.roomId + ", userId='" + this.userId + '\'' + ", userSig='" + this.userSig + '\'' + ", privateMapKey='" + this.privateMapKey + '\'' + ", role=" + this.role + ", autoCamera=" + this.autoCamera + ", autoMic=" + this.autoMic + ", vertical=" + this.vertical + ", resolution=" + this.resolution + ", fps=" + this.fps + ", bitrate=" + this.bitrate + ", appScene=" + this.appScene + ", autoRecvAudio=" + this.autoRecvAudio + ", autoRecvVideo=" + this.autoRecvVideo + '}';
  }
  
  /**
   * Each step copies one builder field and none depends on another, so their order does not
   * matter. The setters' return value is ignored here.
   */
  public VideoParam(VideoParamBuilder builder)
  {
    this.sdkAppId = VideoParamBuilder.getSdkAppId(builder);
    this.roomId = VideoParamBuilder.getRoomId(builder);
    this.userId = VideoParamBuilder.getUserId(builder);
    this.userSig = VideoParamBuilder.getUserSig(builder);
    setRole(VideoParamBuilder.getRole(builder));
    this.privateMapKey = VideoParamBuilder.getPrivateMapKey(builder);
    setAutoCamera(VideoParamBuilder.isAutoCamera(builder));
    setAutoMic(VideoParamBuilder.isAutoMic(builder));
    setResolution(VideoParamBuilder.getResolution(builder));
    setFps(VideoParamBuilder.getFps(builder));
    setBitrate(VideoParamBuilder.getBitrate(builder));
    // Listeners are copied by reference, so the builder and every VideoParam it builds share the
    // same listener objects.
    this.trtcListener = VideoParamBuilder.getTrtcListener(builder);
    this.eventListener = VideoParamBuilder.getEventListener(builder);
    setVertical(VideoParamBuilder.isVertical(builder));
    setAppScene(VideoParamBuilder.getAppScene(builder));
    // Reads the builder's fields directly, which gives the same values the static accessors would
    // return.
    setAutoRecvAudio(builder.autoRecvAudio);
    setAutoRecvVideo(builder.autoRecvVideo);
  }

  public int getAppScene() {
    return appScene;
  }

  public int getResolution() {
    return resolution;
  }

  public int getRole() {
    return role;
  }

  public int getRoomId() {
    return roomId;
  }

  public VideoParam setAutoCamera(boolean auto) {
    this.autoCamera = auto;
    return this;
  }

  public VideoParam setAutoMic(boolean auto) {
    this.autoMic = auto;
    return this;
  }

  public VideoParam setAutoRecvAudio(boolean auto) {
    this.autoRecvAudio = auto;
    return this;
  }

  public VideoParam setAutoRecvVideo(boolean auto) {
    this.autoRecvVideo = auto;
    return this;
  }

  public VideoParam setBitrate(int bitrate) {
    this.bitrate = bitrate;
    return this;
  }

  public VideoParam setFps(int fps) {
    this.fps = fps;
    return this;
  }

  public int getFps() {
    return fps;
  }

  public VideoParam setResolution(int resolution) {
    this.resolution = resolution;
    return this;
  }

  public VideoParam setRole(int role) {
    this.role = role;
    return this;
  }

  public VideoParam setVertical(boolean vertical) {
    this.vertical = vertical;
    return this;
  }

  public VideoParam setAppScene(int appScene) {
    this.appScene = appScene;
    return this;
  }

  public String getPrivateMapKey() { return privateMapKey; }

  /**
   * Public fields and chained setters write the same state. Fields other than autoRecvAudio and
   * autoRecvVideo start at Java defaults: 0, false or null.
   */
  public static final class VideoParamBuilder {
    public int sdkAppId;
    public int roomId;
    public String userId;
    public String userSig;
    public String privateMapKey;
    public int role;
    public boolean autoCamera;
    public boolean autoMic;
    public boolean autoRecvAudio = true;
    public boolean autoRecvVideo = true;
    public int resolution;
    public int bitrate;
    public int fps;
    public TRTCCloudListener trtcListener;
    public ITCICEventListener eventListener;
    public boolean vertical;
    public int appScene;

    public VideoParamBuilder setPrivateMapKey(String privateMapKey) {
      this.privateMapKey = privateMapKey;
      return this;
    }

    public VideoParamBuilder setUserId(String userId) {
      this.userId = userId;
      return this;
    }

    public VideoParamBuilder setUserSig(String userSig) {
      this.userSig = userSig;
      return this;
    }

    public VideoParamBuilder setResolution(int resolution) {
      this.resolution = resolution;
      return this;
    }

    public VideoParamBuilder setRole(int role) {
      this.role = role;
      return this;
    }

    public VideoParamBuilder setRoomId(int roomId) {
      this.roomId = roomId;
      return this;
    }

    public VideoParamBuilder setSdkAppId(int sdkAppId) {
      this.sdkAppId = sdkAppId;
      return this;
    }

    public VideoParamBuilder setAutoCamera(boolean autoCamera) {
      this.autoCamera = autoCamera;
      return this;
    }

    public VideoParamBuilder setAutoMic(boolean autoMic) {
      this.autoMic = autoMic;
      return this;
    }

    public VideoParamBuilder setFps(int fps) {
      this.fps = fps;
      return this;
    }

    public VideoParamBuilder setAutoRecvVideo(boolean autoRecvVideo) {
      this.autoRecvVideo = autoRecvVideo;
      return this;
    }

    public VideoParamBuilder setVertical(boolean vertical) {
      this.vertical = vertical;
      return this;
    }

    public VideoParamBuilder setTrtcListener(TRTCCloudListener listener) {
      this.trtcListener = listener;
      return this;
    }

    public VideoParamBuilder setBitrate(int bitrate) {
      this.bitrate = bitrate;
      return this;
    }

    public VideoParamBuilder setAutoRecvAudio(boolean autoRecvAudio) {
      this.autoRecvAudio = autoRecvAudio;
      return this;
    }

    public VideoParamBuilder setEventListener(ITCICEventListener eventListener) {
      this.eventListener = eventListener;
      return this;
    }

    public VideoParamBuilder setAppScene(int appScene) {
      this.appScene = appScene;
      return this;
    }

    /**
     * The VideoParam constructor reads the builder through these static accessors. Each returns
     * one field of the given builder and throws NullPointerException if that builder is null.
     */
    public static int getSdkAppId(VideoParamBuilder builder) {
      return builder.sdkAppId;
    }

    public static int getRoomId(VideoParamBuilder builder) {
      return builder.roomId;
    }

    public static String getUserId(VideoParamBuilder builder) {
      return builder.userId;
    }

    public static String getUserSig(VideoParamBuilder builder) {
      return builder.userSig;
    }

    public static String getPrivateMapKey(VideoParamBuilder builder)
    {
      return builder.privateMapKey;
    }

    public static int getRole(VideoParamBuilder builder) {
      return builder.role;
    }

    public static boolean isAutoCamera(VideoParamBuilder builder) {
      return builder.autoCamera;
    }

    public static boolean isAutoMic(VideoParamBuilder builder) {
      return builder.autoMic;
    }

    public static int getResolution(VideoParamBuilder builder) {
      return builder.resolution;
    }

    public static int getFps(VideoParamBuilder builder) {
      return builder.fps;
    }

    public static int getBitrate(VideoParamBuilder builder) {
      return builder.bitrate;
    }

    public static TRTCCloudListener getTrtcListener(VideoParamBuilder builder) {
      return builder.trtcListener;
    }

    public static ITCICEventListener getEventListener(VideoParamBuilder builder) {
      return builder.eventListener;
    }

    public static boolean isVertical(VideoParamBuilder builder) {
      return builder.vertical;
    }

    public static int getAppScene(VideoParamBuilder builder) {
      return builder.appScene;
    }

    /**
     * Each call creates a separate VideoParam from the builder's current values. Changing the
     * builder afterwards does not alter instances already built.
     */
    public VideoParam build() {
      return new VideoParam(this);
    }
  }
}
