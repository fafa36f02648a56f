/*
 * Shows the user's conversations in a pull-to-refresh list and opens a chat when a row is tapped.
 * Each resume and each pull calls requestConversationList, and the list is filled only when a
 * ConversationList event reaches onReceiveMessageList over the Otto bus. The fragment is
 * registered on the bus only between onResume and onPause, so events posted while it is paused are
 * not delivered to it. The fragment and its inner adapter share one conversation list: the handler
 * replaces its contents in place, and the adapter reads it directly for counts and items. Profile
 * pictures come from an in-memory bitmap cache when present; otherwise Glide loads them and crops
 * them to a circle.
 */
package com.dorvotia.common.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.androidquery.callback.BitmapAjaxCallback;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.dorvotia.common.R;
import com.dorvotia.common.activities.ActivityDailyPick;
import com.dorvotia.common.analytics.AnalyticsManager;
import com.dorvotia.common.api.BwfApiV3Service;
import com.dorvotia.common.events.BusProvider;
import com.dorvotia.common.events.ChangeFragmentEvent;
import com.dorvotia.common.interfaces.InterfaceMain;
import com.dorvotia.common.model.Conversation;
import com.dorvotia.common.model.ConversationList;
import com.dorvotia.common.util.GraphicsUtil;
import com.dorvotia.common.views.InboxItemView;
import com.dorvotia.common.views.InboxItemView_;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.frg_inbox)
public class InboxFragment extends Fragment
{
    /**
     * Conversation lists are requested through this service, but they are applied only in the
     * ConversationList bus handler below.
     */
    @Bean
    BwfApiV3Service mApiV3;

    @ViewById(R.id.pull_to_refresh_listview)
    PullToRefreshListView mList;

    /**
     * Serves as the list's empty view until the first conversation list arrives, so a spinner
     * shows while the adapter has no rows.
     */
    @ViewById(R.id.loading)
    FrameLayout mLoadingView;

    /**
     * Becomes the empty view once a response has arrived, so an empty reply shows this view
     * instead of the spinner.
     */
    @ViewById(R.id.no_messages_view)
    LinearLayout mNoMessagesView;

    // Container Activity must implement this interface
    private InterfaceMain mCallback;

    /**
     * Created in onActivityCreated, which runs before onResume registers on the bus, so the
     * adapter exists by the time notifyDataSetChanged is called.
     */
    private InboxAdapter mAdapter;
    /**
     * Backing store shared with InboxAdapter. It is cleared and refilled in place and never
     * reassigned, so the adapter always reads the current data.
     */
    private List<Conversation> mConversations = new ArrayList<Conversation>();

    /**
     * Checks the host's type, then attaches the adapter. The views are already bound at this
     * point, so mList is set.
     */
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            mCallback = (InterfaceMain) getActivity();
        } catch (ClassCastException e) {
            e.printStackTrace();
            // Rethrown unchecked so the crash names the missing interface instead of failing later
            // with a null callback.
            throw new RuntimeException("Hosting activity must implement InterfaceMain");
        }

        mAdapter = new InboxAdapter(getActivity(), 0, mConversations);
        mList.setAdapter(mAdapter);

        // Logged once per activity creation, not on every resume.
        AnalyticsManager.INSTANCE.sendAnalyticsEvent(
                getContext(),
                "conversation_preview"
        );
    }

    /**
     * Refreshes the list and the title each time the screen becomes visible, including on return
     * from a chat.
     */
    public void onResume() {
        super.onResume();

        mCallback.onInboxFragmentResume();

        // Registration comes before the request so a reply posted quickly is not missed.
        BusProvider.get().register(this);
        mApiV3.requestConversationList();
        mCallback.setTitleText(R.string.main_menu_messages, true);
    }

    @Override
    public void onPause() {
        // Pairs with the register call in onResume, so each registration is matched by exactly one
        // unregistration.
        BusProvider.get().unregister(this);
        super.onPause();
    }

    @AfterViews
    void initializeViews() {
        mList.setEmptyView(mLoadingView);

        // Pull to refresh
        mList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> listViewPullToRefreshBase) {
                // The refresh animation started by this pull is stopped in onReceiveMessageList
                // through onRefreshComplete.
                mApiV3.requestConversationList();
            }
        });

        // on item clicked
        ListView listView = mList.getRefreshableView();
        if (listView != null) {
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // getItem returns null for positions outside the list, and
                    // onMessageThreadClicked ignores a null conversation.
                    Conversation conversation = (Conversation) parent.getAdapter().getItem(position);
                    onMessageThreadClicked(conversation);
                }
            });
        }
    }

    @Click(R.id.btn_browse_friends)
    void browseFriends() {
        mCallback.showFriendList();
    }

    @Subscribe
    @UiThread
    public void onReceiveMessageList(ConversationList conversationList)
    {
        mConversations.clear();
        mConversations.addAll(conversationList.mMessages);

        mAdapter.notifyDataSetChanged();

        // After the first reply the spinner is no longer the empty view. An empty conversation
        // list then shows the no-messages view.
        if (mNoMessagesView != null) {
            mList.setEmptyView(mNoMessagesView);
        }

        // End loading animation
        if (mLoadingView != null) {
            mLoadingView.setVisibility(View.GONE);
        }

        // Stop Pull to refresh animation
        if (mList != null) {
            // Stops the refresh indicator whether the request came from a pull or from onResume.
            mList.onRefreshComplete();
        }

    }

    /**
     * The analytics event is sent even when the conversation is null. For a bang conversation the
     * chat gets type "bang" and bangId; any other conversation gets "hang" and hangId.
     */
    private void onMessageThreadClicked (Conversation conversation) {

        AnalyticsManager.INSTANCE.sendAnalyticsEvent(
                getContext(),
                "conversation_clicked"
        );

        if (conversation != null) {
            boolean isBang = conversation.isBang();

            String convoType = isBang ? "bang" : "hang";
            String convoId = isBang ? conversation.bangId : conversation.hangId;

            // The builder stores these values as fragment arguments, so the chat has the
            // conversation, both user ids and the friend's name and picture URL.
            ChatFragment chatFragment = ChatFragment_
                    .builder()
                    .mConvoType(convoType)
                    .mConversationId(convoId)
                    .mFriendName(conversation.sender.name)
                    .mUserId(mApiV3.getUserId())
                    .mFriendId(conversation.sender.fbId)
                    .mFriendImageUrl(conversation.sender.profilePicUrl)
                    .build();

            // The host is cast to ActivityDailyPick here, a narrower requirement than the
            // InterfaceMain check. Any other host class throws ClassCastException.
            ChangeFragmentEvent event =
                    new ChangeFragmentEvent(chatFragment,
                            true,
                            ChatFragment.class.getSimpleName());

            ((ActivityDailyPick)getActivity()).onChangeFragmentEvent(event);
        }
    }

    /**
     * Ignores the list passed to super and reads the outer mConversations directly. Resource 0 is
     * never inflated because getView always builds its own row views.
     */
    public class InboxAdapter extends ArrayAdapter<Conversation> {

        private Bitmap mPreset;

        public InboxAdapter(Context context, int resource, List<Conversation> objects) {
            super(context, resource, objects);
            // Decoded once per adapter and reused as the placeholder for every row.
            mPreset = BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.ic_placeholder_small);
        }

        @Override
        public int getCount() {
            return mConversations.size();
        }

        @Override
        public Conversation getItem(int position) {
            // With three conversations, positions 0 to 2 return items, while 3 or -1 return null
            // instead of throwing.
            boolean inIndex = position < getCount() && position >= 0;
            return inIndex ? mConversations.get(position) : null;
        }

        @NonNull
        @Override
        public View getView(final int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            // Recycled rows are reused as they are; a new InboxItemView is built only when no view
            // is offered.
            if (convertView == null)
                convertView = InboxItemView_.build(getContext(), null);

            Conversation conversation = getItem(position);
            ((InboxItemView)convertView).bindData(conversation);

            //Replace Placeholder with saved cached file if we already have it in cache
            ImageView iv_profile = (ImageView)convertView.findViewById(R.id.img_profile);
            // The cache is keyed by the sender's fbId. A hit skips network loading entirely.
            if (BitmapAjaxCallback.isMemoryCached(conversation.sender.fbId)) {
                // A Glide load still pending for the row's previous sender would overwrite it.
                Glide.clear(iv_profile);
                iv_profile.setTag(R.id.profile_image_tag, conversation.sender.fbId);
                Bitmap bitmap = BitmapAjaxCallback.getMemoryCached(conversation.sender.fbId, 0);

                // If the cached lookup returns null, the image view is left as it was.
                if (bitmap != null) {
                    // Convert bitmap to circle
                    bitmap = GraphicsUtil.getCircleBitmap(bitmap);
                    if (bitmap != null) {
                        // Bitmap was converted to circle, set in img_profile
                        iv_profile.setImageBitmap(bitmap);
                    } else {
                        // Using image placeholder instead
                        iv_profile.setImageBitmap(mPreset);
                    }
                }
            } else {
                // The placeholder is set first, so a recycled row does not keep showing the
                // previous sender while Glide loads. That placeholder is then passed to Glide.
                iv_profile.setImageBitmap(mPreset);
                // Profile image not in cache, load it with Glide as a circle
                Glide.with(getContext())
                        .load(conversation.sender.profilePicUrl)
                        .asBitmap()
                        .centerCrop()
                        .placeholder(iv_profile.getDrawable())
                        .into(new BitmapImageViewTarget(iv_profile) {
                            // Wraps each loaded bitmap in a circular RoundedBitmapDrawable, unlike
                            // the cache path, which uses GraphicsUtil.
                            @Override
                            protected void setResource(Bitmap resource) {
                                RoundedBitmapDrawable circularBitmapDrawable =
                                        RoundedBitmapDrawableFactory.create(getContext().getResources(), resource);
                                circularBitmapDrawable.setCircular(true);
                                iv_profile.setImageDrawable(circularBitmapDrawable);
                            }
                        });
            }

            return convertView;
        }
    }
}
