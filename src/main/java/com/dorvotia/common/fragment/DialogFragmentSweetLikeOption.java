/*
 * Shows a full-screen, non-cancelable dialog where the user picks one thing about a friend (a
 * photo, or the school, work or about text) and sends it to the hosting activity. The friend is
 * read from the arguments in onCreate. onViewCreated picks the layout: a horizontal photo strip
 * with a profile section if any text field is present, otherwise a two-column photo grid.
 * onActivityCreated reads that choice to set up the layout manager, the photo list and the
 * matching adapter. The photo and info click listeners share the selection fields and the photo
 * flags, and each clears the other's choice, so only one target is selected when send passes it to
 * the callback and dismisses.
 */
package com.dorvotia.common.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.androidquery.AQuery;
import com.bumptech.glide.Glide;
import com.crashlytics.android.Crashlytics;
import com.dorvotia.common.R;
import com.dorvotia.common.interfaces.InterfaceSweetLike;
import com.dorvotia.common.model.Friend;
import com.dorvotia.common.model.SweetLikeType;

import java.util.ArrayList;

public class DialogFragmentSweetLikeOption extends DialogFragment {

    private static final String TAG = DialogFragmentSweetLikeOption.class.getSimpleName();

    /**
     * Argument key whose value must be a Serializable Friend; onCreate casts it directly.
     */
    public static final String KEY_FRIEND = "friend";

    private AQuery aq;

    private RecyclerView mRecyclerGrid;
    private MyGridAdapter mGridAdapter;
    private RecyclerView mRecyclerHorizontal;
    private MyAdapter mAdapter;
    private Friend mFriend;
    /**
     * The 5 is only an initial capacity; the list grows to the profile picture plus every parsed
     * photo URL.
     */
    private ArrayList<Photo> mPhotoList = new ArrayList<>(5);
    private Bitmap mPreset;
    private InterfaceSweetLike mCallback;

    /**
     * Current choice, null until the user taps a photo or an info row; the send listener ignores
     * taps while either field is null.
     */
    private SweetLikeType mSweetLikeType = null;
    private String mSweetLikeValue = null;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, R.style.SubscriptionDialog);
        Bundle args = getArguments();
        if (args != null) {
            mFriend = (Friend) args.getSerializable(KEY_FRIEND);
            // Arguments that exist but lack a friend are logged to Crashlytics and then rethrown,
            // so the dialog fails in onCreate rather than later on a null friend.
            if (mFriend == null) {
                RuntimeException e = new RuntimeException(TAG + " friend object is null");
                Crashlytics.logException(e);
                throw e;
            }
        }
        // Back presses and outside taps cannot close the dialog; in this class only the send path
        // calls dismiss().
        setCancelable(false);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Window window = getDialog().getWindow();
        if (window != null) {
            // ARGB color with alpha 0xCC (204 of 255, about 80%) over black, dimming whatever lies
            // behind the dialog.
            ColorDrawable cd = new ColorDrawable(Color.parseColor("#CC000000"));
            window.setBackgroundDrawable(cd);
        }

        return inflater.inflate(R.layout.dialog_fragment_sweet_like_option, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        aq = new AQuery(view);

        // Set on click listeners
        aq.id(R.id.fl_send).clicked(send_ocl);

        aq.id(R.id.ll_education).clicked(info_ocl);
        aq.id(R.id.ll_work).clicked(info_ocl);
        aq.id(R.id.ll_about).clicked(info_ocl);

        // Get recycler view
        mRecyclerGrid = (RecyclerView) aq.id(R.id.rv_photo_grid).getView();
        mRecyclerHorizontal = (RecyclerView) aq.id(R.id.rv_photo_horizontal).getView();

        // Set horizontal recycler view
        if (mFriend.school != null || mFriend.work != null || mFriend.about != null) {
            mRecyclerGrid.setVisibility(View.GONE);
            aq.id(R.id.sv_profile).visible();
            mRecyclerHorizontal.setVisibility(View.VISIBLE);
            mRecyclerHorizontal.setHasFixedSize(true);
        } else {
            mRecyclerGrid.setHasFixedSize(true);
        }

        // A missing field leaves its row disabled so it cannot be chosen as a target, and its text
        // view keeps its layout default.
        if (mFriend.school == null) {
            aq.id(R.id.ll_education).getView().setEnabled(false);
        } else {
            aq.id(R.id.tv_education).text(mFriend.school);
        }
        if (mFriend.work == null) {
            aq.id(R.id.ll_work).getView().setEnabled(false);
        } else {
            aq.id(R.id.tv_work).text(mFriend.work);
        }
        if (mFriend.about == null) {
            aq.id(R.id.ll_about).getView().setEnabled(false);
        } else {
            aq.id(R.id.tv_about).text(mFriend.about);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        try {
            // A host that does not implement the interface makes this cast throw; it is rethrown
            // as a RuntimeException so the dialog never runs without a callback.
            mCallback = (InterfaceSweetLike) getActivity();
        } catch (ClassCastException e) {
            e.printStackTrace();
            throw new RuntimeException("hosting Activity must implement InterfaceSweetLike");
        }

        Typeface fontSteady = ResourcesCompat.getFont(getActivity(), R.font.steady);
        Typeface fontRegular = ResourcesCompat.getFont(getActivity(), R.font.raleway_regular);
        Typeface fontBold = ResourcesCompat.getFont(getActivity(), R.font.raleway_bold);
        aq.id(R.id.tv_title).typeface(fontSteady);
        aq.id(R.id.tv_tagline).typeface(fontBold);
        aq.id(R.id.tv_education_label).typeface(fontBold);
        aq.id(R.id.tv_work_label).typeface(fontBold);
        aq.id(R.id.tv_about_label).typeface(fontBold);
        aq.id(R.id.tv_photo_label).typeface(fontBold);
        aq.id(R.id.tv_education).typeface(fontRegular);
        aq.id(R.id.tv_work).typeface(fontRegular);
        aq.id(R.id.tv_about).typeface(fontRegular);
        aq.id(R.id.tv_send).typeface(fontRegular);

        mPreset = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.ic_placeholder_gallery);

        ImageView iv_profile = (ImageView) getView().findViewById(R.id.iv_profile);
        Glide.with(this).load(mFriend.profilePicUrl).placeholder(R.drawable.ic_placeholder).crossFade().into(iv_profile);

        // Horizontal strip gets a single-row linear manager; otherwise the grid uses two columns
        // scrolling vertically.
        if (mRecyclerHorizontal.getVisibility() == View.VISIBLE) {
            mRecyclerHorizontal.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        } else {
            mRecyclerGrid.setLayoutManager(new GridLayoutManager(getActivity(), 2, GridLayoutManager.VERTICAL, false));
        }

        // Set photo list
        mPhotoList.clear();
        // The list is cleared just above so a second pass does not duplicate entries; photo URLs
        // are parsed lazily, and the code after this assumes photoUrls is no longer null.
        if (mFriend.photoUrls == null) {
            mFriend.parsePhotoUrls();
        }

        // The profile picture is always the first entry, so the list holds photoUrls.size() + 1
        // items; for example 3 photo URLs give 4 photos.
        mPhotoList.add(new Photo(mFriend.profilePicUrl));
        int size = mFriend.photoUrls.size();
        for (int i = 0; i < size; i++) {
            mPhotoList.add(new Photo(mFriend.photoUrls.get(i)));
        }

        // Only one adapter is created and the other field stays null, which is how the click
        // listeners decide which adapter to refresh.
        if (mRecyclerHorizontal.getVisibility() == View.VISIBLE) {
            mAdapter = new MyAdapter(getActivity(), mPhotoList);
            mRecyclerHorizontal.setAdapter(mAdapter);
        } else {
            mGridAdapter = new MyGridAdapter(getActivity(), mPhotoList);
            mRecyclerGrid.setAdapter(mGridAdapter);
        }
    }

    private View.OnClickListener send_ocl = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();

            // With no selection a tap on send does nothing and the dialog stays open.
            if (id == R.id.fl_send) {
                // Send out a sweet like
                if (mSweetLikeType != null && mSweetLikeValue != null) {
                    mCallback.onSweetLikeTargetSelected(mFriend, mSweetLikeType, mSweetLikeValue);
                    dismiss();
                }
            }
        }
    };

    private View.OnClickListener photo_ocl = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is the holder set in onCreateViewHolder, and holder.photo is whichever Photo
            // was last bound to it, so recycled views still report the right item.
            ViewHolder vh = (ViewHolder) v.getTag();
            // Tapping the already selected photo does nothing; there is no deselect toggle.
            if (!vh.photo.selected) {
                // Clearing every flag first keeps at most one photo selected; the full rebind
                // below redraws both the old and the new highlight.
                clearPhotoFlags();
                vh.photo.selected = true;

                mSweetLikeType = SweetLikeType.PHOTO;
                mSweetLikeValue = vh.photo.url;

                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                } else if (mGridAdapter != null) {
                    mGridAdapter.notifyDataSetChanged();
                }

                // Deselects the info rows so the photo is the only active choice.
                aq.id(R.id.ll_education).getView().setSelected(false);
                aq.id(R.id.ll_work).getView().setSelected(false);
                aq.id(R.id.ll_about).getView().setSelected(false);
            }
        }
    };

    private View.OnClickListener info_ocl = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.ll_education) {
                // Each branch returns early if its row is already selected, otherwise deselects
                // the other two rows and records the matching type and field value.
                if (v.isSelected()) {
                    return;
                }

                aq.id(R.id.ll_work).getView().setSelected(false);
                aq.id(R.id.ll_about).getView().setSelected(false);

                mSweetLikeType = SweetLikeType.SCHOOL;
                mSweetLikeValue = mFriend.school;
            } else if (id == R.id.ll_work) {
                if (v.isSelected()) {
                    return;
                }

                aq.id(R.id.ll_education).getView().setSelected(false);
                aq.id(R.id.ll_about).getView().setSelected(false);

                mSweetLikeType = SweetLikeType.WORK;
                mSweetLikeValue = mFriend.work;
            } else if (id == R.id.ll_about) {
                if (v.isSelected()) {
                    return;
                }

                aq.id(R.id.ll_education).getView().setSelected(false);
                aq.id(R.id.ll_work).getView().setSelected(false);

                mSweetLikeType = SweetLikeType.ABOUT_ME;
                mSweetLikeValue = mFriend.about;
            } else {
                // Views other than the three rows return before any state changes.
                return;
            }

            // Marks the tapped row, then clears photo flags and rebinds so any highlighted photo
            // loses its border.
            v.setSelected(true);
            clearPhotoFlags();

            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            } else if (mGridAdapter != null) {
                mGridAdapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Resets the selected flag on every Photo; callers must notify the active adapter afterwards
     * or the old highlight stays on screen.
     */
    private void clearPhotoFlags() {
        int size = mPhotoList.size();
        for(int i = 0; i < size; i++) {
            mPhotoList.get(i).selected = false;
        }
    }

    /**
     * Grid adapter with large square cells. dataSet holds a reference to mPhotoList itself, so
     * flag changes made by the listeners show up on the next rebind.
     */
    private class MyGridAdapter extends RecyclerView.Adapter<ViewHolder> {

        private Context context;
        private ArrayList<Photo> dataSet;

        private MyGridAdapter(Context c, ArrayList<Photo> da) {
            this.context = c;
            this.dataSet = da;
        }

        private Photo getItem(int position) {
            return this.dataSet.get(position);
        }

        @Override
        public int getItemCount() {
            // A null list is treated as empty.
            if (this.dataSet == null) {
                return 0;
            }
            return this.dataSet.size();
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflate view
            Context context = parent.getContext();
            LayoutInflater inflater = LayoutInflater.from(context);
            View itemView = inflater.inflate(R.layout.item_photo_sweet_like_large, parent, false);

            FrameLayout fl = (FrameLayout) itemView.findViewById(R.id.fl_content);
            ViewGroup.LayoutParams params = fl.getLayoutParams();
            if (params != null) {
                // Makes each cell a square half the screen width, matching the two grid columns;
                // for example a 1080-pixel-wide display gives 540 by 540 cells. Nothing is resized
                // if the frame has no layout params.
                params.height = params.width = itemView.getContext().getResources().getDisplayMetrics().widthPixels / 2;
                fl.setLayoutParams(params);
            }

            // Return a new view holder.
            ViewHolder vh = new ViewHolder(itemView);
            // The holder is stored as the tag so the shared photo_ocl can find the bound Photo
            // from the clicked view.
            itemView.setTag(vh);
            itemView.setOnClickListener(photo_ocl);
            return vh;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            Photo photo = getItem(position);
            holder.photo = photo;

            Glide.with(this.context).load(holder.photo.url).placeholder(R.drawable.ic_placeholder_gallery).crossFade().into(holder.iv_photo);
            // Both branches are needed because holders are recycled; without the else a reused
            // view would keep a previous selection's background.
            if (photo.selected) {
                holder.fl_content.setBackgroundResource(R.drawable.shape_app_primary);
            } else {
                holder.fl_content.setBackgroundColor(Color.TRANSPARENT);
            }
        }
    }

    /**
     * Same binding and selection display as the grid adapter, but with the small item layout and
     * no size change, for the horizontal strip.
     */
    private class MyAdapter extends RecyclerView.Adapter<ViewHolder> {

        private Context context;
        private ArrayList<Photo> dataSet;

        private MyAdapter(Context c, ArrayList<Photo> da) {
            this.context = c;
            this.dataSet = da;
        }

        private Photo getItem(int position) {
            return this.dataSet.get(position);
        }

        @Override
        public int getItemCount() {
            if (this.dataSet == null) {
                return 0;
            }
            return this.dataSet.size();
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflate view
            Context context = parent.getContext();
            LayoutInflater inflater = LayoutInflater.from(context);
            View itemView = inflater.inflate(R.layout.item_photo_sweet_like_small, parent, false);

            // Return a new view holder.
            ViewHolder vh = new ViewHolder(itemView);
            itemView.setTag(vh);
            itemView.setOnClickListener(photo_ocl);
            return vh;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            Photo photo = getItem(position);
            holder.photo = photo;

            Glide.with(this.context).load(holder.photo.url).placeholder(R.drawable.ic_placeholder_gallery).crossFade().into(holder.iv_photo);
            if (photo.selected) {
                holder.fl_content.setBackgroundResource(R.drawable.shape_app_primary);
            } else {
                holder.fl_content.setBackgroundColor(Color.TRANSPARENT);
            }
        }
    }

    /**
     * Caches the frame and image views so binding does not search the view tree each time; photo
     * is replaced on every bind.
     */
    private static class ViewHolder extends RecyclerView.ViewHolder {
        private Photo photo;
        private FrameLayout fl_content;
        private ImageView iv_photo;

        private ViewHolder(View view) {
            super(view);
            this.fl_content = (FrameLayout) view.findViewById(R.id.fl_content);
            this.iv_photo = (ImageView) view.findViewById(R.id.iv_photo);
        }
    }

    /**
     * One entry of the photo list: its URL and whether it is the current target; it starts
     * unselected.
     */
    private static class Photo {
        private String url;
        private boolean selected;

        private Photo(String u) {
            this.url = u;
            this.selected = false;
        }
    }
}
