/*
 * Attaches Django URL references to Python string literals. A literal that is the whole value
 * assigned to an unqualified `ROOT_URLCONF` gets a root-urlconf reference. Otherwise, a literal
 * gets a URL-name reference only when it is the view-name argument of a call that resolves to
 * Django's `reverse`. That reference carries the name plus an argument shape, which is read from
 * literal `args` and `kwargs` values. `containingReverseCall` finds the call,
 * `DjangoPythonLibraryResolver` confirms what it targets, and `reverseArgumentShape` decides the
 * shape or rejects the call.
 */
package com.obriro.django.urls.python

import com.obriro.django.python.DjangoPythonLibraryResolver
import com.obriro.django.urls.model.DjangoUrlArgumentShape
import com.obriro.django.urls.model.DjangoUrlQuery
import com.intellij.openapi.module.ModuleUtilCore
import com.intellij.openapi.project.IndexNotReadyException
import com.intellij.patterns.PlatformPatterns
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiReference
import com.intellij.psi.PsiReferenceContributor
import com.intellij.psi.PsiReferenceProvider
import com.intellij.psi.PsiReferenceRegistrar
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.util.ProcessingContext
import com.jetbrains.python.psi.PyAssignmentStatement
import com.jetbrains.python.psi.PyCallExpression
import com.jetbrains.python.psi.PyDictLiteralExpression
import com.jetbrains.python.psi.PyKeywordArgument
import com.jetbrains.python.psi.PyListLiteralExpression
import com.jetbrains.python.psi.PyParenthesizedExpression
import com.jetbrains.python.psi.PyStarArgument
import com.jetbrains.python.psi.PyStarExpression
import com.jetbrains.python.psi.PyStringLiteralExpression
import com.jetbrains.python.psi.PyTargetExpression
import com.jetbrains.python.psi.PyTupleExpression

class DjangoUrlReferenceContributor : PsiReferenceContributor() {

    override fun registerReferenceProviders(registrar: PsiReferenceRegistrar) {
        registrar.registerReferenceProvider(
            PlatformPatterns.psiElement(PyStringLiteralExpression::class.java),
            object : PsiReferenceProvider() {
                override fun getReferencesByElement(
                    element: PsiElement,
                    context: ProcessingContext,
                ): Array<PsiReference> {
                    val literal = element as? PyStringLiteralExpression
                        ?: return PsiReference.EMPTY_ARRAY
                    // Interpolated strings have no fixed value to match, so they never get a
                    // reference.
                    if (literal.isInterpolated) return PsiReference.EMPTY_ARRAY
                    // This check runs before the module lookup, so a settings literal gets its
                    // reference even when no module is found for it.
                    if (isRootUrlconfLiteral(literal)) {
                        return arrayOf(DjangoRootUrlconfReference(literal, literal.stringValue))
                    }
                    val module = ModuleUtilCore.findModuleForPsiElement(literal)
                        ?: return PsiReference.EMPTY_ARRAY
                    val call = containingReverseCall(literal) ?: return PsiReference.EMPTY_ARRAY
                    // While indexes are not ready the call cannot be resolved, so it is treated as
                    // not being `reverse`, and no reference is produced instead of an exception.
                    val isDjangoReverse = try {
                        DjangoPythonLibraryResolver.isCallTo(call, DJANGO_REVERSE, DJANGO_BASE_REVERSE)
                    } catch (_: IndexNotReadyException) {
                        false
                    }
                    if (!isDjangoReverse) return PsiReference.EMPTY_ARRAY
                    // A null shape means the call is outside what is analysed, so the literal gets
                    // no reference at all, as opposed to a reference with an `Unknown` shape.
                    val shape = reverseArgumentShape(call) ?: return PsiReference.EMPTY_ARRAY
                    return arrayOf(
                        DjangoUrlNameReference(
                            literal,
                            module,
                            DjangoUrlQuery(literal.stringValue, shape),
                        ),
                    )
                }
            },
        )
    }

    /**
     * Uses the nearest enclosing assignment, and the literal must be its entire assigned value.
     * `ROOT_URLCONF = "proj.urls"` matches, but `settings.ROOT_URLCONF = "proj.urls"` does not,
     * because of the qualifier. In a chained assignment, any one matching target is enough.
     */
    internal fun isRootUrlconfLiteral(literal: PyStringLiteralExpression): Boolean {
        val assignment = PsiTreeUtil.getParentOfType(literal, PyAssignmentStatement::class.java, true)
            ?: return false
        if (assignment.assignedValue != literal) return false
        return assignment.targets.any { target ->
            target is PyTargetExpression &&
                target.qualifier == null &&
                target.name == ROOT_URLCONF
        }
    }

    /**
     * Only the nearest enclosing call is checked, so a literal nested inside a list or another
     * expression never equals an argument and yields null. When a positional argument exists, it
     * is taken as the view name even if a `viewname` keyword is also present.
     */
    internal fun containingReverseCall(literal: PyStringLiteralExpression): PyCallExpression? {
        val call = PsiTreeUtil.getParentOfType(literal, PyCallExpression::class.java, true)
            ?: return null
        // The view name is the first positional argument, or the "viewname" keyword argument.
        val viewName = call.arguments.firstOrNull { it !is PyKeywordArgument }
            ?: call.getKeywordArgument(VIEWNAME_ARGUMENT)
        return call.takeIf { viewName == literal }
    }

    /**
     * Returns null to reject these calls: more than one positional argument, a positional argument
     * together with `viewname`, any use of `urlconf` or `current_app`, or any unrecognised
     * keyword. Returns `Unknown` when `args` or `kwargs` is present but is not a literal that can
     * be read.
     */
    internal fun reverseArgumentShape(call: PyCallExpression): DjangoUrlArgumentShape? {
        val positionalArguments = call.arguments.filterNot { it is PyKeywordArgument }
        if (positionalArguments.size > 1) return null
        if (positionalArguments.isNotEmpty() && call.getKeywordArgument(VIEWNAME_ARGUMENT) != null) {
            return null
        }
        if (call.getKeywordArgument(URLCONF_ARGUMENT) != null ||
            call.getKeywordArgument(CURRENT_APP_ARGUMENT) != null
        ) {
            return null
        }

        // Calls with any keyword argument other than the known ones are not analysed.
        val recognizedKeywordArguments = listOf(
            VIEWNAME_ARGUMENT,
            ARGS_ARGUMENT,
            KWARGS_ARGUMENT,
            URLCONF_ARGUMENT,
            CURRENT_APP_ARGUMENT,
        ).count { call.getKeywordArgument(it) != null }
        // Each recognised name adds at most one to the count, so any extra keyword makes the
        // totals differ. For example, `reverse("x", kwargs={}, foo=1)` has 2 keyword arguments but
        // only 1 recognised, so it is rejected.
        if (call.arguments.count { it is PyKeywordArgument } != recognizedKeywordArguments) {
            return null
        }

        val argumentsExpression = call.getKeywordArgument(ARGS_ARGUMENT)
        val keywordsExpression = call.getKeywordArgument(KWARGS_ARGUMENT)
        // Non-empty positional and keyword values together are rejected. For example, `args=[1],
        // kwargs={"pk": 1}` gives null, while `args=[], kwargs={}` gives `None`.
        if (argumentsExpression != null && keywordsExpression != null) {
            val positionalCount = staticPositionalCount(argumentsExpression)
            val keywordNames = staticKeywordNames(keywordsExpression)
            if (positionalCount == null || keywordNames == null) {
                return DjangoUrlArgumentShape.Unknown
            }
            return when {
                positionalCount > 0 && keywordNames.isNotEmpty() ->
                    null
                positionalCount > 0 ->
                    DjangoUrlArgumentShape.Positional(positionalCount)
                keywordNames.isNotEmpty() ->
                    DjangoUrlArgumentShape.Keyword(keywordNames)
                else ->
                    DjangoUrlArgumentShape.None
            }
        }
        if (argumentsExpression != null) {
            val count = staticPositionalCount(argumentsExpression)
                ?: return DjangoUrlArgumentShape.Unknown
            return if (count == 0) {
                DjangoUrlArgumentShape.None
            } else {
                DjangoUrlArgumentShape.Positional(count)
            }
        }
        if (keywordsExpression != null) {
            val names = staticKeywordNames(keywordsExpression)
                ?: return DjangoUrlArgumentShape.Unknown
            return if (names.isEmpty()) {
                DjangoUrlArgumentShape.None
            } else {
                DjangoUrlArgumentShape.Keyword(names)
            }
        }
        return DjangoUrlArgumentShape.None
    }

    /**
     * Counts the elements of a list or tuple literal, unwrapping parentheses recursively. A `*`
     * unpacking element makes the length unknowable, so the result is null. For example, `[a, b]`
     * gives 2 and `[*rest]` gives null.
     */
    private fun staticPositionalCount(expression: PsiElement): Int? {
        val argumentExpressions = when (expression) {
            is PyListLiteralExpression -> expression.elements
            is PyTupleExpression -> expression.elements
            is PyParenthesizedExpression -> return expression.containedExpression?.let(::staticPositionalCount)
            else -> return null
        }
        if (argumentExpressions.any { it is PyStarExpression || it is PyStarArgument }) {
            return null
        }
        return argumentExpressions.size
    }

    /**
     * Only a dict literal whose every key is a non-interpolated string literal yields names. Any
     * other key makes the whole result null. Repeated keys collapse into one entry of the set.
     */
    private fun staticKeywordNames(expression: PsiElement): Set<String>? {
        val dictionary = expression as? PyDictLiteralExpression ?: return null
        return dictionary.elements.map { element ->
            val keyLiteral = element.key as? PyStringLiteralExpression ?: return null
            if (keyLiteral.isInterpolated) return null
            keyLiteral.stringValue
        }.toSet()
    }

    /**
     * Both the public `reverse` path and its defining module are accepted as targets for the
     * resolver check.
     */
    companion object {
        private const val DJANGO_REVERSE = "django.urls.reverse"
        private const val DJANGO_BASE_REVERSE = "django.urls.base.reverse"
        private const val VIEWNAME_ARGUMENT = "viewname"
        private const val URLCONF_ARGUMENT = "urlconf"
        private const val ARGS_ARGUMENT = "args"
        private const val KWARGS_ARGUMENT = "kwargs"
        private const val CURRENT_APP_ARGUMENT = "current_app"
        private const val ROOT_URLCONF = "ROOT_URLCONF"
    }
}
