/*
 * Supplies the store and dialog fragments through InterfaceFlavorFragment, each paired with a name
 * method. Each getter returns a new instance on every call, so a caller wanting one copy on screen
 * has to check for an existing one itself. The class keeps no state.
 */
package com.dorvotia.flavor.util;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;

import com.dorvotia.common.fragment.DialogFragmentViewer;
import com.dorvotia.common.fragment.FragmentListType;
import com.dorvotia.common.interfaces.InterfaceFlavorFragment;
import com.dorvotia.common.model.Friend;
import com.dorvotia.common.model.Viewer;
import com.dorvotia.flavor.fragment.DialogFragmentCoinPromo;
import com.dorvotia.flavor.fragment.DialogFragmentCoinStore;
import com.dorvotia.flavor.fragment.DialogFragmentSupercharge;
import com.dorvotia.flavor.fragment.FragmentStore;

/**
 * This flavor's fragments. Each name is the fragment's simple class name, used as its tag.
 */
public class FragmentFactory implements InterfaceFlavorFragment {

    @Override
    public Fragment getStoreFragment() {
        // A new store fragment every call; nothing is cached or reused.
        return new FragmentStore();
    }

    @Override
    public String getStoreFragmentName() {
        return FragmentStore.class.getSimpleName();
    }

    @Override
    public DialogFragment getDialogViewerFragment(FragmentListType listType, Friend friend, Boolean isInboxFragment) {
        // Both overloads forward their arguments unchanged, including a null isInboxFragment.
        return DialogFragmentViewer.newInstance(listType, friend, isInboxFragment);
    }

    @Override
    public DialogFragment getDialogViewerFragment(FragmentListType listType, Viewer viewer, Boolean isInboxFragment) {
        return DialogFragmentViewer.newInstance(listType, viewer, isInboxFragment);
    }

    @Override
    public String getDialogViewerFragmentName() {
        // One name serves both viewer overloads, so the name cannot tell the Friend version from
        // the Viewer version.
        return DialogFragmentViewer.class.getSimpleName();
    }

    @Override
    public DialogFragment getCoinPromoFragment() {
        return new DialogFragmentCoinPromo();
    }

    @Override
    public String getCoinPromoFragmentName() {
        return DialogFragmentCoinPromo.class.getSimpleName();
    }

    @Override
    public DialogFragment getSuperchargeFragment() {
        // Like the other dialog getters, it takes no arguments and sets none.
        return new DialogFragmentSupercharge();
    }

    @Override
    public String getSuperchargeFragmentName() {
        return DialogFragmentSupercharge.class.getSimpleName();
    }

    @Override
    public DialogFragment getCoinStoreFragment() {
        return new DialogFragmentCoinStore();
    }

    @Override
    public String getCoinStoreFragmentName() {
        return DialogFragmentCoinStore.class.getSimpleName();
    }
}
