/*
 * Language info tag node whose filter expression accessor may return null.
 */
package com.obriro.django.template.psi;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.Nullable;

public interface DjangoTemplateInfoLanguageTag extends PsiElement {

  @Nullable
  DjangoTemplateFilterExpression getFilterExpression();

}
