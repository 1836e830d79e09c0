package com.example.util

/**
 * Terminal output cleanup for the SSH runner: removes ANSI escape sequences (colours, cursor moves,
 * window titles) so that a line reads as plain text.
 */
object AnsiHelper {
    // CSI sequences (ESC [ ... final byte), OSC sequences (ESC ] ... BEL or ESC \) and two-byte ESC codes
    private val ansiRegex = Regex("\u001B\\[[0-?]*[ -/]*[@-~]|\u001B\\][^\u0007\u001B]*(\u0007|\u001B\\\\)|\u001B[@-Z\\\\-_]")

    fun stripAnsi(line: String): String = line.replace(ansiRegex, "").replace("\u0007", "")
}
