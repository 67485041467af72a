// Stand-in for the host's log event listener interface.
package h2

interface EventListener {
    fun debug(tag: String, message: String)
    fun info(tag: String, message: String)
    fun warn(tag: String, message: String)
    fun error(tag: String, message: String)
}
