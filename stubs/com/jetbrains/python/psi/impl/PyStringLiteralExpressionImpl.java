// Stand-in for the Python plug-in's PSI implementation (the host is not available here).
package com.jetbrains.python.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiReference;
import com.intellij.psi.impl.source.resolve.reference.ReferenceProvidersRegistry;
import com.jetbrains.python.PyTokenTypes;
import com.jetbrains.python.psi.PyStringLiteralExpression;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;

/** One or more adjacent string tokens (implicit concatenation); hosts the references contributors give it. */
public class PyStringLiteralExpressionImpl extends PyElementImpl implements PyStringLiteralExpression {
    public PyStringLiteralExpressionImpl(@NotNull ASTNode node) {
        super(node);
    }

    private List<ASTNode> stringNodes() {
        List<ASTNode> nodes = new ArrayList<>();
        for (ASTNode child = getNode().getFirstChildNode(); child != null; child = child.getTreeNext()) {
            if (child.getElementType() == PyTokenTypes.STRING_LITERAL) nodes.add(child);
        }
        return nodes;
    }

    @Override
    public @NotNull String getStringValue() {
        StringBuilder value = new StringBuilder();
        for (ASTNode node : stringNodes()) value.append(PyStringLiterals.decode(node.getText()));
        return value.toString();
    }

    @Override
    public boolean isInterpolated() {
        for (ASTNode node : stringNodes()) {
            if (PyStringLiterals.prefix(node.getText()).toLowerCase().contains("f")) return true;
        }
        return false;
    }

    /** From the start of the first piece's content to the end of the last piece's content, inside this element. */
    public @NotNull TextRange getStringValueTextRange() {
        List<ASTNode> nodes = stringNodes();
        if (nodes.isEmpty()) return TextRange.EMPTY_RANGE;
        int start = getNode().getStartOffset();
        ASTNode first = nodes.get(0);
        ASTNode last = nodes.get(nodes.size() - 1);
        TextRange firstContent = PyStringLiterals.contentRange(first.getText());
        TextRange lastContent = PyStringLiterals.contentRange(last.getText());
        int from = first.getStartOffset() - start + firstContent.getStartOffset();
        int to = last.getStartOffset() - start + lastContent.getEndOffset();
        return new TextRange(from, Math.max(from, to));
    }

    @Override
    public PsiReference @NotNull [] getReferences() {
        return ReferenceProvidersRegistry.getReferencesFromProviders(this);
    }

    @Override
    public String toString() {
        return "PyStringLiteralExpression: " + getStringValue();
    }
}
