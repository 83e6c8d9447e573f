// Stand-in for the Python plug-in's PSI implementation (the host is not available here).
package com.jetbrains.python.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementResolveResult;
import com.intellij.psi.PsiPolyVariantReferenceBase;
import com.intellij.psi.ResolveResult;
import com.intellij.util.IncorrectOperationException;
import com.jetbrains.python.psi.PyReferenceExpression;
import org.jetbrains.annotations.NotNull;

import java.util.List;

/** The reference of a name: resolved through local, class, module and import scopes, and attributes. */
public class PyReferenceImpl extends PsiPolyVariantReferenceBase<PyReferenceExpression> {
    public PyReferenceImpl(@NotNull PyReferenceExpressionImpl element) {
        super(element, nameRange(element));
    }

    private static TextRange nameRange(PyReferenceExpressionImpl element) {
        ASTNode name = element.getNameElement();
        if (name == null) return TextRange.from(element.getTextLength(), 0);
        return TextRange.from(name.getStartOffset() - element.getNode().getStartOffset(), name.getTextLength());
    }

    @Override
    public ResolveResult @NotNull [] multiResolve(boolean incompleteCode) {
        List<PsiElement> targets = PyResolver.resolveReference((PyReferenceExpressionImpl) getElement());
        return PsiElementResolveResult.createResults(targets);
    }

    @Override
    public PsiElement handleElementRename(@NotNull String newElementName) throws IncorrectOperationException {
        PyReferenceExpressionImpl element = (PyReferenceExpressionImpl) getElement();
        PyNamedElements.replaceIdentifier(element, element.getNameElement(), newElementName);
        return element;
    }

    /**
     * No completion variants in this stub, unlike the Python plug-in, whose reference offers names
     * for completion.
     */
    @Override
    public Object @NotNull [] getVariants() {
        return new Object[0];
    }
}
