/*
 * A paged list result whose page start and has-next flag come from the overridable getPageStart_2
 * and isPageNext_2 hooks.
 */
package com.solsarex.smart_platform.entity

import cn.solsarex.android.common.entity.BaseListData
import java.io.Serializable

open class ListData<T>:BaseListData<T>(), Serializable{
    var list :ArrayList<T> = ArrayList()
    var start:Int = 0
    /**
     * Subclasses change the page start by overriding getPageStart_2.
     */
    override fun getPageStart(): Int? {
        return getPageStart_2()
    }


    /**
     * True whenever the current page has items, so an empty page ends paging.
     */
    override fun isPageNext(): Boolean? {
        return isPageNext_2()

    }


    /**
     * The page start stays 0 unless it is set, here or through start.
     */
    @JvmName("setStartOf")
    fun setStart(start:Int){
        // The JVM name setStartOf avoids clashing with the setter generated for start.
        this.start = start
    }

    open fun getPageStart_2():Int{
        return start
    }

    open fun isPageNext_2():Boolean{
        return !list.isEmpty()
    }

    /**
     * Returns the same list instance, so changes to it change this object.
     */
    override fun getList_(): MutableList<T>? {
        return list
    }

}
