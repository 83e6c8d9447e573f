/*
 * Recognizes Python string literals that name Django templates and finds the literal context dict
 * passed with them. The signatures table maps the resolved qualified names of render,
 * render_to_string, get_template and TemplateResponse to the position and keyword of their
 * template and context arguments, and the argument helper fetches an argument by either form.
 * Class-based views are matched separately: a template_name keyword to as_view, or a template_name
 * class attribute, counts when the class is or inherits TemplateResponseMixin.
 * usesDefaultTemplateEngine rejects literals whose call or view class selects an engine through
 * `using` or `template_engine`.
 */
package com.obriro.django.template.python

import com.obriro.django.python.DjangoPythonLibraryResolver
import com.obriro.django.python.DjangoTypeEvalContexts
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiErrorElement
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.psi.util.parentOfType
import com.jetbrains.python.psi.PyAssignmentStatement
import com.jetbrains.python.psi.PyCallExpression
import com.jetbrains.python.psi.PyClass
import com.jetbrains.python.psi.PyDictLiteralExpression
import com.jetbrains.python.psi.PyKeywordArgument
import com.jetbrains.python.psi.PyReferenceExpression
import com.jetbrains.python.psi.PyStarArgument
import com.jetbrains.python.psi.PyStringLiteralExpression
import com.jetbrains.python.psi.PyTargetExpression

object DjangoPythonTemplateSemantics {
    fun isSupportedTemplateLiteral(literal: PyStringLiteralExpression): Boolean {
        val call = literal.parentOfType<PyCallExpression>() ?: return false
        // A known call decides by argument matching alone; any other call can still match as an
        // as_view template_name keyword.
        signatures[DjangoPythonLibraryResolver.resolveCallQualifiedName(call)]?.let { signature ->
            return call.argument(signature.templatePosition, signature.templateKeyword) === literal
        }
        return call.isAsViewTemplateName(literal)
    }

    fun isDjangoTemplateViewAttribute(literal: PyStringLiteralExpression): Boolean {
        val assignment = literal.parent as? PyAssignmentStatement ?: return false
        if (assignment.assignedValue !== literal ||
            assignment.targets.none { it is PyTargetExpression && it.qualifier == null && it.name == TEMPLATE_NAME_ATTRIBUTE }
        ) {
            return false
        }
        val viewClass = assignment.parent?.parent as? PyClass ?: return false
        // Requiring the class's own statement list excludes assignments inside methods or nested
        // blocks.
        return assignment.parent === viewClass.statementList && viewClass.isDjangoTemplateViewClass(literal)
    }

    fun staticContext(call: PyCallExpression): PyDictLiteralExpression? {
        val signature = signatures[DjangoPythonLibraryResolver.resolveCallQualifiedName(call)] ?: return null
        // get_template has no context argument, so it always yields null here.
        val contextPosition = signature.contextPosition ?: return null
        val contextKeyword = signature.contextKeyword ?: return null
        // Only a dict literal is returned; a variable or dict() call yields null.
        return call.argument(contextPosition, contextKeyword) as? PyDictLiteralExpression
    }

    fun usesDefaultTemplateEngine(literal: PyStringLiteralExpression): Boolean {
        val call = literal.parentOfType<PyCallExpression>()
        if (call != null) {
            // A syntax error makes argument positions unreliable, so the engine is not treated as
            // default.
            if (PsiTreeUtil.findChildOfType(call, PsiErrorElement::class.java) != null) return false
            // Positional index of the `using` argument in each supported call
            val usingArgumentPosition = when (DjangoPythonLibraryResolver.resolveCallQualifiedName(call)) {
                "django.template.loader.get_template" -> 1
                "django.template.loader.render_to_string" -> 3
                "django.shortcuts.render" -> 5
                "django.template.response.TemplateResponse" -> 6
                else -> null
            }
            if (usingArgumentPosition != null) {
                val usingKeywords = call.arguments.filterIsInstance<PyKeywordArgument>().filter { it.keyword == "using" }
                // Returns false when `using` is given twice, or given by keyword while also filled
                // positionally, e.g. render with six positional arguments plus using=.
                if (usingKeywords.size > 1 ||
                    call.arguments.count { it !is PyKeywordArgument } > usingArgumentPosition && call.getKeywordArgument("using") != null
                ) return false
                val using = call.argument(usingArgumentPosition, "using")
                // Only an absent argument or the literal text None means the default engine; any
                // other expression counts as a chosen engine.
                return using == null || using.text == "None"
            }
            call.getKeywordArgument("template_engine")?.text?.let { engine ->
                if (engine != "None") return false
            }
        }

        // Without a call, the enclosing class is used; with a call, the class qualifying the
        // callee, e.g. MyView in MyView.as_view().
        val viewClass = (
            if (call == null) literal.parentOfType<PyClass>()
            else (call.callee as? PyReferenceExpression)
                ?.qualifier
                ?.reference
                ?.resolve() as? PyClass
            )
            ?: return false
        val typeContext = DjangoTypeEvalContexts.codeInsightFallback(literal.project)
        // Any template_engine attribute in the class or its ancestors whose value is not the text
        // None, or has no found value, rules out the default engine.
        return (sequenceOf(viewClass) + viewClass.getAncestorClasses(typeContext).asSequence()).none { klass ->
            klass.classAttributes.any { attribute ->
                attribute.name == "template_engine" && attribute.findAssignedValue()?.text != "None"
            }
        }
    }

    private data class CallSignature(
        val templatePosition: Int,
        val templateKeyword: String,
        val contextPosition: Int?,
        val contextKeyword: String?
    )

    private fun PyCallExpression.argument(position: Int, keyword: String): PsiElement? {
        if (arguments.any { it is PyStarArgument }) return null
        /**
         * Keyword arguments are dropped first so the position counts positional arguments only.
         */
        val positional = arguments.filterNot { it is PyKeywordArgument }.getOrNull(position)
        val named = getKeywordArgument(keyword)
        /**
         * Supplying both forms, e.g. render(request, "a.html", template_name="b.html"), returns
         * null rather than guessing.
         */
        return if (positional != null && named != null) null else named ?: positional
    }

    private fun PyCallExpression.isAsViewTemplateName(literal: PyStringLiteralExpression): Boolean {
        // as_view must receive keyword arguments only, exactly one template_name, and that
        // keyword's value must be this literal.
        if (arguments.any { it !is PyKeywordArgument } ||
            arguments.filterIsInstance<PyKeywordArgument>().count { it.keyword == TEMPLATE_NAME_ATTRIBUTE } != 1 ||
            getKeywordArgument(TEMPLATE_NAME_ATTRIBUTE) !== literal) return false

        val callee = callee as? PyReferenceExpression ?: return false
        // The callee text and the resolved qualified name must both match.
        if (callee.referencedName != AS_VIEW ||
            DjangoPythonLibraryResolver.resolveCallQualifiedName(this) != "django.views.generic.base.View.as_view") return false

        val viewClass = callee.qualifier?.reference?.resolve() as? PyClass ?: return false
        return viewClass.isDjangoTemplateViewClass(literal)
    }

    private fun PyClass.isDjangoTemplateViewClass(anchor: PsiElement): Boolean {
        if (DjangoPythonLibraryResolver.resolveLibraryQualifiedName(this) == TEMPLATE_RESPONSE_MIXIN) {
            return true
        }
        val typeContext = DjangoTypeEvalContexts.codeInsightFallback(anchor.project)
        return getAncestorClasses(typeContext).any {
            DjangoPythonLibraryResolver.resolveLibraryQualifiedName(it) == TEMPLATE_RESPONSE_MIXIN
        }
    }

    private const val AS_VIEW = "as_view"
    private const val TEMPLATE_NAME_ATTRIBUTE = "template_name"
    private const val TEMPLATE_RESPONSE_MIXIN = "django.views.generic.base.TemplateResponseMixin"

    /**
     * Positions are zero-based and count only positional arguments; render's template sits at 1
     * because request comes first.
     */
    private val signatures = mapOf(
        "django.shortcuts.render" to CallSignature(1, "template_name", 2, "context"),
        "django.template.loader.render_to_string" to CallSignature(0, "template_name", 1, "context"),
        "django.template.loader.get_template" to CallSignature(0, "template_name", null, null),
        "django.template.response.TemplateResponse" to CallSignature(1, "template", 2, "context")
    )
}
