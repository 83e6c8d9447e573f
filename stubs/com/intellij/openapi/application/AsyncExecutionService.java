// Stand-in for the IntelliJ platform's AsyncExecutionService (the host is not available here).
package com.intellij.openapi.application;

import java.util.concurrent.Callable;

/** Builds the non-blocking read actions behind {@link ReadAction#nonBlocking}. */
public class AsyncExecutionService {
  private static final AsyncExecutionService INSTANCE = new AsyncExecutionService();

  protected <T> NonBlockingReadAction<T> buildNonBlockingReadAction(Callable<? extends T> computation) {
    return new NonBlockingReadActionImpl<>(computation);
  }

  static AsyncExecutionService getService() {
    return INSTANCE;
  }
}
