/*
 * Callback that receives the new float value each time it changes.
 */
package app.player.state

interface FloatListener {
    fun onValueChanged(value: Float)
}
