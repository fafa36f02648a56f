/*
 * Declares one-time UI flags, each read through GlobalData_ with the default given here. All
 * default to false except shouldShowSeeMoreDialog, which defaults to true.
 */
package com.dorvotia.common.prefs;

import org.androidannotations.annotations.sharedpreferences.DefaultBoolean;
import org.androidannotations.annotations.sharedpreferences.SharedPref;

@SharedPref(SharedPref.Scope.UNIQUE)
public interface GlobalData
{

    @DefaultBoolean(false)
    boolean hasShownTutorial();

    /**
     * The only flag that starts true; it stays true until something writes false.
     */
    @DefaultBoolean(true)
    boolean shouldShowSeeMoreDialog();

    @DefaultBoolean(false)
    boolean hasShownGetDateDialog();

    @DefaultBoolean(false)
    boolean hasShownGetDownDialog();

    @DefaultBoolean(false)
    boolean hasShownSkipDialog();

    @DefaultBoolean(false)
    boolean hasShownWhatIsFofs();

    @DefaultBoolean(false)
    boolean hasShownExplainMoreFriends();

    @DefaultBoolean(false)
    boolean hasShownSkipUser();

    @DefaultBoolean(false)
    boolean hasShownInviteAnonymouslyAnimation();

    @DefaultBoolean(false)
    boolean hasShownInviteAnonymouslyThirdStep();

    @DefaultBoolean(false)
    boolean hasShownInviteAnonymouslyExplain();

    /**
     * Kept apart from hasShownPrivacyPolicy, so the two are tracked independently.
     */
    @DefaultBoolean(false)
    boolean hasShownPrivacyPolicyFromPicks();

    @DefaultBoolean(false)
    boolean hasShownPrivacyPolicy();

}
