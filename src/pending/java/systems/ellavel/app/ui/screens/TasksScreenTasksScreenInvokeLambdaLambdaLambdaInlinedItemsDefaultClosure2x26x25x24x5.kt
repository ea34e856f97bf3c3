package systems.ellavel.app.ui.screens

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import kotlin.jvm.functions.Function4
import systems.ellavel.app.data.TaskItem
import systems.ellavel.app.ui.TasksViewModel

class TasksScreenTasksScreenInvokeLambdaLambdaLambdaInlinedItemsDefaultClosure2x26x25x24x5(
    private val items: List<TaskItem>,
    private val vm: TasksViewModel,
    private val form: MutableState<TaskInput?>,
) : Function4<LazyGridItemScope, Int, Composer, Int, Unit> {

    @Suppress("UNCHECKED_CAST")
    override fun invoke(
        scope: LazyGridItemScope,
        index: Int,
        composer: Composer,
        changed: Int,
    ) {
        sourceInformation(composer, "C464@19670L22:LazyGridDsl.kt#7791vq")
        // When the caller left the scope bits unset, the composer is asked; 4 means changed, 2
        // means same.
        var dirty =
            if (changed and 0x6 == 0) (if (composer.changed(scope)) 4 else 2) or changed
            else changed
        if (changed and 0x30 == 0) {
            dirty = dirty or (if (composer.changed(index)) 32 else 16)
        }

        // Bits 0x80, 0x10 and 0x2 mark scope, index and the "changed" flag as known-unchanged;
        // only when all match, with 0x1 clear, may the item skip and keep its previous output.
        if (dirty and 0x93 == 0x92 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) traceEventStart(
                699646206, dirty, -1,
                "androidx.compose.foundation.lazy.grid.items.<anonymous> (LazyGridDsl.kt:464)",
            )
            // Throws if index is outside items; the grid supplies indices below the item count it
            // was given.
            val task: TaskItem = items[index]
            composer.startReplaceGroup(1476129254)

            // Each callback is remembered and only recreated when its captured values change.
            composer.startReplaceGroup(463261799)
            val completeChanged = composer.changedInstance(vm) or composer.changedInstance(task)
            var onCompleteValue = composer.rememberedValue()
            if (completeChanged || onCompleteValue === Composer.Empty) {
                onCompleteValue = TasksScreenTasksScreenClosure2x1x5x1x2x1x1(vm, task)
                composer.updateRememberedValue(onCompleteValue)
            }
            // The cast is unchecked; it holds because this slot only ever stores the closure built
            // just above.
            val onComplete = onCompleteValue as () -> Unit
            composer.endReplaceGroup()

            composer.startReplaceGroup(463265129)
            val toggleChanged = composer.changedInstance(vm) or composer.changedInstance(task)
            var onToggleValue = composer.rememberedValue()
            if (toggleChanged || onToggleValue === Composer.Empty) {
                onToggleValue = TasksScreenTasksScreenClosure2x1x5x1x2x2x1(vm, task)
                composer.updateRememberedValue(onToggleValue)
            }
            val onToggle = onToggleValue as (Boolean) -> Unit
            composer.endReplaceGroup()

            composer.startReplaceGroup(463267537)
            // The edit callback captures form too, but only task is checked, so a different form
            // state would keep the old callback.
            val editChanged = composer.changedInstance(task)
            var onEditValue = composer.rememberedValue()
            // Composer.Empty marks the first composition, when nothing has been remembered yet for
            // this slot.
            if (editChanged || onEditValue === Composer.Empty) {
                onEditValue = TasksScreenTasksScreenClosure2x1x5x1x2x3x1(task, form)
                composer.updateRememberedValue(onEditValue)
            }
            val onEdit = onEditValue as () -> Unit
            composer.endReplaceGroup()

            TaskCard(
                task,
                onComplete,
                onToggle,
                onEdit,
                composer, 0,
            )
            // Closes the group opened before the callbacks; groups must nest in the same order on
            // every pass.
            composer.endReplaceGroup()
            if (isTraceInProgress()) traceEventEnd()
        }
    }
}
