/*
 * Offers to create a missing Django template file and carries out the creation. applyFix saves a
 * smart pointer and the anchor's text, then prepareAsync runs prepare in a non-blocking read
 * action and hands the result to the UI thread. With one destination the file is created at once;
 * with several, a popup is shown, and the chosen entry is prepared again and used only if it is
 * still offered. create re-checks the anchor text, the modification stamp and the destination
 * inside a write command, then makes any missing directories and the file and opens it. choices
 * and safeDestination decide which template roots are offered.
 */
package com.obriro.django.template.inspection

import com.obriro.django.DjangoBundle
import com.obriro.django.settings.DjangoProjectSettingsService
import com.obriro.django.template.psi.DjangoTemplateReference
import com.obriro.django.template.python.DjangoPythonTemplateReference
import com.obriro.django.template.python.DjangoPythonTemplateSemantics
import com.obriro.django.template.resolve.DjangoTemplateResolver
import com.obriro.django.template.resolve.DjangoTemplateRootsProvider
import com.intellij.codeInspection.LocalQuickFix
import com.intellij.codeInspection.ProblemDescriptor
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.application.ReadAction
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.module.ModuleUtilCore
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.project.DumbService
import com.intellij.openapi.project.IndexNotReadyException
import com.intellij.openapi.project.Project
import com.intellij.openapi.roots.ProjectFileIndex
import com.intellij.openapi.roots.ProjectRootManager
import com.intellij.openapi.ui.Messages
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.VirtualFileManager
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiManager
import com.intellij.psi.SmartPointerManager
import com.intellij.psi.SmartPsiElementPointer
import com.intellij.psi.util.PsiModificationTracker
import com.intellij.util.IncorrectOperationException
import com.intellij.util.concurrency.AppExecutorUtil
import java.io.IOException
import java.nio.file.Files
import java.nio.file.Path
import java.util.concurrent.Callable

/** Creates a missing Django template under one provable template root in the same module. */
class DjangoCreateTemplateQuickFix(private val templateName: String) : LocalQuickFix {
  override fun getFamilyName(): String = DjangoBundle.message("django.template.quickfix.create.family")
  override fun getName(): String = DjangoBundle.message("django.template.quickfix.create.name", templateName)
  /**
   * The fix does read work in the background and shows a popup, so it must not start inside a
   * write action; create opens its own write command.
   */
  override fun startInWriteAction(): Boolean = false
  override fun availableInBatchMode(): Boolean = false

  /**
   * Data-class equality over all four fields is how a popup selection is matched against a freshly
   * prepared list.
   */
  data class Choice(val rootUrl: String, val rootPath: String, val relativePath: String, val moduleName: String) {
    override fun toString(): String = "$moduleName — $rootPath/$relativePath"
  }
  /**
   * Snapshot taken at preparation; create rejects it if the anchor text or any stamp counter
   * differs when creation runs.
   */
  data class Prepared(
    val anchor: SmartPsiElementPointer<PsiElement>,
    val text: String,
    val choices: List<Choice>,
    val stamp: List<Long>,
  )

  override fun applyFix(project: Project, descriptor: ProblemDescriptor) {
    val anchor = descriptor.psiElement?.takeIf(PsiElement::isValid) ?: return
    val pointer = SmartPointerManager.createPointer(anchor)
    /**
     * The text is compared in each preparation pass, so an anchor edited in the meantime yields no
     * Prepared and nothing is created.
     */
    val text = anchor.text
    /**
     * The popup can stay open while the project changes, so a selection triggers a new preparation
     * and creates only if an equal Choice is still in the fresh list.
     */
    prepareAsync(project, pointer, text) { prepared ->
      if (prepared.choices.size == 1) create(project, prepared, prepared.choices.single())
      else JBPopupFactory.getInstance().createPopupChooserBuilder(prepared.choices)
        .setTitle(DjangoBundle.message("django.template.quickfix.create.choose.root"))
        .setItemChosenCallback { choice ->
          prepareAsync(project, pointer, text) { fresh ->
            fresh.choices.firstOrNull { it == choice }?.let { create(project, fresh, it) }
          }
        }
        .createPopup()
        .showInFocusCenter()
    }
  }

  private fun prepareAsync(
    project: Project,
    pointer: SmartPsiElementPointer<PsiElement>,
    expectedText: String,
    consume: (Prepared) -> Unit,
  ) {
    // Non-blocking read actions can be cancelled and restarted by write actions, so prepare must
    // be safe to run more than once.
    ReadAction.nonBlocking(Callable {
      try {
        val element = pointer.element
        if (element?.text == expectedText) prepare(element, templateName) else null
      } catch (_: IndexNotReadyException) {
        null
      }
    })
      .withDocumentsCommitted(project)
      .expireWith(project)
      .finishOnUiThread(ModalityState.defaultModalityState()) { prepared -> if (prepared != null && !project.isDisposed) consume(prepared) }
      .submit(AppExecutorUtil.getAppExecutorService())
  }

  companion object {
    /**
     * The fix is offered only while at least one destination exists. Unlike prepare, this check
     * does not look at references or resolve the name.
     */
    internal fun forMissingTemplate(anchor: PsiElement, name: String): Array<LocalQuickFix> =
      if (choices(anchor, name).isEmpty()) LocalQuickFix.EMPTY_ARRAY else arrayOf(DjangoCreateTemplateQuickFix(name))

    internal fun prepare(anchor: PsiElement, name: String): Prepared? {
      if (!anchor.isValid || DumbService.isDumb(anchor.project)) return null
      // Only a Python reference that uses the default template engine, or a template-language
      // reference, with exactly this name qualifies.
      val supported = anchor.references.any { reference ->
        when (reference) {
          is DjangoPythonTemplateReference -> reference.templateName == name &&
            DjangoPythonTemplateSemantics.usesDefaultTemplateEngine(reference.element)
          is DjangoTemplateReference -> reference.templateName == name
          else -> false
        }
      }
      if (!supported) return null
      val file = anchor.containingFile ?: return null
      val source = file.virtualFile ?: return null
      // Nothing is prepared when root lookup for the source is incomplete or the name already
      // resolves, so an existing template is never duplicated or shadowed.
      if (!DjangoTemplateRootsProvider.getInstance(anchor.project).isLookupComplete(source) ||
        DjangoTemplateResolver.getInstance(anchor.project).resolve(file, name).isNotEmpty()
      ) return null
      val choices = choices(anchor, name)
      if (choices.isEmpty()) return null
      return Prepared(SmartPointerManager.createPointer(anchor), anchor.text, choices, stamp(anchor.project))
    }

    /**
     * Twenty-two names: four fixed names plus COM1–COM9 and LPT1–LPT9.
     */
    private val WINDOWS_RESERVED_NAMES = setOf("CON", "PRN", "AUX", "NUL") +
      (1..9).flatMap { listOf("COM$it", "LPT$it") }

    internal fun choices(anchor: PsiElement, name: String): List<Choice> {
      // Rejects backslashes, drive colons, wildcard and control characters, and a leading slash,
      // so a forward slash can only separate relative segments.
      if (anchor.project.isDisposed || DumbService.isDumb(anchor.project) || name.isBlank() ||
        name.any { it in "\\:#<>\"|?*" || it.code < 32 } || name.startsWith('/')
      ) return emptyList()
      val file = anchor.containingFile ?: return emptyList()
      val source = file.virtualFile ?: return emptyList()
      val project = anchor.project
      val module = ModuleUtilCore.findModuleForFile(source, project) ?: return emptyList()
      val resolver = DjangoTemplateResolver.getInstance(project)
      return DjangoTemplateRootsProvider.getInstance(project).orderedRoots(source).mapNotNull { root ->
        ProgressManager.checkCanceled()
        // Only roots that belong to the anchor's own module produce a relative path; the others
        // are dropped.
        val relative = if (root.moduleName == module.name) resolver.relativeTemplatePath(source, root.directory, name) else null
        // A segment is unsafe if it ends in a dot or space or if its base is reserved. For
        // "mail/aux.txt" the base is "aux", upper-cased to "AUX", so it is rejected.
        val safeRelative = relative != null && relative.split('/').none { segment ->
          segment.endsWith('.') || segment.endsWith(' ') || segment.substringBefore('.').uppercase() in WINDOWS_RESERVED_NAMES
        }
        Choice(root.directory.url, root.directory.path, relative ?: return@mapNotNull null, module.name)
          .takeIf { safeRelative && safeDestination(project, root.directory, it) }
      }
    }

    private fun safeDestination(project: Project, root: VirtualFile, choice: Choice): Boolean {
      // Only writable directories on the local file system qualify.
      if (!root.isValid || !root.isDirectory || !root.isWritable || root.fileSystem.protocol != "file") return false
      val index = ProjectFileIndex.getInstance(project)
      fun isWritableModuleContent(file: VirtualFile) =
        file.isWritable && index.isInContent(file) && !index.isExcluded(file) &&
          !index.isInLibrary(file) &&
          index.getModuleForFile(file)?.name == choice.moduleName
      if (!isWritableModuleContent(root)) return false
      return try {
        // toRealPath resolves symbolic links, so a root reached through a link differs from its
        // normalized absolute path and is rejected.
        val realRoot = Path.of(root.path).toRealPath()
        if (realRoot != Path.of(root.path).toAbsolutePath().normalize()) return false
        val target = realRoot.resolve(choice.relativePath).normalize()
        // Normalizing turns "../x.html" into a path outside the root, which startsWith rejects. A
        // path that normalizes to the root itself, or a file that already exists, is also
        // rejected.
        if (!target.startsWith(realRoot) || target == realRoot || Files.exists(target)) return false
        var current = root
        // Walks the directories that already exist. The first missing segment ends the walk, since
        // create will make it and everything below it.
        for (segment in choice.relativePath.split('/').dropLast(1)) {
          ProgressManager.checkCanceled()
          val child = current.findChild(segment) ?: break
          // Each existing directory must be real, writable module content, and must resolve inside
          // the root even when it is a symbolic link.
          if (!child.isDirectory || !isWritableModuleContent(child) ||
            !Path.of(child.path).toRealPath().startsWith(realRoot)
          ) return false
          current = child
        }
        // The nearest existing ancestor must also resolve inside the root. If the walk reaches
        // realRoot, that check holds trivially.
        var candidate: Path? = target.parent
        while (candidate != null && candidate != realRoot && !Files.exists(candidate)) candidate = candidate.parent
        candidate?.toRealPath()?.startsWith(realRoot) == true
      } catch (_: IOException) {
        false
      }
    }

    internal fun create(project: Project, prepared: Prepared, choice: Choice) {
      // A Choice that did not come from this preparation is ignored.
      if (project.isDisposed || DumbService.isDumb(project) || choice !in prepared.choices) return
      var created: VirtualFile? = null
      try {
        WriteCommandAction.runWriteCommandAction(project, DjangoBundle.message("django.template.quickfix.create.family"), null, Runnable {
          val anchor = prepared.anchor.element ?: return@Runnable
          // Anything edited or uncommitted since preparation ends the command without creating
          // anything and without a message.
          if (PsiDocumentManager.getInstance(project).hasUncommitedDocuments() ||
            anchor.text != prepared.text || stamp(project) != prepared.stamp
          ) return@Runnable
          val root = VirtualFileManager.getInstance().findFileByUrl(choice.rootUrl) ?: return@Runnable
          // Checked again under the write lock, so no other write action can change the tree
          // between this check and the creation.
          if (!safeDestination(project, root, choice)) return@Runnable
          val segments = choice.relativePath.split('/')
          var directory = PsiManager.getInstance(project).findDirectory(root) ?: return@Runnable
          for (segment in segments.dropLast(1)) {
            // Existing subdirectories are reused; missing ones are created in order, as in
            // "emails/welcome.html".
            directory = directory.findSubdirectory(segment) ?: directory.createSubdirectory(segment)
          }
          created = directory.createFile(segments.last()).virtualFile
        })
      } catch (error: IncorrectOperationException) {
        // Only IncorrectOperationException from PSI creation is reported to the user; the earlier
        // early returns stay silent.
        Messages.showErrorDialog(project, DjangoBundle.message("django.template.quickfix.create.failed", error.message.orEmpty()),
          DjangoBundle.message("django.template.quickfix.create.family"))
      }
      // The file is opened only when the command actually created it.
      created?.let { FileEditorManager.getInstance(project).openFile(it, true) }
    }

    // Modification counters; creation is skipped if any of them changed since preparation.
    private fun stamp(project: Project): List<Long> = listOf(
      PsiModificationTracker.getInstance(project).modificationCount,
      VirtualFileManager.getInstance().modificationCount,
      VirtualFileManager.VFS_STRUCTURE_MODIFICATIONS.modificationCount,
      ProjectRootManager.getInstance(project).modificationCount,
      DjangoProjectSettingsService.getInstance(project).modificationTracker.modificationCount,
    )
  }
}
