// Stand-in for Glide's resource, key and resource encoder types.
package E3

import A3.LoadCallback
import java.io.File

class ImageSource

class ResourceKey

interface ResourceEncoder {
    fun onResourceReady(resource: ImageSource, immediate: LoadCallback)
    fun getCacheFile(resource: ImageSource): File?
}
