/*
 * Subclass of FragmentAddInfo that injects the "type" argument, obtains the API service, provides
 * view lookup and moves three result callbacks onto the UI thread. onCreate puts this instance's
 * notifier in place while init_ reads the arguments and fetches the service, then puts the
 * previous one back before returning. onCreateView keeps the root view for internalFindViewById
 * until onDestroyView clears it, and onViewCreated tells the notifier the views are ready. The
 * nested builder stores the type in an arguments bundle and creates instances of this subclass so
 * the injection runs.
 */
package com.dorvotia.common.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorvotia.common.api.BwfApiNextService_;
import com.dorvotia.common.model.enums.CreateUserErrorType;
import com.dorvotia.common.model.enums.FragmentAddType;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.jetbrains.annotations.NotNull;

public final class FragmentAddInfo_
    extends FragmentAddInfo
    implements HasViews
{

    public final static String TYPE_ARG = "type";
    private final org.androidannotations.api.view.OnViewChangedNotifier onViewChangedNotifier_ = new org.androidannotations.api.view.OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier returns the notifier it replaced, which is restored at the end so the
        // swap lasts only for this call. init_ runs before super.onCreate so type and mNextApi are
        // already set when the parent's onCreate runs.
        org.androidannotations.api.view.OnViewChangedNotifier previousNotifier = org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings({
        "unchecked",
        "TypeParameterUnusedInFormals"
    })
    @Override
    public<T extends View> T internalFindViewById(int id) {
        // Before onCreateView or after onDestroyView there is no root view, so lookups return
        // null.
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the root view keeps later lookups from reaching views of a destroyed hierarchy.
        contentView_ = null;
    }

    private void init_(Bundle savedInstanceState) {
        injectFragmentArguments_();
        mNextApi = BwfApiNextService_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentAddInfo_.FragmentBuilder_ builder() {
        return new FragmentAddInfo_.FragmentBuilder_();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_!= null) {
            // type is only overwritten when the key is present; otherwise it keeps whatever value
            // the parent gave it.
            if (args_.containsKey(TYPE_ARG)) {
                type = ((FragmentAddType) args_.getSerializable(TYPE_ARG));
            }
        }
    }

    @Override
    public void onSuccessValidateImage() {
        // Posts the parent's handler to the UI thread executor with zero delay, so it runs on the
        // UI thread whichever thread called this method.
        org.androidannotations.api.UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                FragmentAddInfo_.super.onSuccessValidateImage();
            }
        }, 0L);
    }

    @Override
    public void onSuccessCreateUser() {
        org.androidannotations.api.UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                FragmentAddInfo_.super.onSuccessCreateUser();
            }
        }, 0L);
    }

    @Override
    public void onError(@NotNull final CreateUserErrorType errorType, final boolean shoulEnableButton) {
        org.androidannotations.api.UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                FragmentAddInfo_.super.onError(errorType, shoulEnableButton);
            }
        }, 0L);
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentAddInfo_.FragmentBuilder_, FragmentAddInfo>
    {


        @Override
        public FragmentAddInfo build() {
            // Building this subclass rather than the parent is what makes argument injection and
            // service lookup happen in onCreate.
            FragmentAddInfo_ fragment_ = new FragmentAddInfo_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentAddInfo_.FragmentBuilder_ type(FragmentAddType type) {
            // The literal key matches TYPE_ARG, which injectFragmentArguments_ reads back.
            args.putSerializable("type", type);
            return this;
        }

    }

}
