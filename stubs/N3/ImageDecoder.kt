// Stand-in for Glide's video frame decoder interface.
package N3

import android.media.MediaMetadataRetriever

interface ImageDecoder {
    fun setRetrieverSource(retriever: MediaMetadataRetriever, file: Any?)
}
