// Stand-in for the IntelliJ platform's ProblemsHolder (the host is not available here).
package com.intellij.codeInspection;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Collects the problems an inspection reports while the host walks one file. */
public class ProblemsHolder {
  private final PsiFile file;
  private final boolean onTheFly;
  private final List<ProblemDescriptor> problems = new ArrayList<>();

  /**
   * Unlike the platform's ProblemsHolder constructor, this one takes no InspectionManager.
   */
  public ProblemsHolder(PsiFile file, boolean onTheFly) {
    this.file = file;
    this.onTheFly = onTheFly;
  }

  public void registerProblem(PsiElement element, String descriptionTemplate, LocalQuickFix... fixes) {
    registerProblem(element, null, descriptionTemplate, fixes);
  }

  /** Reports a problem on [rangeInElement] of [element] (relative to its start), or on all of it when null. */
  public void registerProblem(PsiElement element, TextRange rangeInElement, String descriptionTemplate, LocalQuickFix... fixes) {
    if (element.getContainingFile() != null && element.getContainingFile().getViewProvider() != file.getViewProvider()) {
      throw new IllegalArgumentException("Problem element " + element + " is not in " + file);
    }
    problems.add(new ProblemDescriptorBase(element, rangeInElement, descriptionTemplate, fixes));
  }

  /** The problems reported so far, in the order they were reported. */
  public List<ProblemDescriptor> getResults() {
    return Collections.unmodifiableList(problems);
  }

  public PsiFile getFile() {
    return file;
  }

  public Project getProject() {
    return file.getProject();
  }

  public boolean isOnTheFly() {
    return onTheFly;
  }
}
