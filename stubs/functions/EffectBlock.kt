// Stand-in for the suspend block of a Compose launched effect.
package functions

/** An effect the composer runs. */
fun interface EffectBlock {
    fun run()
}
