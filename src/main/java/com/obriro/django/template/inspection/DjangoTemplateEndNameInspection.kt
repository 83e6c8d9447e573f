/*
 * Pairs each `{% endblock %}` and `{% endpartialdef %}` with the nearest earlier unclosed opener
 * of the same kind, using two separate stacks. Tags are processed in file order. Blocks and
 * partials never pop each other's openings. Each closer whose name differs from its opener's name
 * is reported with a fix that rewrites the closer's name. Closers with no name and extra closers
 * produce no report.
 */
package com.obriro.django.template.inspection

import com.obriro.django.DjangoBundle
import com.obriro.django.template.psi.DjangoTemplateBlockTag
import com.obriro.django.template.psi.DjangoTemplateEndblockTag
import com.obriro.django.template.psi.DjangoTemplateEndpartialdefTag
import com.obriro.django.template.psi.DjangoTemplatePartialdefTag
import com.intellij.codeInspection.ProblemsHolder
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile

/**
 * Reports `{% endblock %}`/`{% endpartialdef %}` names that differ from the name of the tag they close.
 */
class DjangoTemplateEndNameInspection : DjangoTemplateInspection() {
    override fun inspectFile(file: PsiFile, holder: ProblemsHolder) {
        val blocks = mutableListOf<NamedOpening>()
        val partials = mutableListOf<NamedOpening>()

        for (tag in file.templateTags()) {
            // Only named openers are pushed, so an opener without a name never takes part in
            // pairing.
            when (tag) {
                is DjangoTemplateBlockTag -> tag.namedPart()?.let { blocks.add(NamedOpening(it.value)) }
                is DjangoTemplateEndblockTag -> compareAndPop(blocks, tag, holder)
                is DjangoTemplatePartialdefTag -> tag.namedPart()?.let { partials.add(NamedOpening(it.value)) }
                is DjangoTemplateEndpartialdefTag -> compareAndPop(partials, tag, holder)
                else -> {}
            }
        }
        // openings that are never closed are not reported here
    }

    /**
     * Pops the most recent opener even when the closer turns out to have no name, so an unnamed
     * closer still consumes an opener. For `{% block a %}{% block b %}{% endblock a %}` the closer
     * is paired with `b` and reported.
     */
    private fun compareAndPop(openings: MutableList<NamedOpening>, closingTag: PsiElement, holder: ProblemsHolder) {
        // A closer with no matching opener left on the stack is skipped silently.
        val opening = openings.removeLastOrNull() ?: return
        val closingName = closingTag.namedPart() ?: return
        if (opening.name == closingName.value) return
        // The name range is relative to the closing tag, which is what the quick fix later reads
        // back as textRangeInElement.
        holder.registerProblem(
            closingTag,
            closingName.range,
            DjangoBundle.message("django.template.inspection.end.name.problem", closingName.value, opening.name),
            DjangoTemplateCorrectEndNameQuickFix(closingName.value, opening.name),
        )
    }
}
