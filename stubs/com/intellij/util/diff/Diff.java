// Stand-in for the IntelliJ platform's line diff (the host is not available here; the jar's DocumentEventImpl
// uses it to translate line numbers across a change, but the trimmed jar lacks it).
package com.intellij.util.diff;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/** A longest-common-subsequence diff of two sequences (e.g. the lines of a text before and after a change). */
public final class Diff {
  private static final int MAX_CELLS = 4_000_000;

  private Diff() {
  }

  /** One changed region: [deleted] items at [line0] of the old sequence became [inserted] items at [line1] of the new one. */
  public static class Change {
    public final int line0;
    public final int line1;
    public final int deleted;
    public final int inserted;
    public Change link;

    public Change(int line0, int line1, int deleted, int inserted, Change link) {
      this.line0 = line0;
      this.line1 = line1;
      this.deleted = deleted;
      this.inserted = inserted;
      this.link = link;
    }

    @Override
    public String toString() {
      return "Change(" + line0 + ", " + line1 + ", " + deleted + ", " + inserted + ")";
    }
  }

  public static String[] splitLines(CharSequence text) {
    List<String> lines = new ArrayList<>();
    int start = 0;
    for (int i = 0; i < text.length(); i++) {
      if (text.charAt(i) == '\n') {
        lines.add(text.subSequence(start, i).toString());
        start = i + 1;
      }
    }
    lines.add(text.subSequence(start, text.length()).toString());
    return lines.toArray(new String[0]);
  }

  /** The changes turning [before] into [after] as a linked list in order, or null when they are equal. */
  public static Change buildChanges(Object[] before, Object[] after) throws FilesTooBigForDiffException {
    int prefix = 0;
    while (prefix < before.length && prefix < after.length && Objects.equals(before[prefix], after[prefix])) prefix++;
    int suffix = 0;
    while (suffix < before.length - prefix && suffix < after.length - prefix &&
           Objects.equals(before[before.length - 1 - suffix], after[after.length - 1 - suffix])) {
      suffix++;
    }
    int n = before.length - prefix - suffix;
    int m = after.length - prefix - suffix;
    if (n == 0 && m == 0) return null;
    if ((long)(n + 1) * (m + 1) > MAX_CELLS) throw new FilesTooBigForDiffException();
    // lcs[i][j]: length of the common subsequence of before[prefix+i..] and after[prefix+j..]
    int[][] lcs = new int[n + 1][m + 1];
    for (int i = n - 1; i >= 0; i--) {
      for (int j = m - 1; j >= 0; j--) {
        lcs[i][j] = Objects.equals(before[prefix + i], after[prefix + j]) ? lcs[i + 1][j + 1] + 1 : Math.max(lcs[i + 1][j], lcs[i][j + 1]);
      }
    }
    Change first = null;
    Change last = null;
    int i = 0;
    int j = 0;
    while (i < n || j < m) {
      if (i < n && j < m && Objects.equals(before[prefix + i], after[prefix + j])) {
        i++;
        j++;
        continue;
      }
      int startI = i;
      int startJ = j;
      while ((i < n || j < m) && !(i < n && j < m && Objects.equals(before[prefix + i], after[prefix + j]))) {
        if (j >= m || (i < n && lcs[i + 1][j] >= lcs[i][j + 1])) i++;
        else j++;
      }
      Change change = new Change(prefix + startI, prefix + startJ, i - startI, j - startJ, null);
      if (last == null) first = change;
      else last.link = change;
      last = change;
    }
    return first;
  }

  /** The line of the new sequence that [line] of the old one became, or -1 when it was deleted or replaced. */
  public static int translateLine(Change change, int line) {
    int shift = 0;
    for (Change c = change; c != null; c = c.link) {
      if (line < c.line0) break;
      if (line < c.line0 + c.deleted) return -1;
      shift += c.inserted - c.deleted;
    }
    return line + shift;
  }
}
