/*
 * Reports filter calls whose Python symbol reference resolves to nothing, except Django built-in
 * filter names. For each call it takes the filter name from the reference range and passes the
 * reference to registerIfUnresolved. Quick fixes offer to load a library that registers the
 * filter.
 */
package com.obriro.django.template.inspection

import com.obriro.django.DjangoBundle
import com.obriro.django.template.psi.DjangoTemplateFilterCall
import com.obriro.django.template.psi.DjangoTemplatePythonSymbolKind
import com.obriro.django.template.resolve.DjangoTemplateRegistrationKind
import com.intellij.codeInspection.ProblemsHolder
import com.intellij.psi.PsiFile
import com.intellij.psi.util.PsiTreeUtil

class DjangoTemplateUnresolvedFilterInspection : DjangoTemplateInspection() {

    override fun inspectFile(file: PsiFile, holder: ProblemsHolder) {
        // Skips the file in dumb mode or when template support is off in project settings.
        if (!canResolveReferences(file)) {
            return
        }

        PsiTreeUtil.findChildrenOfType(file, DjangoTemplateFilterCall::class.java).forEach { call ->
            val reference = call.pythonSymbolReference(DjangoTemplatePythonSymbolKind.FILTER)
                ?: return@forEach
            // The name is the slice of the call's text covered by the reference, so it is the
            // filter name as written.
            val name = reference.rangeInElement.substring(call.text)

            // Built-in names are skipped before resolving, so they are never reported even when
            // their reference resolves to nothing.
            if (name in BUILT_IN_FILTERS) {
                return@forEach
            }

            registerIfUnresolved(
                holder = holder,
                reference = reference,
                message = DjangoBundle.message(
                    "django.template.inspection.unresolved.filter.problem",
                    name,
                ),
            ) {
                // This lambda runs only once a problem is registered, so resolved filters never
                // trigger a library search.
                loadRegistrationFixes(call, name, DjangoTemplateRegistrationKind.FILTER)
            }
        }
    }
}
