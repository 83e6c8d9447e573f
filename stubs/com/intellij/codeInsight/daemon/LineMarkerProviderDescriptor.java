// Stand-in for the IntelliJ platform's LineMarkerProviderDescriptor (the host is not available here).
package com.intellij.codeInsight.daemon;

/** A line marker provider with a name shown in the gutter settings. */
public abstract class LineMarkerProviderDescriptor implements LineMarkerProvider {
  public String getName() {
    return null;
  }
}
