/*
 * Store screen fragment listing a premium entry and four coin packs, shown inside the hosting
 * activity rather than as a dialog. The host must implement both InterfaceMain and
 * InterfaceCoinStore. onActivityCreated casts it to each, styles the labels, fills prices from
 * BillingConstant and binds one click listener. Coin taps send analytics and then request billing
 * through the store callback, while the premium row sends a paywall event and asks the host to
 * show its subscription dialog. On every resume the fragment notifies the host and sets the title
 * text.
 */
package com.dorvotia.flavor.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.res.ResourcesCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.androidquery.AQuery;
import com.dorvotia.common.R;
import com.dorvotia.common.analytics.AnalyticsManager;
import com.dorvotia.common.interfaces.InterfaceCoinStore;
import com.dorvotia.common.interfaces.InterfaceMain;
import com.dorvotia.flavor.billing.BillingConstant;

public class FragmentStore extends Fragment
{
	private static final String TAG = FragmentStore.class.getSimpleName();

	// callback object to contact hosting Activity to perform action
	private InterfaceMain mMainCallback;

	// callback object to contact hosting Activity to perform action
	private InterfaceCoinStore mStoreCallback;


	// AQuery object
	private AQuery aq;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.fragment_store, container, false);
	}


	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		// Created before onActivityCreated runs, so aq is available when the labels are styled and
		// bound there.
		aq = new AQuery(view);
	}


	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		// Both fields hold the same activity, cast to each interface. If either cast fails, the
		// RuntimeException names both interfaces, so the fragment cannot run with only one of
		// them.
		try {
			// used to contact hosting activity
			mMainCallback = (InterfaceMain) getActivity();
			mStoreCallback = (InterfaceCoinStore) getActivity();
		} catch (ClassCastException e) {
			e.printStackTrace();
			throw new RuntimeException("hosting Activity must implement InterfaceMain AND InterfaceCoinStore");
		}

		final Typeface fontRalewayRegular = ResourcesCompat.getFont(getActivity(), R.font.raleway_regular);

		aq.id(R.id.tv_title).typeface(fontRalewayRegular);
		aq.id(R.id.tv_desc).typeface(fontRalewayRegular);

		// The premium row is the click target; tv_get_premium below is only given the typeface.
		aq.id(R.id.ll_premium).clicked(ocl);

		aq.id(R.id.tv_premium).typeface(fontRalewayRegular);

		aq.id(R.id.tv_10_coin).typeface(fontRalewayRegular);
		aq.id(R.id.tv_50_coin).typeface(fontRalewayRegular);
		aq.id(R.id.tv_100_coin).typeface(fontRalewayRegular);
		aq.id(R.id.tv_250_coin).typeface(fontRalewayRegular);

		aq.id(R.id.tv_10_coin_price).typeface(fontRalewayRegular);
		aq.id(R.id.tv_50_coin_price).typeface(fontRalewayRegular);
		aq.id(R.id.tv_100_coin_price).typeface(fontRalewayRegular);
		aq.id(R.id.tv_250_coin_price).typeface(fontRalewayRegular);

		// As in the coin dialog, prices are shown only when all four are non-empty; otherwise the
		// layout's default text remains.
		if(!(BillingConstant.COIN_PRICE_10.isEmpty()) &&
			!(BillingConstant.COIN_PRICE_50.isEmpty()) &&
			!(BillingConstant.COIN_PRICE_100.isEmpty()) &&
			!(BillingConstant.COIN_PRICE_250.isEmpty())) {
			aq.id(R.id.tv_10_coin_price).text(BillingConstant.COIN_PRICE_10);
			aq.id(R.id.tv_50_coin_price).text(BillingConstant.COIN_PRICE_50);
			aq.id(R.id.tv_100_coin_price).text(BillingConstant.COIN_PRICE_100);
			aq.id(R.id.tv_250_coin_price).text(BillingConstant.COIN_PRICE_250);
		}

		aq.id(R.id.tv_get_premium).typeface(fontRalewayRegular);

		aq.id(R.id.tv_get_10).typeface(fontRalewayRegular).clicked(ocl);
		aq.id(R.id.tv_get_50).typeface(fontRalewayRegular).clicked(ocl);
		aq.id(R.id.tv_get_100).typeface(fontRalewayRegular).clicked(ocl);
		aq.id(R.id.tv_get_250).typeface(fontRalewayRegular).clicked(ocl);
	}


	@Override
	public void onResume()
	{
		super.onResume();

		// Uses mMainCallback, which onActivityCreated assigns before onResume in the fragment
		// lifecycle; both calls repeat on every resume.
		mMainCallback.onStoreFragmentResume();

		mMainCallback.setTitleText(R.string.main_menu_store, true);
	}


	private View.OnClickListener ocl = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			int id = v.getId();

			// Nothing here dismisses or navigates away, so the store stays on screen after a
			// purchase starts. Ids with no case are ignored.
			switch(id) {
				case R.id.tv_get_10:
					logCoinPurchaseInit("downcoins10");
					mStoreCallback.initCoinPurchase("downcoins10");
					break;
				case R.id.tv_get_50:
					logCoinPurchaseInit("downcoins50");
					mStoreCallback.initCoinPurchase("downcoins50");
					break;
				case R.id.tv_get_100:
					logCoinPurchaseInit("downcoins100");
					mStoreCallback.initCoinPurchase("downcoins100");
					break;
				case R.id.tv_get_250:
					logCoinPurchaseInit("downcoins250");
					mStoreCallback.initCoinPurchase("downcoins250");
					break;
				case R.id.ll_premium:
					// The paywall event is sent before the subscription dialog is requested, so it
					// is recorded even if the host does not show the dialog.
					AnalyticsManager.INSTANCE.sendAnalyticsEvent(getActivity(),
						"coins_paywall_clicked");

					mMainCallback.showSubscriptionDialog(true);
					break;
			}
		}
	};


	private void logCoinPurchaseInit(String productID) {
		// Sends one fixed event name for every pack, with the activity as context.
		AnalyticsManager.INSTANCE.sendAnalyticsEvent(getActivity(),
			"coins_coins_clicked");
	}
}
