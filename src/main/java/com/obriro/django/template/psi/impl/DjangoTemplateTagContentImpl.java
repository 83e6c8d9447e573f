/*
 * Wraps a parsed tag-content node as a PSI element and gives typed access to the tag it holds,
 * with one getter per tag kind. Each getter scans the node's direct children and returns the first
 * of that kind, or null. Visitors reach the element through double dispatch: the generic accept
 * checks for a DjangoTemplateVisitor and routes to visitTagContent, and otherwise falls back to
 * the platform's default handling. Nothing is cached or stored beyond the wrapped node, so every
 * call reads the current tree.
 */
package com.obriro.django.template.psi.impl;

import com.obriro.django.template.psi.DjangoTemplateAutoescapeTag;
import com.obriro.django.template.psi.DjangoTemplateBlockTag;
import com.obriro.django.template.psi.DjangoTemplateBlocktranslateTag;
import com.obriro.django.template.psi.DjangoTemplateCsrfTokenTag;
import com.obriro.django.template.psi.DjangoTemplateCustomTag;
import com.obriro.django.template.psi.DjangoTemplateCycleTag;
import com.obriro.django.template.psi.DjangoTemplateDebugTag;
import com.obriro.django.template.psi.DjangoTemplateElifTag;
import com.obriro.django.template.psi.DjangoTemplateElseTag;
import com.obriro.django.template.psi.DjangoTemplateEmptyTag;
import com.obriro.django.template.psi.DjangoTemplateEndautoescapeTag;
import com.obriro.django.template.psi.DjangoTemplateEndblockTag;
import com.obriro.django.template.psi.DjangoTemplateEndblocktranslateTag;
import com.obriro.django.template.psi.DjangoTemplateEndfilterTag;
import com.obriro.django.template.psi.DjangoTemplateEndforTag;
import com.obriro.django.template.psi.DjangoTemplateEndifTag;
import com.obriro.django.template.psi.DjangoTemplateEndifchangedTag;
import com.obriro.django.template.psi.DjangoTemplateEndlanguageTag;
import com.obriro.django.template.psi.DjangoTemplateEndlocalizeTag;
import com.obriro.django.template.psi.DjangoTemplateEndpartialdefTag;
import com.obriro.django.template.psi.DjangoTemplateEndspacelessTag;
import com.obriro.django.template.psi.DjangoTemplateEndwithTag;
import com.obriro.django.template.psi.DjangoTemplateExtendsTag;
import com.obriro.django.template.psi.DjangoTemplateFilterTag;
import com.obriro.django.template.psi.DjangoTemplateFirstofTag;
import com.obriro.django.template.psi.DjangoTemplateForTag;
import com.obriro.django.template.psi.DjangoTemplateIfTag;
import com.obriro.django.template.psi.DjangoTemplateIfchangedTag;
import com.obriro.django.template.psi.DjangoTemplateIncludeTag;
import com.obriro.django.template.psi.DjangoTemplateInfoLanguageTag;
import com.obriro.django.template.psi.DjangoTemplateLanguageTag;
import com.obriro.django.template.psi.DjangoTemplateLoadTag;
import com.obriro.django.template.psi.DjangoTemplateLocalizeTag;
import com.obriro.django.template.psi.DjangoTemplateLoremTag;
import com.obriro.django.template.psi.DjangoTemplateNowTag;
import com.obriro.django.template.psi.DjangoTemplatePartialTag;
import com.obriro.django.template.psi.DjangoTemplatePartialdefTag;
import com.obriro.django.template.psi.DjangoTemplatePluralTag;
import com.obriro.django.template.psi.DjangoTemplateQuerystringTag;
import com.obriro.django.template.psi.DjangoTemplateRegroupTag;
import com.obriro.django.template.psi.DjangoTemplateResetcycleTag;
import com.obriro.django.template.psi.DjangoTemplateSpacelessTag;
import com.obriro.django.template.psi.DjangoTemplateTagContent;
import com.obriro.django.template.psi.DjangoTemplateTemplatetagTag;
import com.obriro.django.template.psi.DjangoTemplateTranslateTag;
import com.obriro.django.template.psi.DjangoTemplateUrlTag;
import com.obriro.django.template.psi.DjangoTemplateVisitor;
import com.obriro.django.template.psi.DjangoTemplateWidthratioTag;
import com.obriro.django.template.psi.DjangoTemplateWithTag;
import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Declares no fields of its own; all state lives in the AST node given to the constructor, so two
 * instances wrapping the same node answer every getter alike.
 */
public class DjangoTemplateTagContentImpl extends ASTWrapperPsiElement implements DjangoTemplateTagContent {

  /**
   * The superclass keeps the node as the element's backing node, which every child lookup below
   * reads through.
   */
  public DjangoTemplateTagContentImpl(@NotNull ASTNode node) {
    super(node);
  }

  /**
   * Typed visit hook, reached either directly by code that already holds a DjangoTemplateVisitor
   * or from the generic accept below.
   */
  public void accept(@NotNull DjangoTemplateVisitor visitor) {
    visitor.visitTagContent(this);
  }

  /**
   * The instanceof test picks the typed visit method; without the fallback branch, plain
   * PsiElementVisitors that lack visitTagContent would never see this element, since the base
   * class's handling reports it to them as a generic element.
   */
  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof DjangoTemplateVisitor) accept((DjangoTemplateVisitor)visitor);
    else super.accept(visitor);
  }

  /**
   * findChildByClass walks the direct children from first to last and returns the first that is an
   * instance of the given class, so a matching tag nested deeper is not found, and null comes back
   * when the content holds some other kind of tag.
   */
  @Override
  @Nullable
  public DjangoTemplateAutoescapeTag getAutoescapeTag() {
    return findChildByClass(DjangoTemplateAutoescapeTag.class);
  }

  /**
   * As with every getter here, the search runs anew on each call; a caller that tries many getters
   * in turn pays one child scan per getter, linear in the number of children.
   */
  @Override
  @Nullable
  public DjangoTemplateBlockTag getBlockTag() {
    return findChildByClass(DjangoTemplateBlockTag.class);
  }

  @Override
  @Nullable
  public DjangoTemplateBlocktranslateTag getBlocktranslateTag() {
    return findChildByClass(DjangoTemplateBlocktranslateTag.class);
  }

  @Override
  @Nullable
  public DjangoTemplateCsrfTokenTag getCsrfTokenTag() {
    return findChildByClass(DjangoTemplateCsrfTokenTag.class);
  }

  /**
   * The match is by instanceof, so a child whose class implements this interface through a subtype
   * also counts; when several children match, child order alone decides which one is returned.
   */
  @Override
  @Nullable
  public DjangoTemplateCustomTag getCustomTag() {
    return findChildByClass(DjangoTemplateCustomTag.class);
  }

  @Override
  @Nullable
  public DjangoTemplateCycleTag getCycleTag() {
    return findChildByClass(DjangoTemplateCycleTag.class);
  }

  @Override
  @Nullable
  public DjangoTemplateDebugTag getDebugTag() {
    return findChildByClass(DjangoTemplateDebugTag.class);
  }

  /**
   * Looked up independently of getIfTag, so the result of one says nothing about the other; each
   * reflects only the direct children actually present.
   */
  @Override
  @Nullable
  public DjangoTemplateElifTag getElifTag() {
    return findChildByClass(DjangoTemplateElifTag.class);
  }

  @Override
  @Nullable
  public DjangoTemplateElseTag getElseTag() {
    return findChildByClass(DjangoTemplateElseTag.class);
  }

  @Override
  @Nullable
  public DjangoTemplateEmptyTag getEmptyTag() {
    return findChildByClass(DjangoTemplateEmptyTag.class);
  }

  /**
   * The end-tag getters follow the same rule: null means no direct child of that type, not that an
   * opening tag is left unclosed, because nothing here pairs opening and closing tags.
   */
  @Override
  @Nullable
  public DjangoTemplateEndautoescapeTag getEndautoescapeTag() {
    return findChildByClass(DjangoTemplateEndautoescapeTag.class);
  }

  @Override
  @Nullable
  public DjangoTemplateEndblockTag getEndblockTag() {
    return findChildByClass(DjangoTemplateEndblockTag.class);
  }

  @Override
  @Nullable
  public DjangoTemplateEndblocktranslateTag getEndblocktranslateTag() {
    return findChildByClass(DjangoTemplateEndblocktranslateTag.class);
  }

  @Override
  @Nullable
  public DjangoTemplateEndfilterTag getEndfilterTag() {
    return findChildByClass(DjangoTemplateEndfilterTag.class);
  }

  @Override
  @Nullable
  public DjangoTemplateEndforTag getEndforTag() {
    return findChildByClass(DjangoTemplateEndforTag.class);
  }

  @Override
  @Nullable
  public DjangoTemplateEndifTag getEndifTag() {
    return findChildByClass(DjangoTemplateEndifTag.class);
  }

  @Override
  @Nullable
  public DjangoTemplateEndifchangedTag getEndifchangedTag() {
    return findChildByClass(DjangoTemplateEndifchangedTag.class);
  }

  @Override
  @Nullable
  public DjangoTemplateEndlanguageTag getEndlanguageTag() {
    return findChildByClass(DjangoTemplateEndlanguageTag.class);
  }

  @Override
  @Nullable
  public DjangoTemplateEndlocalizeTag getEndlocalizeTag() {
    return findChildByClass(DjangoTemplateEndlocalizeTag.class);
  }

  @Override
  @Nullable
  public DjangoTemplateEndpartialdefTag getEndpartialdefTag() {
    return findChildByClass(DjangoTemplateEndpartialdefTag.class);
  }

  @Override
  @Nullable
  public DjangoTemplateEndspacelessTag getEndspacelessTag() {
    return findChildByClass(DjangoTemplateEndspacelessTag.class);
  }

  @Override
  @Nullable
  public DjangoTemplateEndwithTag getEndwithTag() {
    return findChildByClass(DjangoTemplateEndwithTag.class);
  }

  /**
   * If the children held two matching elements, only the first in source order would come back;
   * later ones are reachable only by walking the children directly.
   */
  @Override
  @Nullable
  public DjangoTemplateExtendsTag getExtendsTag() {
    return findChildByClass(DjangoTemplateExtendsTag.class);
  }

  @Override
  @Nullable
  public DjangoTemplateFilterTag getFilterTag() {
    return findChildByClass(DjangoTemplateFilterTag.class);
  }

  @Override
  @Nullable
  public DjangoTemplateFirstofTag getFirstofTag() {
    return findChildByClass(DjangoTemplateFirstofTag.class);
  }

  @Override
  @Nullable
  public DjangoTemplateForTag getForTag() {
    return findChildByClass(DjangoTemplateForTag.class);
  }

  @Override
  @Nullable
  public DjangoTemplateIfTag getIfTag() {
    return findChildByClass(DjangoTemplateIfTag.class);
  }

  @Override
  @Nullable
  public DjangoTemplateIfchangedTag getIfchangedTag() {
    return findChildByClass(DjangoTemplateIfchangedTag.class);
  }

  @Override
  @Nullable
  public DjangoTemplateIncludeTag getIncludeTag() {
    return findChildByClass(DjangoTemplateIncludeTag.class);
  }

  /**
   * Distinct from getLanguageTag below: each getter matches its own interface, so one child is
   * reported by both only if its class implements both.
   */
  @Override
  @Nullable
  public DjangoTemplateInfoLanguageTag getInfoLanguageTag() {
    return findChildByClass(DjangoTemplateInfoLanguageTag.class);
  }

  @Override
  @Nullable
  public DjangoTemplateLanguageTag getLanguageTag() {
    return findChildByClass(DjangoTemplateLanguageTag.class);
  }

  @Override
  @Nullable
  public DjangoTemplateLoadTag getLoadTag() {
    return findChildByClass(DjangoTemplateLoadTag.class);
  }

  @Override
  @Nullable
  public DjangoTemplateLocalizeTag getLocalizeTag() {
    return findChildByClass(DjangoTemplateLocalizeTag.class);
  }

  @Override
  @Nullable
  public DjangoTemplateLoremTag getLoremTag() {
    return findChildByClass(DjangoTemplateLoremTag.class);
  }

  @Override
  @Nullable
  public DjangoTemplateNowTag getNowTag() {
    return findChildByClass(DjangoTemplateNowTag.class);
  }

  @Override
  @Nullable
  public DjangoTemplatePartialTag getPartialTag() {
    return findChildByClass(DjangoTemplatePartialTag.class);
  }

  @Override
  @Nullable
  public DjangoTemplatePartialdefTag getPartialdefTag() {
    return findChildByClass(DjangoTemplatePartialdefTag.class);
  }

  @Override
  @Nullable
  public DjangoTemplatePluralTag getPluralTag() {
    return findChildByClass(DjangoTemplatePluralTag.class);
  }

  /**
   * A null result is the normal case for every kind except the one actually present, so callers
   * must null-check each result before use.
   */
  @Override
  @Nullable
  public DjangoTemplateQuerystringTag getQuerystringTag() {
    return findChildByClass(DjangoTemplateQuerystringTag.class);
  }

  @Override
  @Nullable
  public DjangoTemplateRegroupTag getRegroupTag() {
    return findChildByClass(DjangoTemplateRegroupTag.class);
  }

  @Override
  @Nullable
  public DjangoTemplateResetcycleTag getResetcycleTag() {
    return findChildByClass(DjangoTemplateResetcycleTag.class);
  }

  @Override
  @Nullable
  public DjangoTemplateSpacelessTag getSpacelessTag() {
    return findChildByClass(DjangoTemplateSpacelessTag.class);
  }

  /**
   * Each getter overrides a declaration in DjangoTemplateTagContent, so a new tag kind needs a
   * matching getter declared there as well as an implementation here.
   */
  @Override
  @Nullable
  public DjangoTemplateTemplatetagTag getTemplatetagTag() {
    return findChildByClass(DjangoTemplateTemplatetagTag.class);
  }

  @Override
  @Nullable
  public DjangoTemplateTranslateTag getTranslateTag() {
    return findChildByClass(DjangoTemplateTranslateTag.class);
  }

  @Override
  @Nullable
  public DjangoTemplateUrlTag getUrlTag() {
    return findChildByClass(DjangoTemplateUrlTag.class);
  }

  @Override
  @Nullable
  public DjangoTemplateWidthratioTag getWidthratioTag() {
    return findChildByClass(DjangoTemplateWidthratioTag.class);
  }

  /**
   * No getter depends on another having been called first; any can be called alone and in any
   * order, and none of them changes the tree.
   */
  @Override
  @Nullable
  public DjangoTemplateWithTag getWithTag() {
    return findChildByClass(DjangoTemplateWithTag.class);
  }

}
