// Stand-in for Compose's TransformOrigin: two pivot fractions packed into a long.
package graphics

class TransformOrigin(val packed: Long) {
    companion object {
        fun pack(pivotX: Float, pivotY: Float): Long =
            (java.lang.Float.floatToRawIntBits(pivotX).toLong() shl 32) or
                (java.lang.Float.floatToRawIntBits(pivotY).toLong() and 0xffffffffL)

        val CENTER = pack(0.5f, 0.5f)
    }
}
