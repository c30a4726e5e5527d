/*
 * Lists one row per account the API returns as blocked, through ApiListFragment; the extras are
 * not read.
 */
package app.core.ui.account.profile.blocked

import android.os.Bundle
import app.core.ui.base.fragment.ApiListFragment
import com.fennevio.api.endpoint.UserEndpoint
import com.fennevio.data.model.User

/** The users the signed-in account has blocked. */
class BlockedUsersFragment : ApiListFragment<List<User>>() {

    override fun request() = endpoint(UserEndpoint::class.java).blocked()

    /**
     * A user with a null name yields a null row, which ApiListFragment drops, so rows can be fewer
     * than users.
     */
    override fun rows(data: List<User>) = data.map { it.name }

    companion object {
        fun newInstance(args: Bundle?) = BlockedUsersFragment().apply { arguments = args }
    }
}
