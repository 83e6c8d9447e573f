// Stand-in for the IntelliJ platform's indexed file content (the host is not available here);
// it replaces the core's trimmed interface, which lacks getPsiFile.
package com.intellij.util.indexing;

import com.intellij.psi.PsiFile;

public interface FileContent extends IndexedFile {
    byte[] getContent();

    CharSequence getContentAsText();

    PsiFile getPsiFile();
}
