package systems.ellavel.app.ui.screens

import systems.ellavel.app.data.Idea

/** The grid content type at an index: [type] of that idea. */
internal class IdeasScreenIdeaContentType(
    private val type: (Idea) -> Any?,
    private val items: List<Idea>,
) : (Int) -> Any? {
    /**
     * The index must be within items; an index out of range throws.
     */
    override fun invoke(index: Int): Any? = type(items[index])
}
