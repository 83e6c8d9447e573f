/*
 * Offers a quick fix that adds a `{% load symbol from library %}` line for one symbol. With a
 * single library it inserts the line directly; with several it shows a popup and inserts the
 * chosen one. applyFix holds the file through a smart pointer because the popup callback can run
 * after the PSI has been rebuilt, and addLoad re-checks the file before writing. Since
 * startInWriteAction returns false, the popup is shown outside a write action, and addLoad opens
 * its own undoable write command.
 */
package com.obriro.django.template.inspection

import com.obriro.django.DjangoBundle
import com.obriro.django.template.DjangoTemplateLanguage
import com.obriro.django.template.psi.DjangoTemplateExtendsTag
import com.obriro.django.template.psi.DjangoTemplateTagBlock
import com.intellij.codeInspection.LocalQuickFix
import com.intellij.codeInspection.ProblemDescriptor
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiFile
import com.intellij.psi.SmartPointerManager
import com.intellij.psi.util.PsiTreeUtil

/** Adds a `{% load SYMBOL from library %}` declaration for a library-loaded symbol. */
internal class DjangoTemplateLoadRegistrationQuickFix(
    private val symbol: String,
    libraries: List<String>,
) : LocalQuickFix {
    /**
     * Duplicates are removed and the rest sorted, so ["b", "a", "b"] becomes ["a", "b"], which
     * takes the chooser path; the size of this list picks the name, the batch mode and the path
     * applyFix takes.
     */
    internal val choices = libraries.distinct().sorted()

    override fun getFamilyName(): String = DjangoBundle.message("django.template.quickfix.load.registration.family")

    override fun getName(): String =
        if (choices.size == 1) {
            DjangoBundle.message("django.template.quickfix.load.registration", symbol, choices.single())
        } else {
            DjangoBundle.message("django.template.quickfix.choose.library", symbol)
        }

    override fun startInWriteAction(): Boolean = false

    /**
     * Batch mode cannot show the chooser popup, so only a fix with exactly one library is offered
     * there.
     */
    override fun availableInBatchMode(): Boolean = choices.size == 1

    override fun applyFix(project: Project, descriptor: ProblemDescriptor) {
        val file = descriptor.psiElement?.containingFile?.takeIf { it.isValid } ?: return
        // The popup callback reads filePointer.element again when a library is picked; it may then
        // be null, and addLoad skips it.
        val filePointer = SmartPointerManager.getInstance(project).createSmartPsiElementPointer(file)
        if (choices.size == 1) {
            addLoad(project, filePointer.element, choices.single())
            return
        }
        // With no libraries there is nothing to insert or offer, so the fix does nothing.
        if (choices.isEmpty()) return
        val showChooser = {
            if (!project.isDisposed) {
                JBPopupFactory.getInstance()
                    .createPopupChooserBuilder(choices)
                    .setTitle(DjangoBundle.message("django.template.quickfix.choose.library.popup", symbol))
                    .setItemChosenCallback { addLoad(project, filePointer.element, it) }
                    .createPopup()
                    .showInFocusCenter()
            }
        }
        // The popup is built and shown on the dispatch thread; from any other thread it is queued,
        // and the project.disposed condition drops it if the project closes first.
        if (ApplicationManager.getApplication().isDispatchThread) {
            showChooser()
        } else {
            ApplicationManager.getApplication().invokeLater(showChooser, project.disposed)
        }
    }

    private fun addLoad(project: Project, file: PsiFile?, library: String) {
        if (project.isDisposed || file == null || !file.isValid) return
        WriteCommandAction.runWriteCommandAction(
            project,
            DjangoBundle.message("django.template.quickfix.load.registration.command"),
            null,
            Runnable {
                // The file may hold several languages, so the template-language PSI tree is taken
                // from the view provider for the extends search.
                val templatePsi = file.viewProvider.getPsi(DjangoTemplateLanguage) ?: return@Runnable
                val document = PsiDocumentManager.getInstance(project).getDocument(file) ?: return@Runnable
                // The search finds the first extends tag and climbs to its enclosing tag block,
                // with the tag itself allowed as a match, so the load goes after the whole `{%
                // extends ... %}` text.
                val extendsBlock = PsiTreeUtil.findChildOfType(templatePsi, DjangoTemplateExtendsTag::class.java)
                    ?.let { PsiTreeUtil.getParentOfType(it, DjangoTemplateTagBlock::class.java, false) }
                // The line goes straight after the extends block, or at offset 0 when the file has
                // none.
                val insertionOffset = extendsBlock?.textRange?.endOffset ?: 0
                // Newlines are added only where a neighbour is not already a newline: inserting at
                // offset 0 of "abc" gives "{% load x from y %}\nabc", with no prefix and a suffix.
                val prefix =
                    if (insertionOffset > 0 && document.charsSequence[insertionOffset - 1] != '\n') "\n" else ""
                val suffix =
                    if (insertionOffset < document.textLength && document.charsSequence[insertionOffset] != '\n') {
                        "\n"
                    } else {
                        ""
                    }
                document.insertString(
                    insertionOffset,
                    "${prefix}{% load $symbol from $library %}${suffix}",
                )
                // The commit brings the PSI up to date with the edited document before the command
                // ends.
                PsiDocumentManager.getInstance(project).commitDocument(document)
            },
            file,
        )
    }
}
