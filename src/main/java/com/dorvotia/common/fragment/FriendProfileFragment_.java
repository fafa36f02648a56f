/*
 * Subclass of FriendProfileFragment that wires the base fragment's fields and threading. During
 * onCreate it injects the app data store, the API service and three string arguments. When the
 * base supplies no view it inflates frg_friend_profile, then binds four views once the view exists
 * and calls initializeViews. The nested builder stores name, id and image URL under the keys
 * injectFragmentArguments_ reads. setup is forwarded to the UI thread and getFriendDetail to a
 * background thread.
 */
package com.dorvotia.common.fragment;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dorvotia.common.R;
import com.dorvotia.common.api.BwfApiV3Service_;
import com.dorvotia.common.prefs.AppData_;
import com.dorvotia.common.views.PagerContainer;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class FriendProfileFragment_ extends FriendProfileFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * These argument keys match the literal strings the builder's setters write, so changing one
     * means changing the other.
     */
    public final static String M_FRIEND_NAME_ARG = "friend_name";
    public final static String M_FRIEND_ID_ARG = "friend_id";
    public final static String M_FRIEND_IMAGE_URL_ARG = "friend_image_url";
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Installs this fragment's own notifier so the static registration in init_ attaches to
        // it, and restores the previous notifier once the base onCreate has finished.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so the injected services and arguments are already set when
        // the base onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView and after onDestroyView, so lookups outside that window
        // yield null.
        return ((T)((contentView_ == null)?null:contentView_.findViewById(id)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view returned by the base class wins, and the default layout is inflated only when it
        // returns null.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.frg_friend_profile, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // View references are dropped along with the root so the destroyed hierarchy is not held.
        // onViewChanged rebinds them when a new view is created.
        mImageBlur = null;
        mPagerContainer = null;
        mGalleryPager = null;
        mYouBothKnowContainer = null;
    }

    private void init_(Bundle savedInstanceState) {
        mAppData = new AppData_(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Each argument is copied only if its key is present, so a missing key leaves that field
        // at its prior value.
        injectFragmentArguments_();
        mApiV3 = BwfApiV3Service_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires onViewChanged through the notifier registered in init_, after the base
        // onViewCreated has completed.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FriendProfileFragment_.FragmentBuilder_ builder() {
        return new FriendProfileFragment_.FragmentBuilder_();
    }

    public void onViewChanged(HasViews hasViews) {
        mImageBlur = ((ImageView) hasViews.internalFindViewById(R.id.iv_blur_background));
        mPagerContainer = ((PagerContainer) hasViews.internalFindViewById(R.id.pager_container));
        mGalleryPager = ((ViewPager) hasViews.internalFindViewById(R.id.image_viewpager));
        mYouBothKnowContainer = ((LinearLayout) hasViews.internalFindViewById(R.id.cnt_you_both_know));
        // initializeViews runs only after all four fields are assigned, and any id absent from the
        // layout leaves its field null.
        initializeViews();
    }

    private void injectFragmentArguments_() {
        Bundle args = getArguments();
        if (args!= null) {
            if (args.containsKey(M_FRIEND_NAME_ARG)) {
                mFriendName = args.getString(M_FRIEND_NAME_ARG);
            }
            if (args.containsKey(M_FRIEND_ID_ARG)) {
                mFriendId = args.getString(M_FRIEND_ID_ARG);
            }
            if (args.containsKey(M_FRIEND_IMAGE_URL_ARG)) {
                mFriendImageUrl = args.getString(M_FRIEND_IMAGE_URL_ARG);
            }
        }
    }

    void setup() {
        // Posts the base setup to the UI thread with no delay, so any caller gets UI-thread
        // execution of the base logic.
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                FriendProfileFragment_.super.setup();
            }

        }
, 0L);
    }

    void getFriendDetail(final String friendId) {
        // Runs the base lookup on a background thread. Any throwable is handed to the default
        // uncaught-exception handler instead of vanishing inside the executor.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            public void execute() {
                try {
                    FriendProfileFragment_.super.getFriendDetail(friendId);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
);
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FriendProfileFragment_.FragmentBuilder_, FriendProfileFragment>
    {


        @Override
        public FriendProfileFragment build() {
            FriendProfileFragment_ fragment_ = new FriendProfileFragment_();
            // args is the Bundle filled by the setters below.
            fragment_.setArguments(args);
            return fragment_;
        }

        public FriendProfileFragment_.FragmentBuilder_ mFriendName(String mFriendName) {
            args.putString("friend_name", mFriendName);
            return this;
        }

        public FriendProfileFragment_.FragmentBuilder_ mFriendId(String mFriendId) {
            args.putString("friend_id", mFriendId);
            return this;
        }

        public FriendProfileFragment_.FragmentBuilder_ mFriendImageUrl(String mFriendImageUrl) {
            args.putString("friend_image_url", mFriendImageUrl);
            return this;
        }

    }

}
