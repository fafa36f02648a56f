/*
 * Shows a list of Conversation items with one InboxItemView per row, using BindableAdapter's split
 * between newView and bindView. setConversations replaces the backing list by reference and calls
 * notifyDataSetChanged so the rows are drawn again.
 */
package com.dorvotia.common.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorvotia.common.model.Conversation;
import com.dorvotia.common.views.InboxItemView;
import com.dorvotia.common.views.InboxItemView_;

import java.util.List;

import org.androidannotations.annotations.EBean;

@EBean
public class InboxAdapter extends BindableAdapter<Conversation>
{
	List<Conversation> mConversations;
	
	public InboxAdapter(Context context)
	{
		super(context);
	}
	
	@Override
	public int getCount()
	{
		// A null list counts as empty, so the adapter has zero rows until setConversations is
		// first called.
		return mConversations == null ? 0 : mConversations.size();
	}
	
	@Override
	public Conversation getItem(int position)
	{
		// Out-of-range positions, such as -1 or getCount(), return null instead of throwing.
		return (position < getCount() && position >= 0) ? mConversations.get(position) : null;
	}
	
	@Override
	public long getItemId(int position)
	{
		// The id is the position itself, so a conversation's id changes whenever the list is
		// replaced or reordered.
		return position;
	}
	
	@Override
	public View newView(LayoutInflater inflater, int position, ViewGroup container)
	{
		return InboxItemView_.build(getContext(), null);
	}
	
	@Override
	public void bindView(Conversation conversation, int position, View view)
	{
		InboxItemView inboxItem = (InboxItemView) view;
		inboxItem.bindData(conversation);
	}
	
	public void setConversations(List<Conversation> conversations)
	{
		this.mConversations = conversations;
		notifyDataSetChanged();
	}
	
}
