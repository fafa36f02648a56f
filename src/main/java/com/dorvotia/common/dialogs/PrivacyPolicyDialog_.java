/*
 * Subclass of PrivacyPolicyDialog that creates its mGlobalData preference object in onCreate,
 * before the parent's onCreate runs. It keeps the content view so views can be looked up by id
 * until onDestroyView, and tells registered listeners when the view is ready. Its builder always
 * produces this subclass with the collected arguments.
 */
package com.dorvotia.common.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorvotia.common.R;
import com.dorvotia.common.prefs.GlobalData_;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PrivacyPolicyDialog_ extends PrivacyPolicyDialog
    implements HasViews {

  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

  private View contentView_;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Installs this fragment's notifier while init_ and super.onCreate run, then restores the
    // previous one.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }

  @Override
  public <T extends View> T internalFindViewById(int id) {
    // Returns null when no view exists, that is, before onCreateView or after onDestroyView.
    return (contentView_ == null)?null:((T) contentView_.findViewById(id));
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Inflates dlg_privacy_policy itself only if the parent's onCreateView returns null.
    contentView_ = super.onCreateView(inflater, container, savedInstanceState);
    if (contentView_ == null) {
      contentView_ = inflater.inflate(R.layout.dlg_privacy_policy, container, false);
    }
    return contentView_;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    contentView_ = null;
  }

  private void init_(Bundle savedInstanceState) {
    // Uses the activity as its context, so the fragment must be attached; a new object is made on
    // each onCreate.
    mGlobalData = new GlobalData_(getActivity());
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Tells listeners that views are ready, so lookups through internalFindViewById work from this
    // point.
    onViewChangedNotifier_.notifyViewChanged(this);
  }

  public static PrivacyPolicyDialog_.FragmentBuilder_ builder() {
    return new PrivacyPolicyDialog_.FragmentBuilder_();
  }

  public static class FragmentBuilder_
      extends FragmentBuilder<PrivacyPolicyDialog_.FragmentBuilder_, PrivacyPolicyDialog> {

    @Override
    public PrivacyPolicyDialog build() {
      // Always builds this subclass, so onCreate runs init_, and it passes on the arguments
      // gathered by arg calls.
      PrivacyPolicyDialog_ fragment_ = new PrivacyPolicyDialog_();
      fragment_.setArguments(args);
      return fragment_;
    }
  }
}
