// Stand-in for the IntelliJ platform's ExecutionException (a run configuration cannot be started; the host is not available here).
package com.intellij.execution;

public class ExecutionException extends Exception {
    public ExecutionException(String message) {
        super(message);
    }

    public ExecutionException(String message, Throwable cause) {
        super(message, cause);
    }
}
