// Stand-in for the IntelliJ platform's GutterIconNavigationHandler (the host is not available here).
package com.intellij.codeInsight.daemon;

import com.intellij.psi.PsiElement;

import java.awt.event.MouseEvent;

/** Runs when the gutter icon of a marker is clicked. */
public interface GutterIconNavigationHandler<T extends PsiElement> {
  void navigate(MouseEvent e, T element);
}
