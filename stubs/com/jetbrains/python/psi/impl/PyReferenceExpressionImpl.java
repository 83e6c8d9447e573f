// Stand-in for the Python plug-in's PSI implementation (the host is not available here).
package com.jetbrains.python.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiPolyVariantReference;
import com.jetbrains.python.psi.PyExpression;
import com.jetbrains.python.psi.PyReferenceExpression;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** "name" or "qualifier.name". */
public class PyReferenceExpressionImpl extends PyElementImpl implements PyReferenceExpression {
    public PyReferenceExpressionImpl(@NotNull ASTNode node) {
        super(node);
    }

    @Override
    public @Nullable PyExpression getQualifier() {
        return child(PyExpression.class);
    }

    @Override
    public @Nullable String getReferencedName() {
        ASTNode name = nameNode();
        return name == null ? null : name.getText();
    }

    @Override
    public @Nullable String getName() {
        return getReferencedName();
    }

    public @Nullable ASTNode getNameElement() {
        return nameNode();
    }

    @Override
    public @NotNull PsiPolyVariantReference getReference() {
        // Every name gets this one reference class here; the plug-in uses separate ones for
        // qualified names and imports.
        return new PyReferenceImpl(this);
    }
}
