package systems.ellavel.app.ui.screens

import systems.ellavel.app.data.Idea

/** The grid key at an index: [key] of that idea. */
internal class IdeasScreenIdeaKey(
    private val key: (Idea) -> Any,
    private val items: List<Idea>,
) : (Int) -> Any {
    /**
     * Keys must be unique across items, and the index must be within items.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
