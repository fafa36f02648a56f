/*
 * Feeds a ViewPager of friend profiles from one FriendList: entries of type FRIEND become recycled
 * ProfileViews, and a LAST_PAGE entry becomes either a loading view or a "no more picks" view.
 * instantiateItem and destroyItem keep a bimap between attached ProfileViews and their positions,
 * plus a small stack of spare views. notifyDataSetChanged rebinds every attached view from that
 * bimap and rebuilds the trailing entry at its remembered position. The public mutators edit the
 * list, call notifyDataSetChanged, and most of them then post a GoToFriendAtPositionEvent on the
 * bus so the pager moves. The externally set mIsDailyPicksShowing and mIsMyLikesShowing flags
 * choose the end view and decide whether state is saved.
 */
package com.dorvotia.common.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.InflateException;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.dorvotia.common.R;
import com.dorvotia.common.activities.ActivityWebView;
import com.dorvotia.common.analytics.AnalyticsManager;
import com.dorvotia.common.api.BwfApiV3Service;
import com.dorvotia.common.api.BwfApiV3Service_;
import com.dorvotia.common.api.Datastore;
import com.dorvotia.common.events.AdditionalFriendDataEvent;
import com.dorvotia.common.events.BusProvider;
import com.dorvotia.common.events.BuyEvent;
import com.dorvotia.common.events.BwfAccessTokenRefreshedEvent;
import com.dorvotia.common.events.GetFreePicksEvent;
import com.dorvotia.common.events.GoToFriendAtPositionEvent;
import com.dorvotia.common.events.ReceiveAdditionalMyLikesEvent;
import com.dorvotia.common.events.VisibleFriendChangedEvent;
import com.dorvotia.common.model.AttendeesFriends;
import com.dorvotia.common.model.DpMessage;
import com.dorvotia.common.model.Friend;
import com.dorvotia.common.model.FriendList;
import com.dorvotia.common.model.MutualFriend;
import com.dorvotia.common.model.SearchResult;
import com.dorvotia.common.model.SimpleFriend;
import com.dorvotia.common.utils.ListUtils;
import com.dorvotia.common.utils.StringUtils;
import com.dorvotia.common.views.FontButton;
import com.dorvotia.common.views.LoadingView;
import com.dorvotia.common.views.NoMoreDailyPicksView;
import com.dorvotia.common.views.NoMoreDailyPicksView_;
import com.dorvotia.common.views.NoMoreFriendsView;
import com.dorvotia.common.views.NoMoreFriendsView_;
import com.dorvotia.common.views.ProfileMode;
import com.dorvotia.common.views.ProfileView;
import com.dorvotia.common.views.ProfileView_;
import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;
import java.util.concurrent.CopyOnWriteArrayList;

public class DailyPickAdapter extends PagerAdapter {

    /**
     * Same object as mContext, cast in the constructor, so the context passed in must be an
     * Activity; openUrlBrowser relies on this too.
     */
    Activity mActivity;
    Context mContext;

    BwfApiV3Service mApi;
    private FriendList mFriendList;
    /**
     * True when no further friends are expected; it decides whether the LAST_PAGE entry shows an
     * end view or the loading view, and appendFriendsList, clearEndOfTheLine,
     * onFriendListRefreshStarted and showLoadingViewOnDemand are the places that set it back to
     * false.
     */
    private boolean mEndOfTheLine;
    View mCurrentPrimaryItem;
    public boolean mIsDailyPicksShowing;
    public boolean mIsMyLikesShowing;

    private AQuery rootAQ;

    /**
     * Bundle key under which saveState stores the Gson JSON of mFriendList and restoreState reads
     * it back.
     */
    private final String FRIEND_LIST = "FRIEND_LIST";

    /**
     * ProfileViews currently attached to the pager; notifyDataSetChanged walks this list to rebind
     * them.
     */
    List<ProfileView> mActiveViews = new ArrayList<ProfileView>();
    /**
     * Detached ProfileViews kept for reuse; destroyItem pushes at most two, and instantiateItem
     * pops before building a new one.
     */
    Stack<ProfileView> mUnusedViewStack = new Stack<ProfileView>();
    /**
     * Maps each attached ProfileView to its position, and the inverse answers which view sits at a
     * position; since HashBiMap.put rejects a value already bound to another key, instantiateItem
     * checks the inverse before putting.
     */
    BiMap<ProfileView, Integer> mViewPositionBimap = HashBiMap.create(3);

    LoadingView mLoadingView;
    NoMoreDailyPicksView mNoMoreDailyPicksView;
    NoMoreFriendsView mNoMoreFriendsView;

    /**
     * When true, the loading view shows the create-more-picks text instead of an empty label;
     * showLoadingViewOnDemand sets it.
     */
    public boolean mIsShowPurchase;

    /**
     * Position and container of the trailing entry while it is attached, POSITION_NONE and null
     * otherwise; notifyDataSetChanged uses them to rebuild that entry.
     */
    int mLoadingPosition = POSITION_NONE;
    ViewGroup mLoadingViewContainer;

    private boolean isLastViewEnabled = true;

    public DailyPickAdapter(Context context, FriendList initialFriendList, boolean endOfTheLine,
                            AQuery rootAQuery) {
        mContext = context;
        mFriendList = initialFriendList;
        mEndOfTheLine = endOfTheLine;
        rootAQ = rootAQuery;

        mActivity = (Activity) mContext;

        mApi = BwfApiV3Service_.getInstance_(mContext);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // With no list or an empty one, no page view is created; getCount still reports one page,
        // which then has no view.
        if (mFriendList == null || mFriendList.friends == null || mFriendList.friends.size() == 0) {
            return null;
        }

        Friend friend = mFriendList.friends.get(position);
        // Object type 0 is a profile, 1 is the trailing loading / end-of-list entry
        switch (friend.mObjectType) {
            case Friend.FRIEND:
                // A position that already has a registered view returns it as is, so the same slot
                // never gets a second view bound to it.
                ProfileView oldProfileView = mViewPositionBimap.inverse().get(position);
                if (oldProfileView != null) {
                    return oldProfileView;
                }

                ProfileView newProfileView = null;
                if (mUnusedViewStack.size() > 0) {
                    newProfileView = mUnusedViewStack.pop();
                }

                if (newProfileView == null) {
                    newProfileView = ProfileView_.build(mActivity, null);
                }

                // Bind before the crush icon is set, and reset both enabled and selected in each
                // branch, because a recycled view still carries the previous friend's icon state.
                newProfileView.bindData(friend);
                View crushIcon = newProfileView.findViewById(R.id.iv_crush);
                if(crushIcon!= null){
                    // The icon shows as selected and disabled when the "pref_crush_name"
                    // preferences hold true under this friend's fbId, or when the friend's type
                    // flag is SWEET_LIKE_OR_CRUSH_TYPE_FLAG.
                    if (mContext.getSharedPreferences("pref_crush_name",
                            Context.MODE_PRIVATE).getBoolean(friend.fbId, false)|| friend.getTypeFlag()==Friend.SWEET_LIKE_OR_CRUSH_TYPE_FLAG) {
                        crushIcon.setEnabled(false);
                        crushIcon.setSelected(true);
                    }else{
                        crushIcon.setEnabled(true);
                        crushIcon.setSelected(false);
                    }
                }
                // Registration in mActiveViews and the bimap is what lets destroyItem and
                // notifyDataSetChanged find this view later.
                mActiveViews.add(newProfileView);
                mViewPositionBimap.put(newProfileView, position);
                container.addView(newProfileView);

                return newProfileView;
            case Friend.LAST_PAGE:

                // Remembered so notifyDataSetChanged can rebuild this trailing page when the data
                // changes.
                mLoadingPosition = position;
                mLoadingViewContainer = container;
                View view;
                // Once the end is reached, every mode gets a freshly built NoMoreDailyPicksView;
                // in My Likes mode it also posts ReceiveAdditionalMyLikesEvent if Datastore allows
                // another request. Before the end, the cached loading view is used.
                if (mEndOfTheLine) {
                    if (mIsDailyPicksShowing) {
                        view = getNoMoreDailyPicksView();
                    } else if(mIsMyLikesShowing){
                        view = getNoMoreDailyPicksView();
                        if(Datastore.getInstance().isMoreRequestAllowed()) {
                            BusProvider.get().post(new ReceiveAdditionalMyLikesEvent(null, true));
                        }
                    }else{
                        view = getNoMoreDailyPicksView();
                    }
                } else {
                    view = getLoadingView();
                }
                if (view != null) {
                    // The loading view is a single cached instance that may already be attached,
                    // and adding a view that has a parent would throw.
                    if (view.getParent() == null) {
                        container.addView(view);
                    }
                    return view;
                }
        }

        // Reached for an object type other than the two handled, or when no end view could be
        // built.
        return null;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

        View view = (View) object;
        if (view instanceof ProfileView) {
            ProfileView oldProfileView = (ProfileView) object;

            // The view is unregistered first so the bimap no longer claims this position; spares
            // beyond two are simply dropped.
            mViewPositionBimap.remove(oldProfileView);
            if (mUnusedViewStack.size() < 2) {
                mUnusedViewStack.push(oldProfileView);
            }

            mActiveViews.remove(oldProfileView);
        } else if (view instanceof LoadingView
                || view instanceof NoMoreFriendsView
                || view instanceof NoMoreDailyPicksView) {

            // Forget the trailing entry so notifyDataSetChanged does not try to rebuild it.
            mLoadingPosition = POSITION_NONE;
            mLoadingViewContainer = null;
        }

        container.removeView(view);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {

        View newlySelected = (View) object;
        // Only records the current page view; nothing else in this class reads it.
        if (newlySelected == mCurrentPrimaryItem) {
            return;
        }

        mCurrentPrimaryItem = newlySelected;
    }

    @Override
    public int getCount() {
        // Reports one page even without friends so the pager has a slot; instantiateItem returns
        // null for it.
        if (mFriendList == null || mFriendList.friends == null || !mFriendList.hasFriends()) {
            return 1;
        }

        return mFriendList.friends.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return object == view;
    }

    @Override
    public Parcelable saveState() {
        // State is saved only outside Daily Picks, as the whole list in JSON. An OutOfMemoryError
        // while serializing is caught, and the bundle is then returned without the list key.
        if (!mIsDailyPicksShowing) {
            Bundle state = new Bundle();
            Gson gson = BwfApiV3Service_.getInstance_(mContext).getGson();

            try {
                String friendListString = gson.toJson(mFriendList);

                state.putString(FRIEND_LIST, friendListString);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }

            return state;
        } else {
            return null;
        }
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        super.restoreState(state, loader);

        // If the key is missing, getString gives null and Gson returns null for null input, so the
        // adapter ends up with no list and a single empty page.
        if (!mIsDailyPicksShowing) {
            Bundle bundle = (Bundle) state;
            Gson gson = BwfApiV3Service_.getInstance_(mContext).getGson();

            mFriendList = gson.fromJson(bundle.getString(FRIEND_LIST), FriendList.class);

            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE for every object makes ViewPager destroy and re-instantiate each page on
        // every notifyDataSetChanged, so page contents always come fresh from the list.
        return POSITION_NONE;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();

        // Rebind active views so they are not stale
        for (int i = 0; i < mActiveViews.size(); i++) {
            ProfileView profileView = mActiveViews.get(i);

            int index = mViewPositionBimap.get(profileView);
            // After the list shrinks, getFriend returns null for positions past its end, and those
            // views are left as they were.
            Friend friend = getFriend(index);

            if (friend != null && friend.mObjectType == Friend.FRIEND) {
                profileView.bindData(friend);
            }
        }

        // Make sure our LoadingView get's pushed (after removing from old position)
        if (mLoadingPosition != POSITION_NONE
                && mLoadingViewContainer != null
                && !mIsDailyPicksShowing) {
            LoadingView loadingView = getLoadingView();
            if (loadingView != null) {
                mLoadingViewContainer.removeView(loadingView);
            }
            mLoadingViewContainer.removeView(getNoMoreFriendsView());

            int position = mLoadingPosition;
            // Reset before instantiateItem, which records the position again if it still holds a
            // LAST_PAGE entry.
            mLoadingPosition = POSITION_NONE;

            View view = (View) instantiateItem(mLoadingViewContainer, position);

            // If the remembered position now holds a real friend, listeners are told that friend
            // has become visible.
            if (view instanceof ProfileView) {
                Friend friend = getFriend(position);
                BusProvider.get().post(new VisibleFriendChangedEvent(friend));
            }
        }
    }

    private LoadingView getLoadingView() {
        // The loading view is created once and reused; its label is rewritten on every call to
        // match mIsShowPurchase.
        if (mLoadingView == null) {
            try {
                mLoadingView = new LoadingView(mContext, null);
            } catch (InflateException e) {
                e.printStackTrace();
            }
        }

        TextView tv = (TextView) mLoadingView.findViewById(R.id.txt_loadingview);

        if(mIsShowPurchase){
            tv.setText(mContext.getResources().getString(R.string.create_more_nearby_picks));
        }else{
            tv.setText("");
        }

        return mLoadingView;
    }

    private NoMoreFriendsView getNoMoreFriendsView() {
        // Built once and reused; notifyDataSetChanged only detaches it.
        if (mNoMoreFriendsView == null) {
            mNoMoreFriendsView = NoMoreFriendsView_.build(mContext, null);
        }
        return mNoMoreFriendsView;
    }

    private NoMoreDailyPicksView getNoMoreDailyPicksView() {
        // A new view is built on every call, so the returned view has no parent and
        // instantiateItem always attaches it.
        mNoMoreDailyPicksView = NoMoreDailyPicksView_.build(mContext, null);

        if (mNoMoreDailyPicksView != null) {
            FontButton btnRead = (FontButton) mNoMoreDailyPicksView.findViewById(R.id.btn_read_article);
            final FontButton btnGetFreePicks = (FontButton) mNoMoreDailyPicksView.findViewById(R.id.btn_get_free_picks);

            if (mFriendList != null) {
                final DpMessage dpMessage = mFriendList.dpMessage;
                mNoMoreDailyPicksView.bindData(dpMessage);
                // The message rides on the read button's tag, and the click handler reads it back
                // at click time.
                btnRead.setTag(dpMessage);

                if (dpMessage != null) {
                    // The second button is shown only when both target2 and its title are present;
                    // its click posts GetFreePicksEvent only when target2 equals the free-pick
                    // target string.
                    if (dpMessage.target2 != null && dpMessage.button2_title != null) {
                        btnGetFreePicks.setText(dpMessage.button2_title);
                        btnGetFreePicks.setVisibility(View.VISIBLE);

                        if (dpMessage.target2.equals(mContext.getString(R.string.get_free_pick_target_url))) {
                            btnGetFreePicks.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    BusProvider.get().post(new GetFreePicksEvent(dpMessage.experiment_id));
                                }
                            });
                        }
                    }
                } else {
                    // With no message at all, the free-picks button is hidden.
                    btnGetFreePicks.setVisibility(View.GONE);
                }
            }

            btnRead.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final DpMessage dpMessage = (DpMessage) v.getTag();
                    if (dpMessage != null) {
                        String url = dpMessage.target;
                        // For the buy target, subscribers get an upgrade request through the API
                        // plus an analytics event; everyone else gets a subscription BuyEvent with
                        // purchase source 1. Any other target opens in the web view.
                        if (url != null && url.equals(mContext.getResources().getString(R.string.buy_target_url))) {
                            if (Datastore.getInstance().getHasSubscription()) {
                                mApi.goForBuyUpgrade(dpMessage.experiment_id);
                                AnalyticsManager.INSTANCE.sendAnalyticsEvent(mContext,
                                        "dailypicks_request");
                            } else {
                                BuyEvent be = new BuyEvent.Builder()
                                        .expId(dpMessage.experiment_id)
                                        .isSub(true)
                                        .purchaseSource(1)
                                        .build();
                                BusProvider.get().post(be);
                            }
                        } else {
                            openUrlBrowser(mContext, url);
                        }
                    } else if(mIsMyLikesShowing){
                        openUrlBrowser(mContext,
                                mContext.getResources().getString(R.string.url_read_article));
                    }
                }
            });
        }

        return mNoMoreDailyPicksView;
    }

    private void openUrlBrowser(Context context, String url) {

        // Opens the URL in the in-app ActivityWebView under the "key_url" extra, with a fade
        // transition.
        Intent intent = new Intent(context, ActivityWebView.class);
        intent.putExtra("key_url", url);
        mContext.startActivity(intent);
        ((Activity) mContext).overridePendingTransition(R.anim.act_fade_in, R.anim.act_fade_out);

    }

    public Friend getFriend(int position) {
        // Bounds-checked lookup that returns null outside 0 to size - 1, which lets
        // notifyDataSetChanged pass stale indices safely.
        if (mFriendList == null
                || mFriendList.friends == null
                || position < 0 || position >= mFriendList.friends.size()) {
            return null;
        }
        return mFriendList.friends.get(position);
    }

    public void setAttendees(AttendeesFriends attendeesList) {
        // Replaces the list outright with no trailing sentinel, marks the end and jumps to the
        // first page.
        mFriendList = attendeesList;
        mEndOfTheLine = true;

        notifyDataSetChanged();
        BusProvider.get().post(new GoToFriendAtPositionEvent(0));
    }

    public void setDailyPicks(FriendList friendList) {
        try {
            if (friendList != null) {
                // The copied list gets a LAST_PAGE sentinel appended, so the pager ends on a page
                // that instantiateItem renders as the end view.
                mFriendList = new FriendList(friendList);
                // Add empty profile at end as a fake loading view
                Friend loadingView = new Friend();
                loadingView.mObjectType = Friend.LAST_PAGE;
                mFriendList.friends.add(loadingView);
            }
        } catch (NullPointerException e) {
            // Ignored
        }

        // Marking the end here makes the sentinel page show a fresh NoMoreDailyPicksView bound to
        // the new list's dpMessage.
        mNoMoreDailyPicksView = null;
        mEndOfTheLine = true;

        notifyDataSetChanged();
        BusProvider.get().post(new GoToFriendAtPositionEvent(0));
    }

    public void setMyLikes(FriendList friendList){
        // Three cases: with no list a copy is made, with a list but no friends the incoming list
        // object is shared, and otherwise the existing list is refilled in place. No LAST_PAGE
        // sentinel is added here.
        if(this.mFriendList == null){
            this.mFriendList = new FriendList(friendList);
        }else if(this.mFriendList.friends == null){
            this.mFriendList.friends = friendList.friends;
        }else{
            this.mFriendList.friends.clear();
            this.mFriendList.friends.addAll(friendList.friends);
        }
        mNoMoreDailyPicksView = null;
        mEndOfTheLine = true;
        notifyDataSetChanged();
        BusProvider.get().post(new GoToFriendAtPositionEvent(0));
    }

    public void appendFriendsList(List<Friend> nextFriends) {

        // Without a current list, an incoming batch is ignored.
        if (mFriendList == null || mFriendList.friends == null) {
            return;
        }

        // An empty batch only marks the end and does not notify, so the page shown at the end
        // changes on the next notifyDataSetChanged. A non-empty batch is appended after every
        // existing entry, including any LAST_PAGE sentinel.
        if (ListUtils.isEmpty(nextFriends)) {
            mEndOfTheLine = true;
        } else {
            mEndOfTheLine = false;

            mFriendList.friends.addAll(nextFriends);
            notifyDataSetChanged();
        }
    }

    public void onSearchResult(int position, SearchResult searchResult) {
        // A placeholder with only fbId and name is placed next to the current page while full data
        // is requested; onReceiveAdditionalFriendData fills it in later.
        Friend friend = new Friend();
        friend.fbId = searchResult.fbId;
        friend.name = searchResult.name;

        BwfApiV3Service api = BwfApiV3Service_.getInstance_(mContext);
        api.requestFriend(friend.fbId);

        boolean movedForward = findOrInsertFriend(position, friend);

        notifyDataSetChanged();

        // Unless the friend was moved forward, step to the next position to realign with ProfileView
        if (!movedForward) {
            // Example: at position 3 with the friend absent, it is inserted at 4 and the pager
            // goes to 4. If the friend was at 1, it moves to 3 and the current friend shifts to 2,
            // so 3 is kept.
            position++;
        }

        BusProvider.get().post(new GoToFriendAtPositionEvent(position));
    }

    public void onShowMutualFriendEvent(int position, MutualFriend mutualFriend) {

        SimpleFriend sf = new SimpleFriend();
        sf.fbId = mutualFriend.fbId;
        sf.name = mutualFriend.name;

        onShowSimpleFriendEvent(position, sf);
    }

    public void onShowSimpleFriendEvent(int position, SimpleFriend simpleFriend) {
        Friend friend = new Friend();
        friend.fbId = simpleFriend.fbId;
        friend.name = simpleFriend.name;

        BwfApiV3Service api = BwfApiV3Service_.getInstance_(mContext);
        api.requestFriend(friend.fbId);

        boolean movedForward = false;

        // If our current view is the last item, don't attempt a ViewPager move
        if (mIsDailyPicksShowing && position == mFriendList.friends.size() - 1) {
            mFriendList.friends.add(friend);
        } else {
            movedForward = findOrInsertFriend(position, friend);
        }

        notifyDataSetChanged();

        // Unless the friend was moved forward, step to the next position to realign with ProfileView
        if (!movedForward) {
            position++;
        }

        BusProvider.get().post(new GoToFriendAtPositionEvent(position));
    }

    public void onShowMoreFriendsEvent(int position, List<SimpleFriend> mutualFriends) {

        // Does nothing without friends or without anyone to insert.
        if (mFriendList == null
                || !mFriendList.hasFriends()
                || ListUtils.isEmpty(mutualFriends)) {
            return;
        }

        BwfApiV3Service api = BwfApiV3Service_.getInstance_(mContext);

        // Insert right after the current position
        int goToPostion = position + 1;
        List<Friend> friends = mFriendList.friends;

        for (int i = 0; i < mutualFriends.size(); i++) {
            SimpleFriend simpleFriend = mutualFriends.get(i);
            Friend friend = new Friend();
            friend.fbId = simpleFriend.fbId;
            friend.name = simpleFriend.name;
            friend.setIsNewFriend(true);

            // Friends go in their given order directly after the current page, each marked new and
            // each with its own data request. Example: at position 2, [X, Y] puts X at 3 and Y at
            // 4, and the pager goes to 3.
            friends.add(goToPostion + i, friend);

            api.requestFriend(friend.fbId);
        }

        notifyDataSetChanged();
        BusProvider.get().post(new GoToFriendAtPositionEvent(goToPostion));
    }

    private boolean findOrInsertFriend(int position, Friend friend) {
        boolean movedForward = false;

        if (mFriendList == null || !mFriendList.hasFriends()) {
            return false;
        }

        final List<Friend> friends = mFriendList.friends;
        // Index of the last entry; neither branch below ever places a friend at or beyond it, so
        // the trailing entry stays last.
        int limit = friends.size() - 1;

        // Scans from the end and calls equals on the new friend's fbId, so that fbId must not be
        // null.
        for (int i = limit; i >= 0; i--) {
            final Friend currentFriend = friends.get(i);
            if (friend.fbId.equals(currentFriend.fbId)) {
                // After removing, the list is one shorter, so limit - 1 is the trailing entry. E.g.
                // [A,B,C,D,E], position 1, D at 3: D goes to 2, giving [A,B,D,C,E], false. With A
                // at 0 and position 2: A goes to 2, giving [B,C,A,D,E], true.
                friends.add(Math.min(position <= i ? position + 1 : position, limit - 1),
                        friends.remove(i));

                movedForward = position > i;
                return movedForward;
            }
        }

        // A friend not found goes after the current position, capped at the last index. Example:
        // with 5 entries, position 1 inserts at 2 and position 4 inserts at 4, just before the old
        // last entry. The result is false.
        friends.add(Math.min(limit, position + 1), friend);

        return movedForward;
    }

    public void onReceiveAdditionalFriendData(AdditionalFriendDataEvent afde) {

        Friend additionalFriendData = afde.getFriend();

        if (mFriendList == null
                || !mFriendList.hasFriends()
                || additionalFriendData == null
                || additionalFriendData.fbId == null) {

            return;
        }

        // Every entry with a matching fbId, duplicates included, takes a deep copy of the new
        // data; the notify then rebinds the visible views.
        for (Friend friend : mFriendList.friends) {
            if (additionalFriendData.fbId.equals(friend.fbId)) {
                friend.deepCopy(additionalFriendData);
            }
        }

        notifyDataSetChanged();
    }

    public void onProfileModeChanged(Friend f, ProfileMode profileMode) {

        if (mFriendList == null || mFriendList.friends == null) {
            return;
        }

        // Only the first entry with a matching fbId gets the new mode.
        for (Friend friend : mFriendList.friends) {
            if (friend.fbId != null && friend.fbId.equals(f.fbId)) {
                friend.setProfileMode(profileMode);
                break;
            }
        }

        // In Daily Picks, any mode other than NONE prepends the passed friend to Datastore's My
        // Likes list unless its fbId is already present, creating the list or its friends list
        // when missing.
        if(mIsDailyPicksShowing && profileMode!=ProfileMode.NONE){
            FriendList myLikesList = Datastore.getInstance().getMyLikesList();
            boolean isInMyLikes = false;
            if(myLikesList != null && myLikesList.friends != null){
                for(Friend friend: myLikesList.friends) {
                    if (friend.fbId != null && friend.fbId.equals(f.fbId)) {
                        isInMyLikes = true;
                    }
                }

            }else{
                myLikesList = new FriendList();
            }
            if(!isInMyLikes){
                if(myLikesList.friends ==null){
                    myLikesList.friends = new ArrayList<>();
                }

                myLikesList.friends.add(0,f);
                Datastore.getInstance().setMyLikesList(myLikesList);
            }
        }
    }

    public Friend findFriendById(String fbId) {
        // Returns the first entry with this fbId, or null for a blank id, no list or no match.
        if (StringUtils.isBlank(fbId) || mFriendList == null || ListUtils.isEmpty(mFriendList.friends)) {
            return null;
        }

        for (Friend friend : mFriendList.friends) {
            if (friend.fbId != null && friend.fbId.equals(fbId)) {
                return friend;
            }
        }

        return null;
    }

    public void onReceiveGalleryUrlsEvent(String fbId, ArrayList<String> photoUrls) {

        // An empty URL list is ignored; otherwise every matching entry gets this same list object.
        if (ListUtils.isEmpty(photoUrls) || mFriendList == null || mFriendList.friends == null) {
            return;
        }

        for (Friend friend : mFriendList.friends) {
            if (friend.fbId != null && friend.fbId.equals(fbId)) {
                friend.photoUrls = photoUrls;
            }
        }

        notifyDataSetChanged();
    }

    public void onFriendListRefreshStarted() {

        if (mFriendList != null && mFriendList.friends != null) {
            // The list object is kept but emptied, so instantiateItem returns null until new
            // friends arrive.
            mFriendList.friends.clear();
        }
        mEndOfTheLine = false;

        notifyDataSetChanged();
    }

    public void onBwfAccessTokenRefreshed(BwfAccessTokenRefreshedEvent event) {
        if (event == null || event.getBwfAccessToken() == null) {
            return;
        }

        // The token is stored only when it is non-blank and a list exists.
        if (StringUtils.isNotBlank(event.getBwfAccessToken().token) && mFriendList != null) {
            mFriendList.bwfAccessToken = event.getBwfAccessToken().token;
        }
    }


    public List<Friend> getFriendsSubList(int fromIndex, int size) {
        if (mFriendList == null || !mFriendList.hasFriends()) {
            return null;
        }

        // The end is clamped to the list size. Example: with 10 entries, from 8 and size 5 gives
        // items 8 and 9. From 12 gives from > to, subList throws IllegalArgumentException, and the
        // result is null.
        int toIndex = size + fromIndex;
        int maxIndex = mFriendList.friends.size();
        toIndex = Math.min(maxIndex, toIndex);

        List<Friend> subsetList;
        try {
            subsetList = mFriendList.friends.subList(fromIndex, toIndex);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            subsetList = null;
        }

        if (subsetList != null) {
            // New list is used to protect against concurrent modification
            return new CopyOnWriteArrayList<>(subsetList);
        }

        return null;
    }

    public ProfileView getViewAt(int position) {
        // Null when no ProfileView is attached at this position, for example when it holds an end
        // page.
        return mViewPositionBimap.inverse().get(position);
    }

    public void clearEndOfTheLine() {
        mEndOfTheLine = false;
    }

    public boolean isEndOfTheLine() {
        return mEndOfTheLine;
    }

    public void setLastViewEnabled(boolean isLastViewEnabled) {
        this.isLastViewEnabled = isLastViewEnabled;
    }

    public boolean isLastViewEnabled() {
        return isLastViewEnabled;
    }

    public void showLoadingViewOnDemand(){

        // Dropping the friends makes getCount report one page with no view and makes the loading
        // text show the purchase prompt, while the root AQuery reveals the fl_loading container.
        mIsShowPurchase = true;

        if (mFriendList != null ) {
            mFriendList.friends = null;
        }
        mEndOfTheLine = false;
        notifyDataSetChanged();

        // Show the loading container
        rootAQ.id(com.dorvotia.common.R.id.fl_loading).visible();
    }

}
