// Stand-in for Glide's GifDrawable, as far as its raw GIF bytes.
package R3

import java.nio.ByteBuffer

class GifDrawable(buffer: ByteBuffer) {
    val state = State(Loader(Decoder(buffer)))

    class State(val loader: Loader)

    class Loader(val decoder: Decoder)

    class Decoder(val buffer: ByteBuffer)
}
