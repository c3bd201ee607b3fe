/*
 * A region tree node for an expandable list adapter, holding region id and name, a parent link and
 * child nodes that Gson fills from a "children" or "child" key. Equality and hashing go by
 * regionId alone, so nodes sharing a regionId match in sets, maps and list lookups.
 */
package com.solsarex.smart_platform.entity

import com.chad.library.adapter.base.entity.node.BaseExpandNode
import com.chad.library.adapter.base.entity.node.BaseNode
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Description: 行政区划 总父节点
 */
class RootNodeEntity: BaseExpandNode(), Serializable {
       var nodeIndex: Int = 0
       /** 父ID */
       var parentId: String? = null
       var regionId: String? = null
       var regionName: String? = null
       var parentNode: RootNodeEntity? = null
       var used = false
       @SerializedName(value = "children", alternate = ["child"])
       var children: ArrayList<RootNodeEntity> = ArrayList()

       /**
        * The cast hands the adapter the children list itself, so changes to children change what
        * expands.
        */
       override val childNode: MutableList<BaseNode>
              get() = children as MutableList<BaseNode>

       /**
        * A String equal to regionId also counts as equal, so list lookups can take a bare region
        * id; two nodes with null regionId are equal too.
        */
       override fun equals(other: Any?): Boolean {
              if (other is String) {
                     val s = other
                     if (s == regionId) {
                            return true
                     }
              }

              if (other is RootNodeEntity) {
                     val s = other.regionId
                     if (s == regionId) {
                            return true
                     }
              }
              return super.equals(other)
       }

       override fun hashCode(): Int {
              return regionId?.hashCode() ?: 0
       }

}
