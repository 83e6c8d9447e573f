// Stand-in for the IntelliJ platform's ReferencesSearch (the host is not available here).
package com.intellij.psi.search.searches;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.search.SearchScope;
import com.intellij.util.Query;
import com.intellij.util.QueryExecutor;
import com.intellij.util.QueryFactory;

/**
 * Finds the references to an element by running the registered searchers (the plug-in's referencesSearch
 * extensions, registered by the host launcher through {@link #register}).
 */
public final class ReferencesSearch extends QueryFactory<PsiReference, ReferencesSearch.SearchParameters> {
  public static final ReferencesSearch INSTANCE = new ReferencesSearch();

  private ReferencesSearch() {
  }

  /** The registration point of a referencesSearch extension. */
  public static void register(QueryExecutor<PsiReference, SearchParameters> searcher) {
    INSTANCE.registerExecutor(searcher);
  }

  public static Query<PsiReference> search(PsiElement element) {
    return search(element, null);
  }

  public static Query<PsiReference> search(PsiElement element, SearchScope scope) {
    return search(new SearchParameters(element, scope, false));
  }

  public static Query<PsiReference> search(SearchParameters parameters) {
    return INSTANCE.createUniqueResultsQuery(parameters);
  }

  public static class SearchParameters {
    private final PsiElement elementToSearch;
    private final SearchScope scope;
    private final boolean ignoreAccessScope;

    public SearchParameters(PsiElement elementToSearch, SearchScope scope, boolean ignoreAccessScope) {
      this.elementToSearch = elementToSearch;
      this.scope = scope;
      this.ignoreAccessScope = ignoreAccessScope;
    }

    public PsiElement getElementToSearch() {
      return elementToSearch;
    }

    public boolean isIgnoreAccessScope() {
      return ignoreAccessScope;
    }

    /** The scope asked for, or the whole project with its libraries when none was given. */
    public SearchScope getEffectiveSearchScope() {
      // The element's use scope is never applied, whatever isIgnoreAccessScope says, unlike the
      // platform, which narrows the scope to it.
      return scope != null ? scope : GlobalSearchScope.allScope(elementToSearch.getProject());
    }
  }
}
