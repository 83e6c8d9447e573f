/*
 * Gives one visit method per node type of the template tree, so a subclass overrides only the
 * methods for the nodes it cares about. By default each specific method falls through to a shared
 * handler. Most go to visitPsiElement, but visitBlockTag goes to visitPsiNameIdentifierOwner, and
 * both of those end in the platform's visitElement. Overriding visitPsiElement therefore catches
 * every node except block tags, which also need visitBlockTag or visitPsiNameIdentifierOwner
 * overridden. An override that still wants the default fall-through must call super.
 */
package com.obriro.django.template.psi;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiNameIdentifierOwner;

import org.jetbrains.annotations.NotNull;

public class DjangoTemplateVisitor extends PsiElementVisitor {

  /**
   * Like every tag method here except visitBlockTag, this only forwards to visitPsiElement.
   * Overriding it replaces that fallback for autoescape tags alone.
   */
  public void visitAutoescapeTag(@NotNull DjangoTemplateAutoescapeTag o) {
    visitPsiElement(o);
  }

  /**
   * Block tags are the one node routed through visitPsiNameIdentifierOwner, which compiles only
   * because DjangoTemplateBlockTag is a PsiNameIdentifierOwner. A visitor that collects named
   * elements can override that method to see them.
   */
  public void visitBlockTag(@NotNull DjangoTemplateBlockTag o) {
    visitPsiNameIdentifierOwner(o);
  }

  public void visitBlocktranslateTag(@NotNull DjangoTemplateBlocktranslateTag o) {
    visitPsiElement(o);
  }

  /**
   * Comments get a visit method of their own. A visitor that skips comments can override this with
   * an empty body instead of testing types in visitPsiElement.
   */
  public void visitComment(@NotNull DjangoTemplateComment o) {
    visitPsiElement(o);
  }

  public void visitCsrfTokenTag(@NotNull DjangoTemplateCsrfTokenTag o) {
    visitPsiElement(o);
  }

  public void visitCustomTag(@NotNull DjangoTemplateCustomTag o) {
    visitPsiElement(o);
  }

  public void visitCycleTag(@NotNull DjangoTemplateCycleTag o) {
    visitPsiElement(o);
  }

  public void visitDebugTag(@NotNull DjangoTemplateDebugTag o) {
    visitPsiElement(o);
  }

  public void visitElifTag(@NotNull DjangoTemplateElifTag o) {
    visitPsiElement(o);
  }

  public void visitElseTag(@NotNull DjangoTemplateElseTag o) {
    visitPsiElement(o);
  }

  public void visitEmptyTag(@NotNull DjangoTemplateEmptyTag o) {
    visitPsiElement(o);
  }

  public void visitEndautoescapeTag(@NotNull DjangoTemplateEndautoescapeTag o) {
    visitPsiElement(o);
  }

  public void visitEndblockTag(@NotNull DjangoTemplateEndblockTag o) {
    visitPsiElement(o);
  }

  public void visitEndblocktranslateTag(@NotNull DjangoTemplateEndblocktranslateTag o) {
    visitPsiElement(o);
  }

  public void visitEndfilterTag(@NotNull DjangoTemplateEndfilterTag o) {
    visitPsiElement(o);
  }

  public void visitEndforTag(@NotNull DjangoTemplateEndforTag o) {
    visitPsiElement(o);
  }

  public void visitEndifTag(@NotNull DjangoTemplateEndifTag o) {
    visitPsiElement(o);
  }

  public void visitEndifchangedTag(@NotNull DjangoTemplateEndifchangedTag o) {
    visitPsiElement(o);
  }

  public void visitEndlanguageTag(@NotNull DjangoTemplateEndlanguageTag o) {
    visitPsiElement(o);
  }

  public void visitEndlocalizeTag(@NotNull DjangoTemplateEndlocalizeTag o) {
    visitPsiElement(o);
  }

  public void visitEndpartialdefTag(@NotNull DjangoTemplateEndpartialdefTag o) {
    visitPsiElement(o);
  }

  public void visitEndspacelessTag(@NotNull DjangoTemplateEndspacelessTag o) {
    visitPsiElement(o);
  }

  public void visitEndwithTag(@NotNull DjangoTemplateEndwithTag o) {
    visitPsiElement(o);
  }

  public void visitExtendsTag(@NotNull DjangoTemplateExtendsTag o) {
    visitPsiElement(o);
  }

  public void visitFilterCall(@NotNull DjangoTemplateFilterCall o) {
    visitPsiElement(o);
  }

  public void visitFilterExpression(@NotNull DjangoTemplateFilterExpression o) {
    visitPsiElement(o);
  }

  public void visitFilterTag(@NotNull DjangoTemplateFilterTag o) {
    visitPsiElement(o);
  }

  public void visitFirstofTag(@NotNull DjangoTemplateFirstofTag o) {
    visitPsiElement(o);
  }

  public void visitForTag(@NotNull DjangoTemplateForTag o) {
    visitPsiElement(o);
  }

  public void visitIfTag(@NotNull DjangoTemplateIfTag o) {
    visitPsiElement(o);
  }

  public void visitIfchangedTag(@NotNull DjangoTemplateIfchangedTag o) {
    visitPsiElement(o);
  }

  public void visitIncludeTag(@NotNull DjangoTemplateIncludeTag o) {
    visitPsiElement(o);
  }

  public void visitInfoLanguageTag(@NotNull DjangoTemplateInfoLanguageTag o) {
    visitPsiElement(o);
  }

  /**
   * Keyword arguments are nodes of their own here, the same type that the url and with tags return
   * in their kwarg lists.
   */
  public void visitKwarg(@NotNull DjangoTemplateKwarg o) {
    visitPsiElement(o);
  }

  public void visitLanguageTag(@NotNull DjangoTemplateLanguageTag o) {
    visitPsiElement(o);
  }

  public void visitLibraryName(@NotNull DjangoTemplateLibraryName o) {
    visitPsiElement(o);
  }

  public void visitLoadTag(@NotNull DjangoTemplateLoadTag o) {
    visitPsiElement(o);
  }

  public void visitLocalizeTag(@NotNull DjangoTemplateLocalizeTag o) {
    visitPsiElement(o);
  }

  public void visitLoremTag(@NotNull DjangoTemplateLoremTag o) {
    visitPsiElement(o);
  }

  public void visitNowTag(@NotNull DjangoTemplateNowTag o) {
    visitPsiElement(o);
  }

  public void visitPartialTag(@NotNull DjangoTemplatePartialTag o) {
    visitPsiElement(o);
  }

  public void visitPartialdefTag(@NotNull DjangoTemplatePartialdefTag o) {
    visitPsiElement(o);
  }

  public void visitPluralTag(@NotNull DjangoTemplatePluralTag o) {
    visitPsiElement(o);
  }

  public void visitQuerystringTag(@NotNull DjangoTemplateQuerystringTag o) {
    visitPsiElement(o);
  }

  public void visitRegroupTag(@NotNull DjangoTemplateRegroupTag o) {
    visitPsiElement(o);
  }

  public void visitResetcycleTag(@NotNull DjangoTemplateResetcycleTag o) {
    visitPsiElement(o);
  }

  public void visitSpacelessTag(@NotNull DjangoTemplateSpacelessTag o) {
    visitPsiElement(o);
  }

  /**
   * Tag block and tag content are separate node types; the content type is the one whose getters
   * say which tag kind it holds.
   */
  public void visitTagBlock(@NotNull DjangoTemplateTagBlock o) {
    visitPsiElement(o);
  }

  public void visitTagContent(@NotNull DjangoTemplateTagContent o) {
    visitPsiElement(o);
  }

  public void visitTemplatetagTag(@NotNull DjangoTemplateTemplatetagTag o) {
    visitPsiElement(o);
  }

  public void visitTranslateTag(@NotNull DjangoTemplateTranslateTag o) {
    visitPsiElement(o);
  }

  public void visitUrlTag(@NotNull DjangoTemplateUrlTag o) {
    visitPsiElement(o);
  }

  /**
   * Variable, variable block and verbatim block nodes fall through to visitPsiElement like the
   * tags do, so a catch-all override there sees them too.
   */
  public void visitVariable(@NotNull DjangoTemplateVariable o) {
    visitPsiElement(o);
  }

  public void visitVariableBlock(@NotNull DjangoTemplateVariableBlock o) {
    visitPsiElement(o);
  }

  public void visitVerbatimBlock(@NotNull DjangoTemplateVerbatimBlock o) {
    visitPsiElement(o);
  }

  public void visitWidthratioTag(@NotNull DjangoTemplateWidthratioTag o) {
    visitPsiElement(o);
  }

  public void visitWithTag(@NotNull DjangoTemplateWithTag o) {
    visitPsiElement(o);
  }

  /**
   * Shared fallback for named nodes. In this class only visitBlockTag reaches it, and it skips
   * visitPsiElement, going straight to visitElement.
   */
  public void visitPsiNameIdentifierOwner(@NotNull PsiNameIdentifierOwner o) {
    visitElement(o);
  }

  /**
   * Fallback for every other node type, giving one place to handle them all. Block tags never
   * arrive here unless visitBlockTag is overridden to call it.
   */
  public void visitPsiElement(@NotNull PsiElement o) {
    visitElement(o);
  }

}
