/*
 * Shows a frameless promotional subscription dialog whose discount label and purchase SKU come
 * from the "d" and "p" string arguments. Both show overloads read the arguments and resolve mSku
 * before calling super.show, so the arguments must be set before showing. onViewCreated then picks
 * the discount text, and onActivityCreated sets the title font and wires both buttons to one click
 * listener. A purchase click posts a BuyEvent on the shared bus and logs an Amplitude event, and a
 * click that gets through onClick sends a close event and dismisses the dialog.
 */
package com.dorvotia.common.fragment.promo;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.res.ResourcesCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.amplitude.api.Amplitude;
import com.androidquery.AQuery;
import com.crashlytics.android.Crashlytics;
import com.dorvotia.common.R;
import com.dorvotia.common.analytics.AnalyticsManager;
import com.dorvotia.common.events.BusProvider;
import com.dorvotia.common.events.BuyEvent;

import org.json.JSONException;
import org.json.JSONObject;

public class DialogFragmentPromotion extends DialogFragment {
    private static final String TAG = DialogFragmentPromotion.class.getSimpleName();
    private AQuery aq;
    /**
     * Filled from the "d" argument in show. Only "25", "50" and "75" pick a label and a SKU; any
     * other value leaves the layout's default text and no SKU.
     */
    private String mDiscount;
    /**
     * Filled from the "p" argument and read only in show, where "1" or "3" picks the SKU variant.
     */
    private String mPeriod;
    /**
     * Product id sent with the BuyEvent and the Amplitude log. It is set only for a matched pair,
     * for example discount "50" with period "3" gives "3mthsub7daytrial50off".
     */
    private String mSku;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.SubscriptionDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_fragment_promotion, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The AQuery is bound here and reused in onActivityCreated, which runs after
        // onViewCreated, so both methods reach the same inflated views.
        aq = new AQuery(view);

        if (mDiscount != null) {
            if (mDiscount.equals("25")) {
                aq.id(R.id.tv_discount).text(R.string.off_25);
            } else if (mDiscount.equals("50")) {
                aq.id(R.id.tv_discount).text(R.string.off_50);
            } else if (mDiscount.equals("75")) {
                aq.id(R.id.tv_discount).text(R.string.off_75);
            }
        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Typeface tf = ResourcesCompat.getFont(getActivity(), R.font.steady);

        aq.id(R.id.tv_title).typeface(tf);
        // Both views share one listener. The not-interested view has no case in the switch, so it
        // only sends the close event and dismisses.
        aq.id(R.id.tv_not_interested).clicked(onClickListener);
        aq.id(R.id.tv_purchase).clicked(onClickListener);

    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_purchase:
                    BuyEvent.Builder builder = new BuyEvent.Builder();
                    builder.expId("0")
                            .sku(mSku)
                            .isSub(true)
                            .purchaseSource(2);

                    // post
                    BusProvider.get().post(builder.build());
                    logPurchaseInitiate();
                    break;
            }

            // Runs after the switch for every clicked view, including after a purchase has been
            // posted.
            AnalyticsManager.INSTANCE.sendAnalyticsEvent(getContext(), "promo_dialog_closr");

            // done
            dismiss();
        }
    };

    private void logPurchaseInitiate(){
        try {
            JSONObject purchaseObj = new JSONObject();
            // A null SKU throws a RuntimeException that the JSONException handler does not catch,
            // so it leaves onClick before the close event and the dismiss.
            if (mSku == null) {
                throw new RuntimeException("sku is null");
            }
            purchaseObj.put("product_id", mSku);
            Amplitude.getInstance().logEvent("promo_purchase_init", purchaseObj);
        } catch (JSONException e) {
            // A JSONException while building the payload is printed and reported to Crashlytics,
            // and the click handling then continues.
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        Bundle args = getArguments();
        if (args != null) {
            mDiscount =  args.getString("d");
            mPeriod = args.getString("p");

            // Each level checks a value before comparing it. A pair that matches nothing leaves
            // mSku unchanged.
            if (mDiscount != null) {
                if (mDiscount.equals("25")) {
                    if (mPeriod != null) {
                        if (mPeriod.equals("1")) {
                            mSku = "1mthsub7daytrial25off";
                        } else if (mPeriod.equals("3")) {
                            mSku = "3mthsub7daytrial25off";
                        }
                    }
                } else if (mDiscount.equals("50")) {
                    if (mPeriod != null) {
                        if (mPeriod.equals("1")) {
                            mSku = "1mthsub7daytrial50off";
                        } else if (mPeriod.equals("3")) {
                            mSku = "3mthsub7daytrial50off";

                        }
                    }
                } else if (mDiscount.equals("75")) {
                    if (mPeriod != null) {
                        if (mPeriod.equals("1")) {
                            mSku = "1mthsub7daytrial75off";
                        } else if (mPeriod.equals("3")) {
                            mSku = "3mthsub7daytrial75off";
                        }
                    }
                }
            }
        }

        // Sent before super.show commits the fragment.
        AnalyticsManager.INSTANCE.sendAnalyticsEvent(getContext(), "promo_dialog_shown");

        super.show(manager, tag);
    }

    @Override
    public int show(FragmentTransaction transaction, String tag) {
        // Same resolution as the FragmentManager overload, so both show paths leave the same field
        // state.
        Bundle args = getArguments();
        if (args != null) {
            mDiscount =  args.getString("d");
            mPeriod = args.getString("p");

            if (mDiscount != null) {
                if (mDiscount.equals("25")) {
                    if (mPeriod != null) {
                        if (mPeriod.equals("1")) {
                            mSku = "1mthsub7daytrial25off";
                        } else if (mPeriod.equals("3")) {
                            mSku = "3mthsub7daytrial25off";
                        }
                    }
                } else if (mDiscount.equals("50")) {
                    if (mPeriod != null) {
                        if (mPeriod.equals("1")) {
                            mSku = "1mthsub7daytrial50off";
                        } else if (mPeriod.equals("3")) {
                            mSku = "3mthsub7daytrial50off";

                        }
                    }
                } else if (mDiscount.equals("75")) {
                    if (mPeriod != null) {
                        if (mPeriod.equals("1")) {
                            mSku = "1mthsub7daytrial75off";
                        } else if (mPeriod.equals("3")) {
                            mSku = "3mthsub7daytrial75off";
                        }
                    }
                }
            }
        }

        AnalyticsManager.INSTANCE.sendAnalyticsEvent(getContext(), "promo_dialog_shown");

        return super.show(transaction, tag);
    }
}
