/*
 * Adds view binding to LoginDialog. onCreate registers this fragment on its own notifier, and
 * onCreateView keeps the parent's view or inflates dlg_login. Once the view exists, onViewChanged
 * looks up the title, two explanatory texts and the help button, then sets the button's tap to
 * call havingTrouble. Only after that does it call initViews. onDestroyView clears the content
 * view and all four fields, so they are null whenever no view exists.
 */
package com.dorvotia.common.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorvotia.common.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Inflates dlg_login, binds its texts and wires the help button.
 */
public final class LoginDialog_
    extends LoginDialog
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap makes the registration in init_ attach to this fragment's notifier. The earlier
        // notifier is restored once the parent's onCreate returns.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null when there is no live view, so any binding attempted then produces null
        // fields.
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // The layout is inflated only when the parent supplies no view, and it is not attached to
        // container.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.dlg_login, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // Clearing the bound fields keeps them from pointing at views of a destroyed hierarchy.
        // They are reassigned when the next view is created.
        mTitleText = null;
        mWeNeedYouToConnect = null;
        mDontWorry = null;
        mHavingTroubleButton = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static LoginDialog_.FragmentBuilder_ builder() {
        return new LoginDialog_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Any id absent from the layout leaves its field null, and a null help button gets no
        // listener.
        this.mTitleText = ((TextView) hasViews.internalFindViewById(R.id.txt_title));
        this.mWeNeedYouToConnect = ((TextView) hasViews.internalFindViewById(R.id.txt_we_need_you_to_connect));
        this.mDontWorry = ((TextView) hasViews.internalFindViewById(R.id.txt_dont_worry_nothing_will_show));
        this.mHavingTroubleButton = ((TextView) hasViews.internalFindViewById(R.id.btn_having_trouble));
        if (this.mHavingTroubleButton!= null) {
            this.mHavingTroubleButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    LoginDialog_.this.havingTrouble();
                }
            });
        }
        // Runs only after all four fields are assigned, so initViews sees the current views, or
        // null for any that were not found.
        initViews();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<LoginDialog_.FragmentBuilder_, LoginDialog>
    {

        @Override
        public LoginDialog build() {
            LoginDialog_ fragment_ = new LoginDialog_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
