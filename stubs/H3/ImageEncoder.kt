// Stand-in for Glide's GIF encoder interface.
package H3

import E3.ResourceKey
import java.io.File

interface ImageEncoder {
    fun getEncoderFlags(options: ResourceKey): Int
    fun encodeGif(data: Any?, file: File, options: ResourceKey): Boolean
}
