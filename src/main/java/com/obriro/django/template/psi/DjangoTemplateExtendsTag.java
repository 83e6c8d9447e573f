/*
 * Extends tag node whose single filter expression is declared never null.
 */
package com.obriro.django.template.psi;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;

public interface DjangoTemplateExtendsTag extends PsiElement {

  @NotNull
  DjangoTemplateFilterExpression getFilterExpression();

}
