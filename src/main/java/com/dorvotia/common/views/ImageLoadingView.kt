/*
 * Puts a loading overlay over a photo and turns it into a success or error state. A caller runs
 * showProgressBar, then updateLoadingStatus once the result is known. A success hides the overlay
 * after two seconds and stores the given string as the view's profile_image_tag. An error instead
 * waits for a tap, which clears that tag and hands the string to the callback.
 */
package com.dorvotia.common.views

import android.content.Context
import android.os.Handler
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout

import com.dorvotia.common.R

import org.androidannotations.annotations.EViewGroup

@EViewGroup(R.layout.vw_loading_image_view)
class ImageLoadingView @JvmOverloads constructor(context: Context,
                                                 attrs: AttributeSet? = null,
                                                 defStyleAttr: Int = 0
                                                 ) : RelativeLayout(context, attrs, defStyleAttr) {

    /**
     * Looked up on first read and then cached, so it must not be read before the layout is
     * inflated.
     */
    val userPhotoView: ImageView by lazy { findViewById<ImageView>(R.id.iv_photo) }
    /**
     * Also hides the status icon and drops an earlier error's tap, so a view reused after a
     * previous result starts clean.
     */
    fun showProgressBar() {
        findViewById<RelativeLayout>(R.id.rl_loading).setOnClickListener(null)
        findViewById<RelativeLayout>(R.id.rl_loading).visibility = View.VISIBLE
        findViewById<ProgressBar>(R.id.pb_loading).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.iv_status).visibility = View.GONE
    }

    fun setBackgroundResourceForLoading(resource: Int) {
        findViewById<RelativeLayout>(R.id.rl_loading).setBackgroundResource(resource)
    }

    /**
     * The string goes to the tag on success or to onErrorClick on error, and either may be null.
     */
    fun updateLoadingStatus(isSuccess: Boolean, errorMessageOrUserLink: String? = null, onErrorClick: ((String?) -> (Unit))? = null) {
        findViewById<ProgressBar>(R.id.pb_loading).visibility = View.GONE
        findViewById<ImageView>(R.id.iv_status).visibility = View.VISIBLE
        if (isSuccess) {
            findViewById<ImageView>(R.id.iv_status).setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_green_success))
            // Handler() binds to the calling thread's Looper, so this must run on such a thread.
            // Until the 2000 ms delay ends, the success icon stays shown and the tag is not yet
            // updated.
            Handler().postDelayed({
                findViewById<RelativeLayout>(R.id.rl_loading).visibility = View.GONE
                setTag(R.id.profile_image_tag, errorMessageOrUserLink)
            }, 2000L)
        } else {
            findViewById<ImageView>(R.id.iv_status).setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_error))
            //a tap on the error hides the overlay, clears the tag and passes the value on to onErrorClick
            findViewById<RelativeLayout>(R.id.rl_loading).setOnClickListener {
                // Removing the listener first means a second tap cannot invoke onErrorClick again.
                findViewById<RelativeLayout>(R.id.rl_loading).setOnClickListener(null)
                findViewById<RelativeLayout>(R.id.rl_loading).visibility = View.GONE
                setTag(R.id.profile_image_tag,null)
                onErrorClick?.invoke(errorMessageOrUserLink)
            }
        }
    }

}
