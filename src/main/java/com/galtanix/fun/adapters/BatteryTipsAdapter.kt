/*
 * Binds battery-tip rows from a list of Triples: the icon and background resource ids, then the
 * header text and a done flag, then the description. The done flag swaps the forward arrow for a
 * check mark and shows the viewCross view. Tapping a row passes its bound position to the click
 * listener.
 */
package com.galtanix.`fun`.adapters

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.galtanix.`fun`.R
import com.galtanix.`fun`.listners.OnRcViewItemClickListener

class BatteryTipsAdapter(
    private val activity: Activity,
    private val batteryTipsList: ArrayList<Triple<Pair<Int, Int>, Pair<String, Boolean>, String>>,
    private val onRcViewItemClickListener: OnRcViewItemClickListener,
) :
    RecyclerView.Adapter<BatteryTipsAdapter.ViewHolder>() {
    override fun getItemCount(): Int {
        return batteryTipsList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Both ints are passed straight to resource setters, so each must be a valid resource id.
        holder.imageView.setImageResource(batteryTipsList[position].first.first)
        holder.imageRel.setBackgroundResource(batteryTipsList[position].first.second)
        holder.headerTv.text = batteryTipsList[position].second.first
        // For example, an entry whose second is ("Lower brightness", true) gets the check icon and
        // a visible viewCross; both branches set both views because holders are recycled.
        if (batteryTipsList[position].second.second) {
            holder.arrowImg.setImageResource(R.drawable.ic_check_right)
            holder.viewCross.visibility = View.VISIBLE
        } else {
            holder.arrowImg.setImageResource(R.drawable.ic_arrow_forward_grey)
            holder.viewCross.visibility = View.GONE
        }
        holder.descTv.text = batteryTipsList[position].third
        // The position is captured at bind time, so the listener gets the index from the last
        // bind.
        holder.rootRel.setOnClickListener {
            onRcViewItemClickListener.onItemClick(position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_battery_tips, parent, false)
        return ViewHolder(view)
    }

    /**
     * All seven views are looked up once when the holder is created.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var headerTv = itemView.findViewById<TextView>(R.id.headerTv)
        var descTv = itemView.findViewById<TextView>(R.id.descTv)
        var imageView = itemView.findViewById<ImageView>(R.id.imageView)
        var imageRel = itemView.findViewById<RelativeLayout>(R.id.imageRel)
        var rootRel = itemView.findViewById<RelativeLayout>(R.id.rootRel)
        var arrowImg = itemView.findViewById<ImageView>(R.id.arrowImg)
        var viewCross = itemView.findViewById<View>(R.id.viewCross)
    }

}
