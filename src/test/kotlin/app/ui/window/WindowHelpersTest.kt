/*
 * Drives the dialog, menu-item and window helpers through a recording ComposerImpl. The composer
 * keeps emitted nodes in nodes and exposes the last restart scope, so a test can compose once,
 * rerun the saved block and check which nodes are reused. The remaining tests check plain helpers
 * against Robolectric views and services: activity lookup through wrappers, window metrics sent to
 * the engine, permission plus app-op checks, translation responses, menu collection, slot-table
 * parent moves and depth-first view search. Because composer and the composed counter are fields,
 * each test starts from a new instance with no nodes and a count of 0.
 */
package app.ui.window

import android.Manifest
import android.app.Activity
import android.app.AppOpsManager
import android.content.ContextWrapper
import android.content.pm.PackageManager
import android.os.Process
import android.util.LongSparseArray
import android.view.View
import android.view.autofill.AutofillId
import android.view.translation.TranslationResponseValue
import android.view.translation.ViewTranslationRequest
import android.view.translation.ViewTranslationResponse
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import contextmenu.MenuComponent
import contextmenu.MenuSeparator
import engine.EngineMetricsListener
import engine.FlutterJni
import interaction.InteractionSource
import layout.ContentPadding
import lambdas.ComposableLambda
import menu.MenuItemNode
import menukeys.ContextMenuKey
import node.TreeNode
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import platform.CompositionLocals
import popup.PopupNode
import popup.PopupOptions
import runtime.Applier
import runtime.ComposerImpl
import runtime.SlotWriter
import semantics.NodeAction
import semantics.NodeActions
import semantics.NodeConfig
import semantics.NodeEntry
import semantics.SemanticsNode
import text.AnnotatedText
import translation.TranslationHost
import units.Density

@RunWith(RobolectricTestRunner::class)
class WindowHelpersTest {
    private val app = RuntimeEnvironment.getApplication()
    private val composer = newComposer()
    private var composed = 0
    /**
     * composed counts how many times the dialog or item actually runs its content.
     */
    private val content = ComposableLambda({ _, _, _ -> composed++ }, 1, true)

    @Test
    fun dialogShowsWhileExpandedAndSettlesBeforeLeaving() {
        val onDismiss = { Unit }
        fun pass(expanded: Boolean) = DismissableDialog(expanded, onDismiss, null, 0L, null, content, composer, 0)
        // While collapsed and not shown, the dialog neither runs its content nor emits a popup.
        pass(false)
        assertEquals(0, composed)
        assertTrue(composer.nodes.isEmpty())
        pass(true)
        assertEquals(1, composed)
        // Expanding emits one PopupNode, which carries the exact onDismiss lambda passed in.
        val popup = composer.nodes.single() as PopupNode
        assertSame(onDismiss, popup.onDismissRequest)
        // Rerunning the saved restart block composes the content again but reuses the same popup
        // node.
        composer.rootScope!!.block!!(composer, 0)
        assertEquals(2, composed)
        assertSame(popup, composer.nodes.single())
        // The first collapsed pass after showing still runs the content (count 3), since the
        // dialog stays until its state settles. The next collapsed pass runs nothing and removes
        // the popup.
        pass(false)
        assertEquals(3, composed)
        pass(false)
        assertEquals(3, composed)
        assertTrue(composer.nodes.isEmpty())
        val options = PopupOptions(0, 1)
        val placed = newComposer()
        // The offset is packed, with x in the high 32 bits. It reaches the position provider
        // unchanged, and the options object becomes the popup's properties.
        DismissableDialog(true, onDismiss, null, offsetOfX(8), options, content, placed, 0)
        val placedPopup = placed.nodes.single() as PopupNode
        assertEquals(offsetOfX(8), placedPopup.positionProvider!!.offset)
        assertSame(options, placedPopup.properties)
    }

    @Test
    fun clickableBoxEmitsItemAndKeepsInteractionSource() {
        var clicks = 0
        val onClick = { clicks++ }
        // With no interaction source given, the item creates one and keeps it across
        // recompositions, as the assertSame after the second call shows.
        ClickableBox(onClick, null, true, null, null, content, composer, 0)
        val item = composer.nodes.single() as MenuItemNode
        item.onClick!!()
        assertEquals(1, clicks)
        assertEquals(1, composed)
        val source = item.interactionSource!!
        ClickableBox(onClick, null, true, null, null, content, composer, 0)
        assertSame(item, composer.nodes.single())
        assertSame(source, item.interactionSource)
        assertEquals(2, composed)
        val padding = ContentPadding(4f, 2f)
        val ownSource = InteractionSource()
        val own = newComposer()
        // An explicit enabled flag, padding and source are passed to the item node as they are.
        ClickableBox(onClick, null, false, padding, ownSource, content, own, 0)
        val ownItem = own.nodes.single() as MenuItemNode
        assertEquals(listOf(false, padding, ownSource), listOf(ownItem.enabled, ownItem.padding, ownItem.interactionSource))
    }

    private fun newComposer() = ComposerImpl(mapOf(CompositionLocals.LOCAL_DENSITY to Density(2f)))

    @Test
    fun packsXIntoHighHalf() {
        // x goes into the high 32 bits with y left 0: 3 gives 0x3_0000_0000, and -1 gives
        // 0xFFFF_FFFF_0000_0000, which as a signed Long is -0x1_0000_0000.
        assertEquals(0x0000000300000000L, offsetOfX(3))
        assertEquals(-0x100000000L, offsetOfX(-1))
    }

    @Test
    fun sendsWindowMetricsForActivitiesOnly() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val jni = FlutterJni()
        // The activity is found through the wrapper. Its maximum window bounds and the display
        // density are sent as metrics for display 0.
        updateWindowMetrics(ContextWrapper(activity), EngineMetricsListener(jni))
        val bounds = activity.windowManager.maximumWindowMetrics.bounds
        val metrics = jni.lastMetrics!!
        assertEquals(0, metrics.displayId)
        assertEquals(listOf(bounds.width().toFloat(), bounds.height().toFloat()), listOf(metrics.width, metrics.height))
        assertEquals(app.resources.displayMetrics.density, metrics.density)
        val none = FlutterJni()
        // A plain application context has no activity, so nothing is sent and lastMetrics stays
        // null.
        updateWindowMetrics(app, EngineMetricsListener(none))
        assertNull(none.lastMetrics)
    }

    @Test
    fun checksPermissionThenAppOp() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.INTERNET)
        assertEquals(PackageManager.PERMISSION_GRANTED, app.checkOwnPermission(Manifest.permission.CAMERA))
        assertEquals(PackageManager.PERMISSION_GRANTED, app.checkOwnPermission(Manifest.permission.INTERNET))
        assertEquals(PackageManager.PERMISSION_DENIED, app.checkOwnPermission(Manifest.permission.RECORD_AUDIO))
        shadowOf(app.getSystemService(AppOpsManager::class.java))
            .setMode(AppOpsManager.OPSTR_CAMERA, Process.myUid(), app.packageName, AppOpsManager.MODE_IGNORED)
        // With CAMERA granted but its app op set to ignored, checkOwnPermission returns -2, which
        // is distinct from PERMISSION_DENIED (-1).
        assertEquals(-2, app.checkOwnPermission(Manifest.permission.CAMERA))
        shadowOf(app).grantPermissions(Process.myPid(), 12345, Manifest.permission.CAMERA)
        // Even after CAMERA is granted for this pid and uid 12345, checkPermissionAndOp with no
        // package still reports PERMISSION_DENIED.
        assertEquals(
            PackageManager.PERMISSION_DENIED,
            app.checkPermissionAndOp(Manifest.permission.CAMERA, null, Process.myPid(), 12345)
        )
    }

    @Test
    fun collectsMenuComponentsWithoutStraySeparators() {
        val sep = MenuSeparator.INSTANCE
        val (a, b, c) = List(3) { MenuComponent() }
        val rejectC = { item: Any? -> item !== c }
        // Leading, trailing and repeated separators are trimmed, and c is dropped by the filter
        // that rejects it, leaving a, one separator, then b.
        val root = TreeNode(
            null, listOf(a), children = listOf(
                TreeNode(ContextMenuKey.INSTANCE, listOf(sep, a, sep), children = listOf(TreeNode("other", listOf(b)))),
                TreeNode(ContextMenuKey.INSTANCE, listOf(sep, b, sep, c), listOf(rejectC))
            )
        )
        assertEquals(listOf(a, sep, b), collectHitTargets(root).list)
    }

    @Test
    fun appliesTranslatedTextToTheNodeAction() {
        val applied = ArrayList<String>()
        val action = NodeAction("translate", { text: Any? -> applied.add((text as AnnotatedText).text) })
        fun node(vararg props: Pair<Any, Any?>) = NodeEntry(SemanticsNode(NodeConfig(mapOf(*props))))
        // Node 2 has no text-substitution action; node 3 has one.
        val host = TranslationHost(mapOf(2 to node(), 3 to node(NodeActions.TEXT_SUBSTITUTION to action)))
        fun response(id: Int, text: String?) = ViewTranslationResponse.Builder(AutofillId(id)).apply {
            if (text != null) setValue(ViewTranslationRequest.ID_TEXT, TranslationResponseValue.Builder(0).setText(text).build())
        }.build()
        val responses = LongSparseArray<ViewTranslationResponse>()
        responses.put(1L, response(1, "unknown node"))
        responses.put(2L, response(2, "no action"))
        responses.put(3L, response(3, null))
        // Responses are skipped for an id the host does not know (1), for a node without the
        // action (2) and for a response with no text value (3), so nothing is applied.
        applyTranslationResponses(host, responses)
        assertTrue(applied.isEmpty())
        responses.put(3L, response(3, "hola"))
        applyTranslationResponses(host, responses)
        // Once id 3 carries text, the action receives it wrapped in AnnotatedText.
        assertEquals(listOf("hola"), applied)
    }

    @Test
    fun findsActivityThroughWrappers() {
        val activity = Robolectric.buildActivity(Activity::class.java).get()
        assertSame(activity, findActivity(activity))
        // Nested ContextWrappers are unwrapped until an Activity is found. An Application or null
        // gives null.
        assertSame(activity, findActivity(ContextWrapper(ContextWrapper(activity))))
        assertNull(findActivity(app))
        assertNull(findActivity(null))
    }

    @Test
    fun movesUpToTheGroupHoldingIndex() {
        // 0 holds 1..4; 1 (node) holds 2..3; 2 (node) holds 3; 4 and 5 are leaves.
        val sizes = intArrayOf(5, 3, 2, 1, 1, 1)
        // nodes marks which groups are nodes. Only leaving a node group calls the applier's up().
        val nodes = booleanArrayOf(false, true, true, false, false, false)
        var ups = 0
        val applier = object : Applier {
            override fun up() { ups++ }
        }
        // The writer starts inside group 3, whose parent is group 2.
        val writer = SlotWriter(sizes, nodes, 3)
        // Index 4 lies outside groups 2 (which holds 3) and 1 (which holds 2..3), so the writer
        // climbs to group 0. It calls up() twice, once for each node group it leaves.
        moveToParentGroup(writer, applier, 4)
        assertEquals(listOf(0, 2), listOf(writer.parent, ups))
        // Group 0 already holds index 1, so nothing moves and ups stays at 2.
        moveToParentGroup(writer, applier, 1)
        assertEquals(listOf(0, 2), listOf(writer.parent, ups))
    }

    @Test
    fun findsFirstMatchingViewDepthFirst() {
        val target = TextView(app).apply { tag = "hit" }
        val later = TextView(app).apply { tag = "hit" }
        val tree = LinearLayout(app).apply {
            addView(FrameLayout(app).apply { addView(View(app)); addView(target) })
            addView(later)
        }
        val seen = ArrayList<View>()
        // The search is depth-first in child order and stops at the first match, so the predicate
        // last sees target, inside the first FrameLayout, and never reaches later.
        assertTrue(findMatchingView(tree) { seen.add(it); it.tag == "hit" })
        assertSame(target, seen.last())
        assertFalse(findMatchingView(tree) { false })
        // A null root or a predicate that never matches gives false.
        assertFalse(findMatchingView(null) { true })
    }
}
