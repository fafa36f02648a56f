/*
 * Shows a full-screen upsell dialog for the supercharge purchase and passes the buy action to the
 * hosting activity, which must implement InterfaceMain. The window background is made transparent
 * so only the inflated layout is visible. One shared listener handles both the root layout and the
 * buy button.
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

import com.androidquery.AQuery;
import com.dorvotia.common.R;
import com.dorvotia.common.interfaces.InterfaceMain;

public class DialogFragmentSupercharge extends DialogFragment
{
    private static final String TAG = DialogFragmentSupercharge.class.getSimpleName();

	// callback object to contact hosting Activity to perform action
    private InterfaceMain mCallback;


	// AQuery object
	private AQuery aq;


	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NORMAL, R.style.FullScreenDialogFragment);
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Clears the themed window background to transparent so only the layout's own drawing
		// shows.
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		return inflater.inflate(R.layout.dialog_fragment_supercharge, container, false);
	}


	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		aq = new AQuery(view);

		aq.id(R.id.fl_root).clicked(ocl);
		aq.id(R.id.tv_buy).clicked(ocl);
	}


	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		// A host without InterfaceMain fails here with a RuntimeException naming the required
		// interface.
		try {
			// used to contact hosting activity
			mCallback = (InterfaceMain) getActivity();
		} catch (ClassCastException e) {
			e.printStackTrace();
			throw new RuntimeException("hosting activity must implement InterfaceMain");
		}

		// One typeface is loaded once and applied to the title, the three description lines, the
		// note and the buy button.
		final Typeface fontRalewayRegular = ResourcesCompat.getFont(getActivity(), R.font.raleway_regular);

		aq.id(R.id.tv_title).typeface(fontRalewayRegular);
		aq.id(R.id.tv_desc_01).typeface(fontRalewayRegular);
		aq.id(R.id.tv_desc_02).typeface(fontRalewayRegular);
		aq.id(R.id.tv_desc_03).typeface(fontRalewayRegular);
		aq.id(R.id.tv_note).typeface(fontRalewayRegular);
		aq.id(R.id.tv_buy).typeface(fontRalewayRegular);
	}


	private View.OnClickListener ocl = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// A root tap just closes the dialog, a buy tap asks the host to buy and then closes
			// it, and any other id returns without dismissing.
			switch(v.getId()) {
				case R.id.fl_root:
					break;
				case R.id.tv_buy:
					mCallback.buySupercharge();
					break;
				default:
					return;
			}

			dismiss();
		}
	};
}
