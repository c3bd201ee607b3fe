/*
 * Models the rows of a grouped product list. A header row carries a title, and a content row
 * carries a product with its index.
 */
package com.solsarex.smart_platform.entity

import com.chad.library.adapter.base.entity.SectionEntity

/**
 *    @Description: 商品列表分组的实体
 */
class ProductSectionEntity(var title: String? = null, var titleIndex: Int) : SectionEntity {// 一级标题
    /**
     * A row is a header only when title is non-empty. The content constructor passes a null title,
     * so content rows never count as headers.
     */
    override val isHeader: Boolean
        get() = title != null && title?.isNotEmpty() == true

    var productIndex = 0// 二级标题
    var product: Product? = null

    constructor(idx: Int, product: Product, titleIndex: Int) : this(null, titleIndex) {// 内容
        this.productIndex = idx
        this.product = product
    }
}
