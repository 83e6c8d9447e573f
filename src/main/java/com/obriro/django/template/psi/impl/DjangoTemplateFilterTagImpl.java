/*
 * Represents a filter tag node and gives callers the filter calls written in it. Dispatch sends
 * template visitors to the filter-tag callback and other visitors to generic element handling. The
 * call list is rebuilt from direct children on every request.
 */
package com.obriro.django.template.psi.impl;

import com.obriro.django.template.psi.DjangoTemplateFilterCall;
import com.obriro.django.template.psi.DjangoTemplateFilterTag;
import com.obriro.django.template.psi.DjangoTemplateVisitor;
import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class DjangoTemplateFilterTagImpl extends ASTWrapperPsiElement implements DjangoTemplateFilterTag {
    public DjangoTemplateFilterTagImpl(@NotNull ASTNode astNode) {
        super(astNode);
    }

    public void accept(@NotNull DjangoTemplateVisitor djangoTemplateVisitor) {
        djangoTemplateVisitor.visitFilterTag(this);
    }

    @Override
    public void accept(@NotNull PsiElementVisitor psiElementVisitor) {
        if (psiElementVisitor instanceof DjangoTemplateVisitor) accept((DjangoTemplateVisitor) psiElementVisitor);
        else super.accept(psiElementVisitor);
    }

    @Override
    @NotNull
    public List<DjangoTemplateFilterCall> getFilterCallList() {
        // Calls come back in source order, so a tag applying two filters yields a two-element
        // list; with none the list is empty, never null.
        return PsiTreeUtil.getChildrenOfTypeAsList(this, DjangoTemplateFilterCall.class);
    }
}
