package D2

import C2.PlatformView
import android.content.Context
import d3.FactoryCallback

/** The platform view that NativeBridge creates for Flutter. */
class PlatformViewImpl(
    val context: Context,
    val name: String,
    val callback: FactoryCallback,
    val enabled: Boolean
) : PlatformView
