/*
 * If tag node exposing its filter expressions as a list declared non-null.
 */
package com.obriro.django.template.psi;

import com.intellij.psi.PsiElement;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface DjangoTemplateIfTag extends PsiElement {

  @NotNull
  List<DjangoTemplateFilterExpression> getFilterExpressionList();

}
