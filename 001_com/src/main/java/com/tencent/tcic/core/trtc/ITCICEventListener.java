/*
 * Callback that receives one string of data through report.
 */
package com.tencent.tcic.core.trtc;

public interface ITCICEventListener {
  void report(String data);
}
