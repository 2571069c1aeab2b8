// Stand-in for the Flutter embedding's DartExecutor: an in-memory messenger between the platform
// (this object, as the app sees it) and the Flutter side (getDartMessenger(), for whoever plays
// Dart). What one side sends reaches the handler that the other side set on that channel name.
package io.flutter.embedding.engine.dart;

import io.flutter.plugin.common.BinaryMessenger;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DartExecutor implements BinaryMessenger {
  private final Map<String, BinaryMessageHandler> platformHandlers = new ConcurrentHashMap<>();
  private final Map<String, BinaryMessageHandler> dartHandlers = new ConcurrentHashMap<>();
  private final BinaryMessenger dartMessenger = new Side(dartHandlers, platformHandlers);
  private final BinaryMessenger platformMessenger = new Side(platformHandlers, dartHandlers);

  public BinaryMessenger getBinaryMessenger() {
    return this;
  }

  /** The Flutter side's end of the messenger. */
  public BinaryMessenger getDartMessenger() {
    return dartMessenger;
  }

  @Override
  public void send(String channel, Object message, BinaryReply callback) {
    platformMessenger.send(channel, message, callback);
  }

  @Override
  public void setMessageHandler(String channel, BinaryMessageHandler handler) {
    platformMessenger.setMessageHandler(channel, handler);
  }

  private static final class Side implements BinaryMessenger {
    private final Map<String, BinaryMessageHandler> own;
    private final Map<String, BinaryMessageHandler> other;

    Side(Map<String, BinaryMessageHandler> own, Map<String, BinaryMessageHandler> other) {
      this.own = own;
      this.other = other;
    }

    @Override
    public void send(String channel, Object message, BinaryReply callback) {
      BinaryReply reply = callback != null ? callback : answer -> { };
      BinaryMessageHandler handler = other.get(channel);
      if (handler == null) {
        reply.reply(null);
      } else {
        // The handler runs at once on the sender's thread in this stub, unlike Flutter, where a
        // message crosses to the other side asynchronously.
        handler.onMessage(message, reply);
      }
    }

    @Override
    public void setMessageHandler(String channel, BinaryMessageHandler handler) {
      if (handler == null) {
        own.remove(channel);
      } else {
        own.put(channel, handler);
      }
    }
  }
}
