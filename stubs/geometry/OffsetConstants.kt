// Stand-in for Compose's packed offset constants.
package geometry

object OffsetConstants {
    const val BASE = 0L
}
