/*
 * Shows the premium settings home with the user's name, a circular profile photo and a blurred
 * copy of the photo as background. Two buttons open the preferences and user fragments, and each
 * is handed to the host activity inside a ChangeFragmentEvent. While resumed, the fragment listens
 * on the Otto bus and asks mApi for the user. The reply arrives in onReceiveUser, which fills the
 * name and starts the image load.
 */
package com.dorvotia.common.fragment

import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.BitmapImageViewTarget
import com.dorvotia.common.R
import com.dorvotia.common.activities.ActivityDailyPick
import com.dorvotia.common.api.BwfApiV3Service
import com.dorvotia.common.events.BusProvider
import com.dorvotia.common.events.ChangeFragmentEvent
import com.dorvotia.common.interfaces.InterfaceMain
import com.dorvotia.common.model.User
import com.squareup.otto.Subscribe
import jp.wasabeef.blurry.Blurry
import org.androidannotations.annotations.Bean
import org.androidannotations.annotations.EFragment
import org.androidannotations.annotations.UiThread

@EFragment
open class FragmentSettingsPremium : Fragment()  {

    /**
     * Injected by the generated FragmentSettingsPremium_ subclass, so it is only set on instances
     * built through that subclass.
     */
    @Bean open lateinit var mApi: BwfApiV3Service

    // Primary method's
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_premium_settings, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<Button>(R.id.btn_preferences).setOnClickListener {
            // The underscore builders are used so that the destination fragments get their
            // injected fields.
            val destinationFragment: Fragment = FragmentPreference_.builder().build()
            openSettingsFragment(destinationFragment, FragmentPreference::class.java.simpleName)
        }
        requireView().findViewById<Button>(R.id.btn_settings).setOnClickListener {
            val destinationFragment: Fragment = UserFragment_.builder().build()
            openSettingsFragment(destinationFragment, UserFragment::class.java.simpleName)
        }
    }

    /**
     * Each resume notifies the host if it is an ActivityDailyPick and sets the title if it
     * implements InterfaceMain; any other host skips these steps. The user is requested again so
     * the name and photo stay current.
     */
    override fun onResume() {
        super.onResume()
        BusProvider.get().register(this)
        (activity as? ActivityDailyPick)?.onPremiumSettingsResume()
        (activity as? InterfaceMain)?.setTitleText(R.string.main_menu_settings, true)
        // Update profile info here
        mApi.requestUser()
    }

    override fun onPause() {
        super.onPause()
        BusProvider.get().unregister(this)
    }

    /**
     * The event is only delivered when the host is an ActivityDailyPick. With any other activity
     * the click does nothing.
     */
    open fun openSettingsFragment(fragment: Fragment, fragmentName: String) {
        val event = ChangeFragmentEvent(fragment, true, fragmentName)
        (activity as? ActivityDailyPick)?.onChangeFragmentEvent(event)
    }

    open fun loadFacebookImage(user: User?) {
        Glide.with(this).load(user?.profilePicUrl).asBitmap().centerCrop().placeholder(requireView().findViewById<ImageView>(R.id.img_profile)?.drawable).into(object : BitmapImageViewTarget(requireView().findViewById<ImageView>(R.id.img_profile)) {
            // Overrides the default bitmap display, wrapping the loaded bitmap in a
            // RoundedBitmapDrawable set to circular before it is shown. The same bitmap is then
            // blurred into iv_blur_background with radius 25 and a black overlay at alpha 50 of
            // 255.
            override fun setResource(resource: Bitmap) = run {
                val circularBitmapDrawable = RoundedBitmapDrawableFactory.create(resources, resource)
                circularBitmapDrawable.isCircular = true
                requireView().findViewById<ImageView>(R.id.img_profile)?.setImageDrawable(circularBitmapDrawable)
                context?.let { context ->
                    requireView().findViewById<ImageView>(R.id.iv_blur_background)?.let { imageView ->
                        Blurry.with(context).radius(25).color(Color.argb(50, 0, 0, 0)).from(resource).into(imageView)
                    }
                }
                // setResource must return Unit, and the final expression of run is the block's
                // value, so Unit is written out here.
                Unit
            }
        })

    }

    @Subscribe
    @UiThread
    open fun onReceiveUser(user: User?) {
        // The reply is ignored when the fragment has no view, so nothing is drawn before the view
        // exists or after it is destroyed.
        if (view != null) {
            view?.findViewById<TextView>(R.id.tv_username)?.text = user?.name
            loadFacebookImage(user)
        }
    }
}
