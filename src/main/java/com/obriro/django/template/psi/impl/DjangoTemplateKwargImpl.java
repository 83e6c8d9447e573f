/*
 * PSI node for a keyword argument. It wraps one syntax-tree node whose value is a required filter
 * expression, and include tags collect these as their kwarg list. Template visitors are dispatched
 * to visitKwarg and others to the inherited generic visit.
 */
package com.obriro.django.template.psi.impl;

import com.obriro.django.template.psi.DjangoTemplateFilterExpression;
import com.obriro.django.template.psi.DjangoTemplateKwarg;
import com.obriro.django.template.psi.DjangoTemplateVisitor;
import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;

import org.jetbrains.annotations.NotNull;

public class DjangoTemplateKwargImpl extends ASTWrapperPsiElement implements DjangoTemplateKwarg {

    public DjangoTemplateKwargImpl(@NotNull ASTNode node) {
        super(node);
    }

    public void accept(@NotNull DjangoTemplateVisitor visitor) {
        visitor.visitKwarg(this);
    }

    @Override
    public void accept(@NotNull PsiElementVisitor visitor) {
        if (visitor instanceof DjangoTemplateVisitor) accept((DjangoTemplateVisitor) visitor);
        else super.accept(visitor);
    }

    @Override
    @NotNull
    public DjangoTemplateFilterExpression getFilterExpression() {
        // This lookup fails instead of returning null when the node has no direct
        // filter-expression child, which keeps the non-null contract.
        return findNotNullChildByClass(DjangoTemplateFilterExpression.class);
    }
}
