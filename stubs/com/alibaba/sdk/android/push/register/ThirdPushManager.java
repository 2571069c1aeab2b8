// Stand-in for the Aliyun push SDK's ThirdPushManager: instead of sending a vendor token to the push
// service, it keeps the last report for each keyword in the app's preferences, where
// getReportedToken and getReportedVersion read it back.
package com.alibaba.sdk.android.push.register;

import android.content.Context;
import android.content.SharedPreferences;
import com.taobao.accs.utl.ALog;

public final class ThirdPushManager {
  private static final String REPORTS = "aliyun_third_push_reports";

  public enum ThirdPushReportKeyword {
    HUAWEI("HW_TOKEN"),
    OPPO("OPPO_TOKEN");

    public final String thirdTokenKeyword;

    ThirdPushReportKeyword(String thirdTokenKeyword) {
      this.thirdTokenKeyword = thirdTokenKeyword;
    }
  }

  private ThirdPushManager() {
  }

  public static void reportToken(Context context, String keyword, String token, String version) {
    ALog.i("MPS:ThirdPushManager", "reportToken", "keyword", keyword, "token", token, "version", version);
    reports(context).edit().putString(keyword, token).putString(keyword + ".version", version).apply();
  }

  public static String getReportedToken(Context context, String keyword) {
    return reports(context).getString(keyword, null);
  }

  public static String getReportedVersion(Context context, String keyword) {
    return reports(context).getString(keyword + ".version", null);
  }

  private static SharedPreferences reports(Context context) {
    return context.getSharedPreferences(REPORTS, Context.MODE_PRIVATE);
  }
}
