// Stand-in for the IntelliJ platform's PomModel service (the host is not available here; the trimmed jar's
// PomModelImpl cannot be constructed). The core's document commit applies its PSI tree changes as a PomTransaction;
// this model runs the transaction as a physical PSI change and counts it as a PSI modification.
package com.intellij.pom.core.impl;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.pom.PomModel;
import com.intellij.pom.PomModelAspect;
import com.intellij.pom.PomTransaction;
import com.intellij.pom.tree.TreeAspect;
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
    manager.beforeChange(true);
    try {
      DebugUtil.performPsiModification("PSI change", transaction::run);
    }
    finally {
      ((PsiModificationTrackerImpl)PsiModificationTracker.getInstance(project)).incCounter();
      manager.afterChange(true);
    }
  }
}
