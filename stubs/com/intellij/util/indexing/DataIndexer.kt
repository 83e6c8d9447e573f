// Stand-in for the IntelliJ platform's index data indexer (the host is not available here).
package com.intellij.util.indexing

fun interface DataIndexer<Key, Value, Data> {
    fun map(inputData: Data): Map<Key, Value>
}
