/*
 * Adds argument injection, service lookup and a delayed retry to AgeVerificationDialog. A caller
 * builds it with builder(), which stores the error code and message in the fragment's arguments.
 * onCreate copies them into mErrorCode and mErrorMessage and fetches mApi before the parent's
 * onCreate runs. Calls to requestFriendListAgain are deferred and carried out by the parent's
 * version on the UI thread.
 */
package com.dorvotia.common.dialogs;

import android.os.Bundle;

import com.dorvotia.common.api.BwfApiV3Service_;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Injects the API service and the error arguments, and runs requestFriendListAgain on the UI
 * thread after its delay.
 */
public final class AgeVerificationDialog_
    extends AgeVerificationDialog
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    public static final String M_ERROR_CODE_ARG = "mErrorCode";
    public static final String M_ERROR_MESSAGE_ARG = "mErrorMessage";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This fragment's notifier is made current only while init_ and the parent's onCreate run,
        // and the previous one is restored afterwards, so registrations made in that window land
        // on this fragment.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    private void init_(Bundle savedInstanceState) {
        injectFragmentArguments_();
        this.mApi = BwfApiV3Service_.getInstance_(getActivity());
    }

    public static AgeVerificationDialog_.FragmentBuilder_ builder() {
        return new AgeVerificationDialog_.FragmentBuilder_();
    }

    /**
     * Only keys present in the arguments overwrite a field. A missing key, or no arguments at all,
     * leaves mErrorCode and mErrorMessage as they were.
     */
    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_!= null) {
            if (args_.containsKey(M_ERROR_CODE_ARG)) {
                this.mErrorCode = args_.getInt(M_ERROR_CODE_ARG);
            }
            if (args_.containsKey(M_ERROR_MESSAGE_ARG)) {
                this.mErrorMessage = args_.getString(M_ERROR_MESSAGE_ARG);
            }
        }
    }

    @Override
    void requestFriendListAgain() {
        // Waits 5000 ms (five seconds), then calls the parent's requestFriendListAgain on the UI
        // thread; this call itself returns at once.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                AgeVerificationDialog_.super.requestFriendListAgain();
            }
        }, 5000L);
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<AgeVerificationDialog_.FragmentBuilder_, AgeVerificationDialog>
    {

        @Override
        public AgeVerificationDialog build() {
            AgeVerificationDialog_ fragment_ = new AgeVerificationDialog_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public AgeVerificationDialog_.FragmentBuilder_ mErrorCode(int mErrorCode) {
            args.putInt(M_ERROR_CODE_ARG, mErrorCode);
            return this;
        }

        public AgeVerificationDialog_.FragmentBuilder_ mErrorMessage(String mErrorMessage) {
            args.putString(M_ERROR_MESSAGE_ARG, mErrorMessage);
            return this;
        }

    }

}
