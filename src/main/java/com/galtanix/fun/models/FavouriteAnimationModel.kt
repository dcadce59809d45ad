/*
 * A favourite animation, kept only by its thumbnail reference.
 */
package com.galtanix.`fun`.models

data class FavouriteAnimationModel(var thumb_ref: String)
