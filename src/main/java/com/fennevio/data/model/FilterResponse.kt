/*
 * Each option group wraps its list under data, so genres and years arrive nested one level down.
 */
package com.fennevio.data.model

import com.fennevio.worker.FilterOptionsWorker

/** The series filter options as the API sends them. */
class FilterResponse(val anime_genres: Options?, val anime_release_years: Options?) {
    class Options(val data: List<FilterOptionsWorker.FilterOption>?)
}
