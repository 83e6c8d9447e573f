/*
 * Represents one filter call inside a template expression, adding typed visitor dispatch and
 * access to an optional variable on top of the shared mixin behaviour. Template visitors go to the
 * filter-call callback, and any other visitor is passed to the mixin's own accept.
 */
package com.obriro.django.template.psi.impl;

import com.obriro.django.template.psi.DjangoTemplateFilterCall;
import com.obriro.django.template.psi.DjangoTemplateFilterCallMixin;
import com.obriro.django.template.psi.DjangoTemplateVariable;
import com.obriro.django.template.psi.DjangoTemplateVisitor;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DjangoTemplateFilterCallImpl extends DjangoTemplateFilterCallMixin implements DjangoTemplateFilterCall {
    public DjangoTemplateFilterCallImpl(@NotNull ASTNode astNode) {
        super(astNode);
    }

    public void accept(@NotNull DjangoTemplateVisitor djangoTemplateVisitor) {
        djangoTemplateVisitor.visitFilterCall(this);
    }

    @Override
    public void accept(@NotNull PsiElementVisitor psiElementVisitor) {
        if (psiElementVisitor instanceof DjangoTemplateVisitor) accept((DjangoTemplateVisitor) psiElementVisitor);
        else super.accept(psiElementVisitor);
    }

    @Override
    @Nullable
    public DjangoTemplateVariable getVariable() {
        // Returns the first direct child that is a variable, or null when the call has none, so
        // callers must check before use.
        return findChildByClass(DjangoTemplateVariable.class);
    }
}
