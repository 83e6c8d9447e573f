/*
 * PSI element for a DjangoTemplateQuerystringTag node. It exposes the tag's optional filter
 * expression and its keyword arguments, and routes a DjangoTemplateVisitor to visitQuerystringTag.
 */
package com.obriro.django.template.psi.impl;

import com.obriro.django.template.psi.DjangoTemplateFilterExpression;
import com.obriro.django.template.psi.DjangoTemplateKwarg;
import com.obriro.django.template.psi.DjangoTemplateQuerystringTag;
import com.obriro.django.template.psi.DjangoTemplateVisitor;
import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DjangoTemplateQuerystringTagImpl extends ASTWrapperPsiElement implements DjangoTemplateQuerystringTag {

    public DjangoTemplateQuerystringTagImpl(@NotNull ASTNode node) {
        super(node);
    }
    
    public void accept(@NotNull DjangoTemplateVisitor visitor) {
        visitor.visitQuerystringTag(this);
    }
    
    public void accept(@NotNull PsiElementVisitor visitor) {
        // Typed visitors get visitQuerystringTag; all others fall back to the generic dispatch
        // inherited from ASTWrapperPsiElement.
        if (visitor instanceof DjangoTemplateVisitor) accept((DjangoTemplateVisitor)visitor);
        else super.accept(visitor);
    }

    @Nullable
    public DjangoTemplateFilterExpression getFilterExpression() {
        // Searches only direct children and returns the first DjangoTemplateFilterExpression, or
        // null when the tag has none, so callers must handle the absent case.
        return findChildByClass(DjangoTemplateFilterExpression.class);
    }

    @NotNull
    public List<DjangoTemplateKwarg> getKwargList() {
        // Collects the direct DjangoTemplateKwarg children in source order. A tag with no kwargs
        // gives an empty list rather than null, and kwargs nested deeper in the tree are not
        // included.
        List<DjangoTemplateKwarg> _result = PsiTreeUtil.getChildrenOfTypeAsList(this,  DjangoTemplateKwarg.class);
        return _result;
    }

}
