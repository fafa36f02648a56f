/*
 * Shows and edits the user's match preferences: the gender interest, the age range and a location
 * picker, alongside the profile name and photo. Gender and age values are read from and written
 * straight to the UserPrefs_ shared preferences, so each change persists at once without a save
 * step. While resumed, the fragment is registered on the Otto bus. It asks mApi for the user and
 * the compass location, and the replies come back through the @Subscribe handlers, which fill the
 * name, photo and location views.
 */
package com.dorvotia.common.fragment

import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.dorvotia.common.R
import com.dorvotia.common.api.BwfApiV3Service
import com.dorvotia.common.events.BusProvider
import com.dorvotia.common.fragment.compass.DialogFragmentCompass
import com.dorvotia.common.fragment.compass.DialogFragmentCompass_
import com.dorvotia.common.model.Location
import com.dorvotia.common.model.LocationList
import com.dorvotia.common.model.User
import com.dorvotia.common.prefs.UserPrefs_
import com.jaygoo.widget.OnRangeChangedListener
import com.jaygoo.widget.RangeSeekBar
import com.squareup.otto.Subscribe
import org.androidannotations.annotations.Bean
import org.androidannotations.annotations.EFragment
import org.androidannotations.annotations.UiThread
import org.androidannotations.annotations.sharedpreferences.Pref

@EFragment
open class FragmentPreference : Fragment() {

    @Bean
    open lateinit var mApi: BwfApiV3Service
    @Pref
    open lateinit var mUserPrefs: UserPrefs_

    // Primary methods
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_preference, container, false)
    }

    /**
     * The listeners and initial values are set here rather than in onCreateView because
     * requireView() only returns the inflated layout after onCreateView has finished.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Set click listeners from here onwards
        requireView().findViewById<ConstraintLayout>(R.id.btn_location).setOnClickListener {
            // Location is chosen in a separate compass dialog fragment. This screen only sees the
            // outcome through the bus reply to getCompassLocation or through onLocationUpdated.
            DialogFragmentCompass_.builder().build().show(fragmentManager, DialogFragmentCompass::class.java.simpleName)
        }
        requireView().findViewById<ConstraintLayout>(R.id.btn_show_me).setOnClickListener {
            showAlertDialog()
        }

        // Set initial gender preference
        val maleSelected = mUserPrefs.matchMale().get()!!
        val femaleSelected = mUserPrefs.matchFemale().get()!!
        // Having neither flag set falls through to the male label, so male=false and female=false
        // shows the same text as male only.
        val genderText: String =
                if (maleSelected && femaleSelected)
                    resources.getString(R.string.dialog_select_interest_both)
                else
                    if (femaleSelected) resources.getString(R.string.dialog_select_interest_female)
                    else resources.getString(R.string.dialog_select_interest_male)
        requireView().findViewById<TextView>(R.id.tv_gender).text = genderText

        // Set initial age range preference
        val leftAgeRange = mUserPrefs.leftAgeRange().get()!!
        val rightAgeRange = mUserPrefs.rightAgeRange().get()!!
        requireView().findViewById<RangeSeekBar>(R.id.seekBar).setValue(leftAgeRange.toFloat(),rightAgeRange.toFloat())
        requireView().findViewById<TextView>(R.id.tv_age).text = leftAgeRange.toString() + "-" + rightAgeRange.toString()
        // Fires on every change, and the values are cut down to whole years by toInt, so 24.7
        // becomes 24. Both bounds are stored in two separate edits each time.
        requireView().findViewById<RangeSeekBar>(R.id.seekBar).setOnRangeChangedListener( object: OnRangeChangedListener {
            override fun onRangeChanged(view: RangeSeekBar, leftValue: Float, rightValue: Float, isFromUser: Boolean) {
                val leftAge: Int = leftValue.toInt()
                val rightAge: Int = rightValue.toInt()
                requireView().findViewById<TextView>(R.id.tv_age).text = leftAge.toString() + "-" + rightAge.toString()
                mUserPrefs.edit().leftAgeRange().put(leftAge).apply()
                mUserPrefs.edit().rightAgeRange().put(rightAge).apply()
            }
            override fun onStartTrackingTouch(view: RangeSeekBar, isLeft: Boolean) {
            }
            override fun onStopTrackingTouch(view: RangeSeekBar, isLeft: Boolean) {
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // Registering before the two requests means a reply delivered while the fragment is
        // resumed reaches onReceiveUser and onReceivedLocation. Unregistering in onPause stops
        // delivery to a paused fragment.
        BusProvider.get().register(this)
        mApi.requestUser()
        mApi.getCompassLocation()
    }

    override fun onPause() {
        super.onPause()
        BusProvider.get().unregister(this)
    }
    open fun loadFacebookImage(imageUrl: String?) {
        // The current drawable of img_profile is used as the placeholder, so the previous picture
        // stays visible until the new one has loaded.
        Glide.with(this).load(imageUrl).asBitmap().centerCrop().placeholder(requireView().findViewById<ImageView>(R.id.img_profile).drawable).into(requireView().findViewById<ImageView>(R.id.img_profile))
    }

    open fun showAlertDialog() {
        val mItems: Array<CharSequence> = arrayOf(resources.getString(R.string.dialog_select_interest_male), resources.getString(R.string.dialog_select_interest_female), resources.getString(R.string.dialog_select_interest_both))
        val maleSelected = mUserPrefs.matchMale().get()!!
        val femaleSelected: Boolean = mUserPrefs.matchFemale().get()!!
        // The preselected index has to match the order of mItems: 0 is male, 1 is female and 2 is
        // both. Neither flag set preselects 0, which matches the label logic in onActivityCreated.
        var selected = 0
        if (maleSelected && femaleSelected) selected = 2
        else if (!maleSelected && femaleSelected) selected = 1
        // The item listener is null, so clicking an item only moves the check mark. Nothing is
        // saved until OK reads checkedItemPosition, and Cancel leaves the preferences unchanged.
        AlertDialog.Builder(context).setSingleChoiceItems(mItems, selected, null)
                .setNegativeButton(android.R.string.cancel) {
                    dialog: DialogInterface, _: Int -> dialog.dismiss()
                }
                .setPositiveButton(android.R.string.ok) { dialog: DialogInterface, _: Int ->
                    val selectedPosition: Int = (dialog as AlertDialog).listView.checkedItemPosition
                    requireView().findViewById<TextView>(R.id.tv_gender).text = mItems[selectedPosition]
                    when (selectedPosition){
                        0 -> changeGender(true, false)
                        1 -> changeGender(false, true)
                        2 -> changeGender(true, true)
                    }
                    dialog.dismiss()
                }.show()
    }

    /**
     * Each flag is written in its own edit and apply, so the two values are committed one after
     * the other rather than as one change.
     */
    open fun changeGender(maleMatched: Boolean, femaleMatched: Boolean){
        mUserPrefs.edit().matchMale().put(maleMatched).apply()
        mUserPrefs.edit().matchFemale().put(femaleMatched).apply()
    }

    @Subscribe
    @UiThread
    open fun onReceiveUser(user: User?) {
        requireView().findViewById<TextView>(R.id.tv_username).text = user?.name
        loadFacebookImage(user?.profilePicUrl)
    }

    @Subscribe
    @UiThread
    open fun onReceivedLocation(response: LocationList?) {
        if (response == null) {
            return
        }
        // Only the first location flagged as current is shown. If none is flagged, the text is set
        // to null and the view becomes empty.
        val location: Location? = response.firstOrNull { it.current }
        requireView().findViewById<TextView>(R.id.tv_location).text = location?.name
    }

    open fun onLocationUpdated(name: String){
        requireView().findViewById<TextView>(R.id.tv_location).text = name
    }
}
