/*
 * Lets the user put a series on or take it off the planning, watching, dropped and watched lists
 * through a multi-select chip group. Setting model checks chips from its per-list flags. A user's
 * tap on a chip flips the matching flag on the model, shows a loading view and queues a
 * ListManagementWorker job carrying the request type and series id. An observer on that job's
 * state redraws the chips on success, or only hides the loading view on failure. Child views and
 * the chip group are created on first use, after onInit has inflated the layout.
 */
package com.fennevio.widget

import android.annotation.TargetApi
import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkInfo
import androidx.work.WorkManager
import app.core.data.model.AnimeModel
import app.core.util.KeyUtil
import com.fennevio.R
import com.fennevio.data.ListManagementWorker
import com.google.android.flexbox.FlexboxLayout
import com.nguyenhoanglam.progresslayout.ProgressLayout
import fisk.chipcloud.ChipCloud
import fisk.chipcloud.ChipListener
import io.wax911.support.base.view.CustomView
import io.wax911.support.getLayoutInflater
import io.wax911.support.getStringList
import v.a0.x_2

class WidgetListManagement : FrameLayout, CustomView, ChipListener {
    /**
     * Each lazy takes one of the inner lookup classes below as its initializer. That way
     * findViewById runs on first access, not while property initializers run before onInit has
     * inflated the children.
     */
    private val progressLayoutLazy = lazy(ProgressLayoutLookup())
    private val statusFlexLayoutLazy = lazy(StatusFlexLayoutLookup())
    /**
     * Building the chip cloud reads statusFlexLayout, so the chip group is created inside that
     * container on first use.
     */
    private val chipCloudLazy = lazy(ChipCloudFactory())

    private val chipCloud: ChipCloud
        get() = chipCloudLazy.value

    private val progressLayout: ProgressLayout
        get() = progressLayoutLazy.value

    private val statusFlexLayout: FlexboxLayout
        get() = statusFlexLayoutLazy.value

    /**
     * Every assignment, null included, redraws the chips through refreshChips. This needs the
     * inflated layout, which the constructors' onInit call provides.
     */
    var model: AnimeModel? = null
        set(value) {
            field = value
            refreshChips()
        }

    /**
     * This one observer instance is shared by the LiveData of every queued request.
     */
    private val modelObserver = ProgressStateObserver()

    override fun chipCheckedChange(atIndex: Int, isChecked: Boolean, userClick: Boolean) {
        // Only a user's click sends a request. With no model, nothing happens.
        if (userClick) {

            model?.apply {
                progressLayout.showLoading()

                // The chip index is looked up in KeyUtil.seriesListTypes, so that list's order has
                // to match the chips added from R.array.series_list_types. For example, checking
                // the chip whose entry is Watching sets anime_watching_by_user to Yes and gives
                // ADD_TO_WATCHING, while unchecking it gives REMOVE_FROM_WATCHING.
                val requestType: String = when (KeyUtil.seriesListTypes[atIndex]) {
                    "Watching" -> {
                        anime_watching_by_user = "No"
                        when (isChecked) {
                            true -> {
                                anime_watching_by_user = "Yes"
                                "ADD_TO_WATCHING"
                            }
                            false -> {
                                anime_watching_by_user = "No"
                                "REMOVE_FROM_WATCHING"
                            }
                        }
                    }
                    "Dropped" -> {
                        anime_dropped_by_user = "No"
                        when (isChecked) {
                            true -> {
                                anime_dropped_by_user = "Yes"
                                "ADD_TO_DROPPED"
                            }
                            false -> {
                                anime_dropped_by_user = "No"
                                "REMOVE_FROM_DROPPED"
                            }
                        }
                    }
                    "Watched" -> {
                        anime_plan_to_watch_by_user = "No"
                        when (isChecked) {
                            true -> {
                                anime_watched_by_user = "Yes"
                                "ADD_TO_WATCHED"
                            }
                            false -> {
                                anime_watched_by_user = "No"
                                "REMOVE_FROM_WATCHED"
                            }
                        }
                    }
                    // any other list type is handled as the planning list
                    else -> {
                        anime_watched_by_user = "No"
                        when (isChecked) {
                            true -> {
                                anime_plan_to_watch_by_user = "Yes"
                                "ADD_TO_PLANNING_LIST"
                            }
                            false -> {
                                anime_plan_to_watch_by_user = "No"
                                "REMOVE_FROM_PLANNING_LIST"
                            }
                        }
                    }
                }

                // The worker input holds the request type and the series id as a string. For
                // example, with anime_id 42 it holds arg_request_type = ADD_TO_WATCHING and
                // anime_ids = "42".
                val animeArgs = mapOf(
                        "arg_request_type" to requestType,
                        "anime_ids" to anime_id.toString()
                )

                val inputData = Data.Builder().putAll(animeArgs).build()

                val manageRequest = OneTimeWorkRequest.Builder(ListManagementWorker::class.java)
                        .setInputData(inputData)
                        .build()

                // The id is read before enqueueing so that this same request's state can be
                // observed below.
                val manageRequestId = manageRequest.id

                WorkManager.getInstance(context).apply {
                    // Every request uses this one fixed name with APPEND, so a toggle made while an
                    // earlier request is still pending runs after it.
                    enqueueUniqueWork("ListManagementWorker#Series0003", ExistingWorkPolicy.APPEND,
                            manageRequest)
                    // Using the host as lifecycle owner requires context to be a FragmentActivity,
                    // or the cast throws ClassCastException. LiveData drops the observer once that
                    // activity is destroyed.
                    getWorkInfoByIdLiveData(manageRequestId)
                            .observe(context as FragmentActivity, modelObserver)
                }
            }
        }
    }

    constructor(context: Context) : super(context) {
        onInit()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        onInit()
    }

    constructor(context: Context,
                attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        onInit()
    }

    /**
     * The four-argument FrameLayout constructor exists only from API 21.
     */
    @TargetApi(21)
    constructor(context: Context, attrs: AttributeSet?,
                defStyle: Int, defStyleRes: Int) : super(context, attrs, defStyle, defStyleRes) {
        onInit()
    }

    override fun onInit() {
        // Inflating with attachToRoot true makes the layout's views children of this FrameLayout,
        // which is where the lazy lookups search.
        context.getLayoutInflater().inflate(R.layout.widget_list_management, this, true)
        findViewById<AppCompatTextView>(R.id.headerTitle).setText(R.string.heading_series_manage_list)
    }

    override fun onViewRecycled() {}

    /**
     * Checks the chip for each list whose flag on model passes x_2.b, and skips a list name that
     * indexOf cannot find in KeyUtil.seriesListTypes. With no model, each x_2.b call receives
     * null. It ends by hiding any loading view that chipCheckedChange showed.
     */
    fun refreshChips() {
        // Process selection callbacks from this point forwards
        chipCloud.setListener(this, true)

        if (x_2.b(model?.anime_plan_to_watch_by_user)) {
            val position = KeyUtil.seriesListTypes.indexOf("Planning")

            if (position != -1)
                chipCloud.setChecked(position)
        }

        if (x_2.b(model?.anime_watching_by_user)) {
            val position = KeyUtil.seriesListTypes.indexOf("Watching")

            if (position != -1)
                chipCloud.setChecked(position)
        }

        if (x_2.b(model?.anime_dropped_by_user)) {
            val position = KeyUtil.seriesListTypes.indexOf("Dropped")

            if (position != -1)
                chipCloud.setChecked(position)
        }

        if (x_2.b(model?.anime_watched_by_user)) {
            val position = KeyUtil.seriesListTypes.indexOf("Watched")

            if (position != -1)
                chipCloud.setChecked(position)
        }

        progressLayout.showContent()
    }

    /**
     * Serves as the lazy initializer for chipCloud. It builds a chip group in the status flexbox,
     * using the value x_2.a returns for multi-select mode, and adds one chip for each entry in
     * R.array.series_list_types.
     */
    private inner class ChipCloudFactory : () -> ChipCloud {

        override fun invoke(): ChipCloud {
            return ChipCloud(context, statusFlexLayout,
                    x_2.a(context, ChipCloud.SelectMode.multi)).apply {
                addChips(context.getStringList(R.array.series_list_types))
            }
        }
    }

    private inner class ProgressLayoutLookup : () -> ProgressLayout {
        override fun invoke(): ProgressLayout {
            return findViewById(R.id.manageProgressLayout)
        }
    }

    private inner class StatusFlexLayoutLookup : () -> FlexboxLayout {

        override fun invoke(): FlexboxLayout {
            return findViewById(R.id.manageStatusFlexLayout)
        }
    }

    /**
     * SUCCEEDED redraws the chips from the model that the tap already updated. FAILED only hides
     * the loading view and leaves the model flags as the tap set them. Any other state, or a null
     * WorkInfo, changes nothing.
     */
    private inner class ProgressStateObserver : Observer<WorkInfo> {

        override fun onChanged(workInfo: WorkInfo?) {
            when (workInfo?.state) {
                WorkInfo.State.SUCCEEDED -> {
                    refreshChips()
                }
                WorkInfo.State.FAILED -> {
                    progressLayout.showContent()
                }
                else -> Unit
            }
        }
    }
}
