/*
 * Represents a filter expression made of an optional variable and a list of filter calls, each
 * read from this node's direct children. Template visitors reach the filter-expression callback,
 * while other visitors go to the mixin's accept. Both getters walk the children on every call and
 * keep no state of their own.
 */
package com.obriro.django.template.psi.impl;

import com.obriro.django.template.psi.DjangoTemplateFilterCall;
import com.obriro.django.template.psi.DjangoTemplateFilterExpression;
import com.obriro.django.template.psi.DjangoTemplateFilterExpressionMixin;
import com.obriro.django.template.psi.DjangoTemplateVariable;
import com.obriro.django.template.psi.DjangoTemplateVisitor;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DjangoTemplateFilterExpressionImpl extends DjangoTemplateFilterExpressionMixin implements DjangoTemplateFilterExpression {
    public DjangoTemplateFilterExpressionImpl(@NotNull ASTNode astNode) {
        super(astNode);
    }

    public void accept(@NotNull DjangoTemplateVisitor djangoTemplateVisitor) {
        djangoTemplateVisitor.visitFilterExpression(this);
    }

    @Override
    public void accept(@NotNull PsiElementVisitor psiElementVisitor) {
        if (psiElementVisitor instanceof DjangoTemplateVisitor) accept((DjangoTemplateVisitor) psiElementVisitor);
        else super.accept(psiElementVisitor);
    }

    @Override
    @NotNull
    public List<DjangoTemplateFilterCall> getFilterCallList() {
        // Only direct children are collected, in source order, so a call nested deeper is not
        // returned; an expression with no filters yields an empty list rather than null.
        return PsiTreeUtil.getChildrenOfTypeAsList(this, DjangoTemplateFilterCall.class);
    }

    @Override
    @Nullable
    public DjangoTemplateVariable getVariable() {
        // Only the first direct variable child is returned, and null means the expression holds
        // none.
        return findChildByClass(DjangoTemplateVariable.class);
    }
}
