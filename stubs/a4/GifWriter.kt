// Stand-in for Glide's byte buffer file writer.
package a4

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.nio.ByteBuffer

object GifWriter {
    /** Writes the buffer's remaining bytes to [file]. */
    @Throws(IOException::class)
    fun writeToFile(buffer: ByteBuffer, file: File) {
        FileOutputStream(file).channel.use { channel ->
            while (buffer.hasRemaining()) channel.write(buffer)
        }
    }
}
