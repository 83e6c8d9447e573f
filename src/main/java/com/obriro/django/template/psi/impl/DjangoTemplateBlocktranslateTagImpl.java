/*
 * PSI element for a blocktranslate tag. It wraps one AST node, dispatches to the template visitor,
 * and exposes its filter-expression and keyword-argument children as typed lists read from the PSI
 * tree on each call, with nothing cached.
 */
package com.obriro.django.template.psi.impl;

import com.obriro.django.template.psi.DjangoTemplateBlocktranslateTag;
import com.obriro.django.template.psi.DjangoTemplateFilterExpression;
import com.obriro.django.template.psi.DjangoTemplateKwarg;
import com.obriro.django.template.psi.DjangoTemplateVisitor;
import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class DjangoTemplateBlocktranslateTagImpl extends ASTWrapperPsiElement implements DjangoTemplateBlocktranslateTag {

    public DjangoTemplateBlocktranslateTagImpl(@NotNull ASTNode node) {
        super(node);
    }

    public void accept(@NotNull DjangoTemplateVisitor visitor) {
        visitor.visitBlocktranslateTag(this);
    }

    @Override
    public void accept(@NotNull PsiElementVisitor visitor) {
        // Non-template visitors take the superclass path, which does not call
        // visitBlocktranslateTag.
        if (visitor instanceof DjangoTemplateVisitor) accept((DjangoTemplateVisitor)visitor);
        else super.accept(visitor);
    }

    @Override
    @NotNull
    public List<DjangoTemplateFilterExpression> getFilterExpressionList() {
        // Collects only direct children, in source order, so expressions nested deeper are not
        // included. A tag with none yields an empty list, never null.
        return PsiTreeUtil.getChildrenOfTypeAsList(this, DjangoTemplateFilterExpression.class);
    }

    @Override
    @NotNull
    public List<DjangoTemplateKwarg> getKwargList() {
        // Collects direct kwarg children by the same rules. A tag such as one with two keyword
        // arguments returns a two-element list in the order they appear.
        return PsiTreeUtil.getChildrenOfTypeAsList(this, DjangoTemplateKwarg.class);
    }

}
