/*
 * Shows each saved favourite as a thumbnail in a RecyclerView and reports taps back to the owner
 * by list index. onCreateViewHolder inflates item_favourites, and the ViewHolder looks up its
 * image and root views once. onBindViewHolder then loads the item's thumb_ref through Glide and
 * wires the root's click. The adapter reads favouriteList directly, so the caller must notify it
 * after changing that list.
 */
package com.galtanix.`fun`.adapters

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.galtanix.`fun`.R
import com.galtanix.`fun`.listners.OnRcViewItemClickListener
import com.galtanix.`fun`.models.FavouriteAnimationModel
import java.util.ArrayList

class FavouritesAdapter(
    private val activity: Activity, private val favouriteList: ArrayList<FavouriteAnimationModel>,
    private val onRcViewItemClickListener: OnRcViewItemClickListener
) :
    RecyclerView.Adapter<FavouritesAdapter.ViewHolder>() {

    override fun getItemCount(): Int {
        return favouriteList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Glide shows the placeholder until the image arrives. DiskCacheStrategy.ALL keeps it on
        // disk, so scrolling back to a thumbnail can reuse the cached copy.
        Glide.with(activity)
            .load(favouriteList[position].thumb_ref)
            .placeholder(R.mipmap.placeholder)
            .apply(RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL))
            .into(holder.imageView)

        // The whole root layout is the tap target, not just the image.
        holder.rootRel.setOnClickListener {
            onRcViewItemClickListener.onItemClick(position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_favourites, parent, false)
        return ViewHolder(itemView)
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var imageView: ImageView = itemView.findViewById(R.id.imageView)
        var rootRel: RelativeLayout = itemView.findViewById(R.id.rootRel)

    }

}
