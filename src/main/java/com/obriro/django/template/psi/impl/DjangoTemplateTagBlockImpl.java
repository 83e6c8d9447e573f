/*
 * PSI element for a DjangoTemplateTagBlock node. It wraps an optional DjangoTemplateTagContent
 * child and routes a DjangoTemplateVisitor to visitTagBlock, while other visitors take the
 * platform's generic path.
 */
package com.obriro.django.template.psi.impl;

import com.obriro.django.template.psi.DjangoTemplateTagBlock;
import com.obriro.django.template.psi.DjangoTemplateTagContent;
import com.obriro.django.template.psi.DjangoTemplateVisitor;
import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DjangoTemplateTagBlockImpl extends ASTWrapperPsiElement implements DjangoTemplateTagBlock {

    public DjangoTemplateTagBlockImpl(@NotNull ASTNode node) {
        super(node);
    }
    
    public void accept(@NotNull DjangoTemplateVisitor visitor) {
        visitor.visitTagBlock(this);
    }
    
    public void accept(@NotNull PsiElementVisitor visitor) {
        // A typed visitor gets visitTagBlock; any other visitor falls back to
        // ASTWrapperPsiElement's inherited dispatch.
        if (visitor instanceof DjangoTemplateVisitor) accept((DjangoTemplateVisitor)visitor);
        else super.accept(visitor);
    }

    @Nullable
    public DjangoTemplateTagContent getTagContent() {
        // Searches only direct children and returns the first DjangoTemplateTagContent, or null
        // when the block has none, so every caller must check for null before using the content.
        return findChildByClass(DjangoTemplateTagContent.class);
    }

}
