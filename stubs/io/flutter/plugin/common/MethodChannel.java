// Stand-in for the Flutter embedding's MethodChannel (the Flutter host program is not served).
// It keeps only what this library calls, and records every call so the start command and the
// tests can show what the viewer handed back to the host.
package io.flutter.plugin.common;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MethodChannel {
    private final String name;
    private final List<String> invocations = new ArrayList<>();

    public MethodChannel(String name) {
        this.name = name;
    }

    /**
     * Unlike Flutter's, which sends the call to Dart, this only records and logs it.
     */
    public void invokeMethod(String method, Object arguments) {
        String call = method + " " + arguments;
        invocations.add(call);
        Log.i("MethodChannel", name + ": " + call);
    }

    /** Each call as "method arguments", oldest first. */
    public List<String> getInvocations() {
        return Collections.unmodifiableList(invocations);
    }
}
