// Stand-in for the Python plug-in's Result type (the host is not available here).
package com.jetbrains.python

sealed class Result<out S, out E> {
    data class Success<out S>(val result: S) : Result<S, Nothing>()

    data class Failure<out E>(val error: E) : Result<Nothing, E>()
}
