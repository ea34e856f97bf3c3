package systems.ellavel.app.ui.screens

import systems.ellavel.app.data.LeadFull

/** A leads-table row action (open, dial, to CRM, to a deal): hands the row's lead to its callback. */
class LeadsScreenLeadsTableClosure1x2x1x1x1x1(
    private val action: (LeadFull) -> Unit,
    private val lead: LeadFull,
) : () -> Unit {
    override fun invoke() = action(lead)
}

/** The phone cell's tap. */
typealias LeadsScreenLeadsTableClosure1x2x1x1x2x3x1x1 = LeadsScreenLeadsTableClosure1x2x1x1x1x1

/** The actions column's dial button. */
typealias LeadsScreenLeadsTableClosure1x2x1x1x2x7x1x1 = LeadsScreenLeadsTableClosure1x2x1x1x1x1

/** The actions column's CRM button. */
typealias LeadsScreenLeadsTableClosure1x2x1x1x2x7x2x1 = LeadsScreenLeadsTableClosure1x2x1x1x1x1

/** The actions column's new-deal button. */
typealias LeadsScreenLeadsTableClosure1x2x1x1x2x7x3x1 = LeadsScreenLeadsTableClosure1x2x1x1x1x1
