/*
 * Supplies flavor-specific screens to shared code: a store fragment, viewer dialogs built from a
 * list type and inbox flag plus either a Friend or a Viewer, and coin promo, supercharge and coin
 * store dialogs. Each fragment getter has a matching getter that returns a String name for it.
 */
package com.dorvotia.common.interfaces;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;

import com.dorvotia.common.fragment.FragmentListType;
import com.dorvotia.common.model.Friend;
import com.dorvotia.common.model.Viewer;

public interface InterfaceFlavorFragment {
    Fragment getStoreFragment();
    String getStoreFragmentName();
    DialogFragment getDialogViewerFragment(FragmentListType listType, Friend friend, Boolean isInboxFragment);
    DialogFragment getDialogViewerFragment(FragmentListType listType, Viewer viewer, Boolean isInboxFragment);
    String getDialogViewerFragmentName();
    DialogFragment getCoinPromoFragment();
    String getCoinPromoFragmentName();
    DialogFragment getSuperchargeFragment();
    String getSuperchargeFragmentName();
    DialogFragment getCoinStoreFragment();
    String getCoinStoreFragmentName();
}
