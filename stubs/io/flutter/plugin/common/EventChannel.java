// Stand-in for the Flutter embedding's EventChannel. The Flutter side sends the MethodCalls
// "listen" and "cancel"; events go back on the same channel as envelopes: [event] on success,
// [code, message, details] on error, null at the end of the stream.
package io.flutter.plugin.common;

import java.util.Arrays;
import java.util.Collections;

public final class EventChannel {
  public interface StreamHandler {
    void onListen(Object arguments, EventSink events);

    void onCancel(Object arguments);
  }

  public interface EventSink {
    void success(Object event);

    void error(String errorCode, String errorMessage, Object errorDetails);

    void endOfStream();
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
    EventSink sink = new EventSink() {
      @Override
      public void success(Object event) {
        messenger.send(name, Collections.singletonList(event), null);
      }

      @Override
      public void error(String errorCode, String errorMessage, Object errorDetails) {
        messenger.send(name, Arrays.asList(errorCode, errorMessage, errorDetails), null);
      }

      @Override
      public void endOfStream() {
        messenger.send(name, null, null);
      }
    };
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
