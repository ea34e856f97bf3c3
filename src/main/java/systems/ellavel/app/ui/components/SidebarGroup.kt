/*
 * Pairs a heading title with an ordered list of sidebar entries.
 */
package systems.ellavel.app.ui.components

data class SidebarGroup(
    val title: String,
    val items: List<SidebarItem>,
)
