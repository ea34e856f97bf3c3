package systems.ellavel.app.ui.screens

import systems.ellavel.app.data.LeadFull

/** A leads-table row action (open, dial, to CRM, to a deal): hands the row's lead to its callback. */
class LeadsScreenRowAction(
    private val action: (LeadFull) -> Unit,
    private val lead: LeadFull,
) : () -> Unit {
    /**
     * The lead is fixed at construction, so the click always acts on the row it was built for. The
     * typealiases below only name the uses.
     */
    override fun invoke() = action(lead)
}

/** The phone cell's tap. */
typealias LeadsScreenPhoneTap = LeadsScreenRowAction

/** The actions column's dial button. */
typealias LeadsScreenDialAction = LeadsScreenRowAction

/** The actions column's CRM button. */
typealias LeadsScreenCrmAction = LeadsScreenRowAction

/** The actions column's new-deal button. */
typealias LeadsScreenDealAction = LeadsScreenRowAction
