/*
 * Joins a message and a number for error texts.
 */
package formatting

object Format {
    fun concat(text: String, value: Int): String = text + value
}
