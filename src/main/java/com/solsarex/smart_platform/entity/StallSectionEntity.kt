/*
 * A row in a sectioned stall list: header rows carry a region, item rows a stall and its index.
 */
package com.solsarex.smart_platform.entity

import com.chad.library.adapter.base.entity.SectionEntity

class StallSectionEntity(var region: Region? = null, var titleIndex: Int): SectionEntity {

       /**
        * Passes a null region, so this row is never a header.
        */
       constructor(idx: Int, stall: Stall, titleIndex: Int):this(null, titleIndex){
              this.stallIndex = idx
              this.stall = stall
       }
       var stallIndex = 0
       var stall: Stall? = null

       /**
        * 是否为头部
        */
       override val isHeader: Boolean
              get() = region != null
}
