// Stand-in for the host's disposable interface.
package G9

interface Disposable {
    fun onDestroy()
}
