// The hosts' part, run under Robolectric: Flutter calls the bridge, Compose composes the dialog, the app reads preferences.
package example

import C0.AppComponent
import C2.ViewFactoryArgs
import D2.PlatformViewImpl
import Ia.Reply
import Ja.MethodCall
import X6.SettingsSource
import android.content.Context
import app.bridge.NativeBridge
import app.bridge.buildDiagnostics
import app.ui.window.DismissableDialog
import d3.FactoryCallback
import lambdas.ComposableLambda
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import platform.CompositionLocals
import runtime.ComposerImpl
import units.Density

/**
 * Robolectric supplies the Application, resources and SharedPreferences that each step below uses,
 * so the run needs no device.
 */
@RunWith(RobolectricTestRunner::class)
class HostExample {
    @Test
    fun run() {
        val context = RuntimeEnvironment.getApplication()
        val bridge = NativeBridge(AppComponent())
        // The reply lambda prints whatever the bridge answers; NativeBridgeTest expects that
        // answer to be null for this call.
        bridge.onMethodCall(MethodCall("getPlatformVersion", null), Reply { println("method call answered: $it") })

        // The cast holds because create builds a PlatformViewImpl from these args, keeping the
        // context, the name "map", the callback and the enabled flag.
        val view = bridge.create(ViewFactoryArgs(true, "map", context, FactoryCallback())) as PlatformViewImpl
        println("platform view: ${view.name}, enabled: ${view.enabled}")

        val json = """{"cache_duration":60,"session":{"max_custom_exception_events":4},"features":{"collect_anrs":true}}"""
        val settings = bridge.parseSettings(SettingsSource(), JSONObject(json))
        // Adding 500 before dividing by 1000 rounds the remaining milliseconds to the nearest
        // second. With cache_duration 60 and no expires_at, expiresAt is about now plus 60 000 ms,
        // so this prints 60.
        val expiresIn = (settings.expiresAt - System.currentTimeMillis() + 500) / 1000
        println("settings: expire in $expiresIn s, max events ${settings.session.maxCustomExceptionEvents}, ANRs ${settings.features.collectAnrs}")

        // The composer is given the density from the display metrics as its LOCAL_DENSITY
        // composition local.
        val composer = ComposerImpl(mapOf(CompositionLocals.LOCAL_DENSITY to Density(context.resources.displayMetrics.density)))
        val menu = ComposableLambda({ _, _, _ -> println("dialog content showed") }, 1, true)
        // With expanded true, the dialog runs its content once and emits one popup node, so the
        // next line lists a single node.
        DismissableDialog(true, { println("dismissed") }, null, 0L, null, menu, composer, 0)
        println("composed nodes: ${composer.nodes.map { it!!.javaClass.simpleName }}")

        // Only these "flutter."-prefixed keys in FlutterSharedPreferences feed buildDiagnostics.
        // commit writes synchronously, so the read on the next line sees the values.
        context.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE).edit()
            .putString("flutter.8x_base_url", "https://api.example.test").putString("flutter.8x_app_version", "3.4.0")
            .putString("flutter.8x_user_id", "user-42").commit()
        println(buildDiagnostics(context))
    }
}
