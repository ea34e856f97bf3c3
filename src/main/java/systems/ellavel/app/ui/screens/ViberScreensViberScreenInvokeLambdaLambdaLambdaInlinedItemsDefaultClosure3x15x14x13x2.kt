package systems.ellavel.app.ui.screens

class ViberScreensViberScreenInvokeLambdaLambdaLambdaInlinedItemsDefaultClosure3x15x14x13x2(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    override fun invoke(p1: Int): Any {
        // Throws if p1 is outside the items list; it maps a row index to its key.
        return key(items[p1])
    }
}
