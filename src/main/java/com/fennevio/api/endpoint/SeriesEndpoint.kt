/*
 * Retrofit interface for series data: the filter options, the published list, and the characters
 * or staff of one series. Paths are relative, so they resolve under the base URL's path; id 1
 * gives series/1/staff.
 */
package com.fennevio.api.endpoint

import com.fennevio.data.model.FilterResponse
import com.fennevio.data.model.Person
import com.fennevio.data.model.ResponseWrapper
import com.fennevio.data.model.Series
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Path

interface SeriesEndpoint {
    @GET("series/filters")
    fun seriesFilters(): Call<ResponseWrapper<FilterResponse>>

    @GET("series/published")
    fun published(): Call<ResponseWrapper<List<Series>>>

    @GET("series/{id}/characters")
    fun characters(@Path("id") id: Long): Call<ResponseWrapper<List<Person>>>

    @GET("series/{id}/staff")
    fun staff(@Path("id") id: Long): Call<ResponseWrapper<List<Person>>>
}
