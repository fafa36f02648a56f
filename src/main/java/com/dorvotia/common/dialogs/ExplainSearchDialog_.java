/*
 * Adds view lookup and click wiring to ExplainSearchDialog. onCreate registers this fragment as a
 * listener on its own notifier. onCreateView keeps the parent's view or inflates
 * dlg_explain_search, and onViewCreated then fires the notifier. Its onViewChanged callback finds
 * dlg_root_layout and routes taps on it to backgroundClicked. contentView_ is the shared state: it
 * is set in onCreateView, read by internalFindViewById and cleared in onDestroyView.
 */
package com.dorvotia.common.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorvotia.common.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Inflates dlg_explain_search and wires the tap on its root layout.
 */
public final class ExplainSearchDialog_
    extends ExplainSearchDialog
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap makes the registration in init_ attach to onViewChangedNotifier_ rather than to
        // whichever notifier was current. The earlier notifier is put back once the parent's
        // onCreate returns.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Before onCreateView or after onDestroyView there is no view, so every lookup yields
        // null.
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view returned by the parent wins. The layout is inflated only when the parent returns
        // null, and it is not attached to container.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.dlg_explain_search, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the reference makes internalFindViewById return null until a new view is
        // created.
        contentView_ = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Notifying after the parent has handled the view runs onViewChanged once per created
        // view, against the freshly set contentView_.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static ExplainSearchDialog_.FragmentBuilder_ builder() {
        return new ExplainSearchDialog_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        View view_dlg_root_layout = hasViews.internalFindViewById(R.id.dlg_root_layout);

        // If the layout has no dlg_root_layout, taps are simply not wired.
        if (view_dlg_root_layout!= null) {
            view_dlg_root_layout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    ExplainSearchDialog_.this.backgroundClicked();
                }
            });
        }
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<ExplainSearchDialog_.FragmentBuilder_, ExplainSearchDialog>
    {

        @Override
        public ExplainSearchDialog build() {
            // build always returns this subclass, so the click wiring above is in place for any
            // dialog made through the builder.
            ExplainSearchDialog_ fragment_ = new ExplainSearchDialog_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
