// Stand-in for io.flutter.embedding.engine.FlutterShellArgs of the Flutter embedding (not served).
package io.flutter.embedding.engine;

public class FlutterShellArgs {
    private final String[] args;

    public FlutterShellArgs(String[] args) {
        this.args = args;
    }

    public String[] toArray() {
        return args;
    }
}
