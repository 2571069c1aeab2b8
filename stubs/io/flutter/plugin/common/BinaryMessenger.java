// Stand-in for the Flutter embedding's BinaryMessenger: messages are plain objects, not bytes.
package io.flutter.plugin.common;

public interface BinaryMessenger {
  /** Sends a message to the other side; the callback, if any, gets its reply (null: no handler). */
  void send(String channel, Object message, BinaryReply callback);

  /** Handles what the other side sends on this channel; null removes the handler. */
  void setMessageHandler(String channel, BinaryMessageHandler handler);

  interface BinaryMessageHandler {
    void onMessage(Object message, BinaryReply reply);
  }

  interface BinaryReply {
    void reply(Object reply);
  }
}
