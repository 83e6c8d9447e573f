// Stand-in for the IntelliJ platform's FilesTooBigForDiffException (the host is not available here; the jar's
// DocumentImpl/DocumentEventImpl refer to it but the trimmed jar lacks it).
package com.intellij.util.diff;

/** Thrown when two texts are too large to be compared line by line. */
public class FilesTooBigForDiffException extends Exception {
  public FilesTooBigForDiffException() {
    super("Texts are too big to compare");
  }
}
