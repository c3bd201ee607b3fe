/*
 * A row of a sectioned sign list, either a header carrying a title or an item carrying a
 * SignRecord.
 */
package com.solsarex.smart_platform.entity.load

import com.chad.library.adapter.base.entity.SectionEntity

class SignSectionEntity: SectionEntity {
    var title: String? = null
    var signRecord: SignRecord? = null

    @JvmOverloads
    constructor(title: String? = null) {
        this.title = title
    }

    /**
     * The cast to String? makes this call resolve to the title constructor, and the resulting null
     * title keeps isHeader false.
     */
    constructor(signRecord: SignRecord) : this(null as String?) {
        this.signRecord = signRecord
    }

    override val isHeader: Boolean
        get() = !(title == null || title!!.isEmpty())
}
