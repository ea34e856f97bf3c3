package systems.ellavel.app.ui.screens

import systems.ellavel.app.data.CrmSaveRequest

/**
 * Duplicate alert data: the existing record, the save request [req] that
 * triggered it and whether saving anyway is allowed.
 */
internal data class DupAlertInfo(
    val existingId: String,
    val existingName: String,
    val phone: String,
    val req: CrmSaveRequest,
    val nextCall: String,
    val allowForce: Boolean,
)
