// Stand-in for the Python plug-in's PSI implementation (the host is not available here).
package com.jetbrains.python.psi.impl;

import com.intellij.lang.ASTNode;
import com.jetbrains.python.psi.PyExpression;
import com.jetbrains.python.psi.PySubscriptionExpression;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

/** "operand[index]". */
public class PySubscriptionExpressionImpl extends PyElementImpl implements PySubscriptionExpression {
    public PySubscriptionExpressionImpl(@NotNull ASTNode node) {
        super(node);
    }

    @Override
    public @NotNull PyExpression getOperand() {
        return expressions().get(0);
    }

    @Override
    public @NotNull PyExpression getRootOperand() {
        PyExpression operand = getOperand();
        while (operand instanceof PySubscriptionExpression subscription) operand = subscription.getOperand();
        return operand;
    }

    @Override
    public @Nullable PyExpression getIndexExpression() {
        List<PyExpression> expressions = expressions();
        return expressions.size() > 1 ? expressions.get(1) : null;
    }

    @Override
    public @Nullable PyExpression getQualifier() {
        return getOperand();
    }

    /**
     * The subscription has no referenced name in this stub and always gives null, unlike the
     * Python plug-in, which gives the special method for the access, such as __getitem__ for a
     * read.
     */
    @Override
    public @Nullable String getReferencedName() {
        return null;
    }
}
