// Stand-in for the IntelliJ platform's DumbModeAccessType (the host is not available here).
package com.intellij.util.indexing;

import com.intellij.openapi.util.Computable;

/** How index data may be read while indexes are being updated ("dumb mode"). */
public enum DumbModeAccessType {
  RELIABLE_DATA_ONLY,
  RAW_INDEX_DATA_ACCEPTABLE;

  private static final ThreadLocal<DumbModeAccessType> CURRENT = new ThreadLocal<>();

  /** The access type the current thread reads indexes with, or null outside {@link #ignoreDumbMode}. */
  public static DumbModeAccessType current() {
    return CURRENT.get();
  }

  /** Runs the computation allowing index reads of this kind even in dumb mode. */
  public <T> T ignoreDumbMode(Computable<T> computable) {
    DumbModeAccessType previous = CURRENT.get();
    CURRENT.set(this);
    try {
      return computable.compute();
    }
    finally {
      if (previous == null) CURRENT.remove(); else CURRENT.set(previous);
    }
  }
}
