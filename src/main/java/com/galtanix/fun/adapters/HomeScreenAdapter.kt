/*
 * Fills a RecyclerView with home-screen thumbnails taken from ChargingFunInfoModel content items
 * and reports taps by index. Each row is inflated from item_home_screen, and its image and root
 * views are looked up once in the ViewHolder. Binding loads the item's thumb_ref with Glide and
 * hooks the root's click to the listener. The list is read-only here, so any change has to come
 * from the owner, followed by a notify call.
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
import com.galtanix.`fun`.models.ChargingFunInfoModel

class HomeScreenAdapter(
    private val activity: Activity,
    private val imageList: List<ChargingFunInfoModel.Data.Content>,
    private val onRcViewItemClickListener: OnRcViewItemClickListener
) : RecyclerView.Adapter<HomeScreenAdapter.ViewHolder>() {

    override fun getItemCount(): Int {
        return imageList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // While the image loads the placeholder is shown, and with DiskCacheStrategy.ALL the image
        // is cached on disk for later binds.
        Glide.with(activity)
            .load(imageList[position].thumb_ref)
            .placeholder(R.mipmap.placeholder)
            .apply(RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL))
            .into(holder.imageView)

        // The listener gets the position this row was bound with, and it uses that position as an
        // index into the same imageList.
        holder.rootRel.setOnClickListener {
            onRcViewItemClickListener.onItemClick(position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView =
            LayoutInflater.from(parent.context).inflate(R.layout.item_home_screen, parent, false)
        return ViewHolder(itemView)
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var imageView: ImageView = itemView.findViewById(R.id.imageView)
        var rootRel: RelativeLayout = itemView.findViewById(R.id.rootRel)

    }

}
