/*
 * PSI node for an info-language tag. It wraps one syntax-tree node and exposes an optional filter
 * expression child. Accept sends template visitors to visitInfoLanguageTag and all others to the
 * inherited handling.
 */
package com.obriro.django.template.psi.impl;

import com.obriro.django.template.psi.DjangoTemplateFilterExpression;
import com.obriro.django.template.psi.DjangoTemplateInfoLanguageTag;
import com.obriro.django.template.psi.DjangoTemplateVisitor;
import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DjangoTemplateInfoLanguageTagImpl extends ASTWrapperPsiElement implements DjangoTemplateInfoLanguageTag {

    public DjangoTemplateInfoLanguageTagImpl(@NotNull ASTNode node) {
        super(node);
    }

    public void accept(@NotNull DjangoTemplateVisitor visitor) {
        visitor.visitInfoLanguageTag(this);
    }

    @Override
    public void accept(@NotNull PsiElementVisitor visitor) {
        if (visitor instanceof DjangoTemplateVisitor) accept((DjangoTemplateVisitor) visitor);
        else super.accept(visitor);
    }

    @Override
    @Nullable
    public DjangoTemplateFilterExpression getFilterExpression() {
        // Unlike the include, kwarg and language nodes, the expression here may be absent. This
        // returns the first direct child of that type, or null, so callers must check the result.
        return findChildByClass(DjangoTemplateFilterExpression.class);
    }
}
