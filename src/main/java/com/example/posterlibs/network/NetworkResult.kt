/*
 * Outcome of a network call: Success holds a body and Error only a message, and either may be
 * null.
 */
package com.example.posterlibs.network

sealed class NetworkResult<T>(val data: T? = null, val message: String? = null) {
    class Success<T>(data: T?) : NetworkResult<T>(data)
    class Error<T>(message: String?) : NetworkResult<T>(message = message)
}
