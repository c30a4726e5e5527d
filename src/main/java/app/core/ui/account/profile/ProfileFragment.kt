/*
 * Shows one user's name and about text as list rows, loaded through ApiListFragment.
 */
package app.core.ui.account.profile

import android.os.Bundle
import app.core.ui.base.fragment.ApiListFragment
import com.fennevio.api.endpoint.UserEndpoint
import com.fennevio.data.model.User

/** The profile of the user whose id the extras carry, else of the signed-in account. */
class ProfileFragment : ApiListFragment<User>() {

    /**
     * With no arg_id in the extras argId is null and the elvis falls through to account(); any
     * stored id, even 0, asks for user(id).
     */
    override fun request() = endpoint(UserEndpoint::class.java).let { users ->
        argId?.let { users.user(it) } ?: users.account()
    }

    override fun rows(data: User) = listOf(data.name, data.about)

    companion object {
        fun newInstance(args: Bundle?) = ProfileFragment().apply { arguments = args }
    }
}
