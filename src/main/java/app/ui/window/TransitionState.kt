package app.ui.window

import runtime.MutableValue

/** The shown state of a dialog: where it is ([current]) and where it is going ([target]). */
class TransitionState(initial: Any?) {
    val current = MutableValue(initial)
    val target = MutableValue(initial)
}
