/*
 * Language tag node holding one filter expression, declared never null.
 */
package com.obriro.django.template.psi;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;

public interface DjangoTemplateLanguageTag extends PsiElement {

  @NotNull
  DjangoTemplateFilterExpression getFilterExpression();

}
