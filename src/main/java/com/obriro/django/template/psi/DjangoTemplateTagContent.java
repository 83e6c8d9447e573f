/*
 * Models the inside of a template tag as a set of nullable getters, one per tag type. A caller
 * checks the getters to learn which tag the content holds and to reach that child node. Each
 * getter returns null when no child of its type is present, so every result must be null-checked
 * before use.
 */
package com.obriro.django.template.psi;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.Nullable;

public interface DjangoTemplateTagContent extends PsiElement {

  /**
   * A null result here only means the content holds no autoescape tag, and the same test applies
   * to every getter below. A caller looking for one specific tag needs only that tag's getter, not
   * the others.
   */
  @Nullable
  DjangoTemplateAutoescapeTag getAutoescapeTag();

  @Nullable
  DjangoTemplateBlockTag getBlockTag();

  @Nullable
  DjangoTemplateBlocktranslateTag getBlocktranslateTag();

  @Nullable
  DjangoTemplateCsrfTokenTag getCsrfTokenTag();

  /**
   * Custom tags have a getter just like the built-in kinds, so code that dispatches on tag type
   * must handle this case as well as the named ones.
   */
  @Nullable
  DjangoTemplateCustomTag getCustomTag();

  @Nullable
  DjangoTemplateCycleTag getCycleTag();

  @Nullable
  DjangoTemplateDebugTag getDebugTag();

  @Nullable
  DjangoTemplateElifTag getElifTag();

  @Nullable
  DjangoTemplateElseTag getElseTag();

  @Nullable
  DjangoTemplateEmptyTag getEmptyTag();

  /**
   * Closing tags such as this one have their own node types and getters, apart from the opening
   * tags.
   */
  @Nullable
  DjangoTemplateEndautoescapeTag getEndautoescapeTag();

  @Nullable
  DjangoTemplateEndblockTag getEndblockTag();

  @Nullable
  DjangoTemplateEndblocktranslateTag getEndblocktranslateTag();

  @Nullable
  DjangoTemplateEndfilterTag getEndfilterTag();

  @Nullable
  DjangoTemplateEndforTag getEndforTag();

  @Nullable
  DjangoTemplateEndifTag getEndifTag();

  @Nullable
  DjangoTemplateEndifchangedTag getEndifchangedTag();

  @Nullable
  DjangoTemplateEndlanguageTag getEndlanguageTag();

  @Nullable
  DjangoTemplateEndlocalizeTag getEndlocalizeTag();

  @Nullable
  DjangoTemplateEndpartialdefTag getEndpartialdefTag();

  @Nullable
  DjangoTemplateEndspacelessTag getEndspacelessTag();

  @Nullable
  DjangoTemplateEndwithTag getEndwithTag();

  @Nullable
  DjangoTemplateExtendsTag getExtendsTag();

  @Nullable
  DjangoTemplateFilterTag getFilterTag();

  @Nullable
  DjangoTemplateFirstofTag getFirstofTag();

  @Nullable
  DjangoTemplateForTag getForTag();

  @Nullable
  DjangoTemplateIfTag getIfTag();

  @Nullable
  DjangoTemplateIfchangedTag getIfchangedTag();

  @Nullable
  DjangoTemplateIncludeTag getIncludeTag();

  @Nullable
  DjangoTemplateInfoLanguageTag getInfoLanguageTag();

  @Nullable
  DjangoTemplateLanguageTag getLanguageTag();

  @Nullable
  DjangoTemplateLoadTag getLoadTag();

  @Nullable
  DjangoTemplateLocalizeTag getLocalizeTag();

  @Nullable
  DjangoTemplateLoremTag getLoremTag();

  @Nullable
  DjangoTemplateNowTag getNowTag();

  @Nullable
  DjangoTemplatePartialTag getPartialTag();

  @Nullable
  DjangoTemplatePartialdefTag getPartialdefTag();

  @Nullable
  DjangoTemplatePluralTag getPluralTag();

  @Nullable
  DjangoTemplateQuerystringTag getQuerystringTag();

  @Nullable
  DjangoTemplateRegroupTag getRegroupTag();

  @Nullable
  DjangoTemplateResetcycleTag getResetcycleTag();

  @Nullable
  DjangoTemplateSpacelessTag getSpacelessTag();

  @Nullable
  DjangoTemplateTemplatetagTag getTemplatetagTag();

  @Nullable
  DjangoTemplateTranslateTag getTranslateTag();

  @Nullable
  DjangoTemplateUrlTag getUrlTag();

  @Nullable
  DjangoTemplateWidthratioTag getWidthratioTag();

  @Nullable
  DjangoTemplateWithTag getWithTag();

}
