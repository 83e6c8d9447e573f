// Stand-in for the IntelliJ platform's CodeStyleManager service (the host is not available here). The core's
// document commit (DiffLog) runs its PSI changes through performActionWithFormatterDisabled; this host has no
// formatter for any language, so formatting requests leave the text as it is and indents are read from the text.
package com.intellij.psi.impl.source.codeStyle;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Computable;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.codeStyle.CodeStyleManager;
import com.intellij.psi.codeStyle.Indent;
import com.intellij.util.ThrowableRunnable;

import java.util.Collection;

/**
 * Formatting calls here return their input or do nothing, unlike the platform's manager, which
 * rewrites whitespace through the language formatter.
 */
public class CodeStyleManagerImpl extends CodeStyleManager {
  private final Project project;

  public CodeStyleManagerImpl(Project project) {
    this.project = project;
  }

  @Override
  public Project getProject() {
    return project;
  }

  @Override
  public PsiElement reformat(PsiElement element) {
    return element;
  }

  @Override
  public PsiElement reformat(PsiElement element, boolean canChangeWhiteSpacesOnly) {
    return element;
  }

  @Override
  public PsiElement reformatRange(PsiElement element, int startOffset, int endOffset) {
    return element;
  }

  @Override
  public PsiElement reformatRange(PsiElement element, int startOffset, int endOffset, boolean canChangeWhiteSpacesOnly) {
    return element;
  }

  @Override
  public void reformatText(PsiFile file, int startOffset, int endOffset) {
  }

  @Override
  public void reformatText(PsiFile file, Collection<? extends TextRange> ranges) {
  }

  @Override
  public void adjustLineIndent(PsiFile file, TextRange rangeToAdjust) {
  }

  @Override
  public int adjustLineIndent(PsiFile file, int offset) {
    return offset;
  }

  @Override
  public int adjustLineIndent(Document document, int offset) {
    return offset;
  }

  @Override
  public boolean isLineToBeIndented(PsiFile file, int offset) {
    return false;
  }

  @Override
  public String getLineIndent(PsiFile file, int offset) {
    return indentAt(file.getViewProvider().getContents(), offset);
  }

  @Override
  public String getLineIndent(Document document, int offset) {
    return indentAt(document.getCharsSequence(), offset);
  }

  /** The blanks that start the line holding [offset]. */
  private static String indentAt(CharSequence text, int offset) {
    int start = Math.min(offset, text.length());
    while (start > 0 && text.charAt(start - 1) != '\n') start--;
    int end = start;
    while (end < text.length() && (text.charAt(end) == ' ' || text.charAt(end) == '\t')) end++;
    return text.subSequence(start, end).toString();
  }

  @Override
  public Indent getIndent(String text, FileType fileType) {
    // The fileType is ignored and a tab always counts as four spaces, so a tab followed by two
    // spaces gives 6; the platform takes the tab size from the file type's code style settings.
    return new SpacesIndent(text.replace("\t", "    ").length());
  }

  @Override
  public String fillIndent(Indent indent, FileType fileType) {
    return " ".repeat(((SpacesIndent)indent).spaces);
  }

  @Override
  public Indent zeroIndent() {
    return new SpacesIndent(0);
  }

  @Override
  public void reformatNewlyAddedElement(ASTNode block, ASTNode addedElement) {
  }

  @Override
  public boolean isSequentialProcessingAllowed() {
    return true;
  }

  @Override
  public void performActionWithFormatterDisabled(Runnable r) {
    r.run();
  }

  @Override
  public <T extends Throwable> void performActionWithFormatterDisabled(ThrowableRunnable<T> r) throws T {
    r.run();
  }

  @Override
  public <T> T performActionWithFormatterDisabled(Computable<T> r) {
    return r.compute();
  }

  /** An indent measured in spaces. */
  private static final class SpacesIndent implements Indent {
    final int spaces;

    SpacesIndent(int spaces) {
      this.spaces = spaces;
    }

    @Override
    public boolean isGreaterThan(Indent indent) {
      // Indents given to these methods must come from this manager, since any other Indent throws
      // ClassCastException at the cast.
      return spaces > ((SpacesIndent)indent).spaces;
    }

    @Override
    public Indent min(Indent anotherIndent) {
      return isGreaterThan(anotherIndent) ? anotherIndent : this;
    }

    @Override
    public Indent max(Indent anotherIndent) {
      return isGreaterThan(anotherIndent) ? this : anotherIndent;
    }

    @Override
    public Indent add(Indent indent) {
      return new SpacesIndent(spaces + ((SpacesIndent)indent).spaces);
    }

    @Override
    public Indent subtract(Indent indent) {
      return new SpacesIndent(Math.max(0, spaces - ((SpacesIndent)indent).spaces));
    }

    @Override
    public boolean isZero() {
      return spaces == 0;
    }
  }
}
