/*
 * Pairs an integer speaker with one line of text, without @Serializable.
 */
package systems.ellavel.app.data

data class CallLine(val speaker: Int, val text: String)
