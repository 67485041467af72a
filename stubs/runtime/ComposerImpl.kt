// Stand-in for the Compose runtime: a plain composer with positional slots, groups, nodes, states and restart scopes.
package runtime

import androidx.compose.runtime.Composer
import callbacks.Callback2
import functions.EffectBlock

object ComposerEmptyKey

object ComposerStateKey {
    val Empty: ComposerEmptyKey = ComposerEmptyKey
}

object ComposerDefaults {
    val EMPTY: Any = ComposerStateKey.Empty
}

class MutableValue(var value: Any?)

typealias MutableValueState = MutableValue
typealias MutableBooleanState = MutableValue

object States {
    fun mutableStateOf(value: Any?): MutableValue = MutableValue(value)
}

/** A restart group's scope: running [block] with (composer, changed) composes it again. */
class RecomposeScope {
    var flags: Int = 0
    var block: Callback2? = null
}

interface Applier {
    fun up()
}

/**
 * Slots are positional and last across passes; a pass starts when a restart group opens with none
 * open, and what a pass does not reach is dropped when it ends. A group takes a slot of its own,
 * which remembers where the group ended and, for a node group, its node.
 */
class ComposerImpl(private val locals: Map<Any, Any?> = emptyMap()) : Composer {
    private class Group(var end: Int) {
        var node: Any? = null
    }

    private val slots = ArrayList<Any?>()
    private val groups = ArrayList<Group>()
    private val scopes = ArrayList<RecomposeScope>()
    private var cursor = 0
    private var kept = 0

    /** True while the slot just read is new in this pass. */
    var inserting = true
        private set
    val skipping: Boolean get() = !inserting
    var reusing = false

    /** The scope of the last pass's outermost restart group. */
    var rootScope: RecomposeScope? = null
        private set
    val currentRecomposeScope: RecomposeScope? get() = scopes.lastOrNull()

    /** The nodes now in the composition, in order. */
    val nodes: List<Any?> get() = slots.mapNotNull { (it as? Group)?.node }
    val currentNode: Any? get() = groups.last { it.node != null }.node

    fun isSkipping(): Boolean = skipping

    fun isDefaultsInvalid(): Boolean = false

    private fun next(): Any? {
        inserting = cursor >= kept
        if (cursor == slots.size) slots.add(ComposerDefaults.EMPTY)
        return slots[cursor++]
    }

    private fun startGroup() {
        val group = next() as? Group ?: Group(cursor).also { slots[cursor - 1] = it }
        groups.add(group)
    }

    fun startRestartGroup(key: Int): Composer {
        if (groups.isEmpty()) {
            cursor = 0
            kept = slots.size
        }
        startGroup()
        scopes.add(RecomposeScope())
        return this
    }

    fun endRestartGroup(): RecomposeScope? {
        end(false)
        val scope = scopes.removeAt(scopes.size - 1)
        if (groups.isEmpty()) {
            slots.subList(cursor, slots.size).clear()
            rootScope = scope
        }
        return scope
    }

    fun startReplaceableGroup(key: Int) = startGroup()

    fun start(objectKey: Any?, key: Int, kind: Int, data: Any?) = startGroup()

    fun startDefaults() = startGroup()

    fun endDefaults() = end(false)

    fun startReusableNode() = startGroup()

    /** Closes the innermost group; a node group's node stays in its slot. */
    fun end(isNode: Boolean) {
        groups.removeAt(groups.size - 1).end = cursor
    }

    /** Moves past the rest of the innermost group as the last pass left it. */
    fun skipToGroupEnd() {
        cursor = groups.last().end
    }

    fun rememberedValue(): Any? = next()

    fun updateRememberedValue(value: Any?) {
        slots[cursor - 1] = value
    }

    fun changed(value: Any?): Boolean {
        val previous = next()
        slots[cursor - 1] = value
        return previous != value
    }

    fun consume(key: Any): Any? = locals[key]

    fun createNode(factory: () -> Any) {
        groups.last().node = factory()
    }

    /** Takes the node that the last pass built in this group. */
    fun useNode() {
        checkNotNull(groups.last().node) { "no node was built here" }
    }
}

object ComposeRuntimeHelper {
    /** Applies [setter] to the current node. */
    fun <N, V> updateNode(composer: ComposerImpl, setter: (N, V) -> Unit, value: V) {
        @Suppress("UNCHECKED_CAST")
        setter(composer.currentNode as N, value)
    }

    /** Runs [effect] on the first pass and whenever [key] changed since the last one. */
    fun launchedEffect(composer: ComposerImpl, effect: EffectBlock, key: Any?) {
        if (composer.changed(key)) effect.run()
    }

    fun mutableStateOf(value: Any?): MutableValue = States.mutableStateOf(value)

    /** Opens a node group holding a node from [factory], built on insert and kept after; close it with end(true). */
    fun emitNode(composer: ComposerImpl, factory: () -> Any): Any {
        composer.startReusableNode()
        if (composer.inserting) composer.createNode(factory) else composer.useNode()
        return composer.currentNode!!
    }
}

/** A writer over a table of nested groups, given by their sizes (each counting itself) and node flags. */
class SlotWriter(private val groupSizes: IntArray, private val nodeFlags: BooleanArray, entered: Int) {
    private val parents = ArrayList<Int>()
    var parent = -1
        private set
    private var current = 0
    val currentGroupEnd: Int get() = if (parent < 0) groupSizes.size else parent + groupSizes[parent]

    init {
        // Enter each group on the way down to the entered one.
        while (parent != entered) {
            while (current + groupSizes[current] <= entered) current += groupSizes[current]
            parents.add(parent)
            parent = current++
        }
    }

    fun skipToGroupEnd() {
        current = currentGroupEnd
    }

    fun isNode(group: Int): Boolean = group >= 0 && nodeFlags[group]

    fun endGroup() {
        current = currentGroupEnd
        parent = parents.removeAt(parents.size - 1)
    }
}
