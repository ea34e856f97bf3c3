package systems.ellavel.app.data

/** Hand-off of which person's draft to open, and on which channel. */
object CrmDraft {
    /**
     * Volatile so a write on one thread is seen by the reader on another.
     */
    @Volatile var openId: String? = null
    @Volatile var openChannel: String? = null
}
