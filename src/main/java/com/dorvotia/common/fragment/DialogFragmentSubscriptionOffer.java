/*
 * Shows a subscription paywall dialog with three pricing tiles, yes and no buttons, and a
 * three-page description carousel that advances on its own. onViewCreated sends the tiles and
 * buttons to one shared click listener and preselects the monthly tile. onActivityCreated then
 * binds the host activity as the purchase callback, applies paywall texts and fonts, and attaches
 * the pager and its indicator. The tiles' selected state is the only record of the chosen option,
 * and the yes button reads it back to pick the purchase index. onResume starts a handler loop that
 * flips pages every three seconds, and onPause stops it.
 */
package com.dorvotia.common.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.androidquery.AQuery;
import com.crashlytics.android.Crashlytics;
import com.dorvotia.common.R;
import com.dorvotia.common.analytics.AnalyticsManager;
import com.dorvotia.common.api.Datastore;
import com.dorvotia.common.interfaces.InterfaceMain;
import com.dorvotia.common.model.PaywallDisplaySettings;
import com.dorvotia.flavor.billing.BillingConstant;
import com.viewpagerindicator.CirclePageIndicator;

public class DialogFragmentSubscriptionOffer extends DialogFragment {
    private static final String TAG = DialogFragmentSubscriptionOffer.class.getSimpleName();
    /**
     * Host activity, set in onActivityCreated; the yes button hands it the chosen purchase index.
     */
    private InterfaceMain mCallback;
    /**
     * Bound to the inflated view in onViewCreated; every later view lookup goes through it, so
     * onActivityCreated and the carousel runnable depend on that having run first.
     */
    private AQuery aq;
    /**
     * Handler on the looper of the thread that constructs the fragment; it drives the carousel
     * loop.
     */
    private Handler mHandler = new Handler();
    /**
     * Milliseconds between page flips, and also before the first flip after each resume.
     */
    private static final int SLIDE_SHOW_DELAY = 3000;

    /**
     * A tile click keeps exactly one tile selected and shows only that tile's heart; yes buys
     * whichever tile is selected; no just dismisses.
     */
    private View.OnClickListener ocl = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.fl_weekly:
                    aq.id(R.id.fl_weekly).getView().setSelected(true);
                    aq.id(R.id.fl_monthly).getView().setSelected(false);
                    aq.id(R.id.fl_free_trial).getView().setSelected(false);
                    aq.id(R.id.iv_heart_weekly).visible();
                    aq.id(R.id.iv_heart_monthly).invisible();
                    aq.id(R.id.iv_heart_free_trial).invisible();
                    break;
                case R.id.fl_monthly:
                    aq.id(R.id.fl_weekly).getView().setSelected(false);
                    aq.id(R.id.fl_monthly).getView().setSelected(true);
                    aq.id(R.id.fl_free_trial).getView().setSelected(false);
                    aq.id(R.id.iv_heart_weekly).invisible();
                    aq.id(R.id.iv_heart_monthly).visible();
                    aq.id(R.id.iv_heart_free_trial).invisible();
                    break;
                case R.id.fl_free_trial:
                    aq.id(R.id.fl_weekly).getView().setSelected(false);
                    aq.id(R.id.fl_monthly).getView().setSelected(false);
                    aq.id(R.id.fl_free_trial).getView().setSelected(true);
                    aq.id(R.id.iv_heart_weekly).invisible();
                    aq.id(R.id.iv_heart_monthly).invisible();
                    aq.id(R.id.iv_heart_free_trial).visible();
                    break;
                case R.id.tv_yes:
                    // 0 = weekly, 1 = monthly, 2 = monthly with free trial
                    if (aq.id(R.id.fl_weekly).getView().isSelected()) {
                        mCallback.initiateSubscriptionPurchase(0);
                    } else if (aq.id(R.id.fl_monthly).getView().isSelected()) {
                        mCallback.initiateSubscriptionPurchase(1);
                    } else if (aq.id(R.id.fl_free_trial).getView().isSelected()) {
                        mCallback.initiateSubscriptionPurchase(2);
                    } else {
                        // Reached only when no tile is selected: the case is logged as a non-fatal
                        // report and no purchase starts.
                        Crashlytics.logException(new RuntimeException("no pricing option was selected"));
                    }
                    break;
                case R.id.tv_no:
                    dismiss();
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Frameless dialog with the SubscriptionDialog theme; setStyle has to run in onCreate,
        // before the dialog is built.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.SubscriptionDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_fragment_subscription_offer, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        aq = new AQuery(view);

        aq.id(R.id.fl_weekly).clicked(ocl);
        // Monthly is the default choice, matching the heart made visible below, so yes works
        // without any tile tap.
        aq.id(R.id.fl_monthly).clicked(ocl).getView().setSelected(true);
        aq.id(R.id.fl_free_trial).clicked(ocl);

        aq.id(R.id.iv_heart_weekly).invisible();
        aq.id(R.id.iv_heart_monthly).visible();
        aq.id(R.id.iv_heart_free_trial).invisible();

        aq.id(R.id.tv_yes).clicked(ocl);
        aq.id(R.id.tv_no).clicked(ocl);

        // Each price label keeps the layout's text unless its billing price string is non-empty.
        if (!BillingConstant.WEEKLY_SUB_PRICE.isEmpty()) {
            aq.id(R.id.tv_weekly_price).text(BillingConstant.WEEKLY_SUB_PRICE);
        }
        if (!BillingConstant.MONTHLY_SUB_NO_TRIAL_PRICE.isEmpty()) {
            aq.id(R.id.tv_monthly_no_trial_price).text(BillingConstant.MONTHLY_SUB_NO_TRIAL_PRICE);
        }
        if (!BillingConstant.MONTHLY_SUB_WITH_TRIAL_PRICE.isEmpty()) {
            aq.id(R.id.tv_monthly_with_trial_price).text(BillingConstant.MONTHLY_SUB_WITH_TRIAL_PRICE);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        try {
            // The cast fails fast when the host lacks InterfaceMain, turning the
            // ClassCastException into a RuntimeException with a clear message.
            mCallback = (InterfaceMain) getActivity();
        } catch (ClassCastException e) {
            e.printStackTrace();
            throw new RuntimeException("hosting activity must implement InterfaceMain");
        }

        PaywallDisplaySettings pds = Datastore.getInstance().getPaywallDisplaySettings();
        // Without paywall texts (the defaults have none) the layout's title and buttons stay.
        if (pds.displayContent.top != null) {
            // Only top is tested; when it is present, the yes and no texts are copied as they are.
            aq.id(R.id.tv_title).text(pds.displayContent.top);
            aq.id(R.id.tv_yes).text(pds.displayContent.yesButton);
            aq.id(R.id.tv_no).text(pds.displayContent.noButton);
        }

        // Steady goes to the title and best-value label, Raleway regular to the option names and
        // prices.
        Typeface typefaceSteady = ResourcesCompat.getFont(getActivity(), R.font.steady);
        aq.id(R.id.tv_title).typeface(typefaceSteady);
        aq.id(R.id.tv_best_value).typeface(typefaceSteady);

        Typeface typefaceRegular = ResourcesCompat.getFont(getActivity(), R.font.raleway_regular);
        aq.id(R.id.tv_weekly).typeface(typefaceRegular);
        aq.id(R.id.tv_weekly_price).typeface(typefaceRegular);
        aq.id(R.id.tv_monthly).typeface(typefaceRegular);
        aq.id(R.id.tv_monthly_no_trial_price).typeface(typefaceRegular);
        aq.id(R.id.tv_free_trial).typeface(typefaceRegular);
        aq.id(R.id.tv_monthly_with_trial_price).typeface(typefaceRegular);

        // The child fragment manager is used because the carousel pages are fragments nested
        // inside this dialog fragment.
        FragmentManager fm = getChildFragmentManager();
        MyFragmentPagerAdapter adapter = new MyFragmentPagerAdapter(fm);
        ViewPager vp = (ViewPager) aq.id(R.id.vp_desc).getView();
        vp.setAdapter(adapter);

        // The indicator tracks the pager, including the page changes the runnable makes.
        CirclePageIndicator indicator = (CirclePageIndicator)aq.id(R.id.cp_indicator).getView();
        indicator.setViewPager(vp);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Starts the slideshow loop; the first flip comes one delay after each resume.
        mHandler.postDelayed(mRunnableSkip, SLIDE_SHOW_DELAY);

        // Sent on every resume, so returning to the dialog counts as another showing.
        AnalyticsManager.INSTANCE.sendAnalyticsEvent(getContext(), "dailypicks_paywall_shown");
    }

    @Override
    public void onPause() {
        // Removing the callback stops the self-reposting runnable, so it stops flipping pages
        // while the fragment is paused.
        mHandler.removeCallbacks(mRunnableSkip);

        super.onPause();
    }

    /**
     * Advances the carousel one page and posts itself again, forming the loop that onPause breaks.
     */
    private Runnable mRunnableSkip = new Runnable() {
        @Override
        public void run() {
            ViewPager vp = (ViewPager)aq.id(R.id.vp_desc).getView();
            int total = 3;
            // Wraps around: from page 2, (2 + 1) % 3 = 0 returns to the first page; total equals
            // the adapter's getCount.
            int next = (vp.getCurrentItem() + 1) % total;
            vp.setCurrentItem(next, true);
            mHandler.postDelayed(this, SLIDE_SHOW_DELAY);
        }
    };
    /**
     * Builds each carousel page as a FragmentPricingOptionDesc whose arguments hold string and
     * drawable resource ids under the keys title, subtitle and img_res.
     */
    private class MyFragmentPagerAdapter extends FragmentPagerAdapter {
        public MyFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            FragmentPricingOptionDesc fpod = new FragmentPricingOptionDesc();
            Bundle args = new Bundle();

            switch (position) {
                case 0:
                    args.putInt("title", R.string.upsell_desc_01_title);
                    args.putInt("subtitle", R.string.upsell_desc_01_subtitle);
                    args.putInt("img_res", R.drawable.upsell_page_01);
                    break;
                case 1:
                    args.putInt("title", R.string.upsell_desc_02_title);
                    args.putInt("subtitle", R.string.upsell_desc_02_subtitle);
                    args.putInt("img_res", R.drawable.upsell_page_02);
                    break;
                case 2:
                    args.putInt("title", R.string.upsell_desc_03_title);
                    args.putInt("subtitle", R.string.upsell_desc_03_subtitle);
                    args.putInt("img_res", R.drawable.upsell_page_03);
                    break;
                // Positions past 2 would get an empty Bundle; getCount keeps the pager from asking
                // for them.
                default:
                    break;
            }

            fpod.setArguments(args);

            return fpod;
        }

        @Override
        public int getCount() {
            //TODO sync up with the switch of the Items above
            return 3;
        }
    }
}
