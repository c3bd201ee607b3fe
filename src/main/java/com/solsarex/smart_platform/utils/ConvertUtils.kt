package com.solsarex.smart_platform.utils

import android.content.Context
import cn.qqtheme.framework.entity.Province
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.solsarex.smart_platform.R

object ConvertUtils {

    /**
     * The provinces with their cities and counties for the address picker, read from the bundled
     * `res/raw/city.json` (a small list of areas).
     */
    fun getCityData(context: Context): ArrayList<Province> {
        val json = context.resources.openRawResource(R.raw.city).bufferedReader(Charsets.UTF_8).use { it.readText() }
        return Gson().fromJson(json, object : TypeToken<ArrayList<Province>>() {}.type) ?: ArrayList()
    }
}
