/*
 * Hosts the interest screen: subscribers get a tabbed pager, and everyone else gets a paywall
 * panel with a buy button and twelve circular placeholder avatars. onActivityCreated requires the
 * host activity to implement InterfaceMain, applies fonts and starts the avatar loads. onResume
 * registers on the bus, notifies the host and then, depending on Datastore's subscription flag,
 * swaps the panel for the tabs or just sets the screen title. The buy button logs an analytics
 * event and asks the host to show the subscription dialog.
 */
package com.dorvotia.common.fragment;

import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.androidquery.AQuery;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.dorvotia.common.R;
import com.dorvotia.common.adapters.BasePagerAdapter;
import com.dorvotia.common.analytics.AnalyticsManager;
import com.dorvotia.common.api.Datastore;
import com.dorvotia.common.events.BusProvider;
import com.dorvotia.common.interfaces.InterfaceMain;

/**
 * main viewer fragment containing ViewPager and TabLayout
 */

public class FragmentViewer extends Fragment {

    private static final String TAG = FragmentViewer.class.getSimpleName();

    private static final int COLUMN_COUNT = 3;

    /**
     * Host activity, cast in onActivityCreated; onResume and the buy click both depend on that
     * cast having succeeded.
     */
    private InterfaceMain mCallback;

    /**
     * Density rounded to a whole multiplier, and screen width in pixels, both set in
     * onActivityCreated.
     */
    private int mDensity, mScreenWidth;

    private Typeface ralewayRegular, ralewayBold;

    TabLayout tabLayout;

    RelativeLayout freeContent;
    LinearLayout visitorTab;
    ViewPager mViewPager;

    private AQuery aq;

    public FragmentViewer() {
        // Required empty public constructor
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_viewer, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        aq = new AQuery(view);
        // Only tv_buy gets this listener, yet the listener still checks the id before acting.
        aq.id(R.id.tv_buy).clicked(buyClickListener);

        mViewPager = (ViewPager) view.findViewById(R.id.view_pager);
        tabLayout = (TabLayout) view.findViewById(R.id.sliding_tabs);
        visitorTab = (LinearLayout) view.findViewById(R.id.ll_visitor_tab);
        freeContent = (RelativeLayout) view.findViewById(R.id.rl_root);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        try {
            // A host that does not implement InterfaceMain fails here with a clear message rather
            // than at the first callback.
            mCallback = (InterfaceMain) getActivity();
        } catch (ClassCastException e) {
            e.printStackTrace();
            throw new RuntimeException("hosting activity must implement InterfaceMain");
        }

        ralewayRegular = ResourcesCompat.getFont(getActivity(), R.font.raleway_regular);
        aq.id(R.id.tv_desc).typeface(ralewayRegular);
        ralewayBold = ResourcesCompat.getFont(getActivity(), R.font.raleway_bold);
        aq.id(R.id.tv_buy).typeface(ralewayBold);

        // Rounding turns density into an integer, e.g. 2.625 becomes 3, which gives a padding of
        // 64 * 3 = 192 px.
        mDensity = Math.round(getActivity().getResources().getDisplayMetrics().density);
        int padding = 64 * mDensity;
        mScreenWidth = getActivity().getResources().getDisplayMetrics().widthPixels;
        if (mScreenWidth - padding > 360 * mDensity) {
        } else {
            int perSize = ((mScreenWidth - padding) / COLUMN_COUNT) / mDensity;
        }

        // Glide target that shows each loaded bitmap as a circular drawable instead of the raw
        // square.
        class MyTarget extends BitmapImageViewTarget {

            private ImageView imageView;

            public MyTarget(ImageView _view) {
                super(_view);
                imageView = _view;
            }

            @Override
            protected void setResource(Bitmap resource) {

                // Glide can deliver a bitmap after the fragment detaches; with no context there
                // are no resources to build the drawable from, so the bitmap is dropped.
                if (getContext() == null) {
                    return;
                }

                RoundedBitmapDrawable circularBitmapDrawable =
                        RoundedBitmapDrawableFactory.create(getContext().getResources(), resource);
                circularBitmapDrawable.setCircular(true);
                imageView.setImageDrawable(circularBitmapDrawable);
            }
        }

        // The avatar views are looked up in the activity's view hierarchy, not this fragment's;
        // the twelve slots cycle through nine drawables, so slots 10 to 12 repeat the first three.
        Glide.with(getContext()).load(R.drawable.img_fake_avatar_1).asBitmap().into(new MyTarget(((ImageView) getActivity().findViewById(R.id.iv_01))));
        Glide.with(getContext()).load(R.drawable.img_fake_avatar_2).asBitmap().into(new MyTarget(((ImageView) getActivity().findViewById(R.id.iv_02))));
        Glide.with(getContext()).load(R.drawable.img_fake_avatar_3).asBitmap().into(new MyTarget(((ImageView) getActivity().findViewById(R.id.iv_03))));
        Glide.with(getContext()).load(R.drawable.img_fake_avatar_4).asBitmap().into(new MyTarget(((ImageView) getActivity().findViewById(R.id.iv_04))));
        Glide.with(getContext()).load(R.drawable.img_fake_avatar_5).asBitmap().into(new MyTarget(((ImageView) getActivity().findViewById(R.id.iv_05))));
        Glide.with(getContext()).load(R.drawable.img_fake_avatar_6).asBitmap().into(new MyTarget(((ImageView) getActivity().findViewById(R.id.iv_06))));
        Glide.with(getContext()).load(R.drawable.img_fake_avatar_7).asBitmap().into(new MyTarget(((ImageView) getActivity().findViewById(R.id.iv_07))));
        Glide.with(getContext()).load(R.drawable.img_fake_avatar_8).asBitmap().into(new MyTarget(((ImageView) getActivity().findViewById(R.id.iv_08))));
        Glide.with(getContext()).load(R.drawable.img_fake_avatar_9).asBitmap().into(new MyTarget(((ImageView) getActivity().findViewById(R.id.iv_09))));
        Glide.with(getContext()).load(R.drawable.img_fake_avatar_1).asBitmap().into(new MyTarget(((ImageView) getActivity().findViewById(R.id.iv_10))));
        Glide.with(getContext()).load(R.drawable.img_fake_avatar_2).asBitmap().into(new MyTarget(((ImageView) getActivity().findViewById(R.id.iv_11))));
        Glide.with(getContext()).load(R.drawable.img_fake_avatar_3).asBitmap().into(new MyTarget(((ImageView) getActivity().findViewById(R.id.iv_12))));

    }

    @Override
    public void onResume() {
        super.onResume();

        BusProvider.get().register(this);

        // The host is notified before the subscription check decides what this screen shows.
        mCallback.onViewerFragmentResume();

        // Read on every resume, so a subscription bought while away shows the tabs on return.
        if (Datastore.getInstance().getHasSubscription()) {

            freeContent.setVisibility(View.GONE);
            visitorTab.setVisibility(View.VISIBLE);

            // Each resume builds a new adapter on the child fragment manager holding a visitor
            // list and a likes list; setupWithViewPager then makes one tab per page title.
            BasePagerAdapter adapter = new BasePagerAdapter(getChildFragmentManager());
            adapter.addFragment(FragmentList.newInstance(FragmentListType.VISITOR), getResources().getString(R.string.main_menu_interest));
            adapter.addFragment(FragmentList.newInstance(FragmentListType.LIKE), getResources().getString(R.string.my_likes));
            mViewPager.setAdapter(adapter);
            tabLayout.setupWithViewPager(mViewPager);

        } else {
            // Non-subscribers keep the free panel, and only the title is set.
            mCallback.setTitleText(R.string.main_menu_interest, true);
        }

    }

    @Override
    public void onPause() {

        // Pairs with the register in onResume, so the bus does not deliver to a paused fragment.
        BusProvider.get().unregister(this);
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Hides the tabs on stop; onResume shows them again only when the subscription check
        // passes.
        visitorTab.setVisibility(View.GONE);
    }


    private View.OnClickListener buyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (v.getId() == R.id.tv_buy) {
                // The event is logged before the host shows the subscription dialog.
                AnalyticsManager.INSTANCE.sendAnalyticsEvent(getContext(), "interest_paywall_clicked");
                mCallback.showSubscriptionDialog(true);
            }
        }
    };


}
