/*
 * Shows a list of SimpleFriend rows, each drawn by an InviteFriendsListItemView, and keeps the
 * choice of friends in each friend's own selected flag. setBestFriends installs the list and marks
 * every friend selected. The item views can then change those flags, and getSelectedFriends
 * collects the ones still set.
 */
package com.dorvotia.common.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorvotia.common.model.SimpleFriend;
import com.dorvotia.common.views.InviteFriendsListItemView;
import com.dorvotia.common.views.InviteFriendsListItemView_;

import java.util.ArrayList;
import java.util.List;

public class InviteFriendsListAdapter extends BindableAdapter<SimpleFriend> {

    /**
     * Null until setBestFriends is called; getCount and getItem treat null as an empty list.
     */
    List<SimpleFriend> mBestFriends;

    public InviteFriendsListAdapter(Context context) {
        super(context);
    }

    @Override
    public int getCount() {
        return mBestFriends != null ? mBestFriends.size() : 0;
    }

    @Override
    public SimpleFriend getItem(int position) {
        return position >= 0 && position < getCount() ? mBestFriends.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View newView(LayoutInflater inflater, int position, ViewGroup container) {
        return InviteFriendsListItemView_.build(getContext(), null);
    }

    @Override
    public void bindView(SimpleFriend item, int position, View view) {
        ((InviteFriendsListItemView) view).bindData(item);
    }

    /**
     * Returns a new list in the same order as mBestFriends, and an empty list, not null, when no
     * list has been set.
     */
    public List<SimpleFriend> getSelectedFriends(){
        List<SimpleFriend> selected = new ArrayList<>();
        if(mBestFriends != null) {
            for (SimpleFriend friend : mBestFriends) {
                if (friend.isSelected())
                    selected.add(friend);
            }
        }

        return selected;
    }

    /**
     * Requires a non-null list, since the loop reads it directly. The caller's SimpleFriend
     * objects are changed in place, so they all come back selected.
     */
    public void setBestFriends(List<SimpleFriend> list) {
        mBestFriends = list;

        for (SimpleFriend friend : mBestFriends) {
            friend.setSelected(true);
        }

        notifyDataSetChanged();
    }

}
