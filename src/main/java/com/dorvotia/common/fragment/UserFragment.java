/*
 * Shows the signed-in user's name and profile picture above two tabs that swap a child fragment
 * between notifications and settings. In onResume the fragment registers on the event bus and
 * either replays a cached user or shows the loading overlay and asks the API service for one,
 * which arrives in onReceiveUser. onPause unregisters it from the bus. The hosting activity must
 * implement InterfaceMain, which is told about resumes, the received user and photo changes.
 * Tapping the picture opens the picture-settings activity, and a successful result re-reads the
 * user from the API service and reloads the image.
 */
package com.dorvotia.common.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.bumptech.glide.Glide;
import com.dorvotia.common.R;
import com.dorvotia.common.activities.ActivityProfilePictureSetting_;
import com.dorvotia.common.api.BwfApiV3Service;
import com.dorvotia.common.events.BusProvider;
import com.dorvotia.common.interfaces.InterfaceMain;
import com.dorvotia.common.model.User;
import com.squareup.otto.Subscribe;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.frg_user)
public class UserFragment extends Fragment implements View.OnClickListener{

    private static final String TAG = "UserFragment";
    private AQuery aq;
    /**
     * Request code that onActivityResult matches to recognise a return from the picture-settings
     * activity.
     */
    private int REQUEST_PROFILE_SETTING = 1;


    @ViewById(R.id.tab_notifications) CheckedTextView mNotificationsTab;
    @ViewById(R.id.tab_settings) CheckedTextView mSettingsTab;
    @ViewById(R.id.scrollview) ScrollView mScrollView;
    @ViewById(R.id.tv_username) TextView mName;
    @ViewById(R.id.img_profile) ImageView mProfileImage;
    @Bean BwfApiV3Service mApi;

    private InterfaceMain mCallback;
    private User mUser;
    /**
     * Set only together with a non-null mUser, so coming back to this fragment reuses the cached
     * user instead of issuing another request.
     */
    private boolean mGotUser;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState){
        // aq is created here, before onResume runs, so the loading-overlay calls there always have
        // a view to act on.
        aq = new AQuery(view);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);

        // Cast once the activity is attached; a host without InterfaceMain fails at once with a
        // clear message instead of failing later at the first callback.
        try{
            mCallback = (InterfaceMain) getActivity();
        }catch(ClassCastException e){
            e.printStackTrace();
            throw new RuntimeException("Hosting activity must implement InterfaceMain");
        }
    }

    @Override
    public void onResume(){
        super.onResume();
        mCallback.onUserFragmentResume();
        // Registration happens before requestUser, so the user event posted in reply reaches this
        // subscriber.
        BusProvider.get().register(this);
        if(mGotUser && mUser != null){
            aq.id(R.id.fl_loading).gone();
            onReceiveUser(mUser);
        }else{
        	aq.id(R.id.fl_loading).visible();
            mApi.requestUser();
        }

        getActivity().getWindow().setBackgroundDrawableResource(R.drawable.bg_sidebar);
    }

    @Override
    public void onPause(){
        BusProvider.get().unregister(this);
        super.onPause();
    }

    @AfterViews
    void initViews(){
        mSettingsTab.setOnClickListener(this);
        mNotificationsTab.setOnClickListener(this);
        // Goes through onClick, so the settings tab starts checked and SettingsFragment is placed
        // in the container.
        mSettingsTab.performClick();
    }

    @Subscribe @UiThread
    public void onReceiveUser(User user){
    	aq.id(R.id.fl_loading).gone();
        if(user != null){
            mCallback.setUser(user);
            mGotUser = true;

            mUser = user;
            mName.setText(mUser.name);
            loadImage(mProfileImage, mUser.profilePicUrl);
            // The picture becomes clickable only after a user is known, so taps during loading do
            // nothing.
            mProfileImage.setOnClickListener(profile_ocl);
        }
    }

    @Override
    public void onClick(View v){
        // Stays null for any id other than the two tabs, in which case nothing is replaced.
        Fragment f = null;
        switch(v.getId()){
            case R.id.tab_notifications:
                mNotificationsTab.setChecked(true);
                mSettingsTab.setChecked(false);
                f = NotificationsFragment_.builder().build();
                break;
            case R.id.tab_settings:
            	mSettingsTab.setChecked(true);
            	mNotificationsTab.setChecked(false);
            	f = SettingsFragment_.builder().build();
            	break;
        }

        if(f != null){
	  		try{
		  		// The child manager ties the tab fragment to this fragment's lifecycle and to the
		  		// cnt_fragment_user container inside its layout.
		  		FragmentManager fm = getChildFragmentManager();
		        FragmentTransaction ft = fm.beginTransaction();
		        ft.replace(R.id.cnt_fragment_user, f);
		        ft.commit();
	  		}catch(IllegalArgumentException e){
	  		}
        }
    }

    @Click(R.id.btn_edit_profile)
    void editProfile() {
        new DialogFragmentProfileDetailSetting().show(getFragmentManager(), DialogFragmentProfileDetailSetting.class.getSimpleName());
    }

    private android.view.View.OnClickListener profile_ocl = new android.view.View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The listener is attached only to img_profile; the id check keeps it from reacting if
            // it is set on other views.
            if(v.getId() == R.id.img_profile) {
                Intent i = new Intent(getActivity(),ActivityProfilePictureSetting_.class);
                startActivityForResult(i,REQUEST_PROFILE_SETTING);
            }
        }
    };
    private void loadImage(ImageView v, String imgUrl) {

        // The view's current drawable serves as the placeholder, so the previous picture stays
        // visible until the new one loads.
        Glide.with(getContext())
                .load(imgUrl)
                .centerCrop()
                .placeholder(v.getDrawable())
                .into(v);

    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode ==  REQUEST_PROFILE_SETTING) {
            if(resultCode == Activity.RESULT_OK) {
                mUser = mApi.getUser();
                // Resetting to the default avatar first makes loadImage use that avatar as the
                // placeholder rather than the old photo.
                mProfileImage.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.img_avatar));
                loadImage(mProfileImage, mUser.profilePicUrl);
                // Lets the host refresh its own copy of the user's photo.
                mCallback.updateUserPhoto();
            }

        }
    }
}
