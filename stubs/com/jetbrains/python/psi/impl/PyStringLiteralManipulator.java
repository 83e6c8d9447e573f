// Stand-in for the Python plug-in's string literal manipulator (the host is not available here).
package com.jetbrains.python.psi.impl;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.AbstractElementManipulator;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFileFactory;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.IncorrectOperationException;
import com.jetbrains.python.PythonLanguage;
import com.jetbrains.python.psi.PyStringLiteralExpression;
import org.jetbrains.annotations.NotNull;

/** The value of a string literal is the text inside its quotes; changing it re-parses the literal. */
public class PyStringLiteralManipulator extends AbstractElementManipulator<PyStringLiteralExpression> {
    @Override
    public @NotNull TextRange getRangeInElement(@NotNull PyStringLiteralExpression element) {
        return ((PyStringLiteralExpressionImpl) element).getStringValueTextRange();
    }

    @Override
    public PyStringLiteralExpression handleContentChange(@NotNull PyStringLiteralExpression element, @NotNull TextRange range,
                                                         String newContent) throws IncorrectOperationException {
        String text = range.replace(element.getText(), newContent);
        PsiElement dummy = PsiFileFactory.getInstance(element.getProject())
                .createFileFromText("dummy.py", PythonLanguage.INSTANCE, "x = " + text);
        PyStringLiteralExpression replacement = PsiTreeUtil.findChildOfType(dummy, PyStringLiteralExpression.class);
        if (replacement == null || !replacement.getText().equals(text)) {
            throw new IncorrectOperationException("Not a string literal: " + text);
        }
        return (PyStringLiteralExpression) element.replace(replacement);
    }
}
