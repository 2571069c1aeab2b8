// Stand-in for the Flutter embedding's LifecycleChannel: sends the state on "flutter/lifecycle".
package io.flutter.embedding.engine.systemchannels;

import io.flutter.plugin.common.BinaryMessenger;

public class LifecycleChannel {
  public static final String CHANNEL = "flutter/lifecycle";
  private final BinaryMessenger messenger;

  public LifecycleChannel(BinaryMessenger messenger) {
    this.messenger = messenger;
  }

  public void appIsResumed() {
    messenger.send(CHANNEL, "AppLifecycleState.resumed", null);
  }
}
