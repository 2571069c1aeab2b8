// Stand-in for the Flutter embedding's EventChannel. The Flutter side sends the MethodCalls
// "listen" and "cancel"; events go back on the same channel as envelopes: [event].
package io.flutter.plugin.common;

import java.util.Collections;

public final class EventChannel {
  public interface StreamHandler {
    void onListen(Object arguments, EventSink events);

    void onCancel(Object arguments);
  }

  /**
   * Only success exists in this stub; Flutter's EventSink also has error and endOfStream.
   */
  public interface EventSink {
    void success(Object event);
  }

  private final BinaryMessenger messenger;
  private final String name;

  public EventChannel(BinaryMessenger messenger, String name) {
    this.messenger = messenger;
    this.name = name;
  }

  public void setStreamHandler(StreamHandler handler) {
    if (handler == null) {
      messenger.setMessageHandler(name, null);
      return;
    }
    EventSink sink = event -> messenger.send(name, Collections.singletonList(event), null);
    messenger.setMessageHandler(name, (message, reply) -> {
      MethodCall call = (MethodCall) message;
      if ("listen".equals(call.method)) {
        handler.onListen(call.arguments, sink);
      } else if ("cancel".equals(call.method)) {
        handler.onCancel(call.arguments);
      } else {
        reply.reply(null);
        return;
      }
      reply.reply(Collections.singletonList(null));
    });
  }
}
