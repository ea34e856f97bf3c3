package systems.ellavel.app.ui.screens

import androidx.compose.runtime.Composer
import systems.ellavel.app.data.CrmClient

/**
 * Relance la recomposition de l'écran client avec les arguments capturés
 * et les drapeaux Compose (changed, changed1, changed2, defaults).
 */
class ClientScreenRestartLambda(
    val client: CrmClient,
    val items: List<*>,
    val firstAction: Function0<*>,
    val secondAction: Function0<*>,
    val thirdAction: Function0<*>,
    val content: Function3<*, *, *, *>,
    val firstHandler: Function1<*, *>,
    val secondHandler: Function1<*, *>,
    val fourthAction: Function0<*>,
    val fifthAction: Function0<*>,
    val sixthAction: Function0<*>,
    val seventhAction: Function0<*>,
    val thirdHandler: Function1<*, *>,
    val fourthHandler: Function1<*, *>,
    val fifthHandler: Function1<*, *>,
    val sixthHandler: Function1<*, *>,
    val seventhHandler: Function1<*, *>,
    val eighthHandler: Function1<*, *>,
    val ninthHandler: Function1<*, *>,
    val eighthAction: Function0<*>,
    val ninthAction: Function0<*>,
    val changed: Int,
    val changed1: Int,
    val changed2: Int,
    val defaults: Int
) : Function2<Composer, Int, Any?> {

    /**
     * Forwards every captured argument in constructor order, followed by the composer and the
     * incoming flags. The parameter order must match restartClientScreen exactly, because many of
     * these values share types and a swap would still compile. The changed, changed1, changed2 and
     * defaults values stay as they were captured, so the restart reuses the original call's flags.
     */
    override fun invoke(composer: Composer, changedFlags: Int): Any? =
        restartClientScreen(
            client, items, firstAction, secondAction, thirdAction, content, firstHandler, secondHandler,
            fourthAction, fifthAction, sixthAction, seventhAction, thirdHandler, fourthHandler, fifthHandler,
            sixthHandler, seventhHandler, eighthHandler, ninthHandler, eighthAction, ninthAction,
            changed, changed1, changed2, defaults, composer, changedFlags
        )
}
