// Stand-in for the Python plug-in's PSI implementation (the host is not available here).
package com.jetbrains.python.psi.impl;

import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.python.PyTokenTypes;
import com.jetbrains.python.psi.PyElement;
import com.jetbrains.python.psi.PyExpression;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;

/** The base of the Python PSI classes; also the PSI of structural nodes (argument and parameter lists, ...). */
public class PyElementImpl extends ASTWrapperPsiElement implements PyElement {
    public PyElementImpl(@NotNull ASTNode node) {
        super(node);
    }

    /** "Py" plus the node type in camel case, e.g. PyReferenceExpression, then the name if there is one. */
    @Override
    public String toString() {
        String type = getNode().getElementType().toString();
        if (type.startsWith("Py:")) type = type.substring(3);
        StringBuilder name = new StringBuilder("Py");
        for (String part : type.split("_")) {
            if (part.isEmpty()) continue;
            name.append(part.charAt(0)).append(part.substring(1).toLowerCase());
        }
        String ownName = getName();
        return ownName != null ? name + ": " + ownName : name.toString();
    }

    protected <T extends PsiElement> @Nullable T child(Class<T> type) {
        return PsiTreeUtil.getChildOfType(this, type);
    }

    protected <T extends PsiElement> @NotNull List<T> children(Class<T> type) {
        return PsiTreeUtil.getChildrenOfTypeAsList(this, type);
    }

    protected @NotNull List<PyExpression> expressions() {
        return children(PyExpression.class);
    }

    protected @Nullable ASTNode childToken(IElementType type) {
        return getNode().findChildByType(type);
    }

    /** The last identifier token among the direct children. */
    protected @Nullable ASTNode nameNode() {
        ASTNode found = null;
        for (ASTNode child = getNode().getFirstChildNode(); child != null; child = child.getTreeNext()) {
            if (child.getElementType() == PyTokenTypes.IDENTIFIER) found = child;
        }
        return found;
    }

    protected static <T> List<T> list(List<? extends T> items) {
        return new ArrayList<>(items);
    }
}
