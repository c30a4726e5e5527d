/*
 * Requests the characters of one series and shows each as name and role joined by a middle dot,
 * e.g. name A with role Main gives "A · Main".
 */
package app.core.ui.anime.characters.more

import android.os.Bundle
import app.core.ui.base.fragment.ApiListFragment
import com.fennevio.api.endpoint.SeriesEndpoint
import com.fennevio.data.model.Person

/** The characters of the series whose id the extras carry, with their roles. */
class CharacterListFragment : ApiListFragment<List<Person>>() {

    /**
     * Without arg_id the request is sent for series id 0.
     */
    override fun request() = endpoint(SeriesEndpoint::class.java).characters(argId ?: 0)

    override fun rows(data: List<Person>) = data.map { "${it.name} · ${it.role}" }

    companion object {
        fun newInstance(args: Bundle?) = CharacterListFragment().apply { arguments = args }
    }
}
