// Stand-in for the Flutter embedding's FlutterEngine: runs no Dart, holds the messenger.
package io.flutter.embedding.engine;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.embedding.engine.systemchannels.LifecycleChannel;

public class FlutterEngine {
  private final DartExecutor dartExecutor = new DartExecutor();
  private final LifecycleChannel lifecycleChannel = new LifecycleChannel(dartExecutor);

  public DartExecutor getDartExecutor() {
    return dartExecutor;
  }

  public LifecycleChannel getLifecycleChannel() {
    return lifecycleChannel;
  }
}
