/*
 * A fragment that shows a paged, pull-to-refresh list of either visitors or likes, chosen by its
 * type argument. onActivityCreated binds an adapter to one of two backing lists and starts the
 * first load. Each load is a request on mApi whose result arrives later as a bus event, received
 * only while the fragment is registered between onResume and onPause. Each result handler advances
 * its paging cursor, then appends to its list or, after a refresh, replaces it. It turns off
 * load-more when a page signals the end and clears the loading indicators. Tapping a row opens a
 * dialog built by FragmentFactory.
 */
package com.dorvotia.common.fragment

import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.dorvotia.common.R
import com.dorvotia.common.adapters.ContentListAdapter
import com.dorvotia.common.api.BwfApiV3Service
import com.dorvotia.common.events.ApiErrorEvent
import com.dorvotia.common.events.BusProvider
import com.dorvotia.common.events.ReceivedMyLikesEvent
import com.dorvotia.common.interfaces.InterfaceVisitorPremium
import com.dorvotia.common.model.Friend
import com.dorvotia.common.model.Viewer
import com.dorvotia.common.model.ViewerList
import com.dorvotia.flavor.util.FragmentFactory
import com.jcodecraeer.xrecyclerview.XRecyclerView
import com.squareup.otto.Subscribe

import kotlinx.android.synthetic.main.fragment_list.*

import org.androidannotations.annotations.Bean
import org.androidannotations.annotations.EFragment
import org.androidannotations.annotations.FragmentArg
import org.androidannotations.annotations.UiThread

@EFragment
open class FragmentList : Fragment(), InterfaceVisitorPremium {
    /**
     * Page size for visitor requests and the step by which mOffset advances after each visitor
     * page.
     */
    private val LIMIT = 30
    /**
     * Next likes page to request, counting from 1.
     */
    private var pagesForLikes = 1
    private var mOffset = 0
    /**
     * Set while a request is pending so onLoadMore does not send a second one; cleared by either
     * result handler or by an API error.
     */
    private var isLoading: Boolean = false
    /**
     * Makes the next matching result replace the list instead of appending to it.
     */
    private var shouldClearList = false

    private val likeList = arrayListOf<Friend>()
    private val viewerList = arrayListOf<Viewer>()
    private lateinit var contentAdapter: ContentListAdapter

    @Bean
    lateinit var mApi: BwfApiV3Service

    @FragmentArg
    lateinit var type: FragmentListType

    companion object {
        @JvmStatic
        fun newInstance(type: FragmentListType): FragmentList = with(FragmentList_.builder()) {
            type(type)
        }.build()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? = inflater.inflate(R.layout.fragment_list, container, false)

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The adapter keeps references to these list instances, so later additions show up after
        // notifyDataSetChanged; the unused side of the pair is null.
        contentAdapter = when (type) {
            FragmentListType.LIKE -> {
                ContentListAdapter(Pair(null, likeList), FragmentListType.LIKE, this)
            }
            FragmentListType.VISITOR -> {
                ContentListAdapter(Pair(viewerList, null), FragmentListType.VISITOR, this)
            }
        }

        recycler_content.layoutManager = LinearLayoutManager(context)
        recycler_content.adapter = contentAdapter
        recycler_content.setLoadingListener(object : XRecyclerView.LoadingListener {
            override fun onRefresh() {
                prepareToRefresh()
                // Refresh does not check isLoading, so it can send a request while another is
                // still pending.
                loadContentByType()
            }

            override fun onLoadMore() {
                if (!isLoading)
                    loadContentByType()
            }
        })

        // The overlay stays visible until notifyDataSetChanged or onApiErrorEvent hides it.
        fl_loading.visibility = View.VISIBLE
        loadContentByType()
    }

    override fun onResume() {
        super.onResume()
        // Otto only delivers events to registered subscribers, so results posted while the
        // fragment is paused are not handled here.
        BusProvider.get().register(this)
    }

    fun prepareToRefresh() {
        recycler_content.setLoadingMoreEnabled(true)
        shouldClearList = true

        when (type) {
            FragmentListType.LIKE -> {
                pagesForLikes = 1
            }
            FragmentListType.VISITOR -> {
                mOffset = 0
            }
        }
    }

    override fun onPause() {
        super.onPause()
        BusProvider.get().unregister(this)
    }

    fun loadContentByType() {
        isLoading = true
        when (type) {
            FragmentListType.LIKE -> {
                mApi.getMyLikes(pagesForLikes)
            }
            FragmentListType.VISITOR -> {
                mApi.getViewers(mOffset, LIMIT)
            }
        }
    }

    @Subscribe
    @UiThread
    fun onReceivedMyLikesEvent(ev: ReceivedMyLikesEvent) {
        // Both list types receive the same bus events, so a fragment of the other type ignores
        // this one.
        if (type != FragmentListType.LIKE)
            return

        isLoading = false
        // The page count advances even for an empty page.
        pagesForLikes += 1
        // An empty page is treated as the end of the likes, so load-more is turned off.
        if (ev.myLikes.friends.isEmpty())
            recycler_content?.setLoadingMoreEnabled(false)

        if (shouldClearList) {
            shouldClearList = false
            likeList.clear()
        }

        likeList.addAll(ev.myLikes.friends)
        if (likeList.isEmpty())
            tv_empty_view.setText(R.string.no_likes)

        notifyDataSetChanged()
    }

    @Subscribe
    @UiThread
    fun onReceiveViewers(viewerList: ViewerList) {
        if (type != FragmentListType.VISITOR)
            return

        isLoading = false
        mOffset += LIMIT
        // The offset moves by LIMIT whatever the page size. With LIMIT = 30, a page of 30 keeps
        // load-more on, while a page of 12 (12 % 30 = 12) or of 0 turns it off.
        if (viewerList.isEmpty() || viewerList.size % LIMIT != 0)
            recycler_content?.setLoadingMoreEnabled(false)

        if (shouldClearList) {
            shouldClearList = false
            this.viewerList.clear()
        }

        this.viewerList.addAll(viewerList)
        if (this.viewerList.isEmpty())
            tv_empty_view.setText(R.string.no_visitors)

        notifyDataSetChanged()
    }

    @Subscribe
    @UiThread
    fun onApiErrorEvent(e: ApiErrorEvent) {
        // Cursors and shouldClearList are left unchanged, so the next load asks for the same page
        // and a pending refresh still clears the list.
        isLoading = false
        fl_loading.visibility = View.GONE
        recycler_content.loadMoreComplete()
        recycler_content.refreshComplete()
    }

    /**
     * Stops both the load-more and refresh indicators, since the result may come from either one.
     */
    fun notifyDataSetChanged() {
        fl_loading.visibility = View.GONE
        recycler_content.loadMoreComplete()
        recycler_content.refreshComplete()
        contentAdapter.notifyDataSetChanged()
    }

    fun showDialogFragmentViewer(fragmentFactory: FragmentFactory, dialogFragment: DialogFragment) {
        // The dialog is tagged with the name supplied by the same factory.
        dialogFragment.show(activity?.supportFragmentManager, fragmentFactory.getDialogViewerFragmentName())
    }

    override fun onClickedFriend(friend: Friend) {
        val fragmentFactory = FragmentFactory()
        val dialog = fragmentFactory.getDialogViewerFragment(type, friend, false)
        showDialogFragmentViewer(fragmentFactory, dialog)
    }

    override fun onClickedVisitor(viewer: Viewer) {
        val fragmentFactory = FragmentFactory()
        val dialog = fragmentFactory.getDialogViewerFragment(type, viewer, true)
        showDialogFragmentViewer(fragmentFactory, dialog)
    }
}
