// Stand-in for the Aliyun push SDK's Huawei channel: takes the HMS token for the manifest's app id
// and reports it under the HUAWEI keyword.
package com.alibaba.sdk.android.push.huawei;

import android.app.Application;
import android.content.pm.PackageManager;
import com.alibaba.sdk.android.push.register.ThirdPushManager;
import com.huawei.hms.aaid.HmsInstanceId;

public final class HuaWeiRegister {
  private HuaWeiRegister() {
  }

  public static void register(Application application) throws PackageManager.NameNotFoundException {
    String appId = application.getPackageManager()
        .getApplicationInfo(application.getPackageName(), PackageManager.GET_META_DATA)
        .metaData.getString("com.huawei.hms.client.appid", "").replace("appid=", "");
    String token = HmsInstanceId.getInstance(application).getToken(appId, "HCM");
    ThirdPushManager.reportToken(application,
        ThirdPushManager.ThirdPushReportKeyword.HUAWEI.thirdTokenKeyword, token, "3.10.1");
  }
}
