/*
 * Fetches the update keys and publishes the outcome as LiveData. fetchUpdateKey builds a Retrofit
 * client with Gson on the update_key_url string and enqueues the ApiService GET. Its callback
 * posts a NetworkResult into updateKeyResult, which observers read through getUpdateKeyResult.
 * Every call makes a new client and request, so the last result posted replaces earlier ones.
 */
package com.example.posterlibs.viewmodel

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.example.posterlibs.network.NetworkResult
import com.example.posterlibs.retrofit.ApiService
import com.example.posterlibs.retrofit.response.UpdateKeyResponce
import pnd.app2.vault5.R
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class SplashViewModel : ViewModel() {
    /**
     * Null until the first request ends; only the callbacks below write it, using postValue, which
     * works from any thread.
     */
    private val updateKeyResult = MutableLiveData<NetworkResult<UpdateKeyResponce>>()

    fun getUpdateKeyResult(): LiveData<NetworkResult<UpdateKeyResponce>> = updateKeyResult

    /** Asks the update-key server, whose address is the update_key_url setting, for its keys. */
    fun fetchUpdateKey(context: Context) {
        // Retrofit throws here unless update_key_url ends with a slash. GsonConverterFactory turns
        // the JSON body into UpdateKeyResponce.
        Retrofit.Builder()
            .baseUrl(context.getString(R.string.update_key_url))
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(ApiService::class.java)
            .getUpdateKey()
            .enqueue(object : Callback<UpdateKeyResponce> {
                override fun onResponse(call: Call<UpdateKeyResponce>, response: Response<UpdateKeyResponce>) {
                    // Any non-2xx status gives Error with the HTTP status message. A 2xx reply
                    // gives Success even when the body is null.
                    updateKeyResult.postValue(
                        if (response.isSuccessful) NetworkResult.Success(response.body())
                        else NetworkResult.Error(response.message())
                    )
                }

                override fun onFailure(call: Call<UpdateKeyResponce>, t: Throwable) {
                    // Reached for transport and JSON parse failures; the message may be null.
                    updateKeyResult.postValue(NetworkResult.Error(t.message))
                }
            })
    }
}
