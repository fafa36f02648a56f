/*
 * Lists mutual friends and, when collapsed, caps the list at five friend rows plus a sixth row: a
 * more button showing how many friends are hidden. Two view types keep the friend rows
 * (MutualFriendsView) apart from the button (MoreFriendsButtonView) when rows are recycled.
 * getCount, getItem, newView and bindView all treat position 5 as the button, through
 * isMoreButton. The popup flag is set only by the constructor that takes a list, and it turns off
 * row clicks.
 */
package com.dorvotia.common.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorvotia.common.model.MutualFriend;
import com.dorvotia.common.views.MoreFriendsButtonView;
import com.dorvotia.common.views.MoreFriendsButtonView_;
import com.dorvotia.common.views.MutualFriendsView;
import com.dorvotia.common.views.MutualFriendsView_;

import java.util.List;

public class MutualFriendsAdapter extends BindableAdapter<MutualFriend> {

    private static final int VIEW_TYPE_MORE_FRIENDS_VIEW = 0;
    private static final int VIEW_TYPE_MORE_FRIENDS_BUTTON = 1;

    List<MutualFriend> mMutualFriends;
    private boolean mExpanded;
    private boolean popup= false;

    public MutualFriendsAdapter(Context context, boolean expanded) {
        super(context);
        this.mExpanded = expanded;
    }

    public MutualFriendsAdapter(Context context, boolean expanded, List<MutualFriend> mutualFriends) {
        super(context);
        this.mExpanded = expanded;
        this.mMutualFriends = mutualFriends;
        popup = true;
    }

    @Override
    public int getCount() {
        // Example with 8 friends: collapsed gives 5 + 1 = 6 rows and expanded gives 8. With 5 or
        // fewer friends the count is the list size either way, so no button row appears.
        if (mMutualFriends == null || mMutualFriends.size() == 0)
            return 0;

        if (mMutualFriends.size() <= 5)
            return mMutualFriends.size();

        if (mExpanded)
            return mMutualFriends.size();
        else
            return 5 + 1; // show five friends and more button
    }

    @Override
    public MutualFriend getItem(int position) {
        // its the see more button and not expanded, return null
        if (!mExpanded && position == 5)
            return null;

        return position >= 0 && mMutualFriends != null && position < mMutualFriends.size() ? mMutualFriends.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View newView(LayoutInflater inflater, int position, ViewGroup container) {
        if (isMoreButton(position))
            return MoreFriendsButtonView_.build(getContext(), null);
        else
            return MutualFriendsView_.build(getContext(), null);
    }

    @Override
    public void bindView(MutualFriend item, int position, View view) {
        switch (getItemViewType(position)) {
            case VIEW_TYPE_MORE_FRIENDS_VIEW:
                ((MutualFriendsView) view).bindData(item);
                break;
            case VIEW_TYPE_MORE_FRIENDS_BUTTON:
                ((MoreFriendsButtonView) view).displayMoreButton(mMutualFriends.size() - 5);
                break;
        }
    }

    public void setMutualFriends(List<MutualFriend> list) {
        mMutualFriends = list;
        notifyDataSetChanged();
    }

    public List<MutualFriend> getMutualFriends() {
        return mMutualFriends;
    }

    /**
     * Must match the two values getItemViewType can return, 0 and 1.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        if (isMoreButton(position))
            return VIEW_TYPE_MORE_FRIENDS_BUTTON;
        else
            return VIEW_TYPE_MORE_FRIENDS_VIEW;
    }

    /**
     * In popup mode every row, the button included, reports itself disabled, so taps on rows are
     * not acted on as clicks.
     */
    @Override
    public boolean isEnabled(int position) {
        if(this.popup){
            return false;
        }
        return super.isEnabled(position);
    }

    @Override
    public boolean areAllItemsEnabled() {
        if(this.popup){
            return false;
        }
        return super.areAllItemsEnabled();
    }

    /**
     * Checks only the position, not the list size; a list of five or fewer friends has no position
     * 5 to ask about.
     */
    public boolean isMoreButton(int position) {
        return !mExpanded && position == 5;
    }

}
