// Stand-in for Flutter's platform view factory API.
package C2

interface PlatformView

class ViewFactoryArgs(val enabled: Boolean, val name: Any?, val context: Any?, val callback: Any?)

interface ViewFactory {
    fun create(args: ViewFactoryArgs): PlatformView
}
