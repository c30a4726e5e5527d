/*
 * Lists the published series, each row as title then year in parentheses, e.g. title A and year
 * 2019 give "A (2019)"; the extras are not read.
 */
package app.core.ui.browse

import android.os.Bundle
import app.core.ui.base.fragment.ApiListFragment
import com.fennevio.api.endpoint.SeriesEndpoint
import com.fennevio.data.model.Series

/** The series the API lists as published. */
class PublishedFragment : ApiListFragment<List<Series>>() {

    override fun request() = endpoint(SeriesEndpoint::class.java).published()

    override fun rows(data: List<Series>) = data.map { "${it.title} (${it.year})" }

    companion object {
        fun newInstance(args: Bundle?) = PublishedFragment().apply { arguments = args }
    }
}
