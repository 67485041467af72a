// Stand-in for okio's path separator constants.
package Kc

import Jc.PathString

object PathSeparators {
    val slash = PathString("/".toByteArray())
    val backslash = PathString("\\".toByteArray())
}
