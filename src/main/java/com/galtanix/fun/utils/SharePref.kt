/*
 * Wraps one private SharedPreferences file in typed save and get helpers. initializeSharePref must
 * run before any other call, because every helper reads the lateinit pref. Int, Boolean and String
 * values are stored directly, while Doubles are stored as the raw bits of a long.
 */
package com.galtanix.`fun`.utils

import android.content.Context
import android.content.SharedPreferences

/**
 * @description For Store Data at Device and can use where ever required.
 */


object SharePref {

    /**
     * Reading it before initializeSharePref throws UninitializedPropertyAccessException.
     */
    lateinit var pref : SharedPreferences


    fun initializeSharePref(context: Context){
        pref = context.getSharedPreferences("com.galtanix.fun", Context.MODE_PRIVATE)
    }

    fun saveSharedPreferenceIntValue(key: String, value: Int) {
        val editor = pref.edit()
        editor.putInt(key, value).apply()
        editor.apply()
    }


    /**
     * Calling this with only a key stores false.
     */
    fun saveSharedPreferenceBooleanValue(key: String, value: Boolean = false) {
        val editor = pref.edit()
        editor.putBoolean(key, value).apply()
        editor.apply()

    }

    fun saveSharedPreferenceStringValue(key: String, value: String) {
        val editor = pref.edit()
        editor.putString(key, value).apply()
        editor.commit()
        val secondEditor = pref.edit()
        secondEditor.putString(key, value).apply()
        secondEditor.apply()
    }

    fun getSharedPreferenceIntValue(key: String): Int {
        return pref.getInt(key, 0)
    }


    /**
     * An absent key reads as false, the same as a stored false. isKeyExists can tell the two
     * apart.
     */
    fun getSharedPreferennceBooleanValue(key: String): Boolean {
        return pref.getBoolean(key, false)
    }


    /**
     * An absent key or a null value comes back as "", so callers cannot tell it apart from a
     * stored empty string.
     */
    fun getSharePreferenceStringValue(key: String): String {
        return pref.getString(key, "") ?: ""
    }


    /**
     * value is the fallback when the key is absent. The long read back is turned into a Double bit
     * for bit, so 1.5 saved by saveSharePreferenceDoubleValue reads back as exactly 1.5.
     */
    fun getSharePreferenceDoubleValue(key: String, value: Double): Double {
        return java.lang.Double.longBitsToDouble(
            pref.getLong(
                key,
                java.lang.Double.doubleToRawLongBits(value)
            )
        )
    }


    /**
     * Stored as a long through doubleToRawLongBits, because SharedPreferences has no Double type.
     * It must be read back with getSharePreferenceDoubleValue, not getSharedPreferenceIntValue.
     */
    fun saveSharePreferenceDoubleValue(key: String, value: Double) {
        val editor = pref.edit()
        editor.putLong(key, java.lang.Double.doubleToRawLongBits(value)).apply()
        editor.apply()
    }


    fun isKeyExists(key: String): Boolean {
        return pref.contains(key)
    }


    /**
     * commit writes synchronously, so the key is gone once this returns.
     */
    fun removeKey(key: String) {
        pref.edit().remove(key).commit()
    }

    fun clearSharedPreference() {
        pref.edit().clear().commit()
    }
}
