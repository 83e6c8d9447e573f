// Stand-in for the IntelliJ platform's EmptyResolveMessageProvider (the host is not available here):
// a reference that tells the message shown when it resolves to nothing.
package com.intellij.codeInsight.daemon;

public interface EmptyResolveMessageProvider {
    String getUnresolvedMessagePattern();
}
