// Stand-in for the image library's bitmap and hex callback interface.
package ca

import android.graphics.Bitmap

interface Callback {
    fun get(width: Int, height: Int, config: Bitmap.Config): Bitmap
    fun recycleBitmap(bitmap: Bitmap)
    fun createBitmap(width: Int, height: Int, config: Bitmap.Config): Bitmap
    fun hexToBytes(str: String): ByteArray
}
