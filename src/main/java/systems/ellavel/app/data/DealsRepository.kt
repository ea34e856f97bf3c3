/*
 * Wraps the API calls for a monthly finance summary, the deal list, and deal and payment changes,
 * running each one on the IO dispatcher. The two read methods let exceptions reach the caller,
 * while the four write methods catch every Throwable and turn it into a DealOpResponse through
 * fail.
 */
package systems.ellavel.app.data

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class DealsRepository(private val api: ApiService) {

    /**
     * There is no catch here or in deals, so a failed request throws in the caller.
     */
    suspend fun summary(month: String): FinanceSummaryResponse =
        withContext(Dispatchers.IO) { api.financeSummary(month) }

    suspend fun deals(month: String): DealsListResponse =
        withContext(Dispatchers.IO) { api.dealsList(month) }

    suspend fun save(req: DealSaveRequest): DealOpResponse =
        withContext(Dispatchers.IO) {
            // A failure still returns normally, so callers check ok instead of catching.
            try { api.dealSave(req) } catch (e: Throwable) { fail(e) }
        }

    suspend fun delete(id: String): DealOpResponse =
        withContext(Dispatchers.IO) {
            try { api.dealDelete(DealDeleteRequest(id = id)) } catch (e: Throwable) { fail(e) }
        }

    suspend fun addPayment(req: DealPaymentSaveRequest): DealOpResponse =
        withContext(Dispatchers.IO) {
            try { api.dealPaymentSave(req) } catch (e: Throwable) { fail(e) }
        }

    suspend fun deletePayment(id: String, paymentId: String): DealOpResponse =
        withContext(Dispatchers.IO) {
            // The request carries both the deal id and the payment id.
            try { api.dealPaymentDelete(DealPaymentDeleteRequest(id = id, payment_id = paymentId)) }
            catch (e: Throwable) { fail(e) }
        }

    // Any failure becomes an unsuccessful response carrying a readable message.
    private fun fail(e: Throwable): DealOpResponse =
        DealOpResponse(ok = false, error = e.apiMessage("Помилка зв'язку"))
}
