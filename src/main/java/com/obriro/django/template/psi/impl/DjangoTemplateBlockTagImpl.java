/*
 * PSI element for a block tag. It hands its AST node to DjangoTemplateBlockTagMixin and adds only
 * visitor dispatch, so block-tag callbacks receive this element.
 */
package com.obriro.django.template.psi.impl;

import com.obriro.django.template.psi.DjangoTemplateBlockTag;
import com.obriro.django.template.psi.DjangoTemplateBlockTagMixin;
import com.obriro.django.template.psi.DjangoTemplateVisitor;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;

import org.jetbrains.annotations.NotNull;

public class DjangoTemplateBlockTagImpl extends DjangoTemplateBlockTagMixin implements DjangoTemplateBlockTag {

    public DjangoTemplateBlockTagImpl(@NotNull ASTNode node) {
        super(node);
    }

    public void accept(@NotNull DjangoTemplateVisitor visitor) {
        visitor.visitBlockTag(this);
    }

    @Override
    public void accept(@NotNull PsiElementVisitor visitor) {
        // The instanceof check picks the typed visitBlockTag path. Other visitors go to the
        // superclass accept instead, and never see the block-specific callback.
        if (visitor instanceof DjangoTemplateVisitor) accept((DjangoTemplateVisitor)visitor);
        else super.accept(visitor);
    }

}
