// Stand-in for the Aliyun push SDK's ThreadUtil: one shared pool of background daemon threads.
package com.alibaba.sdk.android.push.utils;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public final class ThreadUtil {
  private static final Executor EXECUTOR = Executors.newCachedThreadPool(task -> {
    Thread thread = new Thread(task, "push-worker");
    thread.setDaemon(true);
    return thread;
  });

  private ThreadUtil() {
  }

  public static Executor getExecutor() {
    return EXECUTOR;
  }
}
