/*
 * Provides Compose snackbar hosting together with small helpers for awaiting tasks, hex
 * conversion, digest lookup and view elevation. SnackbarHost reads the host state, launches an
 * effect that is given the accessibility manager, and then composes SnackbarStack. SnackbarStack
 * remembers a SnackbarEntryState, rebuilds its entry list when content is pending, and emits a box
 * layout node that invokes each entry's content. rememberLaunchedFlag pairs a remembered boolean
 * state with a keyed VisibilityEffect. The remaining functions are standalone and share no state.
 */
package compose.snackbar

import android.view.View
import android.view.ViewParent
import androidx.compose.runtime.Composer
import com.google.android.gms.tasks.Task
import java.util.ArrayList
import java.util.concurrent.CancellationException
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.intercepted
import interaction.VisibilityEffect
import interaction.ScopeHolder
import foundation.BoxLayoutHelper
import foundation.BoxMeasurePolicy
import layout.HostContentFactory
import layout.ModifierFactory
import node.ComposeNodeSlot
import node.ComposeNodeFactories
import platform.AccessibilityManager
import platform.CompositionLocals
import platform.ViewConfiguration
import viewcompat.ViewCompatHelper
import shape.ElevationStrategy
import material.LayoutEmitHelper
import material.SnackbarEntry
import material.SnackbarEntryState
import material.SnackbarDefaults
import material.SnackbarSlotContent
import material.SnackbarSlotLambda
import material.SnackbarHostEffect
import material.SnackbarHostState
import runtime.ComposerStateKey
import runtime.MutableBooleanState
import runtime.MutableValueState
import runtime.ComposerEmptyKey
import runtime.ComposerImpl
import runtime.RecomposeScope
import runtime.ComposeRuntimeHelper
import lambdas.ComposableLambda
import lambdas.ComposableLambdaFactory
import digest.DigestAlgorithm
import units.Density
import units.LayoutDirection
import digests.DigestAlgorithms
import ui.Alignments
import ui.ModifierCompanion
import coroutines.CancellableContinuation
import tasks.ContinuationCallback
import executors.DirectExecutor
import functions.EffectBlock
import shape.ElevationStrategyLegacy
import shape.ElevationState
import shape.ElevationHolder
import elevation.ElevationConfig

/**
 * Composes a remembered list of snackbar entries inside a top-start box layout node, and registers
 * itself to be re-run from its restart scope.
 */
fun SnackbarStack(composer: Composer, changed: Int) {
  val modifier: ModifierCompanion = ModifierCompanion.INSTANCE
  val content: ComposableLambda = SnackbarDefaults.defaultContent
  val composerImpl = composer as ComposerImpl
  composerImpl.startRestartGroup(-1656515806)
  // Parameters whose state the caller has not already reported are checked against the composer;
  // the result for each is merged into dirty.
  var dirty = if ((changed and 0xe) == 0) {
    (if (composerImpl.changed(null)) 4 else 2) or changed
  } else {
    changed
  }
  if ((changed and 0x70) == 0) {
    dirty = dirty or (if (composerImpl.changed(modifier)) 32 else 16)
  }
  if ((changed and 0x380) == 0) {
    dirty = dirty or (if (composerImpl.changed(content)) 256 else 128)
  }
  // Skip when no parameter changed and the composer allows skipping
  if (((dirty and 0x2db) xor 0x92) == 0 && composerImpl.skipping) {
    composerImpl.skipToGroupEnd()
  } else {
    composerImpl.startReplaceableGroup(-3687241)
    var remembered = composerImpl.rememberedValue()
    // The state is created only on the first composition. pendingContent is set to a marker so
    // that the block below fills the entry list that same pass.
    if (remembered === ComposerStateKey.Empty) {
      val newState = SnackbarEntryState()
      remembered = newState
      newState.pendingContent = Any()
      newState.entries = ArrayList<SnackbarEntry>()
      composerImpl.updateRememberedValue(remembered)
    }
    composerImpl.end(false)
    val entryState = remembered as SnackbarEntryState
    val currentList = entryState.entries
    // Clearing pendingContent means later recompositions reuse the existing entries instead of
    // rebuilding them.
    if (entryState.pendingContent != null) {
      entryState.pendingContent = null
      val keys = ArrayList<Any?>(currentList.size)
      for (entry in currentList) {
        keys.add(null)
      }
      val keyList = keys.toMutableList()
      // Ensures the key list holds at least one null key. The list is empty when there were no
      // entries.
      if (!keyList.contains(null)) {
        keyList.add(null)
      }
      currentList.clear()
      for (key in keyList.filterNotNull()) {
        if (key != null) {
          throw ClassCastException()
        }
        // Each entry wraps its slot content in a ComposableLambda that shares the key list and the
        // entry state.
        val slotContent = SnackbarSlotContent(0, keyList, entryState)
        val slotLambda = ComposableLambda(slotContent, -985541570, true)
        currentList.add(SnackbarEntry(slotLambda))
      }
    }

    composerImpl.startReplaceableGroup(-1990474327)
    val measurePolicy: BoxMeasurePolicy =
      BoxLayoutHelper.rememberBoxMeasurePolicy(Alignments.TopStart, false, composerImpl, 0)
    composerImpl.startReplaceableGroup(1376089394)
    val density = composerImpl.consume(CompositionLocals.LocalDensity) as Density
    val layoutDirection = composerImpl.consume(CompositionLocals.LocalLayoutDirection) as LayoutDirection
    val viewConfiguration = composerImpl.consume(CompositionLocals.LocalViewConfiguration) as ViewConfiguration
    val constructor: ComposeNodeSlot = ComposeNodeFactories.Constructor
    val materializer: ComposableLambda = ModifierFactory.materializerOf(modifier)
    composerImpl.startReusableNode()
    // A new layout node is created on first insertion; on recomposition the existing node is
    // reused and only its properties are updated.
    if (composerImpl.inserting) {
      composerImpl.createNode(constructor)
    } else {
      composerImpl.useNode()
    }
    composerImpl.reusing = false
    // Measure policy, density and layout direction are set through updateNode, so they are applied
    // to the node that was just created or reused.
    ComposeRuntimeHelper.updateNode(composerImpl, ComposeNodeFactories.SetMeasurePolicy, measurePolicy)
    ComposeRuntimeHelper.updateNode(composerImpl, ComposeNodeFactories.SetDensity, density)
    ComposeRuntimeHelper.updateNode(composerImpl, ComposeNodeFactories.SetLayoutDirection, layoutDirection)
    LayoutEmitHelper.invokeMaterializer(
      0,
      materializer,
      LayoutEmitHelper.applyViewConfiguration(
        composerImpl,
        viewConfiguration,
        ComposeNodeFactories.SetViewConfiguration,
        composerImpl
      ),
      composerImpl,
      2058660585
    )
    composerImpl.startReplaceableGroup(-1253629305)
    composerImpl.startReplaceableGroup(-1050268607)
    // The scope must exist here; it is stored as the owner of the entry state so that the entries
    // belong to this composition scope.
    val recomposeScope: RecomposeScope = composerImpl.currentRecomposeScope
      ?: throw IllegalStateException("no recompose scope found")
    // Mark the scope as used
    recomposeScope.flags = recomposeScope.flags or 1
    entryState.owner = recomposeScope
    val size = currentList.size
    for (index in 0 until size) {
      val entry = currentList[index]
      // Each entry gets its own group, so its composition state is kept apart from the other
      // entries.
      composerImpl.start(null, -208579897, 0, null)
      val itemContent = ComposableLambdaFactory.composableLambda(
        composerImpl,
        -819901460,
        SnackbarSlotLambda(dirty, 0)
      )
      entry.content.invoke(itemContent, composerImpl, 6)
      composerImpl.end(false)
    }
    // This closes the node and group levels opened above; the two ends below close the groups
    // -1990474327 and 1376089394, opened before the layout node.
    LayoutEmitHelper.endNodeGroups(composerImpl, false, false, false, true)
    composerImpl.end(false)
    composerImpl.end(false)
  }
  // When a restart scope exists, its block re-invokes this composable with the original changed
  // flags.
  val scope = composerImpl.endRestartGroup() ?: return
  scope.block = SnackbarSlotLambda(changed, 1)
}

/**
 * Observes hostState and composes the snackbar stack, launching an effect that is given the local
 * accessibility manager.
 */
fun SnackbarHost(
  hostState: SnackbarHostState,
  modifier: ModifierCompanion,
  snackbar: ComposableLambda,
  composer: Composer,
  changed: Int
) {
  var currentModifier = modifier
  var currentSnackbar = snackbar
  val composerImpl = composer as ComposerImpl
  composerImpl.startRestartGroup(1627730774)
  val dirty = (if ((changed and 0xe) == 0) {
    (if (composerImpl.changed(hostState)) 4 else 2) or changed
  } else {
    changed
  }) or 0x1b0
  if (((dirty and 0x2db) xor 0x92) == 0 && composerImpl.skipping) {
    composerImpl.skipToGroupEnd()
  } else {
    // Inside the composing branch, modifier and snackbar are replaced with the defaults, so the
    // restart block captures those defaults. When composition is skipped, the restart block
    // captures the values that were passed in.
    currentModifier = ModifierCompanion.INSTANCE
    currentSnackbar = SnackbarDefaults.defaultContent
    val dataState: MutableValueState = hostState.currentSnackbarDataState
    if (dataState.value != null) {
      throw ClassCastException()
    }
    val accessibilityManager = composerImpl.consume(CompositionLocals.LocalAccessibilityManager) as AccessibilityManager
    // The effect receives the accessibility manager read just above.
    ComposeRuntimeHelper.launchedEffect(composerImpl, SnackbarHostEffect(accessibilityManager, null), null)
    if (dataState.value != null) {
      throw ClassCastException()
    }
    SnackbarStack(composerImpl, dirty and 0x3f0)
  }
  val scope = composerImpl.endRestartGroup() ?: return
  // The restart block recomposes the host with the captured host state, modifier and snackbar.
  scope.block = HostContentFactory(hostState, currentModifier, currentSnackbar, changed, 2)
}

/**
 * Returns the task's outcome at once if the task has already completed; otherwise it suspends
 * until the completion listener resumes the continuation.
 */
fun awaitTask(task: Task<*>, continuation: Continuation<Any?>): Any? {
  if (task.isComplete) {
    // The checks run in a fixed order: a failure exception wins, then cancellation, and only then
    // the result is returned.
    val exception = task.exception
    if (exception != null) {
      throw exception
    }
    if (task.isCanceled) {
      throw CancellationException("Task $task was cancelled normally.")
    }
    return task.result
  }
  // Wrapping the intercepted continuation means the coroutine resumes on its own dispatcher, even
  // though DirectExecutor runs the callback on whichever thread completes the task.
  val cont = CancellableContinuation(1, continuation.intercepted())
  cont.initCancellability()
  task.addOnCompleteListener(DirectExecutor.INSTANCE, ContinuationCallback(cont))
  // The result is COROUTINE_SUSPENDED while the task is still pending.
  return cont.getResult()
}

/**
 * Type 1 selects the legacy strategy. Type 0 and every other value fall back to ElevationStrategy,
 * all with the argument 2.
 */
fun createLayoutStrategy(type: Int): LayoutStrategy {
  return when (type) {
    0 -> ElevationStrategy(2)
    1 -> ElevationStrategyLegacy(2)
    else -> ElevationStrategy(2)
  }
}

/**
 * Returns a remembered boolean state and launches a VisibilityEffect keyed on key1 that receives
 * that flag.
 */
fun rememberLaunchedFlag(key1: ScopeHolder, composer: Composer, changed: Int): MutableBooleanState {
  val composerImpl = composer as ComposerImpl
  // The two rememberedValue calls read consecutive slots, flag first and effect second, so their
  // order must stay fixed across compositions.
  var remembered = composerImpl.rememberedValue()
  val empty: ComposerEmptyKey = ComposerStateKey.Empty
  if (remembered === empty) {
    remembered = ComposeRuntimeHelper.mutableStateOf(false)
    composerImpl.updateRememberedValue(remembered)
  }
  val flag = remembered as MutableBooleanState
  // The effect is recreated when the key changed
  val invalid = (((changed and 0xe) xor 6) > 4 && composerImpl.changed(key1)) || (changed and 6) == 4
  var effect = composerImpl.rememberedValue()
  // The effect is rebuilt on first composition or when the key is reported as changed; otherwise
  // the remembered instance is reused.
  if (invalid || effect === empty) {
    effect = VisibilityEffect(key1, flag, null)
    composerImpl.updateRememberedValue(effect)
  }
  ComposeRuntimeHelper.launchedEffect(composerImpl, effect as EffectBlock, key1)
  return flag
}

/**
 * Decodes pairs of hex digits in either case; for example "0aFF" becomes the bytes 10 and -1.
 */
fun hexToBytes(hex: String): ByteArray {
  require(hex.length % 2 == 0) { "Expected a string of even length" }
  val bytes = ByteArray(hex.length / 2)
  for (i in bytes.indices) {
    val high = Character.digit(hex[i * 2], 16)
    val low = Character.digit(hex[i * 2 + 1], 16)
    // Character.digit returns -1 for a non-hex character, and the whole input is rejected in that
    // case.
    if (high == -1 || low == -1) {
      throw IllegalArgumentException("input is not hexadecimal")
    }
    bytes[i] = (high * 16 + low).toByte()
  }
  return bytes
}

/**
 * Encodes each byte as two lowercase hex digits; for example -1 masks to 255, which gives "ff".
 */
fun bytesToHex(bytes: ByteArray): String {
  val result = StringBuilder(2 * bytes.size)
  for (b in bytes) {
    val unsigned = b.toInt().and(255)
    result.append("0123456789abcdef"[unsigned / 16])
    result.append("0123456789abcdef"[unsigned % 16])
  }
  return result.toString()
}

/**
 * Names must match exactly, so "sha-256" is rejected with IllegalArgumentException.
 */
fun digestForName(name: String): DigestAlgorithm {
  return when (name) {
    "SHA-256" -> DigestAlgorithms.SHA256
    "SHA-512" -> DigestAlgorithms.SHA512
    "SHAKE128" -> DigestAlgorithms.SHAKE128
    "SHAKE256" -> DigestAlgorithms.SHAKE256
    else -> throw IllegalArgumentException("unrecognized digest: $name")
  }
}

/**
 * Sums the elevations of all View ancestors and pushes the total to the controller, but only when
 * elevation is configured and enabled.
 */
fun updateParentOffset(view: View, controller: ElevationHolder) {
  val config: ElevationConfig? = controller.state.config
  if (config != null && config.enabled) {
    var totalOffset = 0.0f
    var parent: ViewParent? = view.parent
    // The walk stops at the first parent that is not a View; with parents of elevation 2 and 4,
    // the total is 6.
    while (parent is View) {
      totalOffset += ViewCompatHelper.getElevation(parent)
      parent = parent.parent
    }
    val state: ElevationState = controller.state
    // Refreshing only when the total differs avoids redundant elevation updates.
    if (state.parentElevation != totalOffset) {
      state.parentElevation = totalOffset
      controller.updateElevation()
    }
  }
}
