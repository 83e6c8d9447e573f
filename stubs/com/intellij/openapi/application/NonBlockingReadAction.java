// Stand-in for the IntelliJ platform's NonBlockingReadAction (the host is not available here; the jar's copy lacks inSmartMode/expireWith/withDocumentsCommitted).
package com.intellij.openapi.application;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.project.Project;
import org.jetbrains.concurrency.CancellablePromise;

import java.util.concurrent.Executor;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

/** A read action run in the background, configured step by step and then submitted. */
public interface NonBlockingReadAction<T> {
  NonBlockingReadAction<T> expireWhen(BooleanSupplier expireCondition);

  NonBlockingReadAction<T> expireWith(Disposable parentDisposable);

  NonBlockingReadAction<T> inSmartMode(Project project);

  NonBlockingReadAction<T> withDocumentsCommitted(Project project);

  NonBlockingReadAction<T> finishOnUiThread(ModalityState modality, Consumer<? super T> uiThreadAction);

  NonBlockingReadAction<T> coalesceBy(Object... equality);

  CancellablePromise<T> submit(Executor backgroundThreadExecutor);
}
