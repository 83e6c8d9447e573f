/*
 * PSI element for an elif tag. It wraps one AST node, routes template visitors to visitElifTag,
 * and exposes the filter expressions that form its condition as a list rebuilt from its children
 * on every call.
 */
package com.obriro.django.template.psi.impl;

import com.obriro.django.template.psi.DjangoTemplateElifTag;
import com.obriro.django.template.psi.DjangoTemplateFilterExpression;
import com.obriro.django.template.psi.DjangoTemplateVisitor;
import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class DjangoTemplateElifTagImpl extends ASTWrapperPsiElement implements DjangoTemplateElifTag {

    public DjangoTemplateElifTagImpl(@NotNull ASTNode node) {
        super(node);
    }

    public void accept(@NotNull DjangoTemplateVisitor visitor) {
        visitor.visitElifTag(this);
    }

    @Override
    public void accept(@NotNull PsiElementVisitor visitor) {
        // Non-template visitors bypass visitElifTag and use the superclass accept.
        if (visitor instanceof DjangoTemplateVisitor) accept((DjangoTemplateVisitor)visitor);
        else super.accept(visitor);
    }

    @Override
    @NotNull
    public List<DjangoTemplateFilterExpression> getFilterExpressionList() {
        // Only immediate children that are filter expressions are returned, in source order.
        // Deeper descendants are skipped, and an elif with no such children gives an empty list,
        // never null.
        return PsiTreeUtil.getChildrenOfTypeAsList(this, DjangoTemplateFilterExpression.class);
    }

}
