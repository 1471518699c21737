/*
 * Runs an overlay service action for the key, chosen by the action code. Code 0 switches the dice
 * group and re-renders only when the key differs. Code 1 runs a city walk and returns to the main
 * list. Any other code shows special walks.
 */
package app.ixrebex.overlay

import app.ixrebex.OverlayService

class OverlayActionLambda(
    private val service: OverlayService,
    private val key: String?,
    private val action: Int
) : () -> Unit {
    override operator fun invoke() {
        when (action) {
            0 -> {
                if (service.diceGroup != key) {
                    service.diceGroup = key
                    service.renderDiceOptions()
                }
                return
            }
            1 -> {
                service.actionCityWalk(key)
                service.showMainList()
                return
            }
            else -> service.showSpecialWalks(key)
        }
    }
}
