// Stand-in for the IntelliJ platform's WriteCommandAction (the host is not available here).
package com.intellij.openapi.command;

import com.intellij.openapi.application.Application;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.fileEditor.impl.CoreFileDocumentManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiFile;

/**
 * Runs a change as one undoable command under the write lock on the UI thread, as the IDE does. This host has no
 * editor that would save files later, so when the command ends its documents are committed and written to disk.
 */
public final class WriteCommandAction {
  private WriteCommandAction() {
  }

  /** Runs [runnable] as the command [commandName]; nothing is run if one of [files] cannot be written. */
  public static void runWriteCommandAction(Project project, String commandName, String groupID, Runnable runnable, PsiFile... files) {
    // Read-only files make this stub do nothing, where the platform first asks to make them
    // writable.
    for (PsiFile file : files) {
      VirtualFile virtualFile = file.getVirtualFile();
      if (virtualFile != null && !virtualFile.isWritable()) return;
    }
    Application application = ApplicationManager.getApplication();
    if (!application.isDispatchThread()) {
      RuntimeException[] failure = new RuntimeException[1];
      application.invokeAndWait(() -> {
        try {
          runWriteCommandAction(project, commandName, groupID, runnable, files);
        }
        catch (RuntimeException e) {
          failure[0] = e;
        }
      }, ModalityState.defaultModalityState());
      if (failure[0] != null) throw failure[0];
      return;
    }
    try {
      CommandProcessor.getInstance().executeCommand(project, () -> application.runWriteAction(runnable), commandName, groupID);
    }
    finally {
      application.runWriteAction(() -> {
        if (!project.isDisposed()) PsiDocumentManager.getInstance(project).commitAllDocuments();
        if (FileDocumentManager.getInstance() instanceof CoreFileDocumentManager documents) documents.saveAllDocuments();
      });
    }
  }
}
