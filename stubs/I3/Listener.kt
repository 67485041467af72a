// Stand-in for the host's idle listener interface.
package I3

interface Listener {
    fun onIdle()
    fun onIdleTimeout(idleTimeMillis: Long)
    fun onIdleChanged()
}
