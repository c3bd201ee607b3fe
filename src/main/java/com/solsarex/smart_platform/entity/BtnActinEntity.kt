package com.solsarex.smart_platform.entity

/**
 * An action button of a contract row or page, built locally: state is the action's code, colors
 * its style (0 plain, 1-4 coloured).
 */
class BtnActinEntity {
    var title: String? = null
    var state: Int = 0
    var colors: Int = 0
}
