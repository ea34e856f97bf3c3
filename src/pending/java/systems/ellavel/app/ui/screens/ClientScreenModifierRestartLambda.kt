package systems.ellavel.app.ui.screens

import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import systems.ellavel.app.data.CrmClient

/**
 * Relance la recomposition de l'écran client (avec son Modifier) à partir des arguments capturés
 * et des drapeaux Compose (changed, changed1, changed2, defaults).
 */
class ClientScreenModifierRestartLambda(
    val client: CrmClient,
    val modifier: Modifier,
    val items: List<*>,
    val firstAction: Function0<*>,
    val secondAction: Function0<*>,
    val content: Function3<*, *, *, *>,
    val firstHandler: Function1<*, *>,
    val secondHandler: Function1<*, *>,
    val thirdAction: Function0<*>,
    val fourthAction: Function0<*>,
    val fifthAction: Function0<*>,
    val sixthAction: Function0<*>,
    val thirdHandler: Function1<*, *>,
    val fourthHandler: Function1<*, *>,
    val fifthHandler: Function1<*, *>,
    val sixthHandler: Function1<*, *>,
    val seventhHandler: Function1<*, *>,
    val eighthHandler: Function1<*, *>,
    val ninthHandler: Function1<*, *>,
    val seventhAction: Function0<*>,
    val eighthAction: Function0<*>,
    val changed: Int,
    val changed1: Int,
    val changed2: Int,
    val defaults: Int
) : Function2<Composer, Int, Any?> {

    /**
     * Same forwarding as the restart without a modifier, but modifier is second and the action and
     * handler numbering shifts. The order must match restartClientScreenWithModifier exactly,
     * since adjacent Function0 and Function1 values would be swapped silently. The captured
     * changed, changed1, changed2 and defaults values are passed unchanged next to the composer's
     * flags.
     */
    override fun invoke(composer: Composer, changedFlags: Int): Any? =
        restartClientScreenWithModifier(
            client, modifier, items, firstAction, secondAction, content, firstHandler, secondHandler,
            thirdAction, fourthAction, fifthAction, sixthAction, thirdHandler, fourthHandler, fifthHandler,
            sixthHandler, seventhHandler, eighthHandler, ninthHandler, seventhAction, eighthAction,
            changed, changed1, changed2, defaults, composer, changedFlags
        )
}
