package com.solsarex.smart_platform

import com.solsarex.smart_platform.testing.AppTest
import com.solsarex.smart_platform.testing.Backend
import org.junit.Test
import java.io.File

/**
 * The program's start under Robolectric, its host (the README's start command):
 * mvn -B test -Dtest=StartApp [-Dsteps=start/staff.steps]
 *
 * It starts the backend stand-in, points the app's sp_base_url setting at it, boots MyApplication
 * and the launcher activity, and after that each step of the steps file, one a line:
 *   type <id> <text>   click <id or visible text>   back   wait   shot [name]   (# comments)
 * Each "shot" (and the end) prints the texts on the screen and writes target/start/NN-name.png.
 */
class StartApp : AppTest() {
    private var shots = 0

    @Test
    fun start() {
        phone.launch()
        shot("start")
        val steps = System.getProperty("steps")?.takeIf { it.isNotBlank() }
        if (steps != null) {
            val file = File(steps).let { if (it.isAbsolute) it else File(Backend.projectDir(), steps) }
            for (raw in file.readLines()) {
                val line = raw.trim()
                if (line.isEmpty() || line.startsWith("#")) continue
                val parts = line.split(Regex("\\s+"), limit = 3)
                when (parts[0]) {
                    "type" -> phone.type(parts[1], parts.getOrElse(2) { "" })
                    "click" -> phone.click(line.substringAfter("click").trim())
                    "back" -> phone.back()
                    "wait" -> phone.settle()
                    "shot" -> shot(parts.getOrElse(1) { "shot" })
                    else -> throw IllegalArgumentException("unknown step: $line")
                }
            }
            shot("end")
        }
    }

    private fun shot(name: String) {
        shots++
        val png = File(Backend.projectDir(), "target/start/%02d-%s.png".format(shots, name))
        phone.shoot(png)
        println("== ${phone.top.javaClass.simpleName} ($png)")
        phone.texts().forEach { println("  $it") }
    }
}
