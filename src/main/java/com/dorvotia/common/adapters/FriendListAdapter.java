package com.dorvotia.common.adapters;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.InflateException;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvotia.common.R;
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
import com.dorvotia.common.logging.TimberProvider;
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
import com.dorvotia.flavor.app.ApplicationMain;
import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;
import java.util.concurrent.CopyOnWriteArrayList;

import org.androidannotations.annotations.App;
import org.androidannotations.annotations.EBean;

import timber.log.Timber;

/** 
 * View adapter for the main friends flipper.
 * 	- Provides loading and end of list scenarios.
 *  - Handles re-ordering of the list on the fly (e.g. show more friends, 
 *  	show additional profile and show mutual friend).
 *  - Provides access to the internal list of friends.
 *  - Recycles profile views.
 *  - Takes cue from events to re-order list or update it.
 */
@EBean
public class FriendListAdapter extends PagerAdapter
{
	@App
	ApplicationMain mApp;
	
	private static final Timber LOG = TimberProvider.getInstance();
	private static final String FRIEND_LIST = "FRIEND_LIST";
	
	Activity mActivity;
	Context mContext;
	BwfApiV3Service mApi;
	
	/**
	 * Single list of friends to show to the user.
	 */
	FriendList mFriendList;
	
	/**
	 * List of currently visible ProfileViews.
	 */
	List<ProfileView> mActiveViews = new ArrayList<ProfileView>();
	/**
	 * Spare profile views for reuse. destroyItem never keeps more than two here, and it drops the
	 * rest.
	 */
	Stack<ProfileView> mUnusedViewStack = new Stack<ProfileView>();
	
	/**
	 * Maps each active ProfileView to its pager position.
	 */
	BiMap<ProfileView, Integer> mViewPositionBimap = HashBiMap.create(3);
	
	/**
	 * POSITION_NONE means no loading or end view is attached. notifyDataSetChanged only rebuilds
	 * the last page when this is set and a container is known.
	 */
	int mLoadingPosition = POSITION_NONE;
	ViewGroup mLoadingViewContainer;
	LoadingView mLoadingView;
	NoMoreFriendsView mNoMoreFriendsView;
    NoMoreDailyPicksView mNoMoreDailyPicksView;
	
	private boolean mEndOfTheLine;
	public boolean mIsDailyPicksShowing = false;
	public boolean mIsMyLikesShowing = false;
	
	public boolean mIsShowPurchase = false;
	
	View mCurrentPrimaryItem;
	private boolean isLastViewEnabled = true;
	
	public FriendListAdapter(Context context)
	{
		this.mContext = context;
		// The context must be an Activity, because the cast throws otherwise. The same activity
		// later builds every ProfileView.
		mActivity = (Activity) mContext;
		mApi = BwfApiV3Service_.getInstance_(mContext);
	}
	
	/**
	 * Determines which view will be added to the container based on index.<br>
	 * 1) returns the singular loading view or end of the line
	 * view if it is the last index.<br>
	 * 2) returns an existing profile view, if exists, i.e.
	 * is active in the pager already<br>
	 * 3) returns an unused profile view, if available<br>
	 * 4) lastly, creates a new profile view<br>
	 */
	@Override
	public Object instantiateItem(ViewGroup container, int position)
	{
		View view = null;
		ProfileView profileView;
		
		/**
		 * LoadingView or EndOfTheLine
		 */
		if (position == getCount() - 1)
		{
			mLoadingPosition = position;
			mLoadingViewContainer = container;
			if (mEndOfTheLine)
			{
				// The friends deck ends in the start-again view. Only the my-likes case also asks for
				// more likes, and only when the Datastore allows another request.
				if (mIsDailyPicksShowing){
					view = getNoMoreDailyPicksView();
				}else if (mIsMyLikesShowing){
					view = getNoMoreDailyPicksView();
					if ( Datastore.getInstance().isMoreRequestAllowed() == true ){
						BusProvider.get().post(new ReceiveAdditionalMyLikesEvent(null, true));
					}					
				}else {
					view = getNoMoreFriendsView();
				}
			}
			else
			{
				view = getLoadingView();
			}
			// If no view was obtained, this position falls through to the profile path. getFriend
			// returns null there, so that view is not bound.
			if (view != null)
			{
				// These views are single cached instances. Adding a view that still has a parent
				// throws IllegalStateException, so it is only added when detached.
				if (view.getParent() == null)
				{
					container.addView(view);
				}
				return view;
			}
		}
		
		/**
		 * ProfileView(s)
		 */
		profileView = mViewPositionBimap.inverse().get(position);
		// A view already active at this position is returned as is and not added to the container
		// again.
		if (profileView == null)
		{
			Friend friend = getFriend(position);
			
			if (mUnusedViewStack.size() > 0)
			{
				profileView = mUnusedViewStack.pop();
			}
			if (profileView == null)
			{
				profileView = ProfileView_.build(mActivity, null);
			}
			if (friend != null)
			{
				profileView.bindData(friend);
			}
			mActiveViews.add(profileView);
			mViewPositionBimap.put(profileView, position);
			container.addView(profileView);
		}
		
		return profileView;
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object)
	{
		View view = (View) object;
		
		if (view instanceof ProfileView)
		{
			ProfileView profileView = (ProfileView) view;
			mViewPositionBimap.remove(profileView);
			// At most two detached views are kept for reuse.
			if (mUnusedViewStack.size() < 2)
			{
				mUnusedViewStack.push(profileView);
			}
			mActiveViews.remove(profileView);
		}
		else if (view instanceof LoadingView || view instanceof NoMoreFriendsView || view instanceof NoMoreDailyPicksView)
		{
			// Reset so that notifyDataSetChanged does not re-instantiate into a container that no
			// longer holds the view.
			mLoadingPosition = POSITION_NONE;
			mLoadingViewContainer = null;
		}
		container.removeView(view);
	}
	
	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object)
	{
		View view = (View) object;
		if (view != mCurrentPrimaryItem)
		{
			mCurrentPrimaryItem = view;
		}
	}
	
	/**
	 * Always return POSITION_NONE because this tells the adapter to treat all views as
	 * out of date.
	 */
	@Override
	public int getItemPosition(Object object)
	{
		return POSITION_NONE;
	}
	
	@Override
	public boolean isViewFromObject(View view, Object object)
	{
		return object == view;
	}
	
	@Override
	public int getCount()
	{
		// one for loading view extra
		return (mFriendList != null && mFriendList.friends != null && mFriendList.hasFriends()) ? mFriendList.friends.size() + 1 : 1;
	}
	
	/*****
	 * Persistence methods: save and restore mFriendList
	 */
	@Override
	public Parcelable saveState()
	{
		Bundle bundle = null;
		// While daily picks are showing nothing is saved, and null is returned. If Gson runs out
		// of memory, the bundle is returned without the list.
		if ( !mIsDailyPicksShowing ){
			bundle = new Bundle();
			Gson gson = BwfApiV3Service_.getInstance_(mContext).getGson();
			try
			{
				String friendList = gson.toJson(mFriendList);
				bundle.putString(FRIEND_LIST, friendList);
			}
			catch (OutOfMemoryError ex)
			{
				ex.printStackTrace();
			}
		}
		return bundle; 
	}
	
	@Override
	public void restoreState(Parcelable parcelable, ClassLoader classLoader)
	{
		super.restoreState(parcelable, classLoader);
		
		if ( !mIsDailyPicksShowing && parcelable != null ){
			Bundle bundle = (Bundle)parcelable;
			Gson gson = BwfApiV3Service_.getInstance_(mContext).getGson();
			// The key is absent when saveState caught an error. Gson returns null for a null
			// string, and setFriendList(null) then marks the end of the line.
			String json = bundle.getString(FRIEND_LIST);
			FriendList friendList = gson.fromJson(json, FriendList.class);
			setFriendList(friendList);
		}
	}
	
	/** 
	 * Re-binds the updated friend information to its corresponding
	 * active view and refreshes the loading / end of the line view.
	 */
	@Override
	public void notifyDataSetChanged()
	{
		super.notifyDataSetChanged();
		LOG.d("FriendListAdapter notifyDataSetChanged");
		
		// bind all active views with the appropriate data
		for (ProfileView profileView : mActiveViews)
		{
			// Unboxing throws if an active view has no position entry. instantiateItem and
			// destroyItem keep both collections in step.
			int position = mViewPositionBimap.get(profileView);
			Friend friend = getFriend(position);
			if (friend != null)
			{
				profileView.bindData(friend);
			}
		}
		
		// The list may have grown since the loading or end view was attached. Both are removed and
		// the old last position is built again, and it may now hold a profile view.
		if (mLoadingPosition != POSITION_NONE && mLoadingViewContainer != null && !mIsDailyPicksShowing)
		{
			LoadingView loadingView = getLoadingView();
			if (loadingView != null)
			{
				mLoadingViewContainer.removeView(loadingView);
			}
			mLoadingViewContainer.removeView(getNoMoreFriendsView());
			int lastLoadingPos = mLoadingPosition;
			// Cleared first so instantiateItem records it again only if this position is still the
			// last one.
			mLoadingPosition = POSITION_NONE;
			View view = (View) instantiateItem(mLoadingViewContainer, lastLoadingPos);
			// The page that showed the loading view now shows a friend, so that friend is
			// announced as visible.
			if (view instanceof ProfileView)
			{
				Friend friend = getFriend(lastLoadingPos);
				BusProvider.get().post(new VisibleFriendChangedEvent(friend));
			}
		}
	}

	/**
	 * LoadingView for friends list
	 */
	private LoadingView getLoadingView()
	{
		if (mLoadingView == null)
		{
			try
			{
				mLoadingView = new LoadingView(mContext, null);
			}
			catch (InflateException ie)
			{
				// fail silently
			}
		}
		
		// The text is refreshed on every call. mIsShowPurchase selects the purchase prompt or an
		// empty label.
		TextView loadingText = (TextView) mLoadingView.findViewById(R.id.txt_loadingview);
		
		if ( mIsShowPurchase ){
			String more = mContext.getResources().getString(R.string.create_more_nearby_picks);
			loadingText.setText( more );
		}else{
			loadingText.setText( "" );
		}		
		
		return mLoadingView;
	}
	
	private NoMoreFriendsView getNoMoreFriendsView()
	{
		if (mNoMoreFriendsView == null)
		{
			mNoMoreFriendsView = NoMoreFriendsView_.build(mContext, null);
		}
		return mNoMoreFriendsView;
	}
	
    /**
     * NoMoreDailyPicks for friends list
     */
    private NoMoreDailyPicksView getNoMoreDailyPicksView()
    {
        // Built once and bound to the dpMessage of the list present at build time. setDailyPicks
        // and setMyLikes null it so the next call binds the new list.
        if (mNoMoreDailyPicksView == null)
        {
            mNoMoreDailyPicksView = NoMoreDailyPicksView_.build(mContext, null);
            if ( mNoMoreDailyPicksView != null )
            {
            	FontButton btn_Read_Article =  (FontButton)mNoMoreDailyPicksView.findViewById(R.id.btn_read_article);
            	final FontButton getFreePicks =  (FontButton)mNoMoreDailyPicksView.findViewById(R.id.btn_get_free_picks);
            	
            	if ( mFriendList != null )
            	{
            		final DpMessage dpMessage = mFriendList.dpMessage;
            		mNoMoreDailyPicksView.bindData(dpMessage);
            		// The tag carries the message to the click handler below.
            		btn_Read_Article.setTag( dpMessage );
            		
            		if ( dpMessage != null ){
            			if ( dpMessage.target2  != null && dpMessage.button2_title != null){
            				getFreePicks.setText(dpMessage.button2_title );
            				getFreePicks.setVisibility(View.VISIBLE);
            				
            				// The free-picks click action is only attached when target2 equals the
            				// configured free-pick target.
            				if ( dpMessage.target2.equals(mContext.getString(R.string.get_free_pick_target_url))){           					
            					getFreePicks.setOnClickListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										String expId = dpMessage.experiment_id;
										BusProvider.get().post( new GetFreePicksEvent(expId) );									
									}
								});
            				}            				
            			}
            		}else{
            			getFreePicks.setVisibility(View.GONE);
            		}
            	}
            	
            	btn_Read_Article.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						DpMessage dpMessage = (DpMessage)v.getTag();
						if ( dpMessage != null ){							
							String targetUrl = dpMessage.target;
							// The buy target starts a purchase instead of opening a browser.
							// Subscribers go to the upgrade call, and everyone else gets a
							// BuyEvent. A message without a target opens nothing.
							if (  targetUrl != null && targetUrl.equals(mContext.getResources().getString(R.string.buy_target_url))  ){
								if ( Datastore.getInstance().getHasSubscription() == true ){
									 mApi.goForBuyUpgrade(dpMessage.experiment_id);
								}else{									
									BuyEvent buyEvent = new BuyEvent.Builder().expId( dpMessage.experiment_id ).isSub(false).purchaseSource(1).build();
									BusProvider.get().post(buyEvent);
								}
							}else if ( targetUrl != null ){
								openUrlBrowser( mContext , targetUrl );		
							}
						}else if ( mIsMyLikesShowing ){
							String url = mContext.getResources().getString(R.string.url_read_article);
							openUrlBrowser( mContext, url );
						}
					}
				});
            }            
        }
        return mNoMoreDailyPicksView;
    }
    
    public static void openUrlBrowser(Context ctx , String url)
    {
        // should pass http , https   
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    	try{
    		// Without an app that handles the URI this throws ActivityNotFoundException. A toast
    		// is shown instead of crashing.
    		ctx.startActivity(i);
    	}catch (ActivityNotFoundException e) {
			e.printStackTrace();			
			Toast.makeText(ctx, R.string.error, Toast.LENGTH_SHORT).show();
		}    	
    }
	
	public Friend getFriend(int position)
	{
		// Returns null for any index outside the list, including the loading position, which
		// equals size().
		boolean indexOk = ((position >= 0) && (mFriendList != null && mFriendList.friends != null && position < mFriendList.friends.size()));
		return (indexOk) ? mFriendList.friends.get(position) : null;
	}
	
	public FriendList getFriendList()
	{
		return mFriendList;
	}
	
	public void setFriendList(FriendList friendList)
	{
		setFriendList(friendList, false);
	}
	
	public void setFriendList(FriendList friendList, boolean isFirstPage)
	{
		// The end of the line is set when the list is null, has null friends or has no friends.
		this.mFriendList = friendList;
		if (mFriendList != null && mFriendList.friends != null)
		{
			if (mFriendList.hasFriends())
			{
				mEndOfTheLine = false;
			}
			else
			{
				mEndOfTheLine = true;
			}
		}
		else
		{
			mEndOfTheLine = true;
		}
		notifyDataSetChanged();
		
		if (isFirstPage)
		{
			BusProvider.get().post(new GoToFriendAtPositionEvent(0));
		}
	}
	
	public void setAttendees(AttendeesFriends attendees)
	{
		this.mFriendList = attendees;
		// The attendee list is final, so the last page is always the end view.
		mEndOfTheLine = true;
		notifyDataSetChanged();
		BusProvider.get().post(new GoToFriendAtPositionEvent(0));
	}
	
	public void setDailyPicks(FriendList fl)
	{
		if (fl != null)
		{
			try
			{
				// Copies the list. A NullPointerException from the copy leaves the previous list
				// in place.
				mFriendList = new FriendList(fl);
			}
			catch (NullPointerException npx)
			{
				
			}
		}
		mNoMoreDailyPicksView = null;
		mEndOfTheLine = true;
		notifyDataSetChanged();
		BusProvider.get().post(new GoToFriendAtPositionEvent(0));
	}
	
	public void setMyLikes(FriendList myLikes)
	{
		mFriendList = myLikes;
		mNoMoreDailyPicksView = null;
		mEndOfTheLine = true;
		notifyDataSetChanged();
		BusProvider.get().post(new GoToFriendAtPositionEvent(0));
	}
	
	public void appendFriendsList(List<Friend> friendsToAppend)
	{
		if (mFriendList != null && mFriendList.friends != null)
		{
			// when it is empty or null
			if (ListUtils.isEmpty(friendsToAppend))
			{
				// An empty page only marks the end. The display updates on the next notify.
				// Nothing happens when no list is set.
				mEndOfTheLine = true;
			}
			else
			{
				mEndOfTheLine = false;
				mFriendList.friends.addAll(friendsToAppend);
				notifyDataSetChanged();
			}
		}		
	}
	
	/** 
	 * Re-order list of friends based on the input search result parameter.
	 * - Person searched becomes the new current item.
	 * - Person searched is moved up next but only if he/she isn't the current item.
	 */
	public void onSearchResult(int currentPosition, SearchResult result)
	{
		Friend friend = new Friend();
		friend.fbId = result.fbId;
		friend.name = result.name;
		BwfApiV3Service api = BwfApiV3Service_.getInstance_(mContext);
		api.requestFriend(friend.fbId);
		
		// Returns true when the friend sat above the current index. For example, current 3 and
		// found at 1: after removal the friend goes back in at 3 and becomes the current page.
		// Found at 5, it goes in at 4, so the pager moves to 4.
		boolean insertAtLowerPos = findOrInsertFriend(currentPosition, friend);
		
		// re-order based on insert scenario
		notifyDataSetChanged();
		int goToIndex = currentPosition;
		if (!insertAtLowerPos)
		{
			// next item
			goToIndex += 1;
		}
		GoToFriendAtPositionEvent event = new GoToFriendAtPositionEvent(goToIndex);
		BusProvider.get().post(event);
	}
	
	public void onShowMutualFriendEvent(int currentPosition, MutualFriend mutualFriend)
	{
		SimpleFriend simpleFriend = new SimpleFriend();
		simpleFriend.fbId = mutualFriend.fbId;
		simpleFriend.name = mutualFriend.name;
		onShowSimpleFriendEvent(currentPosition, simpleFriend);
	}
	
	/**
	 * Re-order based on show friend scenario 
	 */
	public void onShowSimpleFriendEvent(int currentPosition, SimpleFriend simpleFriend)
	{
		Friend friend = new Friend();
		friend.fbId = simpleFriend.fbId;
		friend.name = simpleFriend.name;
		BwfApiV3Service api = BwfApiV3Service_.getInstance_(mContext);
		api.requestFriend(friend.fbId);
		
		// special scenario when daily picks has scrolled to last position besides loading view
		boolean insertAtLowerPos;
		// When daily picks sit on the last friend, the friend is appended so it lands after the
		// current one.
		if (mIsDailyPicksShowing && currentPosition == mFriendList.friends.size() - 1)
		{
			mFriendList.friends.add(friend);
			insertAtLowerPos = false;
		}
		else
		{
			// default case
			insertAtLowerPos = findOrInsertFriend(currentPosition, friend);
		}
		notifyDataSetChanged();
		
		int goToIndex = currentPosition;
		if (!insertAtLowerPos)
		{
			// next item
			goToIndex += 1;
		}
		BusProvider.get().post(new GoToFriendAtPositionEvent(goToIndex));
	}
	
	public void onShowMoreFriendsEvent(int currentPosition, List<SimpleFriend> simpleFriends)
	{
		if (mFriendList != null && mFriendList.hasFriends())
		{
			if (!ListUtils.isEmpty(simpleFriends))
			{
				BwfApiV3Service api = BwfApiV3Service_.getInstance_(mContext);
				List<Friend> friends = mFriendList.friends;
				int positionToAdd = currentPosition;
				// Friends go in order right after the current one. For example, current 2 with
				// three friends puts them at 3, 4 and 5.
				for (int i = 0; i < simpleFriends.size(); i++)
				{
					// always right after current position
					positionToAdd++;
					SimpleFriend simpleFriend = simpleFriends.get(i);
					Friend friendToInsert = new Friend();
					friendToInsert.fbId = simpleFriend.fbId;
					friendToInsert.name = simpleFriend.name;
					friendToInsert.setIsNewFriend(true);
					friends.add(positionToAdd, friendToInsert);
					// request full data for this new friend
					api.requestFriend(friendToInsert.fbId);
				}
				notifyDataSetChanged();
				BusProvider.get().post(new GoToFriendAtPositionEvent(currentPosition + 1));
			}
		}
	}
	
	private boolean findOrInsertFriend(int currentIndex, Friend friend)
	{
		if (mFriendList != null && mFriendList.hasFriends())
		{
			List<Friend> friends = mFriendList.friends;
			int lastPosition = friends.size() - 1;
			// search from bottom up
			for (int iterator = lastPosition; iterator >= 0; iterator--)
			{
				Friend friendToCheck = friends.get(iterator);
				// found by fb id
				if (friend.fbId.equals(friendToCheck.fbId))
				{
					// take it out to re-insert it
					friendToCheck = friends.remove(iterator);
					// determines page position to view
					boolean insertAtLowerPos = currentIndex > iterator;
					// next position or current
					int targetIndex = (currentIndex > iterator) ? currentIndex : currentIndex + 1;
					// don't go past the last position
					targetIndex = Math.min(targetIndex, lastPosition);
					friends.add(targetIndex, friendToCheck);
					LOG.d("found " + friend.name);
					return insertAtLowerPos;
				}
			}
			// default case: insert friend to next friend
			// uses same scenario as found case
			int atPosition = Math.min(lastPosition + 1, currentIndex + 1);
			friends.add(atPosition, friend);
			LOG.d("inserted " + friend.name);
			return false;
		}
		return false;
	}
	
	public void onReceiveAdditionalFriendData(AdditionalFriendDataEvent event)
	{
		// retrieved new version of friend
		Friend friendNewData = event.getFriend();
		if (mFriendList != null && mFriendList.hasFriends() && friendNewData != null && friendNewData.fbId != null)
		{
			// modifies exiting friend data
			List<Friend> friends = mFriendList.friends;
			for (Friend existingFriend : friends)
			{
				if (friendNewData.fbId.equals(existingFriend.fbId))
				{
					// Every entry with this id is updated, not just the first.
					existingFriend.deepCopy(friendNewData);
				}
			}
			notifyDataSetChanged();
		}
	}
	
	public void onProfileModeChanged(Friend friend, ProfileMode profileMode)
	{
		if (mFriendList == null || mFriendList.friends == null) return;
		
		for (Friend itFriend : mFriendList.friends)
		{
			if ( itFriend.fbId.equals( friend.fbId ) ){
				itFriend.setProfileMode( profileMode );
				break;
			}
		}
				
		//if modified friend is in daily pick mode
		if ( mIsDailyPicksShowing && profileMode != ProfileMode.NONE ){
			//get list
			FriendList myLikesList = Datastore.getInstance().getMyLikesList();
			//exist on my likes list or not
			boolean existonMyLikes = false;
			
			if ( myLikesList != null && myLikesList.friends != null ){
				for (Friend itFriend : myLikesList.friends) {
					if ( itFriend.fbId.equals( friend.fbId ) ){
						existonMyLikes = true;
					}
				}
			}else{
				myLikesList = new FriendList();
			}
			
			if ( !existonMyLikes ){
				// add to head instead of tail
				if ( myLikesList.friends == null ){
					myLikesList.friends = new ArrayList<Friend>();
				}
				myLikesList.friends.add(0 , friend);
				Datastore.getInstance().setMyLikesList( myLikesList );
			}
		}
	}
	
	/**
	 * 
	 * Returns a sub list of friends given an index and look ahead.
	 */
	public List<Friend> getFriendsSubList(int currentIndex, int memoryCacheLookahead)
	{
		if ( mFriendList != null && mFriendList.hasFriends() )
		{
			// Returns a copy, so callers can iterate while this list changes. A start beyond the
			// end, such as size 10 and index 12 giving end 10, makes an inverted range. The
			// IllegalArgumentException that ArrayList throws for it is caught, and null is
			// returned.
			int endIndex = Math.min(mFriendList.friends.size(), currentIndex + memoryCacheLookahead);
			List<Friend> subList = null;
			try
			{
				subList = mFriendList.friends.subList(currentIndex, endIndex);
				return new CopyOnWriteArrayList<Friend>(subList);
			}
			catch (IllegalArgumentException iax) { }
		}
		return null;
	}
	
	public ProfileView getViewAt(int position)
	{
		return mViewPositionBimap.inverse().get(position);
	}
	
	public void clearEndOfTheLine()
	{
		mEndOfTheLine = false;
	}
	
	public boolean isEndOfTheLine()
	{
		return mEndOfTheLine;
	}
	
	public void setLastViewEnabled(boolean state)
	{
		isLastViewEnabled = state;
	}
	
	public boolean isLastViewEnabled()
	{
		return isLastViewEnabled;
	}


	public Friend findFriendById(String friendId)
	{
		if (!StringUtils.isBlank(friendId) && mFriendList != null && !ListUtils.isEmpty(mFriendList.friends))
		{
			for (Friend friend : mFriendList.friends)
			{
				if (friend.fbId.equals(friendId))
				{
					return friend;
				}
			}
		}
		return null;
	}

	public void onReceiveGalleryUrlsEvent(String friendId, ArrayList<String> galleryUrls)
	{
		// retrieved new photo url list
		if (!ListUtils.isEmpty(galleryUrls) && mFriendList != null && mFriendList.hasFriends())
		{
			// modifies exiting friend data
			for (Friend existingFriend : mFriendList.friends)
			{
				if (existingFriend.fbId.equals(friendId))
				{
					existingFriend.photoUrls = galleryUrls;
				}
			}
			notifyDataSetChanged();
		}
	}
	
	public void onFriendListRefreshStarted()
	{
		setFriendList(null);
		// setFriendList(null) marks the end. Clearing it makes the single page the loading view
		// instead.
		mEndOfTheLine = false;
		notifyDataSetChanged();
	}

	public void onBwfAccessTokenRefreshed(BwfAccessTokenRefreshedEvent event)
	{
		if (event != null && event.getBwfAccessToken() != null && StringUtils.isNotBlank(event.getBwfAccessToken().token) && mFriendList != null)
		{
			// The token is stored only when it is non-blank and a list exists.
			mFriendList.bwfAccessToken = event.getBwfAccessToken().token;
		}
		else
		{
			LOG.d("Received an empty bwf access token in FriendListAdapter.onBwfAccessTokenRefreshed()");
		}		
	}
	
	public void showLoadingViewOnDemand(){		
		// Requires mLoadingViewContainer, which is set only after the last position has been
		// instantiated.
		LoadingView loadingView = getLoadingView();
		
		mIsShowPurchase = true;
		
		if (mFriendList != null && mFriendList.friends != null)
		{	
			// With no friends getCount() is 1, so position 0 below is the loading view. The notify
			// call reads mIsShowPurchase, which is now set.
			mFriendList.friends = null;
		}
		
		mEndOfTheLine = false;
		notifyDataSetChanged();
		
		if (loadingView != null)
		{
			mLoadingViewContainer.removeView(loadingView);
		}
		mLoadingViewContainer.removeView(getNoMoreDailyPicksView());
		
		mLoadingViewContainer.removeAllViews();
		
		View view = (View) instantiateItem( mLoadingViewContainer, 0 );
	}
}
