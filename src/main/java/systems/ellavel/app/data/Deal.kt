/*
 * Serializable deal record with defaults for every field, plus derived overdue and
 * manager-commission values.
 */
package systems.ellavel.app.data

import kotlinx.serialization.Serializable

@Serializable
data class Deal(
    val id: String = "",
    val client_name: String = "",
    val phone: String = "",
    val source: String = "",
    val crm_id: String = "",
    val lead_ts: Long = 0,
    val title: String = "",
    val amount: Double = 0.0,
    val gross_profit: Double = 0.0,
    val status: String = "potential",
    val responsible: String = "",
    val comment: String = "",
    val schedule: List<DealScheduleItem> = emptyList(),
    val payments: List<DealPayment> = emptyList(),
    val paid_amount: Double = 0.0,
    val remaining: Double = 0.0,
    val first_payment_ts: Long = 0,
    val month_key: String = "",
    val mgr_visible: Boolean = true,
    val mgr_pct: Double = 0.0,
    val created_ts: Long = 0,
    val ts: Long = 0
) {
    /**
     * True when any schedule item's status is exactly "overdue"; an empty schedule gives false.
     */
    val hasOverdue: Boolean get() = schedule.any { it.status == "overdue" }

    /**
     * A positive per-deal mgr_pct overrides the base rate; zero or negative falls back to basePct.
     */
    fun commissionPct(basePct: Double): Double =
        if (mgr_pct > 0) mgr_pct else basePct

    /**
     * Uses paid_amount rather than amount, so 40000 paid at 5% gives 2000.
     */
    fun managerEarnings(basePct: Double): Double =
        paid_amount * commissionPct(basePct) / 100.0
}
