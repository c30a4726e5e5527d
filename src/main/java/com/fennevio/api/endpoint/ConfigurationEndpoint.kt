/*
 * Exposes the config call as a property; each read of it returns a new Call.
 */
package com.fennevio.api.endpoint

import com.fennevio.data.model.AppConfig
import com.fennevio.data.model.ResponseWrapper
import retrofit2.Call
import retrofit2.http.GET

interface ConfigurationEndpoint {
    @get:GET("config")
    val applicationConfiguration: Call<ResponseWrapper<AppConfig>>
}
