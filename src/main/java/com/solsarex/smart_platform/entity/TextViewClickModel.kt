package com.solsarex.smart_platform.entity

/**
 * One piece of a TextCustomClick text; a clickable piece opens the page its type names.
 */
class TextViewClickModel(var text: String, var isClick: Boolean, var type: Int)
