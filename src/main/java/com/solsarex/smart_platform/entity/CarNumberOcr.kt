/*
 * Holds plate recognition results as a nullable list of plates. Each plate has its recognized text
 * and a detail field.
 */
package com.solsarex.smart_platform.entity

class CarNumberOcr {
    var plates: List<Plate>? = null

    class Plate {
        /**
         * txt : 小型新能源
         * detail : [{"posy":485,"txt":"小型新能源","left":219,"top":477,"posx":404,"right":590,"bottom":495},{"posy":520,"txt":"京","left":168,"top":497,"posx":440,"right":712,"bottom":544},{"posy":537,"txt":"B","left":269,"top":512,"posx":434,"right":611,"bottom":562},{"posy":505,"txt":"D","left":380,"top":474,"posx":450,"right":523,"bottom":525},{"posy":517,"txt":"2","left":442,"top":478,"posx":450,"right":455,"bottom":559},{"posy":490,"txt":"0","left":483,"top":477,"posx":450,"right":517,"bottom":511},{"posy":510,"txt":"3","left":528,"top":474,"posx":457,"right":566,"bottom":550},{"posy":528,"txt":"4","left":588,"top":494,"posx":461,"right":625,"bottom":566},{"posy":496,"txt":"3","left":633,"top":471,"posx":467,"right":668,"bottom":553},{"posy":519,"txt":"0","left":687,"top":493,"posx":467,"right":705,"bottom":580}]
         */
        var txt: String? = null
        /**
         * Kept as one raw string. The example above is a JSON array of per-character boxes with
         * txt, left, top, right, bottom, posx and posy, so a caller has to parse it before using
         * those values.
         */
        var detail: String? = null
    }
}
