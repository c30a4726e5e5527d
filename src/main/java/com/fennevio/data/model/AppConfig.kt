package com.fennevio.data.model

import com.fennevio.worker.AppConfigWorker

/** The application configuration as the API sends it. */
class AppConfig(
    val android_app_note: String?,
    val android_config: List<AppConfigWorker.ConfigPayload>?
)
