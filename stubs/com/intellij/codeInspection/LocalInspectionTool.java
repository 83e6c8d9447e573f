// Stand-in for the IntelliJ platform's LocalInspectionTool (the host is not available here).
package com.intellij.codeInspection;

import com.intellij.psi.PsiElementVisitor;

/** An inspection run on one file at a time: the host walks the file's PSI with the visitor it builds. */
public abstract class LocalInspectionTool {
  /** The visitor that reports this inspection's problems into [holder] while the host walks a file. */
  public abstract PsiElementVisitor buildVisitor(ProblemsHolder holder, boolean isOnTheFly);
}
