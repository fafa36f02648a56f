/*
 * Presents a coin store dialog offering four coin packs and forwards the chosen product id to the
 * hosting activity, which must implement InterfaceCoinStore. The layout is inflated over a
 * translucent window background. onActivityCreated then casts the host, applies one Raleway
 * typeface to the labels, fills in prices from BillingConstant and binds the buy buttons to a
 * shared click listener. Every tap, whether on a pack or on the root layout, dismisses the dialog;
 * pack taps first send an analytics event and request the purchase.
 */
package com.dorvotia.flavor.fragment;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.res.ResourcesCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.androidquery.AQuery;
import com.dorvotia.common.R;
import com.dorvotia.common.analytics.AnalyticsManager;
import com.dorvotia.common.interfaces.InterfaceCoinStore;
import com.dorvotia.flavor.billing.BillingConstant;

public class DialogFragmentCoinStore extends DialogFragment
{
    private static final String TAG = DialogFragmentCoinStore.class.getSimpleName();

	// callback object to contact hosting Activity to perform action
    private InterfaceCoinStore mCallback;


	// AQuery object
	private AQuery aq;


	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NO_FRAME, R.style.SubscriptionDialog);
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		Window window = getDialog().getWindow();

		// The window can be null, so the background colour is only set when there is one; the ARGB
		// string gives a translucent black behind the content.
		if(window != null) {
			window.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#CC000000")));
		}

		return inflater.inflate(R.layout.dialog_fragment_coin_store, container, false);
	}


	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		aq = new AQuery(view);

		// A tap on the root layout matches no case in the listener's switch, so it only dismisses
		// the dialog.
		aq.id(R.id.fl_root).clicked(ocl);
	}


	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		// The cast fails fast with a RuntimeException when the host lacks the interface, so
		// mCallback is non-null for every later click.
		try {
			// used to contact hosting activity
			mCallback = (InterfaceCoinStore) getActivity();
		} catch (ClassCastException e) {
			e.printStackTrace();
			throw new RuntimeException("hosting activity must implement InterfaceCoinStore");
		}

		// One typeface is loaded once here and reused for every label and button below.
		final Typeface fontRalewayRegular = ResourcesCompat.getFont(getActivity(), R.font.raleway_regular);

		aq.id(R.id.tv_title).typeface(fontRalewayRegular);
		aq.id(R.id.tv_desc).typeface(fontRalewayRegular);

		aq.id(R.id.tv_10_coin).typeface(fontRalewayRegular);
		aq.id(R.id.tv_50_coin).typeface(fontRalewayRegular);
		aq.id(R.id.tv_100_coin).typeface(fontRalewayRegular);
		aq.id(R.id.tv_250_coin).typeface(fontRalewayRegular);

		aq.id(R.id.tv_10_coin_price).typeface(fontRalewayRegular);
		aq.id(R.id.tv_50_coin_price).typeface(fontRalewayRegular);
		aq.id(R.id.tv_100_coin_price).typeface(fontRalewayRegular);
		aq.id(R.id.tv_250_coin_price).typeface(fontRalewayRegular);

		// Prices replace the layout text only when all four are non-empty, so a partial set never
		// mixes fetched prices with default labels.
		if (!(BillingConstant.COIN_PRICE_10.isEmpty()) &&
			!(BillingConstant.COIN_PRICE_50.isEmpty()) &&
			!(BillingConstant.COIN_PRICE_100.isEmpty()) &&
			!(BillingConstant.COIN_PRICE_250.isEmpty()))
		{
			aq.id(R.id.tv_10_coin_price).text(BillingConstant.COIN_PRICE_10);
			aq.id(R.id.tv_50_coin_price).text(BillingConstant.COIN_PRICE_50);
			aq.id(R.id.tv_100_coin_price).text(BillingConstant.COIN_PRICE_100);
			aq.id(R.id.tv_250_coin_price).text(BillingConstant.COIN_PRICE_250);
		}

		aq.id(R.id.tv_get_10).typeface(fontRalewayRegular).clicked(ocl);
		aq.id(R.id.tv_get_50).typeface(fontRalewayRegular).clicked(ocl);
		aq.id(R.id.tv_get_100).typeface(fontRalewayRegular).clicked(ocl);
		aq.id(R.id.tv_get_250).typeface(fontRalewayRegular).clicked(ocl);
	}


	private View.OnClickListener ocl = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			int id = v.getId();

			// Each case logs first and then asks the host to start billing for the matching
			// product id. Ids with no case, such as the root, go straight to dismiss.
			switch(id) {
				case R.id.tv_get_10:
					logCoinPurchaseInit("downcoins10");
					mCallback.initCoinPurchase("downcoins10");
					break;
				case R.id.tv_get_50:
					logCoinPurchaseInit("downcoins50");
					mCallback.initCoinPurchase("downcoins50");
					break;
				case R.id.tv_get_100:
					logCoinPurchaseInit("downcoins100");
					mCallback.initCoinPurchase("downcoins100");
					break;
				case R.id.tv_get_250:
					logCoinPurchaseInit("downcoins250");
					mCallback.initCoinPurchase("downcoins250");
					break;
			}

			dismiss();
		}
	};


	private void logCoinPurchaseInit(String productID) {
		// Without an attached context no event is sent; the event name is the same for every pack.
		if(getContext() != null) {
			AnalyticsManager.INSTANCE.sendAnalyticsEvent(getContext(),
				"dailypicks_coin_purchase_showing");
		}
	}
}
