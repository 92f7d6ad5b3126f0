// Stand-in for io.flutter.embedding.engine.FlutterEngine of the Flutter embedding (not served):
// holds the dart executor whose binary messenger carries method channel calls.
package io.flutter.embedding.engine;

import android.content.Context;

import io.flutter.embedding.engine.dart.DartExecutor;

public class FlutterEngine {
    private final DartExecutor dartExecutor = new DartExecutor();

    /**
     * Both ignored here; Flutter's engine starts with them.
     */
    public FlutterEngine(Context context, String[] dartVmArgs) {
    }

    public DartExecutor getDartExecutor() {
        return dartExecutor;
    }
}
