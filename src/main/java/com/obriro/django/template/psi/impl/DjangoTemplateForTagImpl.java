/*
 * Represents a for tag and exposes the single filter expression beneath it. Template visitors go
 * to the for-tag callback and other visitors to generic element handling. The expression is found
 * again from direct children on every call.
 */
package com.obriro.django.template.psi.impl;

import com.obriro.django.template.psi.DjangoTemplateFilterExpression;
import com.obriro.django.template.psi.DjangoTemplateForTag;
import com.obriro.django.template.psi.DjangoTemplateVisitor;
import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;

import org.jetbrains.annotations.NotNull;

public class DjangoTemplateForTagImpl extends ASTWrapperPsiElement implements DjangoTemplateForTag {
    public DjangoTemplateForTagImpl(@NotNull ASTNode astNode) {
        super(astNode);
    }

    public void accept(@NotNull DjangoTemplateVisitor djangoTemplateVisitor) {
        djangoTemplateVisitor.visitForTag(this);
    }

    @Override
    public void accept(@NotNull PsiElementVisitor psiElementVisitor) {
        if (psiElementVisitor instanceof DjangoTemplateVisitor) accept((DjangoTemplateVisitor) psiElementVisitor);
        else super.accept(psiElementVisitor);
    }

    @Override
    @NotNull
    public DjangoTemplateFilterExpression getFilterExpression() {
        // Declared not null, so the parsed tree must hold a filter expression directly under this
        // tag; when several exist, the first one is returned.
        return findNotNullChildByClass(DjangoTemplateFilterExpression.class);
    }
}
