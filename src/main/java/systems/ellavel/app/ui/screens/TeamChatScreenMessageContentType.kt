package systems.ellavel.app.ui.screens

import systems.ellavel.app.data.TeamMessage

/** Content type of a chat row: none, so every row can reuse any other row's composition. */
class TeamChatScreenMessageContentType(
    private val items: List<TeamMessage>,
) : (Int) -> Any? {
    /**
     * Null for every index, so all chat rows share one content type.
     */
    override fun invoke(index: Int): Any? = null
}
