package systems.ellavel.app.ui.screens

import systems.ellavel.app.data.Idea

/** Every idea card has the same content type. */
internal object IdeasScreenNoContentType : (Idea) -> Any? {
    /**
     * A null content type puts every card in one shared reuse pool.
     */
    override fun invoke(idea: Idea): Any? = null
}
