// Stand-in for the Flutter engine's JNI, as far as display metrics, and its metrics listener.
package engine

import viewtools.MetricsListener

class DisplayMetrics(val displayId: Int, val width: Float, val height: Float, val density: Float)

class FlutterJni {
    /** The last metrics the engine was sent. */
    var lastMetrics: DisplayMetrics? = null
        private set

    fun updateDisplayMetrics(displayId: Int, width: Float, height: Float, density: Float) {
        lastMetrics = DisplayMetrics(displayId, width, height, density)
    }
}

class EngineMetricsListener(val jni: FlutterJni) : MetricsListener
