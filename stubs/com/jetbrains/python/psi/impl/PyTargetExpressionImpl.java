// Stand-in for the Python plug-in's PSI implementation (the host is not available here).
package com.jetbrains.python.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.util.IncorrectOperationException;
import com.jetbrains.python.PyElementTypes;
import com.jetbrains.python.psi.PyAnnotation;
import com.jetbrains.python.psi.PyAssignmentStatement;
import com.jetbrains.python.psi.PyExpression;
import com.jetbrains.python.psi.PyTargetExpression;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;

/** A name (or qualifier.name) that is assigned to. */
public class PyTargetExpressionImpl extends PyElementImpl implements PyTargetExpression {
    public PyTargetExpressionImpl(@NotNull ASTNode node) {
        super(node);
    }

    @Override
    public @Nullable String getName() {
        ASTNode name = nameNode();
        return name == null ? null : name.getText();
    }

    @Override
    public PsiElement setName(@NonNls @NotNull String name) throws IncorrectOperationException {
        PyNamedElements.replaceIdentifier(this, nameNode(), name);
        return this;
    }

    @Override
    public int getTextOffset() {
        ASTNode name = nameNode();
        return name != null ? name.getStartOffset() : super.getTextOffset();
    }

    @Override
    public @Nullable PyExpression getQualifier() {
        return child(PyExpression.class);
    }

    @Override
    public @Nullable String getReferencedName() {
        return getName();
    }

    /**
     * The value assigned to this target: the right-hand side of its assignment, the matching item when the
     * target sits in a tuple or list matched by one of the same length, or the value of a ":=".
     */
    @Override
    public @Nullable PyExpression findAssignedValue() {
        PsiElement parent = getParent();
        if (parent instanceof PyElementImpl walrus && walrus.getNode().getElementType() == PyElementTypes.ASSIGNMENT_EXPRESSION) {
            List<PyExpression> expressions = walrus.expressions();
            return expressions.size() > 1 ? expressions.get(1) : null;
        }
        Deque<Integer> path = new ArrayDeque<>();
        PsiElement current = this;
        while (true) {
            parent = current.getParent();
            if (parent instanceof PyParenthesizedExpressionImpl) {
                current = parent;
            } else if (parent instanceof PyTupleExpressionImpl || parent instanceof PyListLiteralExpressionImpl) {
                path.push(((PyElementImpl) parent).expressions().indexOf(current));
                current = parent;
            } else {
                break;
            }
        }
        if (!(parent instanceof PyAssignmentStatement assignment)) return null;
        PyExpression value = assignment.getAssignedValue();
        while (!path.isEmpty() && value != null) {
            int index = path.pop();
            while (value instanceof PyParenthesizedExpressionImpl parenthesized) value = parenthesized.getContainedExpression();
            if (!(value instanceof PyTupleExpressionImpl) && !(value instanceof PyListLiteralExpressionImpl)) return null;
            PyExpression[] elements = ((PySequenceExpressionImpl) value).getElements();
            for (PyExpression element : elements) {
                if (element instanceof PyStarExpressionImpl) return null;
            }
            value = index >= 0 && index < elements.length ? elements[index] : null;
        }
        return value;
    }

    @Override
    public @Nullable PyAnnotation getAnnotation() {
        // Only an assignment parent gives an annotation in this stub, while the Python plug-in
        // also takes it from a bare declaration such as "x: int".
        if (getParent() instanceof PyAssignmentStatement assignment) return assignment.getAnnotation();
        return null;
    }
}
