/*
 * Quick fix that closes a comment left open by appending the given closing delimiter to the end of
 * the document. It works on the document text rather than the PSI tree and commits the document
 * afterwards. It does nothing if the reported element is stale or is not a comment opener, or if
 * the delimiter already appears after the opener.
 */
package com.obriro.django.template.inspection

import com.obriro.django.DjangoBundle
import com.obriro.django.template.psi.DjangoTemplateTypes
import com.intellij.codeInspection.LocalQuickFix
import com.intellij.codeInspection.ProblemDescriptor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiDocumentManager

/** Closes an unclosed template comment by appending [closingDelimiter] at the end of the document. */
class DjangoTemplateCloseCommentQuickFix(private val closingDelimiter: String) : LocalQuickFix {
    override fun getFamilyName(): String = DjangoBundle.message("django.template.quickfix.close.comment")

    override fun applyFix(project: Project, descriptor: ProblemDescriptor) {
        // The element may have been invalidated or replaced by edits made after the problem was
        // reported.
        val start = (descriptor.psiElement.takeIf { it.isValid && it.node.elementType == DjangoTemplateTypes.COMMENT_START }) ?: return
        val file = start.containingFile
        // Applying the fix a second time, or after the user closed the comment by hand, leaves the
        // file unchanged.
        if (file.text.indexOf(closingDelimiter, start.textRange.endOffset) >= 0) return
        val document = PsiDocumentManager.getInstance(project).getDocument(file) ?: return
        val startOffset = start.textOffset
        val commentText = document.charsSequence.subSequence(startOffset, document.textLength).toString()
        // Rewriting the span from the opener to the end with the same text plus the delimiter has
        // the net effect of appending the delimiter at the document's end.
        document.replaceString(startOffset, document.textLength, commentText + closingDelimiter)
        PsiDocumentManager.getInstance(project).commitDocument(document)
    }
}
