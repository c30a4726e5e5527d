package com.fennevio.api.endpoint

import o.AppConfig
import o.ResponseWrapper
import retrofit2.Call
import retrofit2.http.GET

interface ConfigurationEndpoint {
    @get:GET("config")
    val applicationConfiguration: Call<ResponseWrapper<AppConfig>>
}
