package systems.ellavel.app.data

import kotlinx.serialization.Serializable

/**
 * Every field has a default, so a reply missing keys, such as an error alone, still decodes.
 */
@Serializable
data class FunnelContact(
    val phone: String = "",
    val display_name: String? = null,
    val shop_name: String? = null,
    val fop_name: String? = null,
    val dead: Boolean? = null,
    val kind_label: String? = null,
    val city: String? = null,
    val region: String? = null,
    val sphere: String? = null,
    val products: Long? = null,
    val rating: Double? = null,
    val is_fop: Boolean? = null,
    val fop_status: String? = null,
    val site: String? = null,
    val email: String? = null,
    val edrpou: String? = null,
    val kved: String? = null,
)
