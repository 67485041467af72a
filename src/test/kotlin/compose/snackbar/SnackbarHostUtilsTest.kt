/*
 * Checks the snackbar host's composition and a set of helpers it relies on. The host test composes
 * through a ComposerImpl given density, layout direction, view configuration and accessibility
 * composition locals, then reruns the saved restart block to show the emitted box is reused.
 * awaitTask is driven with Play Services tasks: completed, failed and canceled tasks give an
 * immediate result or throw, and a pending task returns COROUTINE_SUSPENDED and later resumes the
 * continuation. The remaining tests cover strategy selection, a remembered flag keyed by scope,
 * hex conversion, digest lookup by exact name and elevation summing through view parents.
 */
package compose.snackbar

import android.view.View
import android.widget.FrameLayout
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.android.gms.tasks.Tasks
import digests.DigestAlgorithms
import elevation.ElevationConfig
import foundation.BoxMeasurePolicy
import interaction.ScopeHolder
import java.util.concurrent.CancellationException
import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlin.coroutines.startCoroutine
import material.SnackbarDefaults
import material.SnackbarHostState
import node.LayoutNode
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import platform.AccessibilityManager
import platform.CompositionLocals
import platform.ViewConfiguration
import runtime.ComposerImpl
import runtime.MutableValue
import shape.ElevationHolder
import shape.ElevationState
import shape.ElevationStrategy
import shape.ElevationStrategyLegacy
import ui.Alignments
import ui.ModifierCompanion
import units.Density
import units.LayoutDirection

@RunWith(RobolectricTestRunner::class)
class SnackbarHostUtilsTest {
    @Test
    fun hostEmitsOneBoxAndSkipsWhenUnchanged() {
        val density = Density(3f)
        val viewConfiguration = ViewConfiguration()
        val composer = ComposerImpl(
            mapOf(
                CompositionLocals.LocalDensity to density,
                CompositionLocals.LocalLayoutDirection to LayoutDirection.Rtl,
                CompositionLocals.LocalViewConfiguration to viewConfiguration,
                CompositionLocals.LocalAccessibilityManager to AccessibilityManager()
            )
        )
        val state = SnackbarHostState()
        fun host() = SnackbarHost(state, ModifierCompanion.INSTANCE, SnackbarDefaults.defaultContent, composer, 0)
        host()
        // The host emits one LayoutNode box aligned TopStart with the boolean false, and it takes
        // density, direction and view configuration from the composition locals.
        val box = composer.nodes.single() as LayoutNode
        assertEquals(BoxMeasurePolicy(Alignments.TopStart, false), box.measurePolicy)
        assertSame(density, box.density)
        assertSame(LayoutDirection.Rtl, box.layoutDirection)
        assertSame(viewConfiguration, box.viewConfiguration)
        assertSame(ModifierCompanion.INSTANCE, box.modifier)
        val restart = composer.rootScope!!.block!!
        host()
        // With the state unchanged, the restart reuses the same box.
        restart(composer, 0)
        assertSame(box, composer.nodes.single())
        // A String is not the data type the host reads from this state, so the next restart fails
        // with ClassCastException.
        state.currentSnackbarDataState.value = "shown"
        assertThrows(ClassCastException::class.java) { restart(composer, 0) }
    }

    @Test
    fun awaitsTasks() {
        val resumed = ArrayList<Result<Any?>>()
        val continuation = Continuation<Any?>(EmptyCoroutineContext) { resumed.add(it) }
        // An already-finished task is answered at once: its result is returned, its exception is
        // thrown, and cancellation is thrown as CancellationException.
        assertEquals("done", awaitTask(Tasks.forResult("done"), continuation))
        assertThrows(IllegalStateException::class.java) {
            awaitTask(Tasks.forException<Any>(IllegalStateException("bad")), continuation)
        }
        assertThrows(CancellationException::class.java) { awaitTask(Tasks.forCanceled<Any>(), continuation) }
        val pending = TaskCompletionSource<String>()
        // A pending task returns the suspension marker, and setting its result later resumes the
        // continuation with success.
        assertSame(COROUTINE_SUSPENDED, awaitTask(pending.task, continuation))
        pending.setResult("later")
        assertEquals(listOf(Result.success<Any?>("later")), resumed)

        val source = TaskCompletionSource<String>()
        val awaited = suspend { suspendCoroutineUninterceptedOrReturn<Any?> { awaitTask(source.task, it) } }
        // Inside a real coroutine, the suspended call resumes the outer continuation once the
        // source completes.
        awaited.startCoroutine(continuation)
        source.setResult("suspended")
        assertEquals(Result.success<Any?>("suspended"), resumed.last())
    }

    @Test
    fun picksLayoutStrategyByType() {
        // Type 1 selects the legacy strategy; every other type shown (0 and 7) gets the default
        // one.
        assertTrue(createLayoutStrategy(0) is ElevationStrategy)
        assertTrue(createLayoutStrategy(1) is ElevationStrategyLegacy)
        assertTrue(createLayoutStrategy(7) is ElevationStrategy)
    }

    @Test
    fun launchedFlagRunsOncePerKey() {
        val composer = ComposerImpl()
        fun pass(key: ScopeHolder): MutableValue {
            composer.startRestartGroup(1)
            // The restart group gives rememberLaunchedFlag a slot, so the same key returns the
            // same MutableValue.
            val flag = rememberLaunchedFlag(key, composer, 0)
            composer.endRestartGroup()
            return flag
        }
        val key = ScopeHolder()
        val flag = pass(key)
        // A new flag starts true. The test clears it to show that remembering keeps a changed
        // value.
        assertEquals(true, flag.value)
        flag.value = false
        assertSame(flag, pass(key))
        assertEquals(false, flag.value)
        // A different key sets the flag back to true, as shown by the check on the original flag
        // object.
        pass(ScopeHolder())
        assertEquals(true, flag.value)
    }

    @Test
    fun convertsHex() {
        assertArrayEquals(byteArrayOf(10, -1), hexToBytes("0aFF"))
        // Hex output is always lowercase, and input of either case decodes. Odd length and non-hex
        // characters throw IllegalArgumentException.
        assertEquals("0aff", bytesToHex(byteArrayOf(10, -1)))
        assertThrows(IllegalArgumentException::class.java) { hexToBytes("abc") }
        assertThrows(IllegalArgumentException::class.java) { hexToBytes("0g") }
    }

    @Test
    fun namesDigestsExactly() {
        assertSame(DigestAlgorithms.SHA256, digestForName("SHA-256"))
        assertSame(DigestAlgorithms.SHA512, digestForName("SHA-512"))
        assertSame(DigestAlgorithms.SHAKE128, digestForName("SHAKE128"))
        assertSame(DigestAlgorithms.SHAKE256, digestForName("SHAKE256"))
        // Names must match exactly, case included, so "sha-256" is rejected.
        assertThrows(IllegalArgumentException::class.java) { digestForName("sha-256") }
    }

    @Test
    fun sumsParentElevations() {
        val context = RuntimeEnvironment.getApplication()
        val view = View(context)
        FrameLayout(context).apply {
            elevation = 2f
            addView(FrameLayout(context).apply { elevation = 3f; addView(view) })
        }
        val state = ElevationState(ElevationConfig(true), 0f)
        val holder = ElevationHolder(1f, state)
        // The ancestors' elevations add up to 2 + 3 = 5, and the total is the holder's own 1 plus
        // 5, which is 6.
        updateParentOffset(view, holder)
        assertEquals(listOf(5f, 6f), listOf(state.parentElevation, holder.totalElevation))

        val unchanged = ElevationHolder(1f, ElevationState(ElevationConfig(true), 5f))
        // When the parent elevation is already 5, the total is not recomputed and stays at 1.
        updateParentOffset(view, unchanged)
        assertEquals(1f, unchanged.totalElevation)
        // With no config or a disabled one, the parent elevation is left at 0.
        for (config in listOf(null, ElevationConfig(false))) {
            val off = ElevationState(config, 0f)
            updateParentOffset(view, ElevationHolder(1f, off))
            assertEquals(0f, off.parentElevation)
        }
    }
}
