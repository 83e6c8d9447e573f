/*
 * PSI element for a DjangoTemplateRegroupTag node. Both getters return required direct children,
 * the filter expression and the variable, and accept routes a typed visitor to visitRegroupTag.
 */
package com.obriro.django.template.psi.impl;

import com.obriro.django.template.psi.DjangoTemplateFilterExpression;
import com.obriro.django.template.psi.DjangoTemplateRegroupTag;
import com.obriro.django.template.psi.DjangoTemplateVariable;
import com.obriro.django.template.psi.DjangoTemplateVisitor;
import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;

import org.jetbrains.annotations.NotNull;

public class DjangoTemplateRegroupTagImpl extends ASTWrapperPsiElement implements DjangoTemplateRegroupTag {

    public DjangoTemplateRegroupTagImpl(@NotNull ASTNode node) {
        super(node);
    }
    
    public void accept(@NotNull DjangoTemplateVisitor visitor) {
        visitor.visitRegroupTag(this);
    }
    
    public void accept(@NotNull PsiElementVisitor visitor) {
        if (visitor instanceof DjangoTemplateVisitor) accept((DjangoTemplateVisitor)visitor);
        else super.accept(visitor);
    }

    @NotNull
    public DjangoTemplateFilterExpression getFilterExpression() {
        // The not-null lookup takes the first direct DjangoTemplateFilterExpression child. A tree
        // without one is treated as an error rather than returning null, so callers need no null
        // check.
        DjangoTemplateFilterExpression _result = findNotNullChildByClass(DjangoTemplateFilterExpression.class);
        return _result;
    }

    @NotNull
    public DjangoTemplateVariable getVariable() {
        // The same rule applies here to the first direct DjangoTemplateVariable child. If several
        // exist, only the first one is returned.
        DjangoTemplateVariable _result = findNotNullChildByClass(DjangoTemplateVariable.class);
        return _result;
    }

}
