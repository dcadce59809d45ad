/*
 * Callback that hands one chosen MusicModel.Data item to whoever listens.
 */
package com.galtanix.`fun`.listners

import com.galtanix.`fun`.models.MusicModel

interface OnMusicChangeListener {
    fun onItemClick(data: MusicModel.Data)
}
