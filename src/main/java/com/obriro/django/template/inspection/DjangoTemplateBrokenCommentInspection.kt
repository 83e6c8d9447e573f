/*
 * Finds two kinds of broken comments in a template by walking its leaf elements twice. The first
 * pass tracks only the most recent comment opener and forgets it when any comment closer appears,
 * whatever its kind, so at most one unclosed opener is reported: the last one. That report carries
 * a DjangoTemplateCloseCommentQuickFix with the delimiter matching the opener's style. The second
 * pass reports every `#}` that appears inside plain template text, each as its own highlighted
 * range.
 */
package com.obriro.django.template.inspection

import com.obriro.django.DjangoBundle
import com.obriro.django.template.psi.DjangoTemplateTypes
import com.intellij.codeInspection.ProblemsHolder
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile

/** Reports unclosed and stray comments in Django templates. */
class DjangoTemplateBrokenCommentInspection : DjangoTemplateInspection() {
    override fun inspectFile(file: PsiFile, holder: ProblemsHolder) {
        // Holds the latest opener not yet followed by a closer; null after the loop means every
        // opener was closed.
        var unclosedStart: PsiElement? = null
        for (leaf in file.leaves()) {
            val type = leaf.node.elementType
            if (type == DjangoTemplateTypes.COMMENT_START) {
                unclosedStart = leaf
            } else if (type == DjangoTemplateTypes.COMMENT_END) {
                unclosedStart = null
            }
        }

        unclosedStart?.let { start ->
            val end = if (start.text.startsWith("{#")) COMMENT_END else COMMENT_BLOCK_END
            holder.registerProblem(
                start,
                DjangoBundle.message("django.template.inspection.broken.comment.unclosed"),
                DjangoTemplateCloseCommentQuickFix(end),
            )
        }

        for (leaf in file.leaves().filter { it.node.elementType == DjangoTemplateTypes.TEMPLATE_CHARACTERS }) {
            // Offsets are relative to the text leaf, matching the TextRange form of
            // registerProblem.
            var offset = leaf.text.indexOf(COMMENT_END)
            while (offset >= 0) {
                holder.registerProblem(
                    leaf,
                    TextRange(offset, offset + COMMENT_END.length),
                    DjangoBundle.message("django.template.inspection.broken.comment.unexpected.end"),
                )
                // Resuming after the match finds each occurrence once: in `a #} b #}` the matches
                // are at 2 and 7.
                offset = leaf.text.indexOf(COMMENT_END, offset + COMMENT_END.length)
            }
        }
    }

    private companion object {
        const val COMMENT_END: String = "#}"
        const val COMMENT_BLOCK_END: String = "{% endcomment %}"
    }
}
