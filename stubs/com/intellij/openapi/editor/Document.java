// Stand-in for the IntelliJ platform's Document interface (the host is not available here; the jar's trimmed copy
// lacks insertString). The jar's own members are kept so that its DocumentImpl still implements this interface.
package com.intellij.openapi.editor;

import com.intellij.openapi.editor.event.DocumentListener;
import com.intellij.openapi.util.UserDataHolder;

/** The editable text of a file. */
public interface Document extends UserDataHolder {
  Document[] EMPTY_ARRAY = new Document[0];

  default String getText() {
    return getImmutableCharSequence().toString();
  }

  default CharSequence getCharsSequence() {
    return getImmutableCharSequence();
  }

  CharSequence getImmutableCharSequence();

  default int getTextLength() {
    return getImmutableCharSequence().length();
  }

  int getLineCount();

  int getLineNumber(int offset);

  int getLineStartOffset(int line);

  int getLineEndOffset(int line);

  /** Inserts [s] at [offset]: the same change as replacing the empty range there. */
  default void insertString(int offset, CharSequence s) {
    replaceString(offset, offset, s);
  }

  void replaceString(int startOffset, int endOffset, CharSequence s);

  boolean isWritable();

  long getModificationStamp();

  /** Documents that report their changes override this; others have no changes to report. */
  default void addDocumentListener(DocumentListener listener) {
  }

  /**
   * A no-op unless overridden, so the document stays writable; the platform's documents honour it.
   */
  default void setReadOnly(boolean isReadOnly) {
  }

  void setText(CharSequence text);

  default boolean isInBulkUpdate() {
    return false;
  }
}
