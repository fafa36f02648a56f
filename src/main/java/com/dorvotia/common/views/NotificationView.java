/*
 * Shows one notification row: an image, a title, a message and a time stamp labelled today or
 * yesterday, plus an optional Intent launched on tap. The String overloads load the image through
 * Glide and clip it to a circle. The int overload decodes a drawable resource and shows it
 * unclipped. The overloads that take an Intent store it for onClick. formatToYesterdayOrToday
 * builds the time stamp for each path.
 */
package com.dorvotia.common.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.dorvotia.common.R;
import com.dorvotia.common.utils.SizeUtils;
import com.dorvotia.common.utils.ViewUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.vw_match_notification)
public class NotificationView extends FrameLayout implements View.OnClickListener
{
    @ViewById(R.id.img)
    ImageView mImage;

    @ViewById(R.id.txt_title)
    TextView mTitle;

    @ViewById(R.id.txt_message)
    TextView mMessage;

    @ViewById(R.id.txt_timestamp)
    TextView mTimestamp;

    /**
     * This stays null until a five-argument bindData runs. The four-argument String overload keeps
     * any intent stored earlier.
     */
    Intent mOnClickIntent;
    final Context mContext;


    public NotificationView(Context context)
    {
        this(context, null);
    }

    public NotificationView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public NotificationView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);

        // The whole row is the click target, with the view as its own listener.
        setOnClickListener(this);

        this.mContext = context;
    }

    @AfterViews
    void initViews()
    {
        // The image is fixed to a MINI_PROFILE_IMAGE_SIZE square.
        ViewUtils.setSquareViewDimens(mImage, SizeUtils.MINI_PROFILE_IMAGE_SIZE);
    }

    public void bindData(String imageUrl, String title, String message, Date date)
    {
        mTitle.setText(title);
        mMessage.setText(message);
        mTimestamp.setText(formatToYesterdayOrToday(date));

        // The current drawable is the placeholder, and the bitmap is clipped to a circle once it
        // loads.
        Glide.with(getContext()).load(imageUrl)
                .asBitmap()
                .centerCrop()
                .placeholder(mImage.getDrawable())
                .into(new BitmapImageViewTarget(mImage) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        RoundedBitmapDrawable circularBitmapDrawable =
                                RoundedBitmapDrawableFactory.create(getResources(), resource);
                        circularBitmapDrawable.setCircular(true);
                        mImage.setImageDrawable(circularBitmapDrawable);
                    }
                });
    }

    public void bindData(int imageUrl, String title, String message, Date date, Intent onClickIntent)
    {

        // The int is decoded with BitmapFactory.decodeResource on the calling thread, then set
        // through the private Bitmap overload without clipping.
        bindData(BitmapFactory.decodeResource(getResources(), imageUrl), title, message, date);
        mOnClickIntent = onClickIntent;
    }
    private void bindData(Bitmap imageBitmap, String title, String message, Date date)
    {

        mImage.setImageBitmap(imageBitmap);
        mTitle.setText(title);
        mMessage.setText(message);
        mTimestamp.setText(formatToYesterdayOrToday(date));

    }

    public void bindData(String imageUrl, String title, String message, Date date, Intent onClickIntent)
    {
        bindData(imageUrl, title, message, date);
        mOnClickIntent = onClickIntent;
    }

    @Override
    public void onClick(View v)
    {
        if (mOnClickIntent != null)
        {
            // The context must be an Activity, or this cast throws. The current activity is
            // finished and the intent is started from it.
            Activity act = (Activity) getContext();
            act.finish();
            act.startActivity(mOnClickIntent);
        }
    }

    /**
     * A null date is treated as now, so it is labelled today. Dates are matched on both year and
     * day of year. On a year's first day, the yesterday calendar moves into the previous year, so
     * the year check still matches. Any date other than today or yesterday gets only the time,
     * with no day or month.
     */
    private String formatToYesterdayOrToday(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date == null ? new Date() : date);
        Calendar today = Calendar.getInstance();
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);
        // The pattern gives a 12-hour, two-digit hour with an AM/PM marker. For example, 21:05
        // becomes 09:05PM, and a date from yesterday is returned as the yesterday string plus "
        // 09:05PM".
        SimpleDateFormat dateFormat = new SimpleDateFormat("hh:mma");
        String time = dateFormat.format(calendar.getTime());
        if (calendar.get(Calendar.YEAR) == today.get(Calendar.YEAR)
                && calendar.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR)) {
            return mContext.getString(R.string.today) + ' ' + time;
        } else if (calendar.get(Calendar.YEAR) == yesterday.get(Calendar.YEAR)
                && calendar.get(Calendar.DAY_OF_YEAR) == yesterday.get(Calendar.DAY_OF_YEAR)) {
            return mContext.getString(R.string.yesterday) + ' ' + time;
        } else {
            return time;
        }
    }
}
