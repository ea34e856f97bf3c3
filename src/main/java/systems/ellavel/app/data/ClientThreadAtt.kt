/*
 * Serializable thread attachment, where isPhoto counts both photo and gif kinds as photos and
 * anything else as not.
 */
package systems.ellavel.app.data

import kotlinx.serialization.Serializable

@Serializable
data class ClientThreadAtt(
    val kind: String = "file",     // photo | gif | file
    val name: String = "",
    val mid: Int = 0,
    val skip: Boolean = false
) { val isPhoto: Boolean get() = kind == "photo" || kind == "gif" }
