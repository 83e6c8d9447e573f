// Stand-in for the part of the IntelliJ platform that wires document editing together (the host is not available
// here). The core environment can show documents but not edit them: it lacks the write-access guard, the transaction
// guard, a document commit that reparses, the PSI model and code-style services the commit runs through, and a file
// document manager that saves. The host calls registerApplication once and registerProject for each project.
package com.intellij.psi.impl;

import com.intellij.core.CoreApplicationEnvironment;
import com.intellij.mock.MockComponentManager;
import com.intellij.mock.MockProject;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.TransactionGuard;
import com.intellij.openapi.application.TransactionGuardImpl;
import com.intellij.openapi.editor.impl.DocumentWriteAccessGuard;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.extensions.ExtensionsArea;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.fileEditor.impl.CoreFileDocumentManager;
import com.intellij.pom.PomModel;
import com.intellij.pom.core.impl.CorePomModel;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiTreeChangeListener;
import com.intellij.psi.codeStyle.CodeStyleManager;
import com.intellij.psi.impl.source.codeStyle.CodeStyleManagerImpl;

public final class CoreDocumentEditing {
  private CoreDocumentEditing() {
  }

  /** Makes documents writable and committable; call once after the application environment is made. */
  public static void registerApplication(CoreApplicationEnvironment environment) {
    ExtensionsArea area = environment.getApplication().getExtensionArea();
    if (!area.hasExtensionPoint("com.intellij.documentWriteAccessGuard")) {
      CoreApplicationEnvironment.registerApplicationExtensionPoint(
        new ExtensionPointName<>("com.intellij.documentWriteAccessGuard"), DocumentWriteAccessGuard.class);
    }
    if (!area.hasExtensionPoint("com.intellij.treeCopyHandler")) {
      CoreApplicationEnvironment.registerApplicationExtensionPoint(
        new ExtensionPointName<>("com.intellij.treeCopyHandler"), com.intellij.psi.impl.source.tree.TreeCopyHandler.class);
    }
    replaceService(environment.getApplication(), TransactionGuard.class, new TransactionGuardImpl());
    replaceService(environment.getApplication(), com.intellij.psi.impl.source.codeStyle.IndentHelper.class, new LineIndentHelper());
    replaceService(environment.getApplication(), FileDocumentManager.class, new CoreFileDocumentManager());
    replaceService(environment.getApplication(), DocumentCommitProcessor.class, new DocumentCommitThread());
  }

  /** Lets the project's PSI follow its documents; call once after the project environment is made. */
  public static void registerProject(MockProject project) {
    replaceService(project, CodeStyleManager.class, new CodeStyleManagerImpl(project));
    replaceService(project, PomModel.class, new CorePomModel(project));
    ExtensionsArea area = project.getExtensionArea();
    if (!area.hasExtensionPoint("com.intellij.psi.treeChangePreprocessor")) {
      CoreApplicationEnvironment.registerExtensionPoint(area, "com.intellij.psi.treeChangePreprocessor", PsiTreeChangePreprocessor.class);
    }
    if (!area.hasExtensionPoint("com.intellij.psi.treeChangeListener")) {
      CoreApplicationEnvironment.registerExtensionPoint(area, "com.intellij.psi.treeChangeListener", PsiTreeChangeListener.class);
    }
    FileDocumentManager documents = ApplicationManager.getApplication().getService(FileDocumentManager.class);
    if (documents instanceof CoreFileDocumentManager manager) {
      manager.addDocumentListener((PsiDocumentManagerBase)PsiDocumentManager.getInstance(project), project);
      manager.addDocumentListener(((PsiDocumentManagerBase)PsiDocumentManager.getInstance(project)).new PriorityEventCollector(), project);
    }
  }

  private static <T> void replaceService(MockComponentManager owner, Class<T> type, T implementation) {
    owner.getPicoContainer().unregisterComponent(type.getName());
    owner.registerService(type, implementation);
  }

  /** The indent of a node: the column it starts at in its line (the core has no code-style indent helper). */
  private static final class LineIndentHelper extends com.intellij.psi.impl.source.codeStyle.IndentHelper {
    @Override
    public int getIndent(com.intellij.psi.PsiFile file, com.intellij.lang.ASTNode element) {
      return getIndent(file, element, false);
    }

    /**
     * includeNonSpace is ignored and a tab counts as one column, unlike the platform's helper,
     * which expands tabs by the code style's tab size.
     */
    @Override
    public int getIndent(com.intellij.psi.PsiFile file, com.intellij.lang.ASTNode element, boolean includeNonSpace) {
      CharSequence text = file.getViewProvider().getContents();
      int start = Math.min(element.getStartOffset(), text.length());
      int lineStart = start;
      while (lineStart > 0 && text.charAt(lineStart - 1) != '\n') lineStart--;
      return start - lineStart;
    }
  }
}
