/*
 * Shows one pricing option as a title, a subtitle and an image, all taken as resource ids from the
 * fragment arguments. onViewCreated requires the arguments bundle, sets both texts through AQuery
 * and loads the image with Glide.
 */
package com.dorvotia.common.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.androidquery.AQuery;
import com.bumptech.glide.Glide;
import com.dorvotia.common.R;

public class FragmentPricingOptionDesc extends Fragment {
    private final static String TAG = FragmentPricingOptionDesc.class.getSimpleName();
    public final static String KEY_TITLE = "title";
    public final static String KEY_SUBTITLE = "subtitle";
    public final static String KEY_IMG_RES = "img_res";
    private AQuery aq;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_pricing_option_desc, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        aq = new AQuery(view);
        Bundle bundle = getArguments();
        // Only a missing bundle is rejected. A missing key reads as 0 from getInt.
        if (bundle == null) {
            throw new RuntimeException("client must supply image resource and text via a Bundle");
        }
        int textRes = bundle.getInt(KEY_TITLE);
        // The value is a string resource id, not literal text.
        aq.id(R.id.tv_title).text(textRes);

        textRes = bundle.getInt(KEY_SUBTITLE);
        aq.id(R.id.tv_subtitle).text(textRes);

        int imgRes = bundle.getInt(KEY_IMG_RES);
        ImageView image = (ImageView) view.findViewById(R.id.iv_image);
        // The image id is a resource id that Glide loads into the ImageView.
        Glide.with(getContext()).load(imgRes).into(image);
    }

}
