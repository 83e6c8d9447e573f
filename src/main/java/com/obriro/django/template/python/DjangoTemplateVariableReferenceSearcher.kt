/*
 * Feeds template usages into find-usages. Inside a read action it keeps only valid Python
 * functions, target expressions or string literals. It then asks the project's
 * DjangoTemplateContextResolver for references in the effective search scope and passes each one
 * to the consumer.
 */
package com.obriro.django.template.python

import com.obriro.django.template.resolve.DjangoTemplateContextResolver
import com.intellij.openapi.application.ReadAction
import com.intellij.openapi.progress.ProgressManager
import com.intellij.psi.PsiReference
import com.intellij.psi.search.searches.ReferencesSearch
import com.intellij.util.Processor
import com.intellij.util.QueryExecutor
import com.jetbrains.python.psi.PyFunction
import com.jetbrains.python.psi.PyStringLiteralExpression
import com.jetbrains.python.psi.PyTargetExpression

/**
 * Reports Django template variable references that point to a Python function, target expression
 * or string literal, as found by [DjangoTemplateContextResolver.findTemplateReferences].
 */
class DjangoTemplateVariableReferenceSearcher : QueryExecutor<PsiReference, ReferencesSearch.SearchParameters> {
    /**
     * Returning true lets the other reference searchers go on; returning false ends the whole
     * search.
     */
    override fun execute(
        parameters: ReferencesSearch.SearchParameters,
        consumer: Processor<in PsiReference>,
    ): Boolean = ReadAction.compute<Boolean, RuntimeException> {
        val element = parameters.elementToSearch
        // Any other element kind, or a stale one, returns true: there is nothing to add, but the
        // search continues.
        if (!element.isValid ||
            element !is PyFunction &&
            element !is PyTargetExpression &&
            element !is PyStringLiteralExpression
        ) return@compute true

        val project = element.project
        val resolver = DjangoTemplateContextResolver.getInstance(project)
        for (reference in resolver.findTemplateReferences(element, parameters.effectiveSearchScope)) {
            // This throws ProcessCanceledException if the user cancels, so long result lists stop
            // quickly.
            ProgressManager.checkCanceled()
            // A consumer that returns false wants no more results, so false is passed up at once.
            if (!consumer.process(reference)) return@compute false
        }

        true
    }
}
