/*
 * Declares the element types of a Django template syntax tree and maps tree nodes to PSI objects.
 * There are 57 composite node types, built as DjangoTemplateElementType, and 99 leaf token types,
 * built as DjangoTemplateTokenType, all held as shared constants on one interface.
 * Factory.createElement reads a node's element type and compares it by identity against each
 * composite constant in turn. It returns a new PSI implementation that wraps the same node. A node
 * of any other type, token types included, makes it throw an AssertionError, so every composite
 * constant needs a matching branch.
 */
package com.obriro.django.template.psi;

import com.obriro.django.template.psi.impl.DjangoTemplateAutoescapeTagImpl;
import com.obriro.django.template.psi.impl.DjangoTemplateBlockTagImpl;
import com.obriro.django.template.psi.impl.DjangoTemplateBlocktranslateTagImpl;
import com.obriro.django.template.psi.impl.DjangoTemplateCommentImpl;
import com.obriro.django.template.psi.impl.DjangoTemplateCsrfTokenTagImpl;
import com.obriro.django.template.psi.impl.DjangoTemplateCustomTagImpl;
import com.obriro.django.template.psi.impl.DjangoTemplateCycleTagImpl;
import com.obriro.django.template.psi.impl.DjangoTemplateDebugTagImpl;
import com.obriro.django.template.psi.impl.DjangoTemplateElifTagImpl;
import com.obriro.django.template.psi.impl.DjangoTemplateElseTagImpl;
import com.obriro.django.template.psi.impl.DjangoTemplateEmptyTagImpl;
import com.obriro.django.template.psi.impl.DjangoTemplateEndautoescapeTagImpl;
import com.obriro.django.template.psi.impl.DjangoTemplateEndblockTagImpl;
import com.obriro.django.template.psi.impl.DjangoTemplateEndblocktranslateTagImpl;
import com.obriro.django.template.psi.impl.DjangoTemplateEndfilterTagImpl;
import com.obriro.django.template.psi.impl.DjangoTemplateEndforTagImpl;
import com.obriro.django.template.psi.impl.DjangoTemplateEndifTagImpl;
import com.obriro.django.template.psi.impl.DjangoTemplateEndifchangedTagImpl;
import com.obriro.django.template.psi.impl.DjangoTemplateEndlanguageTagImpl;
import com.obriro.django.template.psi.impl.DjangoTemplateEndlocalizeTagImpl;
import com.obriro.django.template.psi.impl.DjangoTemplateEndpartialdefTagImpl;
import com.obriro.django.template.psi.impl.DjangoTemplateEndspacelessTagImpl;
import com.obriro.django.template.psi.impl.DjangoTemplateEndwithTagImpl;
import com.obriro.django.template.psi.impl.DjangoTemplateExtendsTagImpl;
import com.obriro.django.template.psi.impl.DjangoTemplateFilterCallImpl;
import com.obriro.django.template.psi.impl.DjangoTemplateFilterExpressionImpl;
import com.obriro.django.template.psi.impl.DjangoTemplateFilterTagImpl;
import com.obriro.django.template.psi.impl.DjangoTemplateFirstofTagImpl;
import com.obriro.django.template.psi.impl.DjangoTemplateForTagImpl;
import com.obriro.django.template.psi.impl.DjangoTemplateIfTagImpl;
import com.obriro.django.template.psi.impl.DjangoTemplateIfchangedTagImpl;
import com.obriro.django.template.psi.impl.DjangoTemplateIncludeTagImpl;
import com.obriro.django.template.psi.impl.DjangoTemplateInfoLanguageTagImpl;
import com.obriro.django.template.psi.impl.DjangoTemplateKwargImpl;
import com.obriro.django.template.psi.impl.DjangoTemplateLanguageTagImpl;
import com.obriro.django.template.psi.impl.DjangoTemplateLibraryNameImpl;
import com.obriro.django.template.psi.impl.DjangoTemplateLoadTagImpl;
import com.obriro.django.template.psi.impl.DjangoTemplateLocalizeTagImpl;
import com.obriro.django.template.psi.impl.DjangoTemplateLoremTagImpl;
import com.obriro.django.template.psi.impl.DjangoTemplateNowTagImpl;
import com.obriro.django.template.psi.impl.DjangoTemplatePartialTagImpl;
import com.obriro.django.template.psi.impl.DjangoTemplatePartialdefTagImpl;
import com.obriro.django.template.psi.impl.DjangoTemplatePluralTagImpl;
import com.obriro.django.template.psi.impl.DjangoTemplateQuerystringTagImpl;
import com.obriro.django.template.psi.impl.DjangoTemplateRegroupTagImpl;
import com.obriro.django.template.psi.impl.DjangoTemplateResetcycleTagImpl;
import com.obriro.django.template.psi.impl.DjangoTemplateSpacelessTagImpl;
import com.obriro.django.template.psi.impl.DjangoTemplateTagBlockImpl;
import com.obriro.django.template.psi.impl.DjangoTemplateTagContentImpl;
import com.obriro.django.template.psi.impl.DjangoTemplateTemplatetagTagImpl;
import com.obriro.django.template.psi.impl.DjangoTemplateTranslateTagImpl;
import com.obriro.django.template.psi.impl.DjangoTemplateUrlTagImpl;
import com.obriro.django.template.psi.impl.DjangoTemplateVariableBlockImpl;
import com.obriro.django.template.psi.impl.DjangoTemplateVariableImpl;
import com.obriro.django.template.psi.impl.DjangoTemplateVerbatimBlockImpl;
import com.obriro.django.template.psi.impl.DjangoTemplateWidthratioTagImpl;
import com.obriro.django.template.psi.impl.DjangoTemplateWithTagImpl;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;

/**
 * Fields of an interface are implicitly public, static and final, so each constant below is
 * created once when the interface is initialized. Every user therefore sees that same instance,
 * which the identity (==) comparisons in Factory depend on.
 */
public interface DjangoTemplateTypes {

  /**
   * Composite node types are ordered by name in character-code order. That is why
   * BLOCKTRANSLATE_TAG comes before BLOCK_TAG: 'T' sorts before '_'. Each string argument repeats
   * its constant's name exactly.
   */
  IElementType AUTOESCAPE_TAG = new DjangoTemplateElementType("AUTOESCAPE_TAG");
  IElementType BLOCKTRANSLATE_TAG = new DjangoTemplateElementType("BLOCKTRANSLATE_TAG");
  /**
   * BLOCK_TAG (composite) and BLOCK (token, further down) differ only by suffix, and both are
   * typed as IElementType. Using one where the other is meant still compiles, so the mistake only
   * shows up at runtime.
   */
  IElementType BLOCK_TAG = new DjangoTemplateElementType("BLOCK_TAG");
  IElementType COMMENT = new DjangoTemplateElementType("COMMENT");
  IElementType CSRF_TOKEN_TAG = new DjangoTemplateElementType("CSRF_TOKEN_TAG");
  /**
   * CUSTOM_TAG has its own branch in Factory like every other composite here, producing
   * DjangoTemplateCustomTagImpl. Its name follows the same _TAG pattern as the fixed keywords
   * around it.
   */
  IElementType CUSTOM_TAG = new DjangoTemplateElementType("CUSTOM_TAG");
  IElementType CYCLE_TAG = new DjangoTemplateElementType("CYCLE_TAG");
  IElementType DEBUG_TAG = new DjangoTemplateElementType("DEBUG_TAG");
  IElementType ELIF_TAG = new DjangoTemplateElementType("ELIF_TAG");
  IElementType ELSE_TAG = new DjangoTemplateElementType("ELSE_TAG");
  IElementType EMPTY_TAG = new DjangoTemplateElementType("EMPTY_TAG");
  IElementType ENDAUTOESCAPE_TAG = new DjangoTemplateElementType("ENDAUTOESCAPE_TAG");
  IElementType ENDBLOCKTRANSLATE_TAG = new DjangoTemplateElementType("ENDBLOCKTRANSLATE_TAG");
  IElementType ENDBLOCK_TAG = new DjangoTemplateElementType("ENDBLOCK_TAG");
  IElementType ENDFILTER_TAG = new DjangoTemplateElementType("ENDFILTER_TAG");
  IElementType ENDFOR_TAG = new DjangoTemplateElementType("ENDFOR_TAG");
  IElementType ENDIFCHANGED_TAG = new DjangoTemplateElementType("ENDIFCHANGED_TAG");
  IElementType ENDIF_TAG = new DjangoTemplateElementType("ENDIF_TAG");
  IElementType ENDLANGUAGE_TAG = new DjangoTemplateElementType("ENDLANGUAGE_TAG");
  IElementType ENDLOCALIZE_TAG = new DjangoTemplateElementType("ENDLOCALIZE_TAG");
  /**
   * Each END..._TAG here is a separate composite type with its own Impl class. It is not a flag on
   * its opening tag, so an opening tag and its closing tag become two distinct PSI elements.
   */
  IElementType ENDPARTIALDEF_TAG = new DjangoTemplateElementType("ENDPARTIALDEF_TAG");
  IElementType ENDSPACELESS_TAG = new DjangoTemplateElementType("ENDSPACELESS_TAG");
  IElementType ENDWITH_TAG = new DjangoTemplateElementType("ENDWITH_TAG");
  IElementType EXTENDS_TAG = new DjangoTemplateElementType("EXTENDS_TAG");
  /**
   * FILTER_CALL and FILTER_EXPRESSION are two of the composites without the _TAG suffix. The
   * others are COMMENT, KWARG, LIBRARY_NAME, TAG_BLOCK, TAG_CONTENT, VARIABLE, VARIABLE_BLOCK and
   * VERBATIM_BLOCK. All of them are still mapped by Factory exactly like the tags.
   */
  IElementType FILTER_CALL = new DjangoTemplateElementType("FILTER_CALL");
  IElementType FILTER_EXPRESSION = new DjangoTemplateElementType("FILTER_EXPRESSION");
  IElementType FILTER_TAG = new DjangoTemplateElementType("FILTER_TAG");
  IElementType FIRSTOF_TAG = new DjangoTemplateElementType("FIRSTOF_TAG");
  IElementType FOR_TAG = new DjangoTemplateElementType("FOR_TAG");
  IElementType IFCHANGED_TAG = new DjangoTemplateElementType("IFCHANGED_TAG");
  IElementType IF_TAG = new DjangoTemplateElementType("IF_TAG");
  IElementType INCLUDE_TAG = new DjangoTemplateElementType("INCLUDE_TAG");
  IElementType INFO_LANGUAGE_TAG = new DjangoTemplateElementType("INFO_LANGUAGE_TAG");
  /**
   * KWARG and LIBRARY_NAME are composites, so a node of either type gets its own PSI object,
   * DjangoTemplateKwargImpl or DjangoTemplateLibraryNameImpl.
   */
  IElementType KWARG = new DjangoTemplateElementType("KWARG");
  IElementType LANGUAGE_TAG = new DjangoTemplateElementType("LANGUAGE_TAG");
  IElementType LIBRARY_NAME = new DjangoTemplateElementType("LIBRARY_NAME");
  IElementType LOAD_TAG = new DjangoTemplateElementType("LOAD_TAG");
  IElementType LOCALIZE_TAG = new DjangoTemplateElementType("LOCALIZE_TAG");
  IElementType LOREM_TAG = new DjangoTemplateElementType("LOREM_TAG");
  IElementType NOW_TAG = new DjangoTemplateElementType("NOW_TAG");
  /**
   * PARTIALDEF_TAG sorts before PARTIAL_TAG for the same character-code reason as
   * BLOCKTRANSLATE_TAG before BLOCK_TAG. Keep that order when inserting new names, so that the
   * constant list and the Factory chain can be compared side by side.
   */
  IElementType PARTIALDEF_TAG = new DjangoTemplateElementType("PARTIALDEF_TAG");
  IElementType PARTIAL_TAG = new DjangoTemplateElementType("PARTIAL_TAG");
  IElementType PLURAL_TAG = new DjangoTemplateElementType("PLURAL_TAG");
  IElementType QUERYSTRING_TAG = new DjangoTemplateElementType("QUERYSTRING_TAG");
  IElementType REGROUP_TAG = new DjangoTemplateElementType("REGROUP_TAG");
  IElementType RESETCYCLE_TAG = new DjangoTemplateElementType("RESETCYCLE_TAG");
  IElementType SPACELESS_TAG = new DjangoTemplateElementType("SPACELESS_TAG");
  /**
   * TAG_BLOCK and TAG_CONTENT are separate composites, and each maps to its own Impl class in
   * Factory.
   */
  IElementType TAG_BLOCK = new DjangoTemplateElementType("TAG_BLOCK");
  IElementType TAG_CONTENT = new DjangoTemplateElementType("TAG_CONTENT");
  IElementType TEMPLATETAG_TAG = new DjangoTemplateElementType("TEMPLATETAG_TAG");
  IElementType TRANSLATE_TAG = new DjangoTemplateElementType("TRANSLATE_TAG");
  IElementType URL_TAG = new DjangoTemplateElementType("URL_TAG");
  /**
   * VARIABLE and VARIABLE_BLOCK are both composites, mapped to DjangoTemplateVariableImpl and
   * DjangoTemplateVariableBlockImpl respectively. The token types VARIABLE_START and VARIABLE_END
   * further down have no Factory branch.
   */
  IElementType VARIABLE = new DjangoTemplateElementType("VARIABLE");
  IElementType VARIABLE_BLOCK = new DjangoTemplateElementType("VARIABLE_BLOCK");
  /**
   * VERBATIM_BLOCK is the composite type. VERBATIM_START, VERBATIM_TEXT and VERBATIM_END further
   * down are separate token types with no PSI mapping of their own.
   */
  IElementType VERBATIM_BLOCK = new DjangoTemplateElementType("VERBATIM_BLOCK");
  IElementType WIDTHRATIO_TAG = new DjangoTemplateElementType("WIDTHRATIO_TAG");
  IElementType WITH_TAG = new DjangoTemplateElementType("WITH_TAG");

  /**
   * Token types start here; there are 99 of them, through WITH. None has a branch in
   * Factory.createElement, so passing a node whose type is one of these reaches the
   * AssertionError. They are built with DjangoTemplateTokenType rather than
   * DjangoTemplateElementType, which is the only difference in how the two groups are declared.
   */
  IElementType AND = new DjangoTemplateTokenType("AND");
  IElementType AS = new DjangoTemplateTokenType("AS");
  IElementType ASSIGN = new DjangoTemplateTokenType("ASSIGN");
  /**
   * ASVAR is a distinct token type from AS. Code that checks for one of the two will not match the
   * other.
   */
  IElementType ASVAR = new DjangoTemplateTokenType("ASVAR");
  IElementType AUTOESCAPE = new DjangoTemplateTokenType("AUTOESCAPE");
  IElementType BLOCK = new DjangoTemplateTokenType("BLOCK");
  IElementType BLOCKTRANSLATE = new DjangoTemplateTokenType("BLOCKTRANSLATE");
  IElementType BY = new DjangoTemplateTokenType("BY");
  /**
   * The punctuation tokens COLON, COMMA and DOT are ordinary IElementType constants like the
   * keywords. They get no special treatment here.
   */
  IElementType COLON = new DjangoTemplateTokenType("COLON");
  IElementType COMMA = new DjangoTemplateTokenType("COMMA");
  /**
   * COMMENT_START, COMMENT_TEXT and COMMENT_END are three separate token types. The composite
   * COMMENT type above is the one that Factory turns into DjangoTemplateCommentImpl.
   */
  IElementType COMMENT_END = new DjangoTemplateTokenType("COMMENT_END");
  IElementType COMMENT_START = new DjangoTemplateTokenType("COMMENT_START");
  IElementType COMMENT_TEXT = new DjangoTemplateTokenType("COMMENT_TEXT");
  IElementType CONTEXT = new DjangoTemplateTokenType("CONTEXT");
  IElementType COUNT = new DjangoTemplateTokenType("COUNT");
  IElementType CSRF_TOKEN = new DjangoTemplateTokenType("CSRF_TOKEN");
  IElementType CYCLE = new DjangoTemplateTokenType("CYCLE");
  IElementType DEBUG = new DjangoTemplateTokenType("DEBUG");
  IElementType DOT = new DjangoTemplateTokenType("DOT");
  IElementType ELIF = new DjangoTemplateTokenType("ELIF");
  IElementType ELSE = new DjangoTemplateTokenType("ELSE");
  IElementType EMPTY = new DjangoTemplateTokenType("EMPTY");
  IElementType ENDAUTOESCAPE = new DjangoTemplateTokenType("ENDAUTOESCAPE");
  IElementType ENDBLOCK = new DjangoTemplateTokenType("ENDBLOCK");
  IElementType ENDBLOCKTRANSLATE = new DjangoTemplateTokenType("ENDBLOCKTRANSLATE");
  IElementType ENDFILTER = new DjangoTemplateTokenType("ENDFILTER");
  IElementType ENDFOR = new DjangoTemplateTokenType("ENDFOR");
  IElementType ENDIF = new DjangoTemplateTokenType("ENDIF");
  IElementType ENDIFCHANGED = new DjangoTemplateTokenType("ENDIFCHANGED");
  IElementType ENDLANGUAGE = new DjangoTemplateTokenType("ENDLANGUAGE");
  IElementType ENDLOCALIZE = new DjangoTemplateTokenType("ENDLOCALIZE");
  IElementType ENDPARTIALDEF = new DjangoTemplateTokenType("ENDPARTIALDEF");
  IElementType ENDSPACELESS = new DjangoTemplateTokenType("ENDSPACELESS");
  IElementType ENDWITH = new DjangoTemplateTokenType("ENDWITH");
  /**
   * EQ, GT, GTE, LT, LTE and NEQ are comparison tokens spread through the alphabetical list rather
   * than grouped. Searching by name is the quickest way to find all of them.
   */
  IElementType EQ = new DjangoTemplateTokenType("EQ");
  IElementType EXTENDS = new DjangoTemplateTokenType("EXTENDS");
  IElementType FALSE = new DjangoTemplateTokenType("FALSE");
  IElementType FILTER = new DjangoTemplateTokenType("FILTER");
  IElementType FIRSTOF = new DjangoTemplateTokenType("FIRSTOF");
  IElementType FOR = new DjangoTemplateTokenType("FOR");
  IElementType FROM = new DjangoTemplateTokenType("FROM");
  /**
   * Five token types begin with GET_. Each is distinct, so GET_LANGUAGE_INFO and
   * GET_LANGUAGE_INFO_LIST never compare equal even though one name is a prefix of the other.
   */
  IElementType GET_AVAILABLE_LANGUAGES = new DjangoTemplateTokenType("GET_AVAILABLE_LANGUAGES");
  IElementType GET_CURRENT_LANGUAGE = new DjangoTemplateTokenType("GET_CURRENT_LANGUAGE");
  IElementType GET_CURRENT_LANGUAGE_BIDI = new DjangoTemplateTokenType("GET_CURRENT_LANGUAGE_BIDI");
  IElementType GET_LANGUAGE_INFO = new DjangoTemplateTokenType("GET_LANGUAGE_INFO");
  IElementType GET_LANGUAGE_INFO_LIST = new DjangoTemplateTokenType("GET_LANGUAGE_INFO_LIST");
  IElementType GT = new DjangoTemplateTokenType("GT");
  IElementType GTE = new DjangoTemplateTokenType("GTE");
  /**
   * IDENTIFIER is a token type with no Factory branch. For example, createElement on a node whose
   * type is IDENTIFIER fails all 57 comparisons and throws.
   */
  IElementType IDENTIFIER = new DjangoTemplateTokenType("IDENTIFIER");
  IElementType IF = new DjangoTemplateTokenType("IF");
  IElementType IFCHANGED = new DjangoTemplateTokenType("IFCHANGED");
  IElementType IN = new DjangoTemplateTokenType("IN");
  IElementType INCLUDE = new DjangoTemplateTokenType("INCLUDE");
  IElementType INLINE = new DjangoTemplateTokenType("INLINE");
  IElementType IS = new DjangoTemplateTokenType("IS");
  IElementType LANGUAGE = new DjangoTemplateTokenType("LANGUAGE");
  IElementType LOAD = new DjangoTemplateTokenType("LOAD");
  IElementType LOCALIZE = new DjangoTemplateTokenType("LOCALIZE");
  IElementType LOREM = new DjangoTemplateTokenType("LOREM");
  IElementType LT = new DjangoTemplateTokenType("LT");
  IElementType LTE = new DjangoTemplateTokenType("LTE");
  IElementType MINUS = new DjangoTemplateTokenType("MINUS");
  IElementType NEQ = new DjangoTemplateTokenType("NEQ");
  IElementType NONE = new DjangoTemplateTokenType("NONE");
  /**
   * NOOP, like every token constant here, is only declared in this file. No code in this file
   * reads it.
   */
  IElementType NOOP = new DjangoTemplateTokenType("NOOP");
  IElementType NOT = new DjangoTemplateTokenType("NOT");
  IElementType NOW = new DjangoTemplateTokenType("NOW");
  /**
   * NUMBER, STRING, TRUE, FALSE and NONE are separate token types, so each literal kind can be
   * told apart by identity alone.
   */
  IElementType NUMBER = new DjangoTemplateTokenType("NUMBER");
  IElementType OFF = new DjangoTemplateTokenType("OFF");
  IElementType ON = new DjangoTemplateTokenType("ON");
  IElementType ONLY = new DjangoTemplateTokenType("ONLY");
  IElementType OR = new DjangoTemplateTokenType("OR");
  IElementType PARTIAL = new DjangoTemplateTokenType("PARTIAL");
  IElementType PARTIALDEF = new DjangoTemplateTokenType("PARTIALDEF");
  IElementType PIPE = new DjangoTemplateTokenType("PIPE");
  IElementType PLURAL = new DjangoTemplateTokenType("PLURAL");
  IElementType QUERYSTRING = new DjangoTemplateTokenType("QUERYSTRING");
  IElementType RANDOM = new DjangoTemplateTokenType("RANDOM");
  IElementType REGROUP = new DjangoTemplateTokenType("REGROUP");
  IElementType RESETCYCLE = new DjangoTemplateTokenType("RESETCYCLE");
  IElementType REVERSED = new DjangoTemplateTokenType("REVERSED");
  IElementType SILENT = new DjangoTemplateTokenType("SILENT");
  IElementType SPACELESS = new DjangoTemplateTokenType("SPACELESS");
  /**
   * STRING is shared by all string literals. This file gives no finer type for different uses of a
   * string.
   */
  IElementType STRING = new DjangoTemplateTokenType("STRING");
  IElementType TEMPLATETAG = new DjangoTemplateTokenType("TEMPLATETAG");
  /**
   * TEMPLATETAG_START and TEMPLATETAG_END are token types, while TEMPLATETAG is a third, separate
   * token. The composite counterpart of TEMPLATETAG is TEMPLATETAG_TAG.
   */
  IElementType TEMPLATETAG_END = new DjangoTemplateTokenType("TEMPLATETAG_END");
  IElementType TEMPLATETAG_START = new DjangoTemplateTokenType("TEMPLATETAG_START");
  /**
   * TEMPLATE_CHARACTERS is a token type like the others and has no branch in Factory.
   */
  IElementType TEMPLATE_CHARACTERS = new DjangoTemplateTokenType("TEMPLATE_CHARACTERS");
  IElementType TRANSLATE = new DjangoTemplateTokenType("TRANSLATE");
  IElementType TRIMMED = new DjangoTemplateTokenType("TRIMMED");
  IElementType TRUE = new DjangoTemplateTokenType("TRUE");
  IElementType URL = new DjangoTemplateTokenType("URL");
  /**
   * VARIABLE_START and VARIABLE_END sort after URL, because 'V' follows 'U'. They are distinct
   * from the composite VARIABLE_BLOCK above.
   */
  IElementType VARIABLE_END = new DjangoTemplateTokenType("VARIABLE_END");
  IElementType VARIABLE_START = new DjangoTemplateTokenType("VARIABLE_START");
  /**
   * VERBATIM_START, VERBATIM_TEXT and VERBATIM_END are three separate token types.
   */
  IElementType VERBATIM_END = new DjangoTemplateTokenType("VERBATIM_END");
  IElementType VERBATIM_START = new DjangoTemplateTokenType("VERBATIM_START");
  IElementType VERBATIM_TEXT = new DjangoTemplateTokenType("VERBATIM_TEXT");
  IElementType WIDTHRATIO = new DjangoTemplateTokenType("WIDTHRATIO");
  IElementType WITH = new DjangoTemplateTokenType("WITH");

  /**
   * Factory is a nested class of the interface and is therefore implicitly static. Its one method
   * needs no instance and keeps no state between calls.
   */
  class Factory {
    /**
     * Always returns a fresh object for a matched node and never returns null. It throws when the
     * node's type has no branch. Adding a composite constant without adding a branch here compiles
     * fine, but fails with this AssertionError on the first node of that type.
     */
    public static PsiElement createElement(ASTNode node) {
      // Reads the type once, so every comparison below tests the same value. A null result matches
      // no branch, because each constant is a non-null object, and ends at the throw.
      IElementType type = node.getElementType();
      // Each branch tests identity with ==, which works because each constant is a single shared
      // instance created with new. As all 57 instances are distinct, at most one branch can match,
      // and reordering branches changes only how many comparisons run first. Example: a WITH_TAG
      // node fails 56 comparisons before the last branch matches.
      if (type == AUTOESCAPE_TAG) {
        return new DjangoTemplateAutoescapeTagImpl(node);
      }
      else if (type == BLOCKTRANSLATE_TAG) {
        return new DjangoTemplateBlocktranslateTagImpl(node);
      }
      else if (type == BLOCK_TAG) {
        return new DjangoTemplateBlockTagImpl(node);
      }
      else if (type == COMMENT) {
        return new DjangoTemplateCommentImpl(node);
      }
      else if (type == CSRF_TOKEN_TAG) {
        return new DjangoTemplateCsrfTokenTagImpl(node);
      }
      else if (type == CUSTOM_TAG) {
        // The chain follows the same name order as the constant list above, so a branch can be
        // found by its constant's position. Keeping the two in step makes a missing branch easy to
        // spot.
        return new DjangoTemplateCustomTagImpl(node);
      }
      else if (type == CYCLE_TAG) {
        return new DjangoTemplateCycleTagImpl(node);
      }
      else if (type == DEBUG_TAG) {
        return new DjangoTemplateDebugTagImpl(node);
      }
      else if (type == ELIF_TAG) {
        return new DjangoTemplateElifTagImpl(node);
      }
      else if (type == ELSE_TAG) {
        return new DjangoTemplateElseTagImpl(node);
      }
      else if (type == EMPTY_TAG) {
        return new DjangoTemplateEmptyTagImpl(node);
      }
      else if (type == ENDAUTOESCAPE_TAG) {
        return new DjangoTemplateEndautoescapeTagImpl(node);
      }
      else if (type == ENDBLOCKTRANSLATE_TAG) {
        return new DjangoTemplateEndblocktranslateTagImpl(node);
      }
      else if (type == ENDBLOCK_TAG) {
        return new DjangoTemplateEndblockTagImpl(node);
      }
      else if (type == ENDFILTER_TAG) {
        return new DjangoTemplateEndfilterTagImpl(node);
      }
      else if (type == ENDFOR_TAG) {
        return new DjangoTemplateEndforTagImpl(node);
      }
      else if (type == ENDIFCHANGED_TAG) {
        return new DjangoTemplateEndifchangedTagImpl(node);
      }
      else if (type == ENDIF_TAG) {
        return new DjangoTemplateEndifTagImpl(node);
      }
      else if (type == ENDLANGUAGE_TAG) {
        return new DjangoTemplateEndlanguageTagImpl(node);
      }
      else if (type == ENDLOCALIZE_TAG) {
        return new DjangoTemplateEndlocalizeTagImpl(node);
      }
      else if (type == ENDPARTIALDEF_TAG) {
        return new DjangoTemplateEndpartialdefTagImpl(node);
      }
      else if (type == ENDSPACELESS_TAG) {
        return new DjangoTemplateEndspacelessTagImpl(node);
      }
      else if (type == ENDWITH_TAG) {
        return new DjangoTemplateEndwithTagImpl(node);
      }
      else if (type == EXTENDS_TAG) {
        return new DjangoTemplateExtendsTagImpl(node);
      }
      else if (type == FILTER_CALL) {
        // Non-tag composites such as FILTER_CALL sit in the chain in their alphabetical place.
        // They are handled exactly like tag types: the node is passed straight to the Impl
        // constructor.
        return new DjangoTemplateFilterCallImpl(node);
      }
      else if (type == FILTER_EXPRESSION) {
        return new DjangoTemplateFilterExpressionImpl(node);
      }
      else if (type == FILTER_TAG) {
        return new DjangoTemplateFilterTagImpl(node);
      }
      else if (type == FIRSTOF_TAG) {
        return new DjangoTemplateFirstofTagImpl(node);
      }
      else if (type == FOR_TAG) {
        return new DjangoTemplateForTagImpl(node);
      }
      else if (type == IFCHANGED_TAG) {
        return new DjangoTemplateIfchangedTagImpl(node);
      }
      else if (type == IF_TAG) {
        return new DjangoTemplateIfTagImpl(node);
      }
      else if (type == INCLUDE_TAG) {
        return new DjangoTemplateIncludeTagImpl(node);
      }
      else if (type == INFO_LANGUAGE_TAG) {
        return new DjangoTemplateInfoLanguageTagImpl(node);
      }
      else if (type == KWARG) {
        // Every branch passes the same node object it received. The new PSI object wraps the node
        // given to createElement and is not built from a copy made here.
        return new DjangoTemplateKwargImpl(node);
      }
      else if (type == LANGUAGE_TAG) {
        return new DjangoTemplateLanguageTagImpl(node);
      }
      else if (type == LIBRARY_NAME) {
        return new DjangoTemplateLibraryNameImpl(node);
      }
      else if (type == LOAD_TAG) {
        return new DjangoTemplateLoadTagImpl(node);
      }
      else if (type == LOCALIZE_TAG) {
        return new DjangoTemplateLocalizeTagImpl(node);
      }
      else if (type == LOREM_TAG) {
        return new DjangoTemplateLoremTagImpl(node);
      }
      else if (type == NOW_TAG) {
        return new DjangoTemplateNowTagImpl(node);
      }
      else if (type == PARTIALDEF_TAG) {
        return new DjangoTemplatePartialdefTagImpl(node);
      }
      else if (type == PARTIAL_TAG) {
        return new DjangoTemplatePartialTagImpl(node);
      }
      else if (type == PLURAL_TAG) {
        return new DjangoTemplatePluralTagImpl(node);
      }
      else if (type == QUERYSTRING_TAG) {
        return new DjangoTemplateQuerystringTagImpl(node);
      }
      else if (type == REGROUP_TAG) {
        return new DjangoTemplateRegroupTagImpl(node);
      }
      else if (type == RESETCYCLE_TAG) {
        return new DjangoTemplateResetcycleTagImpl(node);
      }
      else if (type == SPACELESS_TAG) {
        return new DjangoTemplateSpacelessTagImpl(node);
      }
      else if (type == TAG_BLOCK) {
        // TAG_BLOCK and TAG_CONTENT get separate Impl classes, so code that tests a PSI object's
        // class can tell them apart.
        return new DjangoTemplateTagBlockImpl(node);
      }
      else if (type == TAG_CONTENT) {
        return new DjangoTemplateTagContentImpl(node);
      }
      else if (type == TEMPLATETAG_TAG) {
        return new DjangoTemplateTemplatetagTagImpl(node);
      }
      else if (type == TRANSLATE_TAG) {
        return new DjangoTemplateTranslateTagImpl(node);
      }
      else if (type == URL_TAG) {
        return new DjangoTemplateUrlTagImpl(node);
      }
      else if (type == VARIABLE) {
        // VARIABLE and VARIABLE_BLOCK, two different constants, each have a branch of their own.
        return new DjangoTemplateVariableImpl(node);
      }
      else if (type == VARIABLE_BLOCK) {
        return new DjangoTemplateVariableBlockImpl(node);
      }
      else if (type == VERBATIM_BLOCK) {
        return new DjangoTemplateVerbatimBlockImpl(node);
      }
      else if (type == WIDTHRATIO_TAG) {
        return new DjangoTemplateWidthratioTagImpl(node);
      }
      else if (type == WITH_TAG) {
        // WITH_TAG is the last composite in name order and the last branch. A node of this type
        // runs the most comparisons, 57, before its Impl is returned.
        return new DjangoTemplateWithTagImpl(node);
      }
      // Reached for any type that is not one of the 57 composite constants, including all 99 token
      // types. The message joins the text with the type through string conversion, so a null type
      // appears as "null". AssertionError is an Error rather than an Exception, so a catch of
      // Exception around this call does not stop it.
      throw new AssertionError("Unknown element type: " + type);
    }
  }
}
