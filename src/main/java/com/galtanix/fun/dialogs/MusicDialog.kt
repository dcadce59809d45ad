/*
 * Presents a full-screen dialog where the user picks one music entry, and each pick is passed to
 * onMusicChangeListener. onCreate builds the RecyclerView and adapter first. It then fills
 * musicList from the JSON stored under Constants.MusicJson, and last it wires the dismiss buttons.
 * musicList is shared by reference with MusicAdapter, so it is only cleared and refilled in place,
 * never replaced.
 */
package com.galtanix.`fun`.dialogs

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.galtanix.`fun`.R
import com.galtanix.`fun`.adapters.MusicAdapter
import com.galtanix.`fun`.listners.OnMusicChangeListener
import com.galtanix.`fun`.listners.OnRcViewItemClickListener
import com.galtanix.`fun`.models.MusicModel
import com.galtanix.`fun`.utils.Constants
import com.galtanix.`fun`.utils.SharePref
import com.google.gson.GsonBuilder

class MusicDialog(var activity: Activity, var onMusicChangeListener: OnMusicChangeListener) :
    Dialog(activity, R.style.Theme_Bottom) {
    private lateinit var musicAdapter: MusicAdapter
    private var musicList: ArrayList<MusicModel.Data> = ArrayList()

    /**
     * Rebuilds the list from stored JSON; any parse failure, or a null result from missing JSON,
     * ends up in the catch after the fixed entries are added, so only the stored tracks are missing.
     */
    private fun getData() {
        try {
            val sharePreferenceStringValue = SharePref.getSharePreferenceStringValue(Constants.MusicJson)
            musicList.apply {
                clear()
                // Fixed entries shown ahead of the stored tracks; "Original" starts selected
                val none = MusicModel.Data(-1, 0, "None", "None", false)
                val original = MusicModel.Data(0, 0, "Original", "Original", true)

                // Because of this order, None sits at index 0 and Original at index 1. Stored
                // tracks follow from index 2.
                add(none)
                add(original)
                val obj =
                    GsonBuilder().create().fromJson(sharePreferenceStringValue, MusicModel::class.java)
                addAll(obj.data)
            }
            // This line is reached only when parsing succeeded. Since the adapter already holds
            // musicList, a redraw is all it needs.
            musicAdapter.notifyDataSetChanged()

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun setButtonClicks() {
        // Both taps only dismiss. The chosen entry was already reported to onMusicChangeListener
        // when it was tapped.
        findViewById<View>(R.id.aboveView).setOnClickListener {
            dismiss()
        }
        findViewById<TextView>(R.id.doneBtn).setOnClickListener {
            dismiss()
        }
    }

    private fun setupRecycleView() {
        val layoutManager = LinearLayoutManager(activity)
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = layoutManager
        findViewById<RecyclerView>(R.id.recyclerView).itemAnimator = DefaultItemAnimator()
        findViewById<RecyclerView>(R.id.recyclerView).setHasFixedSize(true)
        musicAdapter = MusicAdapter(activity, musicList, object : OnRcViewItemClickListener {
            override fun onItemClick(position: Int) {
                // Clearing every flag before setting the tapped one keeps exactly one entry
                // selected. For example, tapping index 3 unselects Original at index 1.
                for (it in musicList.indices) {
                    musicList[it].isSelected = false
                }
                musicList[position].isSelected = true
                onMusicChangeListener.onItemClick(musicList[position])
                musicAdapter.notifyDataSetChanged()
            }
        })
        findViewById<RecyclerView>(R.id.recyclerView).adapter = musicAdapter
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.music_dialog_layout)
        // FLAG_FULLSCREEN on the dialog's window hides the status bar while the dialog is shown.
        window?.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        // Order matters here: getData notifies musicAdapter, a lateinit field that exists only
        // after setupRecycleView has run.
        setupRecycleView()
        getData()
        setButtonClicks()
    }
}
