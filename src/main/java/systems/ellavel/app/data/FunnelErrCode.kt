/*
 * Defines funnel error codes as compile-time string constants, each a short lowercase identifier.
 */
package systems.ellavel.app.data

object FunnelErrCode {
    const val BAD_CAMPAIGN = "bad_campaign"

    const val NO_LINK = "no_link"

    const val NO_CAMPAIGN = "no_campaign"

    const val BAD_PHONE = "bad_phone"

    const val DB = "db"
}
