/*
 * Sectioned-list item: either a titled header or a DateBean row.
 */
package com.solsarex.smart_platform.entity

import com.chad.library.adapter.base.entity.SectionEntity

class DateSectionEntity : SectionEntity {
    var dateBean: DateBean? = null
    var title: String? = null

    constructor(dateBean: DateBean) {
        this.dateBean = dateBean
    }

    constructor(t: String?) {
        this.title = t
    }

    /**
     * A null or empty title makes this a row, even when built through the String constructor.
     */
    override val isHeader: Boolean
        get() = !title.isNullOrEmpty()
}
