package systems.ellavel.app.ui.screens

import systems.ellavel.app.data.Idea

/** Every idea card has the same content type. */
internal object IdeasScreenIdeasScreenInvokeLambdaLambdaLambdaInlinedItemsDefaultClosure2x41x40x39x1 : (Idea) -> Any? {
    override fun invoke(idea: Idea): Any? = null
}
