// Stand-in for the host's memory trim callback.
package T8

interface Lifecycle {
    fun onTrimMemory(level: Int)
}
