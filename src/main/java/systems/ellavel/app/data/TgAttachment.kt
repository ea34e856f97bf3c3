/*
 * Serializable attachment record, every field defaulted, deriving downloadability and a label.
 */
package systems.ellavel.app.data

import kotlinx.serialization.Serializable

@Serializable
data class TgAttachment(
    val kind: String = "file",
    val name: String = "",
    val size: Long = 0,
    val mime: String = "",
    val file: String = "",
    val skip: Int = 0,
    val why: String = "",
) {
    /**
     * Only skip equal to 1 blocks download; a blank file also does.
     */
    val downloadable: Boolean get() = skip != 1 && file.isNotBlank()
    val label: String get() = tgAttLabel(kind, name)
}
