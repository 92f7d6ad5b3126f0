// Stand-in for io.flutter.plugin.common.BinaryMessenger of the Flutter embedding (not served):
// calls travel as MethodCall objects instead of encoded bytes.
package io.flutter.plugin.common;

public interface BinaryMessenger {
    void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler);

    /** What the Dart side does: a call on a channel, answered through result. */
    void send(String channel, MethodCall call, MethodChannel.Result result);
}
