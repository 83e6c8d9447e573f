// Stand-in for the IntelliJ platform's ProblemDescriptor (the host is not available here).
package com.intellij.codeInspection;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;

/** One problem reported by an inspection: where it is, what it says and how it can be fixed. */
public interface ProblemDescriptor {
  /** The element the problem was reported on. */
  PsiElement getPsiElement();

  /** The problem's range relative to the element's start, or null for the whole element. */
  TextRange getTextRangeInElement();

  /** The problem's range in the file. */
  TextRange getTextRange();

  String getDescriptionTemplate();

  LocalQuickFix[] getFixes();
}
