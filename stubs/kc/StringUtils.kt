// Stand-in for Kotlin's string helpers as compiled callers name them: hands on to Kotlin's.
package kc

object StringUtils {
    fun endsWith(s: String, suffix: String, ignoreCase: Boolean): Boolean = s.endsWith(suffix, ignoreCase)
}
