package com.solsarex.smart_platform.entity

/**
 * The evaluation of a repair: score 1-5, the comment with its pictures, and the repair's pictures.
 */
class CommentEntity {
    var score: Int = 0
    var comment: String? = null
    var createTime: String? = null
    var commentUrlArr: List<String>? = null
    var repairUrl: List<String>? = null
}
