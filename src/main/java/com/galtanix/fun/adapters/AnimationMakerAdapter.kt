/*
 * Binds a list of image sources to tiles and draws position 0 as the "make your own animation"
 * tile instead of an image. Taps and long presses pass the bound position to two separate
 * listeners. Glide loads each string with a placeholder and caches it on disk.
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
import com.galtanix.`fun`.listners.OnRcViewItemLongClickListener

/**
 * Index 0 still needs an entry, because onBindViewHolder hands it to Glide even though its
 * ImageView is hidden.
 */
class AnimationMakerAdapter(
    private val activity: Activity,
    private val customAnimationList: ArrayList<String> = ArrayList(),
    private val onRcViewItemClickListener: OnRcViewItemClickListener,
    private val onRcViewItemLongClickListener: OnRcViewItemLongClickListener
) :
    RecyclerView.Adapter<AnimationMakerAdapter.ViewHolder>() {
    override fun getItemCount(): Int {
        return customAnimationList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The first item is the "make your own animation" tile
        if (position == 0) {
            // Both branches set both views because recycled holders keep the visibility from their
            // last bind.
            holder.makeYourOwnAnimationRel.visibility = View.VISIBLE
            holder.imageView.visibility = View.GONE
        } else {
            holder.makeYourOwnAnimationRel.visibility = View.GONE
            holder.imageView.visibility = View.VISIBLE
        }

        // The position is captured at bind time, so the listener gets the index from the last
        // bind.
        holder.rootRel.setOnClickListener {
            onRcViewItemClickListener.onItemClick(position)
        }

        holder.rootRel.setOnLongClickListener {
            onRcViewItemLongClickListener.onItemClick(position)
            // Returning true consumes the long press, so no ordinary click fires after it.
            true
        }

        // DiskCacheStrategy.ALL caches both the source and the transformed data; the placeholder
        // shows until the load finishes.
        Glide.with(activity).load(customAnimationList[position])
            .apply(RequestOptions().placeholder(R.mipmap.placeholder))
            .apply(RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL))
            .into(holder.imageView)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_animation_maker, parent, false)
        return ViewHolder(view)
    }

    /**
     * Each view is looked up once per holder and reused on every rebind.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var imageView = itemView.findViewById<ImageView>(R.id.imageView)
        var rootRel = itemView.findViewById<RelativeLayout>(R.id.rootRel)
        var makeYourOwnAnimationRel =
            itemView.findViewById<RelativeLayout>(R.id.makeYourOwnAnimationRel)

    }

}
