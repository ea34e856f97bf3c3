package systems.ellavel.app.ui

/** Normalizes CRM/order phones for matching (last 9 digits, mobile core). */
fun crmPhoneKey(phone: String): String {
    val d = phone.filter { it.isDigit() }
    // No digits yields an empty key, so all such phones match each other.
    if (d.isEmpty()) return ""
    // "+380 (67) 123-45-67" keys to "671234567"; shorter numbers keep all digits.
    return d.takeLast(9)
}
