package systems.ellavel.app.ui.screens

import systems.ellavel.app.data.Idea

/** The grid content type at an index: [type] of that idea. */
internal class IdeasScreenIdeasScreenInvokeLambdaLambdaLambdaInlinedItemsDefaultClosure2x41x40x39x4(
    private val type: (Idea) -> Any?,
    private val items: List<Idea>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = type(items[index])
}
