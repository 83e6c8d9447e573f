// Stand-in for the IntelliJ platform's non-blocking read action machinery (the host is not available here).
package com.intellij.openapi.application;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.project.DumbService;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import com.intellij.psi.PsiDocumentManager;
import org.jetbrains.concurrency.CancellablePromise;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

/** Runs the computation under a read action on the given executor; a newer submit with the same coalescing key cancels the older one. */
public final class NonBlockingReadActionImpl<T> implements NonBlockingReadAction<T> {
  private static final Map<List<Object>, Promise<?>> RUNNING = new ConcurrentHashMap<>();
  private static final AtomicInteger PENDING = new AtomicInteger();

  /** Waits until no submitted read action is queued, running or finishing on the UI thread (the host's "project ready"). */
  public static void awaitIdle() throws InterruptedException {
    for (int quiet = 0; quiet < 3; ) {
      Thread.sleep(50);
      quiet = PENDING.get() == 0 ? quiet + 1 : 0;
    }
  }

  private final Callable<? extends T> computation;
  private final List<BooleanSupplier> expireConditions = new ArrayList<>();
  private Project smartModeProject;
  private Project commitProject;
  private ModalityState uiModality;
  private Consumer<? super T> uiAction;
  private List<Object> coalesceKey;

  NonBlockingReadActionImpl(Callable<? extends T> computation) {
    this.computation = computation;
  }

  @Override
  public NonBlockingReadAction<T> expireWhen(BooleanSupplier expireCondition) {
    expireConditions.add(expireCondition);
    return this;
  }

  @Override
  public NonBlockingReadAction<T> expireWith(Disposable parentDisposable) {
    if (parentDisposable instanceof Project project) {
      expireConditions.add(project::isDisposed);
      return this;
    }
    AtomicBoolean disposed = new AtomicBoolean();
    Disposer.register(parentDisposable, () -> disposed.set(true));
    expireConditions.add(disposed::get);
    return this;
  }

  @Override
  public NonBlockingReadAction<T> inSmartMode(Project project) {
    smartModeProject = project;
    expireConditions.add(project::isDisposed);
    return this;
  }

  @Override
  public NonBlockingReadAction<T> withDocumentsCommitted(Project project) {
    commitProject = project;
    expireConditions.add(project::isDisposed);
    return this;
  }

  @Override
  public NonBlockingReadAction<T> finishOnUiThread(ModalityState modality, Consumer<? super T> uiThreadAction) {
    uiModality = modality;
    uiAction = uiThreadAction;
    return this;
  }

  @Override
  public NonBlockingReadAction<T> coalesceBy(Object... equality) {
    coalesceKey = Arrays.asList(equality);
    return this;
  }

  @Override
  public CancellablePromise<T> submit(Executor backgroundThreadExecutor) {
    Promise<T> promise = new Promise<>();
    PENDING.incrementAndGet();
    if (coalesceKey != null) {
      Promise<?> previous = RUNNING.put(coalesceKey, promise);
      if (previous != null) previous.cancel(false);
    }
    backgroundThreadExecutor.execute(() -> {
      try {
        if (promise.isDone() || isExpired()) {
          promise.cancel(false);
          return;
        }
        Application application = ApplicationManager.getApplication();
        // This stub commits all documents itself, on the UI thread, where the platform only waits
        // until they are committed.
        if (commitProject != null) {
          Runnable commit = () -> PsiDocumentManager.getInstance(commitProject).commitAllDocuments();
          if (application.isDispatchThread()) commit.run();
          else application.invokeAndWait(commit, ModalityState.any());
        }
        // This blocks the background thread until smart mode. Unlike in the platform, dumb mode
        // starting during the computation does not cancel or restart it.
        if (smartModeProject != null) DumbService.getInstance(smartModeProject).waitForSmartMode();
        // The computation runs once, where the platform cancels and restarts a non-blocking read
        // action when a write action is waiting.
        T value = ReadAction.compute(() -> computation.call());
        if (promise.isDone() || isExpired()) {
          promise.cancel(false);
          return;
        }
        if (uiAction == null) {
          promise.complete(value);
          return;
        }
        PENDING.incrementAndGet();
        application.invokeLater(() -> {
          try {
            if (promise.isDone() || isExpired()) {
              promise.cancel(false);
              return;
            }
            uiAction.accept(value);
            promise.complete(value);
          }
          catch (Throwable e) {
            promise.completeExceptionally(e);
          }
          finally {
            PENDING.decrementAndGet();
          }
        }, uiModality);
      }
      catch (Throwable e) {
        promise.completeExceptionally(e);
      }
      finally {
        if (coalesceKey != null && promise.isDone()) RUNNING.remove(coalesceKey, promise);
        PENDING.decrementAndGet();
      }
    });
    return promise;
  }

  private boolean isExpired() {
    for (BooleanSupplier condition : expireConditions) {
      if (condition.getAsBoolean()) return true;
    }
    return false;
  }

  private static final class Promise<T> extends CompletableFuture<T> implements CancellablePromise<T> {
    @Override
    public CancellablePromise<T> onSuccess(Consumer<? super T> handler) {
      whenComplete((value, error) -> {
        if (error == null) handler.accept(value);
      });
      return this;
    }

    @Override
    public CancellablePromise<T> onError(Consumer<? super Throwable> handler) {
      whenComplete((value, error) -> {
        if (error != null) handler.accept(error);
      });
      return this;
    }
  }
}
