/*
 * Draws the header item of the actions list: title, period chips, an admin-only user filter,
 * counter pills from the last response, the search field and one status line. It only writes the
 * filter states days, who and query; loading, resp, error, users and the shown list come from the
 * caller and are only read. The chips compare their own value with the current state to decide
 * selection, so any state outside the offered values leaves no chip selected. The status line is
 * chosen by priority: first-load spinner, then error, then the empty note.
 */
package systems.ellavel.app.ui.screens

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import systems.ellavel.app.data.AdminUser
import systems.ellavel.app.data.CrmActPerson
import systems.ellavel.app.data.CrmActionsResponse
import systems.ellavel.app.ui.components.EllavelChip
import systems.ellavel.app.ui.components.StatusPill
import systems.ellavel.app.ui.theme.Dimens
import systems.ellavel.app.ui.theme.EllavelCoral

// Header item of the actions list: period and user filters, counters, search field and status text.
internal class CrmActionsScreenHeader(
    private val isAdmin: Boolean,
    private val shown: List<CrmActPerson>,
    private val days: MutableIntState,
    private val who: MutableState<String>,
    private val users: MutableState<List<AdminUser>>,
    private val resp: MutableState<CrmActionsResponse?>,
    private val query: MutableState<String>,
    private val loading: MutableState<Boolean>,
    private val error: MutableState<String?>,
) : @Composable (LazyItemScope) -> Unit {
  /**
   * The LazyItemScope argument is accepted to fit the list's item signature but nothing here uses
   * it.
   */
  @Composable
  override fun invoke(
    item: LazyItemScope,
  ) {
                  Column(verticalArrangement = Arrangement.spacedBy(Dimens.sm)) {
                      Text(
                          "Дії",
                          style = MaterialTheme.typography.headlineSmall,
                          modifier = Modifier.padding(top = Dimens.lg),
                      )
                      Text(
                          "З ким працювали: відкриті картки, повідомлення, дзвінки, нагадування, переноси статусу, забрані заявки.",
                          style = MaterialTheme.typography.bodySmall,
                          color = MaterialTheme.colorScheme.onSurfaceVariant,
                      )

                      Row(
                          modifier = Modifier.horizontalScroll(rememberScrollState()),
                          horizontalArrangement = Arrangement.spacedBy(Dimens.sm),
                      ) {
                          // Fixed periods of 1, 3, 7, 14 and 30 days; crmActionsPeriodLabel names
                          // 1 as today and the rest as a day count, e.g. "7 дн.".
                          for (d in listOf(1, 3, 7, 14, 30)) {
                              EllavelChip(
                                  selected = days.intValue == d,
                                  onClick = { days.intValue = d },
                                  label = crmActionsPeriodLabel(d),
                              )
                          }
                      }

                      // Only admins get the user filter; who holds "me", "all" or "u:" plus a
                      // user's id, e.g. "u:42" for the user with id 42.
                      if (isAdmin) {
                          Row(
                              modifier = Modifier.horizontalScroll(rememberScrollState()),
                              horizontalArrangement = Arrangement.spacedBy(Dimens.sm),
                          ) {
                              EllavelChip(
                                  selected = who.value == "me",
                                  onClick = { who.value = "me" },
                                  label = {
                                      CrmActionsMeLabel()
                                  },
                              )
                              EllavelChip(
                                  selected = who.value == "all",
                                  onClick = { who.value = "all" },
                                  label = {
                                      CrmActionsAllLabel()
                                  },
                              )
                              // Inactive users and users with a blank id get no chip, so no chip
                              // ever writes a bare "u:".
                              for (u in users.value.filter {
                                  it.active &&
                                      it.id.isNotBlank()
                              }) {
                                  EllavelChip(
                                      selected = who.value == "u:${u.id}",
                                      onClick = { who.value = "u:${u.id}" },
                                      label = crmActionsUserLabel(u),
                                  )
                              }
                          }
                      }

                      // The counter row appears only once a response with a non-null k exists;
                      // before the first load it is absent.
                      val st = resp.value?.k
                      if (st != null) {
                          Row(
                              modifier = Modifier.horizontalScroll(rememberScrollState()),
                              horizontalArrangement = Arrangement.spacedBy(Dimens.sm),
                          ) {
                              // Pills appear in this fixed order, each text prefixed with its
                              // count, e.g. open = 5 gives "👁 5 картки".
                              for (s in listOf(
                                  "👁 ${st.open} картки",
                                  "📞 ${st.calls} дзвінки",
                                  "💬 ${st.msgs} повідомл.",
                                  "📅 ${st.rem_new} заплановано",
                                  "✅ ${st.rem_done} закрито",
                                  "↔ ${st.moves} статуси",
                                  "📨 ${st.leads} заявки",
                              )) {
                                  StatusPill(s, MaterialTheme.colorScheme.onSurfaceVariant)
                              }
                          }
                      }

                      OutlinedTextField(
                          value = query.value,
                          onValueChange = { query.value = it },
                          label = {
                              CrmActionsQueryLabel()
                          },
                          singleLine = true,
                          modifier = Modifier.fillMaxWidth(),
                      )

                      // Only the first matching branch shows; if none matches, no status line is
                      // drawn.
                      when {
                          // The spinner shows only on a load with no earlier response; a reload
                          // over an existing response keeps the old counters and shows no spinner.
                          loading.value && resp.value == null -> {
                              CircularProgressIndicator(modifier = Modifier.padding(Dimens.lg))
                          }
                          // An error takes precedence over the empty note even if an older
                          // response is still held.
                          error.value != null -> {
                              Text(
                                  error.value ?: "",
                                  style = MaterialTheme.typography.bodySmall,
                                  color = EllavelCoral,
                              )
                          }
                          // The note depends only on shown being empty, so it appears equally when
                          // the period has no actions and when the caller's list is empty for
                          // another reason.
                          shown.isEmpty() -> {
                              Text(
                                  "За цей період дій немає",
                                  style = MaterialTheme.typography.bodySmall,
                                  color = MaterialTheme.colorScheme.onSurfaceVariant,
                              )
                          }
                      }
                  }
                  }
}
