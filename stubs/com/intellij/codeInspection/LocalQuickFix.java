// Stand-in for the IntelliJ platform's LocalQuickFix (the host is not available here).
package com.intellij.codeInspection;

import com.intellij.openapi.project.Project;

/** A fix offered with a problem; the host shows its name and calls applyFix when the user picks it. */
public interface LocalQuickFix {
  LocalQuickFix[] EMPTY_ARRAY = new LocalQuickFix[0];

  /** The text shown for this fix; by default its family name. */
  default String getName() {
    return getFamilyName();
  }

  /** The name shared by all fixes of this kind. */
  String getFamilyName();

  void applyFix(Project project, ProblemDescriptor descriptor);

  /** True: the host runs applyFix inside a write command; false: the fix starts its own. */
  default boolean startInWriteAction() {
    return true;
  }

  /** Whether the fix may be applied to many problems at once without asking the user. */
  default boolean availableInBatchMode() {
    return true;
  }
}
