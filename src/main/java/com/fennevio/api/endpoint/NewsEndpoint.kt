/*
 * Retrofit interface for one news article; the id fills the path, e.g. id 2 requests news/2.
 */
package com.fennevio.api.endpoint

import com.fennevio.data.model.News
import com.fennevio.data.model.ResponseWrapper
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Path

interface NewsEndpoint {
    @GET("news/{id}")
    fun news(@Path("id") id: Long): Call<ResponseWrapper<News>>
}
