// Stand-in for the IntelliJ platform's PomModel service (the host is not available here; the trimmed jar's
// PomModelImpl cannot be constructed). The core's document commit applies its PSI tree changes as a PomTransaction;
// this model runs the transaction as a physical PSI change and counts it as a PSI modification.
package com.intellij.pom.core.impl;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.pom.PomModel;
import com.intellij.pom.PomModelAspect;
import com.intellij.pom.PomTransaction;
import com.intellij.openapi.editor.Document;
import com.intellij.pom.tree.TreeAspect;
import com.intellij.pom.tree.events.impl.TreeChangeEventImpl;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiFile;
import com.intellij.psi.impl.PsiDocumentManagerBase;
import com.intellij.psi.PsiManager;
import com.intellij.psi.impl.DebugUtil;
import com.intellij.psi.impl.PsiManagerImpl;
import com.intellij.psi.impl.PsiModificationTrackerImpl;
import com.intellij.psi.util.PsiModificationTracker;
import com.intellij.util.IncorrectOperationException;

public class CorePomModel extends UserDataHolderBase implements PomModel {
  private final Project project;
  private final TreeAspect treeAspect = new TreeAspect();

  public CorePomModel(Project project) {
    this.project = project;
  }

  /** This host keeps one model aspect: the PSI tree itself. */
  @Override
  public <T extends PomModelAspect> T getModelAspect(Class<T> aClass) {
    return aClass.isInstance(treeAspect) ? aClass.cast(treeAspect) : null;
  }

  @Override
  public void runTransaction(PomTransaction transaction) throws IncorrectOperationException {
    PsiManagerImpl manager = (PsiManagerImpl)PsiManager.getInstance(project);
    // a PSI edit outside a document commit is written into the file's document too, as the IDE's PSI-to-document sync does
    PsiDocumentManagerBase documents = (PsiDocumentManagerBase)PsiDocumentManager.getInstance(project);
    PsiFile file = transaction.getChangeScope().getContainingFile();
    Document document = file != null && file.isPhysical() && !documents.isCommitInProgress() && documents.getSynchronizer().toProcessPsiEvent()
                        ? documents.getDocument(file) : null;
    if (document != null) documents.getSynchronizer().startTransaction(project, document, file);
    manager.beforeChange(true);
    try {
      DebugUtil.performPsiModification("PSI change", transaction::run);
      if (document != null && transaction.getAccumulatedEvent().getChangeSet(treeAspect) instanceof TreeChangeEventImpl changes) {
        documents.getSynchronizer().processEvents(changes, file);
      }
    }
    finally {
      ((PsiModificationTrackerImpl)PsiModificationTracker.getInstance(project)).incCounter();
      manager.afterChange(true);
      if (document != null) documents.getSynchronizer().commitTransaction(document);
    }
  }
}
