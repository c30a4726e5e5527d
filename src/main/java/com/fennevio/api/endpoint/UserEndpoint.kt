/*
 * Retrofit interface for the signed-in account, any user by id, and the account's blocked users;
 * user/blocked is a fixed path, distinct from user/{id}.
 */
package com.fennevio.api.endpoint

import com.fennevio.data.model.ResponseWrapper
import com.fennevio.data.model.User
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Path

interface UserEndpoint {
    /** The signed-in account. */
    @GET("user")
    fun account(): Call<ResponseWrapper<User>>

    @GET("user/{id}")
    fun user(@Path("id") id: Long): Call<ResponseWrapper<User>>

    @GET("user/blocked")
    fun blocked(): Call<ResponseWrapper<List<User>>>
}
