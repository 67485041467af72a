// Stand-in for Compose foundation's context menu components.
package contextmenu

open class MenuComponent

class MenuSeparator private constructor() : MenuComponent() {
    companion object {
        @JvmField
        val INSTANCE = MenuSeparator()
    }
}

class MenuData(val list: List<Any?>)
