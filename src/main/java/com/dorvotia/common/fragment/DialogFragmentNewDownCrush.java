/*
 * Shows a full-screen dialog that announces a new crush from a sender and reports what the user
 * chose. The caller passes the sender and two ids as fragment arguments. onViewCreated reads them,
 * fills the name, title and body texts, loads a circular profile picture and wires the click
 * listener. onActivityCreated, which runs after it, binds the host activity as the callback and
 * applies fonts to the views that onViewCreated's AQuery already holds. Each click logs an
 * analytics event, then forwards accept or decline with the sender and both ids to the host, then
 * dismisses.
 */
package com.dorvotia.common.fragment;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.androidquery.AQuery;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.dorvotia.common.R;
import com.dorvotia.common.analytics.AnalyticsManager;
import com.dorvotia.common.facebook.FbUtils;
import com.dorvotia.common.interfaces.InterfaceNewCrush;
import com.dorvotia.common.model.Sender;
import com.dorvotia.common.utils.SizeUtils;

public class DialogFragmentNewDownCrush extends DialogFragment {
    //region Constants
    private static final String TAG = DialogFragmentNewDownCrush.class.getSimpleName();

    /**
     * Argument keys the caller fills before showing the dialog: both ids as strings and the sender
     * as a Serializable.
     */
    public static final String KEY_BANG_ID = "key_bang_id";
    public static final String KEY_HANG_ID = "key_hang_id";
    public static final String KEY_SENDER = "key_sender";
    //endregion

    //region Fields
    private AQuery aq;

    /**
     * Read once from the arguments in onViewCreated and handed back unchanged to the callback; a
     * missing id becomes an empty string.
     */
    private String mBangId;
    private String mHangId;
    private Sender mSender;

    /**
     * The host activity, assigned in onActivityCreated; the click listener relies on it being set
     * by then.
     */
    private InterfaceNewCrush mCallback;
    //endregion

    //region Listeners
    private View.OnClickListener ocl = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // One listener serves three views: the backdrop only logs "closed", while accept and
            // decline also forward the sender and ids to the host.
            int id = v.getId();
            if (id == R.id.fl_root) {
                AnalyticsManager.INSTANCE.sendAnalyticsEvent(getContext(), "closed");
            } else if (id == R.id.tv_accept) {
                AnalyticsManager.INSTANCE.sendAnalyticsEvent(getContext(), "accepted");
                mCallback.acceptCrush(mSender, mBangId, mHangId);
            } else if (id == R.id.tv_decline) {
                AnalyticsManager.INSTANCE.sendAnalyticsEvent(getContext(), "declined");
                mCallback.declineCrush(mSender, mBangId, mHangId);
            }
            // Reached for every clicked view, so any of the three closes the dialog.
            dismiss();
        }
    };
    //endregion

    //region DialogFragment Overrides
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Full-screen theme; the window background is then replaced in onCreateView.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.FullScreenDialogFragment);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                // Swaps the theme's window background for a solid colour drawable parsed from an
                // ARGB string.
                window.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#CC000000")));
            }
        }

        return inflater.inflate(R.layout.dialog_fragment_new_down_crush, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        aq = new AQuery(view);

        // reads fragment arguments
        Bundle args = getArguments();
        if (args != null) {
            mBangId = args.getString(KEY_BANG_ID, "");
            mHangId = args.getString(KEY_HANG_ID, "");

            // mSender is dereferenced just below, so KEY_SENDER must be present whenever any
            // arguments are set.
            mSender = (Sender) args.getSerializable(KEY_SENDER);

            aq.id(R.id.tv_name).text(mSender.name);
            // Each format string takes the sender's name as its only argument.
            aq.id(R.id.tv_title).text(
                    String.format(
                            getString(R.string.format_down_new_crush_title),
                            mSender.name));
            aq.id(R.id.tv_body).text(
                    String.format(
                            getString(R.string.format_down_new_crush_body),
                            mSender.name));

            // Square profile image URL from the sender's fbId at the chat image size.
            String profileUrl = FbUtils.getSquareProfileUrl(
                    getContext(),
                    mSender.fbId,
                    SizeUtils.CHAT_IMAGE_SIZE);

            final ImageView iv = (ImageView) view.findViewById(R.id.iv_profile);
            // The layout's current drawable stays as the placeholder until the bitmap arrives.
            Glide.with(this)
                    .load(profileUrl)
                    .asBitmap()
                    .placeholder(iv.getDrawable())
                    .into(new BitmapImageViewTarget(iv) {
                        @Override
                        protected void setResource(Bitmap resource) {
                            // Overriding setResource replaces the plain bitmap with a circular
                            // drawable before it is shown.
                            RoundedBitmapDrawable drawable =
                                    RoundedBitmapDrawableFactory.create(getContext().getResources(), resource);
                            drawable.setCircular(true);
                            iv.setImageDrawable(drawable);
                        }
                    });
        }

        // Listeners are attached even when no arguments were given.
        aq.id(R.id.fl_root).clicked(ocl);
        aq.id(R.id.tv_accept).clicked(ocl);
        aq.id(R.id.tv_decline).clicked(ocl);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            // Fails fast with a RuntimeException when the host does not implement
            // InterfaceNewCrush.
            mCallback = (InterfaceNewCrush) getActivity();
        } catch (ClassCastException e) {
            e.printStackTrace();
            throw new RuntimeException("hosting activity must implement InterfaceNewCrush");
        }

        // Needs the activity context; aq already exists because onViewCreated ran first.
        Typeface fontR = ResourcesCompat.getFont(getActivity(), R.font.raleway_regular);
        Typeface fontB = ResourcesCompat.getFont(getActivity(), R.font.raleway_bold);
        aq.id(R.id.tv_name).typeface(fontR);
        aq.id(R.id.tv_title).typeface(fontR);
        aq.id(R.id.tv_body).typeface(fontB);
        aq.id(R.id.tv_accept).typeface(fontR);
        aq.id(R.id.tv_decline).typeface(fontR);
    }
    //endregion
}
