// Stand-in for the Python plug-in's PSI implementation (the host is not available here).
package com.jetbrains.python.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFileFactory;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.IncorrectOperationException;
import com.jetbrains.python.PyTokenTypes;
import com.jetbrains.python.PythonLanguage;
import org.jetbrains.annotations.NotNull;

/** Renaming: a new identifier leaf made by parsing the name. */
final class PyNamedElements {
    private PyNamedElements() {
    }

    static void replaceIdentifier(@NotNull PsiElement owner, ASTNode identifier, @NotNull String newName) {
        if (identifier == null) throw new IncorrectOperationException("No name to replace in " + owner);
        PsiElement dummy = PsiFileFactory.getInstance(owner.getProject())
                .createFileFromText("dummy.py", PythonLanguage.INSTANCE, newName);
        PsiElement leaf = PsiTreeUtil.getDeepestFirst(dummy);
        if (leaf.getNode().getElementType() != PyTokenTypes.IDENTIFIER || !leaf.getText().equals(newName)) {
            throw new IncorrectOperationException("Not a Python name: " + newName);
        }
        identifier.getTreeParent().replaceChild(identifier, leaf.getNode().copyElement());
    }
}
