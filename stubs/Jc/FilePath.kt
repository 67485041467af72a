// Stand-in for okio's Path and ByteString, as far as the bridge reads a file name.
package Jc

/** A byte string holding a path. */
class PathString(private val data: ByteArray) {
    fun size(): Int = data.size

    fun utf8(): String = String(data, Charsets.UTF_8)

    operator fun get(index: Int): Byte = data[index]

    companion object {
        val empty = PathString(ByteArray(0))

        /** The last index at which [sub] starts in [s], or -1. */
        fun lastIndexOf(s: PathString, sub: PathString): Int {
            for (start in s.size() - sub.size() downTo 0) {
                if ((0 until sub.size()).all { s[start + it] == sub[it] }) return start
            }
            return -1
        }

        /** Bytes [begin] to [end] of [s]; a set bit 2 in [mask] means [end] was left out and is the size. */
        fun substring(s: PathString, begin: Int, end: Int, mask: Int): PathString {
            val stop = if ((mask and 2) != 0) s.size() else end
            return PathString(s.data.copyOfRange(begin, stop))
        }
    }
}

class FilePath(val bytes: PathString) {
    /** The letter of a path such as `C:` or `C:\x`, else null. */
    fun volumeLetter(): Char? {
        if (bytes.size() < 2 || bytes[1] != ':'.code.toByte()) return null
        val letter = bytes[0].toInt().toChar()
        return if (letter in 'a'..'z' || letter in 'A'..'Z') letter else null
    }
}
