package systems.ellavel.app.data

/**
 * Raw status keys sent as strings; they match the entries of CRM_STATUS_KEYS.
 */
object CrmStatus {
    const val NEW = "new"                // Новий
    const val NEGOTIATION = "negotiation" // Перемовини
    const val AGREED = "agreed"          // Погоджено
    const val IN_DEV = "in_dev"          // В розробці
    const val DELIVERED = "delivered"    // Здано
    const val CANCELED = "canceled"      // Відмова
}
