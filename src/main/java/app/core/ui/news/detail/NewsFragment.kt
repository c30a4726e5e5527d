/*
 * Shows one news article as two rows, title then text, fetched by the id under arg_id; a null
 * title or text leaves that row out, and no id requests 0.
 */
package app.core.ui.news.detail

import android.os.Bundle
import app.core.ui.base.fragment.ApiListFragment
import com.fennevio.api.endpoint.NewsEndpoint
import com.fennevio.data.model.News

/** The title and text of the news article whose id the extras carry. */
class NewsFragment : ApiListFragment<News>() {

    override fun request() = endpoint(NewsEndpoint::class.java).news(argId ?: 0)

    override fun rows(data: News) = listOf(data.title, data.text)

    companion object {
        fun newInstance(args: Bundle?) = NewsFragment().apply { arguments = args }
    }
}
