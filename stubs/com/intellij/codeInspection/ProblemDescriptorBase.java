// Stand-in for the IntelliJ platform's ProblemDescriptorBase (the host is not available here).
package com.intellij.codeInspection;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;

/** A problem on an element, or on a range inside it. */
public class ProblemDescriptorBase implements ProblemDescriptor {
  private final PsiElement element;
  private final TextRange rangeInElement;
  private final String description;
  private final LocalQuickFix[] fixes;

  /**
   * The constructor takes one element, a range, a description and fixes, whereas the platform's
   * constructor takes start and end elements, a highlight type and tooltip and on-the-fly flags.
   */
  public ProblemDescriptorBase(PsiElement element, TextRange rangeInElement, String description, LocalQuickFix[] fixes) {
    TextRange elementRange = TextRange.from(0, element.getTextLength());
    if (rangeInElement != null && !elementRange.contains(rangeInElement)) {
      throw new IllegalArgumentException("Range " + rangeInElement + " is not inside " + element + " " + elementRange);
    }
    this.element = element;
    this.rangeInElement = rangeInElement;
    this.description = description;
    this.fixes = fixes == null ? LocalQuickFix.EMPTY_ARRAY : fixes.clone();
  }

  @Override
  public PsiElement getPsiElement() {
    return element;
  }

  @Override
  public TextRange getTextRangeInElement() {
    return rangeInElement;
  }

  @Override
  public TextRange getTextRange() {
    TextRange range = element.getTextRange();
    return rangeInElement == null ? range : rangeInElement.shiftRight(range.getStartOffset());
  }

  @Override
  public String getDescriptionTemplate() {
    return description;
  }

  @Override
  public LocalQuickFix[] getFixes() {
    return fixes;
  }

  @Override
  public String toString() {
    return getTextRange() + " " + description;
  }
}
