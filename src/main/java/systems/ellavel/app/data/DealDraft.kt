package systems.ellavel.app.data

/**
 * Общие данные для экрана «Сделка».
 *
 *  - openId:    id сделки, которую нужно открыть.
 *  - openQuery: поисковый запрос.
 *  - pending:   сделка-черновик.
 */
object DealDraft {
    /**
     * Volatile makes a write from one thread visible to readers on others; fields stay null until
     * set.
     */
    @Volatile var openId: String? = null
    @Volatile var openQuery: String? = null
    @Volatile var pending: Deal? = null
}
