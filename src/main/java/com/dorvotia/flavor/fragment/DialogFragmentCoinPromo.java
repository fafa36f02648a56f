/*
 * Shows a one-offer promo dialog for a single discounted coin pack and hands the purchase to the
 * hosting activity. The host must implement InterfaceCoinStore. It is cast in onActivityCreated,
 * and it receives initCoinPurchase with the fixed SKU when the purchase text is tapped. Both show
 * overloads log a "promo_dialog_shown" Amplitude event before displaying the dialog, and a
 * purchase tap logs "promo_purchase_init", so both events carry the same product_id property.
 */
package com.dorvotia.flavor.fragment;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.amplitude.api.Amplitude;
import com.androidquery.AQuery;
import com.crashlytics.android.Crashlytics;
import com.dorvotia.common.R;
import com.dorvotia.common.interfaces.InterfaceCoinStore;

import org.json.JSONException;
import org.json.JSONObject;

public class DialogFragmentCoinPromo extends DialogFragment
{
    private static final String TAG = DialogFragmentCoinPromo.class.getSimpleName();
	/**
	 * Product id passed to the host for purchase and recorded as product_id in every analytics
	 * event this dialog sends.
	 */
	private static final String SKU = "downcoins50_50off";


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
		return inflater.inflate(R.layout.dialog_fragment_coin_promo, container, false);
	}


	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		// Runs after onCreateView and before onActivityCreated, so aq is ready when the click
		// handlers are bound there.
		aq = new AQuery(view);
	}


	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		// A host that does not implement the interface fails here with a RuntimeException, before
		// any click handler is bound.
		try {
			// used to contact hosting activity
			mCallback = (InterfaceCoinStore) getActivity();
		} catch (ClassCastException e) {
			e.printStackTrace();
			throw new RuntimeException("hosting activity must implement InterfaceCoinStore");
		}

		aq.id(R.id.tv_not_interested).clicked(ocl);
		aq.id(R.id.tv_purchase).clicked(ocl);
	}


	private View.OnClickListener ocl = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			int id = v.getId();

			// Only the purchase text starts a purchase; the not-interested text falls straight
			// through to dismiss, which both taps reach.
			if (id == R.id.tv_purchase) {
				mCallback.initCoinPurchase(SKU);
				logPurchaseInitiate();
			}

			dismiss();
		}
	};


	private void logPurchaseInitiate() {
		try {
			JSONObject eventProperties = new JSONObject();
			eventProperties.put("product_id", SKU);
			Amplitude.getInstance().logEvent("promo_purchase_init", eventProperties);
		} catch (JSONException e) {
			e.printStackTrace();
			Crashlytics.logException(e);
		}
	}



	@Override
	public void show(FragmentManager manager, String tag)
	{
		try {
			JSONObject eventProperties = new JSONObject();
			eventProperties.put("product_id", SKU);
			Amplitude.getInstance().logEvent("promo_dialog_shown", eventProperties);
		} catch (JSONException e) {
			e.printStackTrace();
			Crashlytics.logException(e);
		}

		// The analytics event is sent before the dialog is added through the manager, so it is
		// logged for every call of this overload.
		super.show(manager, tag);
	}


	@Override
	public int show(FragmentTransaction transaction, String tag)
	{
		try {
			JSONObject eventProperties = new JSONObject();
			eventProperties.put("product_id", SKU);
			Amplitude.getInstance()
					 .logEvent("promo_dialog_shown", eventProperties);
		} catch (JSONException e) {
			e.printStackTrace();
			Crashlytics.logException(e);
		}

		return super.show(transaction, tag);
	}
}
