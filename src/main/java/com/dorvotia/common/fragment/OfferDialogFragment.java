/*
 * Shows a frameless subscription offer dialog. The trial button and the close icon share one click
 * listener. Only the trial button builds a BuyEvent from Datastore's paywall settings and posts
 * it, and either click then dismisses the dialog. When shown with TAG_WITH_TRIAL, extra trial text
 * is made visible. Analytics are logged when the dialog resumes and when it is dismissed, and
 * dismissal also calls the host's onPaywallDismiss.
 */
package com.dorvotia.common.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.androidquery.AQuery;
import com.dorvotia.common.R;
import com.dorvotia.common.analytics.AnalyticsManager;
import com.dorvotia.common.api.Datastore;
import com.dorvotia.common.events.BusProvider;
import com.dorvotia.common.events.BuyEvent;
import com.dorvotia.common.interfaces.InterfaceMain;
import com.dorvotia.common.model.PaywallDisplaySettings;

public class OfferDialogFragment extends DialogFragment {

    /**
     * Passed as the show() tag. Only TAG_WITH_TRIAL changes the layout; any other tag, or none,
     * leaves the trial text at its layout default.
     */
    public static final String TAG_WITH_TRIAL = "OfferDialogWithTrial";
    public static final String TAG_WITHOUT_TRIAL = "OfferDialogWithoutTrial";

    // Container Activity must implement this interface
    private InterfaceMain mCallback;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, R.style.SubscriptionDialog);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frg_special_offer, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        AQuery aq = new AQuery(view);
        aq.id(R.id.tv_trial).clicked(ocl);
        aq.id(R.id.iv_close).clicked(ocl);

        // getTag() is null when the dialog was shown without a tag, so it is checked before
        // equals.
        if(getTag() != null && getTag().equals(TAG_WITH_TRIAL)) {
            aq.id(R.id.tv_text_trial).visible();
        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            mCallback = (InterfaceMain) getActivity();
        } catch (ClassCastException e) {
            e.printStackTrace();
            throw new RuntimeException("hosting activity must implement InterfaceMain");
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        Context context = getContext();
        if (context != null) {
            AnalyticsManager.INSTANCE.sendAnalyticsEvent(context, "dailypicks_old_paywall_shown");
        }
    }

    /**
     * Logs a fixed event name whatever sku is passed.
     */
    private void logPurchaseInitiate(String sku) {
        Context context = getContext();
        if (context != null) {
            AnalyticsManager.INSTANCE.sendAnalyticsEvent(
                    getContext(),
                    "paywall_old_subscription_cicked"
            );
        }
    }

    /**
     * Created as the fragment is constructed, so it exists before onViewCreated attaches it. For
     * the close icon, event stays null and only dismiss runs.
     */
    private View.OnClickListener ocl = view -> {
        BuyEvent event = null;
        if (view.getId() == R.id.tv_trial)
        {
            PaywallDisplaySettings bt = Datastore.getInstance().getPaywallDisplaySettings();
            BuyEvent.Builder builder = new BuyEvent.Builder();
            builder.expId(Datastore.getInstance().getPaywallDisplaySettings().experimentId)
                    .sku(bt.displayContent.productId)
                    .isSub(true)
                    .purchaseSource(0);
            event = builder.build();
            // Log purchase initiate event
            logPurchaseInitiate("1monthsub7daytrial");
        }
        // Otto delivers the event during post, so subscribers see the purchase before dismiss
        // leads to onDismiss.
        if(event != null) BusProvider.get().post(event);
        dismiss();
    };

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Relies on mCallback set in onActivityCreated. The close event is logged on every
        // dismissal, including one after a trial tap.
        mCallback.onPaywallDismiss();
        Context context = getContext();
        if(context != null) {
            AnalyticsManager.INSTANCE.sendAnalyticsEvent(requireContext(), "paywall_old_close_clicked");
        }
        super.onDismiss(dialog);

    }
}
