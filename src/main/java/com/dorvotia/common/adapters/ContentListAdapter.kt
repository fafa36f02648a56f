/*
 * Binds a RecyclerView of people rows from one of two lists, viewers or friends, chosen by a
 * FragmentListType. onBindViewHolder casts each holder to ListViewHolder and routes to
 * onBindVisitor or onBindFriend according to the type. Each bind fills in the name, location and
 * avatar, starts a Glide load, and sets a click listener that hands the bound item back to the
 * InterfaceVisitorPremium callback.
 */
package com.dorvotia.common.adapters

import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.bumptech.glide.Glide
import com.dorvotia.common.R
import com.dorvotia.common.fragment.FragmentListType
import com.dorvotia.common.interfaces.InterfaceVisitorPremium
import com.dorvotia.common.model.Friend
import com.dorvotia.common.model.Viewer
import de.hdodenhof.circleimageview.CircleImageView

/**
 * Displays a list of visitors or liked friends, depending on the list type.
 */
class ContentListAdapter(private val data: Pair<List<Viewer>?, List<Friend>?>, private val type: FragmentListType, private val listener: InterfaceVisitorPremium) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_content_list, parent, false)
        return ListViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder creates only ListViewHolder instances.
        val listViewHolder = holder as ListViewHolder
        // For types other than VISITOR and LIKE, or when the matching list is null, nothing is
        // bound and the row keeps its current contents.
        when (type) {
            FragmentListType.VISITOR -> data.first?.let { listViewHolder.onBindVisitor(it[position], listener) }
            FragmentListType.LIKE -> data.second?.let { listViewHolder.onBindFriend(it[position], listener) }
            else -> Unit
        }
    }

    override fun getItemCount(): Int {
        // The count comes from the viewer list when it is non-null, otherwise from the friend
        // list, otherwise 0. For example, a null viewer list with three friends gives 3, whatever
        // the type.
        return data.first?.size ?: data.second?.size ?: 0
    }

    override fun getItemId(position: Int): Long {
        // Each row's id is simply its position.
        return position.toLong()
    }

    class ListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun onBindFriend(friend: Friend, listener: InterfaceVisitorPremium) {
            itemView.findViewById<TextView>(R.id.visitor_name).text = friend.name + ", " + friend.age
            // Set back to VISIBLE because onBindVisitor hides this view.
            itemView.findViewById<TextView>(R.id.visitor_location).visibility = View.VISIBLE
            itemView.findViewById<TextView>(R.id.visitor_location).text = friend.getStringLocation()
            // Type flag 1 gets a blue border, everything else red
            val borderColor = if (friend.typeFlag == Friend.HANG_TYPE_FLAG) {
                ContextCompat.getColor(itemView.context, R.color.holo_blue_dark)
            } else {
                ContextCompat.getColor(itemView.context, R.color.holo_red_dark)
            }
            itemView.findViewById<CircleImageView>(R.id.visitor_image).borderColor = borderColor
            itemView.findViewById<CircleImageView>(R.id.visitor_image).borderWidth = 6
            // The placeholder is set first so a reused row does not keep the previous avatar while
            // Glide loads; the same drawable also serves as the error image.
            itemView.findViewById<CircleImageView>(R.id.visitor_image).setImageResource(R.drawable.img_avatar)
            // Called before photoUrls is read. Only the first URL is used, and an empty list gives
            // Glide a null source.
            friend.parsePhotoUrls()
            Glide.with(itemView.context)
                    .load(friend.photoUrls.firstOrNull())
                    .asBitmap()
                    .crossFade()
                    .error(R.drawable.img_avatar)
                    .into(itemView.findViewById<CircleImageView>(R.id.visitor_image))
            itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    listener.onClickedFriend(friend)
                }
            })
        }

        fun onBindVisitor(viewer: Viewer, listener: InterfaceVisitorPremium) {
            itemView.findViewById<TextView>(R.id.visitor_name).text = itemView.resources.getString(R.string.viewed_you, viewer.name)
            itemView.findViewById<TextView>(R.id.visitor_location).visibility = View.GONE
            itemView.findViewById<CircleImageView>(R.id.visitor_image).setImageResource(R.drawable.img_avatar)
            Glide.with(itemView.context)
                    .load(viewer.photo)
                    .asBitmap()
                    .crossFade()
                    .error(R.drawable.img_avatar)
                    .into(itemView.findViewById<CircleImageView>(R.id.visitor_image))
            // Clicking reports the viewer bound here. Each bind replaces the previous listener, so
            // a reused row reports its current item.
            itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    listener.onClickedVisitor(viewer)
                }
            })
        }
    }
}
