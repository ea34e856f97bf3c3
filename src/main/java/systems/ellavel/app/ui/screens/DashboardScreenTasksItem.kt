/*
 * Lazy-list item that renders TasksTopCard: the upcoming tasks are fixed at construction, while
 * vm.overdueCount is read each time the item is invoked; the scope is unused.
 */
package systems.ellavel.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import systems.ellavel.app.data.TaskItem
import systems.ellavel.app.ui.DashboardViewModel

internal class DashboardScreenTasksItem(
  val upcoming: List<TaskItem>,
  val vm: DashboardViewModel,
  val onOpenTasks: () -> Unit,
) : @Composable (LazyItemScope) -> Unit {
  @Composable
  override fun invoke(scope: LazyItemScope) {
    TasksTopCard(upcoming, vm.overdueCount, onOpenTasks)
  }
}
