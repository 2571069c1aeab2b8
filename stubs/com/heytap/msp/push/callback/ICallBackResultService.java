// Stand-in for the OPPO (Heytap) push SDK's result callback.
package com.heytap.msp.push.callback;

public interface ICallBackResultService {
  void onRegister(int code, String regid, String extra1, String extra2);

  void onUnRegister(int code, String extra1, String extra2);

  void onError(int code, String errorMsg, String extra1, String extra2);

  void onSetPushTime(int code, String pushTime);

  void onGetPushStatus(int code, int status);

  void onGetNotificationStatus(int code, int status);
}
