// Stand-in for the IntelliJ platform's CancellablePromise (the host is not available here; the jar's copy lacks onSuccess/onError).
package org.jetbrains.concurrency;

import java.util.concurrent.Future;
import java.util.function.Consumer;

/** The result of a background computation that can be cancelled, with callbacks for its outcome. */
public interface CancellablePromise<T> extends Future<T> {
  /** Runs the handler with the value once the computation has succeeded. */
  CancellablePromise<T> onSuccess(Consumer<? super T> handler);

  /** Runs the handler with the failure once the computation has failed or was cancelled. */
  CancellablePromise<T> onError(Consumer<? super Throwable> handler);

  /** Cancels the computation (interrupting it if it is running). */
  default void cancel() {
    cancel(true);
  }
}
