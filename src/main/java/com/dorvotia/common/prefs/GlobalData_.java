/*
 * Reads and writes the GlobalData preferences file, separate from the AppData file. Reader methods
 * return boolean fields with their defaults, and edit returns a chaining editor whose key strings
 * mirror the readers one for one. Each default here must agree with the annotation on GlobalData.
 */
package com.dorvotia.common.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import org.androidannotations.api.sharedpreferences.BooleanPrefEditorField;
import org.androidannotations.api.sharedpreferences.BooleanPrefField;
import org.androidannotations.api.sharedpreferences.EditorHelper;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;

public final class GlobalData_ extends SharedPreferencesHelper {

	public GlobalData_(final Context context) {
		// Uses its own file name, so these flags are stored apart from AppData values.
		super(context.getSharedPreferences("GlobalData", Context.MODE_PRIVATE));
	}

	/**
	 * Returns a fresh editor on the same preferences; puts are queued until apply is called on it.
	 */
	public GlobalDataEditor_ edit() {
		return new GlobalDataEditor_(getSharedPreferences());
	}

	public BooleanPrefField hasShownTutorial() {
		// Reads false until the tutorial flag is written.
		return booleanField("hasShownTutorial", false);
	}

	public BooleanPrefField shouldShowSeeMoreDialog() {
		// Defaults to true, matching the annotation on GlobalData; a reader sees true until false
		// is stored.
		return booleanField("shouldShowSeeMoreDialog", true);
	}

	public BooleanPrefField hasShownGetDateDialog() {
		return booleanField("hasShownGetDateDialog", false);
	}

	public BooleanPrefField hasShownGetDownDialog() {
		return booleanField("hasShownGetDownDialog", false);
	}

	public BooleanPrefField hasShownSkipDialog() {
		return booleanField("hasShownSkipDialog", false);
	}

    public BooleanPrefField hasShownWhatIsFofs()
    {
        // A boolean under the key "hasShownWhatIsFofs", false until set.
        return booleanField("hasShownWhatIsFofs", false);
    }

    public BooleanPrefField hasShownExplainMoreFriends() {
        return booleanField("hasShownExplainMoreFriends", false);
    }

    public BooleanPrefField hasShownSkipUser()
    {
        return booleanField("hasShownSkipUser", false);
    }

    public BooleanPrefField hasShownInviteAnonymouslyAnimation()
    {
        // Each invite-anonymously flag uses its own key, so the animation, third step and explain
        // flags are set separately.
        return booleanField("hasShownInviteAnonymouslyAnimation", false);
    }

    public BooleanPrefField hasShownInviteAnonymouslyThirdStep()
    {
        return booleanField("hasShownInviteAnonymouslyThirdStep", false);
    }

    public BooleanPrefField hasShownInviteAnonymouslyExplain()
    {
        return booleanField("hasShownInviteAnonymouslyExplain", false);
    }

    public BooleanPrefField hasShownPrivacyPolicyFromPicks()
    {
        // Separate key from hasShownPrivacyPolicy; writing one does not change the other.
        return booleanField("hasShownPrivacyPolicyFromPicks", false);
    }

    public BooleanPrefField hasShownPrivacyPolicy()
    {
        return booleanField("hasShownPrivacyPolicy", false);
    }

    /**
     * Each field method returns the editor itself after a put, so several flags can be chained in
     * one apply.
     */
    public static final class GlobalDataEditor_ extends EditorHelper<GlobalDataEditor_>
    {

        GlobalDataEditor_(SharedPreferences sharedPreferences) {
            super(sharedPreferences);
        }

        public BooleanPrefEditorField<GlobalDataEditor_> hasShownTutorial() {
            return booleanField("hasShownTutorial");
        }

        public BooleanPrefEditorField<GlobalDataEditor_> shouldShowSeeMoreDialog() {
            // Writing false here is what turns off the one default-true flag.
            return booleanField("shouldShowSeeMoreDialog");
        }

        public BooleanPrefEditorField<GlobalDataEditor_> hasShownGetDateDialog() {
            return booleanField("hasShownGetDateDialog");
        }

        public BooleanPrefEditorField<GlobalDataEditor_> hasShownGetDownDialog() {
            return booleanField("hasShownGetDownDialog");
        }

        public BooleanPrefEditorField<GlobalDataEditor_> hasShownSkipDialog() {
            return booleanField("hasShownSkipDialog");
        }

        public BooleanPrefEditorField<GlobalDataEditor_> hasShownWhatIsFofs()
        {
            return booleanField("hasShownWhatIsFofs");
        }

        public BooleanPrefEditorField<GlobalDataEditor_> hasShownExplainMoreFriends() {
            return booleanField("hasShownExplainMoreFriends");
        }

        public BooleanPrefEditorField<GlobalDataEditor_> hasShownSkipUser()
        {
            return booleanField("hasShownSkipUser");
        }

        public BooleanPrefEditorField<GlobalDataEditor_> hasShownInviteAnonymouslyAnimation() {
            return booleanField("hasShownInviteAnonymouslyAnimation");
        }

        public BooleanPrefEditorField<GlobalDataEditor_> hasShownInviteAnonymouslyThirdStep()
        {
            return booleanField("hasShownInviteAnonymouslyThirdStep");
        }

        public BooleanPrefEditorField<GlobalDataEditor_> hasShownInviteAnonymouslyExplain()
        {
            return booleanField("hasShownInviteAnonymouslyExplain");
        }

        public BooleanPrefEditorField<GlobalDataEditor_> hasShownPrivacyPolicyFromPicks()
        {
            return booleanField("hasShownPrivacyPolicyFromPicks");
        }

        public BooleanPrefEditorField<GlobalDataEditor_> hasShownPrivacyPolicy()
        {
            // The key must stay identical to the reader's "hasShownPrivacyPolicy" for a write to
            // be read back.
            return booleanField("hasShownPrivacyPolicy");
        }
    }

}
