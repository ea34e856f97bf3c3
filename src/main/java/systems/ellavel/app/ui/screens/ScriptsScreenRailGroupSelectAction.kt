/*
 * Click action that writes the group's id into model.selectedGroupId; the rail rows compare
 * against that id to decide their highlight.
 */
package systems.ellavel.app.ui.screens

import systems.ellavel.app.data.ScriptGroup
import systems.ellavel.app.ui.ScriptsViewModel

// Selects the given group in the rail.
internal class ScriptsScreenRailGroupSelectAction(
    private val model: ScriptsViewModel,
    private val group: ScriptGroup,
) : () -> Unit {
    override fun invoke() {
        model.selectedGroupId = group.id
    }
}
