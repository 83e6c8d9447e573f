/*
 * Abstract base for poly-variant references on a PSI element; concrete subclasses must supply the
 * unresolved-reference message that EmptyResolveMessageProvider requires.
 */
package com.obriro.django.elements.orm;

import com.intellij.codeInsight.daemon.EmptyResolveMessageProvider;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiPolyVariantReferenceBase;
import com.intellij.psi.ResolveResult;

import org.jetbrains.annotations.NotNull;

public abstract class DataSourcePsiReference extends PsiPolyVariantReferenceBase<PsiElement> implements EmptyResolveMessageProvider {

    public DataSourcePsiReference(@NotNull PsiElement psiElement) {
        super(psiElement);
    }

    @NotNull
    public ResolveResult[] multiResolve(boolean incompleteCode) {
        // Yields no targets, so every such reference stays unresolved unless a subclass overrides
        // this.
        return ResolveResult.EMPTY_ARRAY;
    }

}
