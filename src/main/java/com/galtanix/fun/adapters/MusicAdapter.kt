/*
 * Lists music entries by title and marks the selected one with a play icon at the text's end. The
 * selection state lives in each model's isSelected flag. This adapter only reads that flag, and
 * whoever handles the tap sets it and refreshes. Rows come from item_music_list, and each
 * ViewHolder holds only the title TextView.
 */
package com.galtanix.`fun`.adapters

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.galtanix.`fun`.R
import com.galtanix.`fun`.listners.OnRcViewItemClickListener
import com.galtanix.`fun`.models.MusicModel
import java.util.ArrayList

class MusicAdapter(
    private val activity: Activity,
    private var musicList: ArrayList<MusicModel.Data>,
    private val onRcViewItemClickListener: OnRcViewItemClickListener
) : RecyclerView.Adapter<MusicAdapter.ViewHolder>() {

    override fun getItemCount(): Int {
        return musicList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.title.text = musicList[position].title

        // Both branches set a drawable because view holders are recycled. Without that, a reused
        // row could keep the selected icon from an earlier item.
        if (musicList[position].isSelected) {
            // The drawable goes in the right-hand slot. Zeros clear the left, top and bottom
            // slots.
            holder.title.setCompoundDrawablesWithIntrinsicBounds(
                0,
                0,
                R.drawable.ic_player_play_circle_selected,
                0
            )
        } else {
            holder.title.setCompoundDrawablesWithIntrinsicBounds(
                0,
                0,
                R.drawable.ic_player_play_circle_unselected,
                0
            )
        }

        // Only the title view is clickable, and the listener gets the bound position as an index
        // into musicList.
        holder.title.setOnClickListener {
            onRcViewItemClickListener.onItemClick(position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView =
            LayoutInflater.from(parent.context).inflate(R.layout.item_music_list, parent, false)
        return ViewHolder(itemView)
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var title: TextView = itemView.findViewById(R.id.title)

    }
}
