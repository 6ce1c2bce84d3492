/*
 * Stand-in for the desugar runtime's ThrowableExtension (Android's build tools add it to the app;
 * no registry serves it): only the call the app makes, printing the stack trace.
 */
package com.google.devtools.build.android.desugar.runtime;

public final class ThrowableExtension {

    private ThrowableExtension() {
    }

    public static void printStackTrace(Throwable throwable) {
        throwable.printStackTrace();
    }
}
