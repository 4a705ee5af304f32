/*
 * Declares one Retrofit GET of update_key, resolved against the builder's base URL.
 */
package com.example.posterlibs.retrofit

import com.example.posterlibs.retrofit.response.UpdateKeyResponce
import retrofit2.Call
import retrofit2.http.GET

interface ApiService {
    @GET("update_key")
    fun getUpdateKey(): Call<UpdateKeyResponce>
}
