package com.solsarex.smart_platform.testing

import java.io.BufferedReader
import java.io.File
import java.io.InputStreamReader

/**
 * The backend stand-in (stubs/backend/server.py) on a free port of this machine, started once per
 * test class (or per start), so that each class begins from the seed data.
 */
class Backend private constructor(private val process: Process, val port: Int) {
    val url: String get() = "http://127.0.0.1:$port/"

    fun stop() {
        process.destroy()
    }

    companion object {
        fun start(): Backend {
            val server = File(projectDir(), "stubs/backend/server.py")
            val process = ProcessBuilder("python3", server.path, "--port", "0")
                .redirectErrorStream(true)
                .start()
            val out = BufferedReader(InputStreamReader(process.inputStream))
            val first = out.readLine() ?: throw IllegalStateException("the backend did not start")
            val port = Regex("listening on [0-9.]+:(\\d+)").find(first)?.groupValues?.get(1)?.toInt()
                ?: throw IllegalStateException("unexpected first line: $first")
            // Keeps reading so that the server never blocks on a full pipe.
            Thread { out.forEachLine { } }.apply { isDaemon = true }.start()
            Runtime.getRuntime().addShutdownHook(Thread { process.destroy() })
            return Backend(process, port)
        }

        fun projectDir(): File {
            var dir: File? = File("").absoluteFile
            while (dir != null && !File(dir, "stubs/backend/server.py").isFile) dir = dir.parentFile
            return dir ?: throw IllegalStateException("project folder not found")
        }
    }
}
