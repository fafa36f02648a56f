/*
 * Shows one Friend's profile in a ProfileView, passing the friend as a fragment argument or
 * through bindData.
 */
package com.dorvotia.common.fragment;

import android.support.v4.app.Fragment;

import com.dorvotia.common.R;
import com.dorvotia.common.model.Friend;
import com.dorvotia.common.views.ProfileView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.frg_profile)
public class ProfileFragment extends Fragment
{
    @FragmentArg
    Friend mFriend;

    @ViewById(R.id.profile_view)
    ProfileView mProfileView;

    /**
     * A friend supplied through newInstance is restored from the fragment arguments and shown here
     * once the views exist.
     */
    @AfterViews
    void intializeViews()
    {
        if (mFriend != null) {
            mProfileView.bindData(mFriend);
        }
    }

    /**
     * Must be called after the views are bound, since mProfileView is used directly. A null friend
     * is stored and nothing is displayed.
     */
    public void bindData(Friend friend) {
        mFriend = friend;
        if (mFriend != null) {
            mProfileView.bindData(mFriend);
        }
    }

    public static ProfileFragment newInstance(Friend friend, int position)
    {
        return ProfileFragment_
                .builder()
                .mFriend(friend)
                .build();
    }
}
