/*
 * Base for screens that fetch one API answer and show it as text rows: subclasses build the call
 * in request(), usually from endpoint() and argId, and map the payload in rows(); onViewCreated
 * sends the call once per created view and fills either the list or the message.
 */
package app.core.ui.base.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView
import com.fennevio.R
import com.fennevio.api.AppComponent
import com.fennevio.data.model.ResponseWrapper
import io.wax911.support.custom.fragment.SupportFragment
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Loads one answer from the API and lists its rows, or shows a plain message when there are none
 * or the request fails.
 */
abstract class ApiListFragment<T> : SupportFragment() {

    /** The id the screen's extras carry under "arg_id", if any. */
    protected val argId: Long?
        get() = arguments?.takeIf { it.containsKey(ARG_ID) }?.getLong(ARG_ID)

    /**
     * requireContext throws when the fragment is detached; request() runs from onViewCreated,
     * while the fragment is attached.
     */
    protected fun <E> endpoint(type: Class<E>): E =
        AppComponent.getInstance(requireContext()).serviceFactory.value.create(type)

    protected abstract fun request(): Call<ResponseWrapper<T>>

    protected abstract fun rows(data: T): List<String?>

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_list, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val list = view.findViewById<ListView>(R.id.list)
        val message = view.findViewById<TextView>(R.id.message)
        // The list swaps in this message while it has no items, so the message's layout text shows
        // until the answer comes.
        list.emptyView = message
        request().enqueue(object : Callback<ResponseWrapper<T>> {
            override fun onResponse(call: Call<ResponseWrapper<T>>, response: Response<ResponseWrapper<T>>) {
                // Retrofit yields a null body for non-2xx answers, so an HTTP error, e.g. a 404
                // for an unknown id, lands here just like a null response.
                val data = response.body()?.response
                if (data == null) {
                    message.setText(R.string.load_failed)
                } else {
                    // Seen only when rows gives no non-null string.
                    message.setText(R.string.nothing_found)
                    list.adapter = ArrayAdapter(view.context, android.R.layout.simple_list_item_1, rows(data).filterNotNull())
                }
            }

            override fun onFailure(call: Call<ResponseWrapper<T>>, t: Throwable) {
                message.setText(R.string.load_failed)
            }
        })
    }

    companion object {
        const val ARG_ID = "arg_id"
    }
}
