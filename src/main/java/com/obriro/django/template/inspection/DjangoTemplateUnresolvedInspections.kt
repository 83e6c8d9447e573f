/*
 * Holds the helpers shared by the unresolved-reference inspections. They cover built-in filter
 * names, a gate that decides whether resolution may run, and a lookup that narrows an element's
 * reference to a Python symbol reference of the wanted kinds. A reporter registers a problem when
 * multiResolve returns no targets. Fixes reach the reporter as a lambda, so loadRegistrationFixes
 * runs only for references that stay unresolved.
 */
package com.obriro.django.template.inspection

import com.obriro.django.settings.DjangoProjectSettingsService
import com.obriro.django.template.psi.DjangoTemplatePythonSymbolKind
import com.obriro.django.template.psi.DjangoTemplatePythonSymbolReference
import com.obriro.django.template.resolve.DjangoTemplateRegistrationKind
import com.obriro.django.template.resolve.DjangoTemplateTagResolver
import com.intellij.codeInspection.LocalQuickFix
import com.intellij.codeInspection.ProblemsHolder
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.project.DumbService
import com.intellij.openapi.project.IndexNotReadyException
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiPolyVariantReference

/**
 * The filter inspection checks these names before resolving, and any filter in this set is never
 * reported.
 */
internal val BUILT_IN_FILTERS = setOf(
    "add",
    "addslashes",
    "capfirst",
    "center",
    "cut",
    "date",
    "default",
    "default_if_none",
    "dictsort",
    "dictsortreversed",
    "divisibleby",
    "escape",
    "escapejs",
    "escapeseq",
    "filesizeformat",
    "first",
    "floatformat",
    "force_escape",
    "get_digit",
    "iriencode",
    "join",
    "json_script",
    "last",
    "length",
    "linebreaks",
    "linebreaksbr",
    "linenumbers",
    "ljust",
    "lower",
    "make_list",
    "phone2numeric",
    "pluralize",
    "pprint",
    "random",
    "rjust",
    "safe",
    "safeseq",
    "slice",
    "slugify",
    "stringformat",
    "striptags",
    "time",
    "timesince",
    "timeuntil",
    "title",
    "truncatechars",
    "truncatechars_html",
    "truncatewords",
    "truncatewords_html",
    "unordered_list",
    "upper",
    "urlencode",
    "urlize",
    "urlizetrunc",
    "wordcount",
    "wordwrap",
    "yesno",
)

/**
 * Both conditions must hold: indices are ready (not dumb), and the project's settings enable
 * template support.
 */
internal fun canResolveReferences(file: PsiFile): Boolean {
    return !DumbService.isDumb(file.project) &&
        DjangoProjectSettingsService.getInstance(file.project).isTemplateSupportEnabled
}

/**
 * Returns null when the element has no reference, when that reference is not a
 * DjangoTemplatePythonSymbolReference, or when its kind is not in kinds. It also returns null when
 * the reference is not a PsiPolyVariantReference. With no kinds passed, every reference is
 * rejected.
 */
internal fun PsiElement.pythonSymbolReference(
    vararg kinds: DjangoTemplatePythonSymbolKind,
): PsiPolyVariantReference? {
    val reference = reference as? DjangoTemplatePythonSymbolReference ?: return null
    if (reference.symbolKind !in kinds) {
        return null
    }
    return reference as? PsiPolyVariantReference
}

internal fun registerIfUnresolved(
    holder: ProblemsHolder,
    reference: PsiPolyVariantReference,
    message: String,
    fixes: () -> Array<LocalQuickFix> = { LocalQuickFix.EMPTY_ARRAY },
) {
    // Throws if the current progress is cancelled, so a cancelled pass stops before each resolve.
    ProgressManager.checkCanceled()
    // When indices are not ready, the reference is treated as resolved and nothing is reported.
    val unresolved = try {
        // Only an empty result array counts as unresolved; one or more candidates count as
        // resolved.
        reference.multiResolve(false).isEmpty()
    } catch (_: IndexNotReadyException) {
        false
    }
    if (unresolved) {
        // The highlight covers only the reference's range inside its element. fixes() is invoked
        // only here, so fix lookup happens just for reported problems.
        holder.registerProblem(reference.element, reference.rangeInElement, message, *fixes())
    }
}

internal fun loadRegistrationFixes(
    owner: PsiElement,
    name: String,
    kind: DjangoTemplateRegistrationKind,
): Array<LocalQuickFix> {
    // Searches, from owner, for libraries that register name with the given kind.
    val libraries = DjangoTemplateTagResolver.librariesRegistering(owner, name, kind)
    if (libraries.isEmpty()) {
        return LocalQuickFix.EMPTY_ARRAY
    }
    // A single fix carries every library found, rather than one fix per library.
    return arrayOf(DjangoTemplateLoadRegistrationQuickFix(name, libraries))
}
