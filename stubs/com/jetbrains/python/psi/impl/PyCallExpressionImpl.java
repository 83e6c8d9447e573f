// Stand-in for the Python plug-in's PSI implementation (the host is not available here).
package com.jetbrains.python.psi.impl;

import com.intellij.lang.ASTNode;
import com.jetbrains.python.PyElementTypes;
import com.jetbrains.python.psi.PyCallExpression;
import com.jetbrains.python.psi.PyExpression;
import com.jetbrains.python.psi.PyKeywordArgument;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PyCallExpressionImpl extends PyElementImpl implements PyCallExpression {
    public PyCallExpressionImpl(@NotNull ASTNode node) {
        super(node);
    }

    @Override
    public @Nullable PyExpression getCallee() {
        return child(PyExpression.class);
    }

    @Override
    public PyExpression @NotNull [] getArguments() {
        ASTNode list = childToken(PyElementTypes.ARGUMENT_LIST);
        if (list == null) return new PyExpression[0];
        return ((PyElementImpl) list.getPsi()).expressions().toArray(PyExpression[]::new);
    }

    @Override
    public @Nullable PyExpression getKeywordArgument(@NotNull String keyword) {
        for (PyExpression argument : getArguments()) {
            if (argument instanceof PyKeywordArgumentImpl keywordArgument && keyword.equals(keywordArgument.getKeyword())) {
                return keywordArgument.getValueExpression();
            }
        }
        return null;
    }
}
