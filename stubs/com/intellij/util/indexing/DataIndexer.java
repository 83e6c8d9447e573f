// Stand-in for the IntelliJ platform's index data indexer (the host is not available here).
package com.intellij.util.indexing;

import java.util.Map;

public interface DataIndexer<Key, Value, Data> {
    Map<Key, Value> map(Data inputData);
}
