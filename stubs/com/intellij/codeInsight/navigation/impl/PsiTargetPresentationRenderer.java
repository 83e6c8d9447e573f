// Stand-in for the IntelliJ platform's PsiTargetPresentationRenderer (the host is not available here).
package com.intellij.codeInsight.navigation.impl;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiNamedElement;

/** Gives the text of a navigation target in a chooser row: the element text and, beside it, its container. */
public class PsiTargetPresentationRenderer<T extends PsiElement> {
  public String getElementText(T element) {
    if (element instanceof PsiNamedElement) {
      String name = ((PsiNamedElement)element).getName();
      if (name != null) return name;
    }
    return element.getText();
  }

  public String getContainerText(T element) {
    return null;
  }
}
