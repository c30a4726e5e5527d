/*
 * Same flow as the character list but against the staff endpoint: the id under arg_id selects the
 * series, and each person becomes one "name · role" row.
 */
package app.core.ui.anime.characters.more

import android.os.Bundle
import app.core.ui.base.fragment.ApiListFragment
import com.fennevio.api.endpoint.SeriesEndpoint
import com.fennevio.data.model.Person

/** The staff of the series whose id the extras carry, with their roles. */
class StaffListFragment : ApiListFragment<List<Person>>() {

    /**
     * A missing arg_id sends id 0.
     */
    override fun request() = endpoint(SeriesEndpoint::class.java).staff(argId ?: 0)

    override fun rows(data: List<Person>) = data.map { "${it.name} · ${it.role}" }

    companion object {
        fun newInstance(args: Bundle?) = StaffListFragment().apply { arguments = args }
    }
}
