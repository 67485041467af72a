/*
 * Helpers for a compose-style UI runtime on Android. Two composables drive the Composer by hand:
 * they open restart groups, keep values in remembered slots and mark changed parameters in dirty
 * bitmasks, and the restart lambdas they register re-run them with their arguments. Other
 * functions report window size and density to an engine listener, and check a permission together
 * with its app op. Further helpers collect context-menu components from a node tree and feed
 * translated text back into node actions. The rest unwrap a Context to its Activity, move a slot
 * writer's cursor out through enclosing groups, and search a view tree.
 */
package app.ui.window

import android.app.Activity
import android.app.AppOpsManager
import android.content.Context
import android.content.ContextWrapper
import android.content.pm.PackageManager
import android.graphics.Point
import android.graphics.Rect
import android.os.Binder
import android.os.Build
import android.util.LongSparseArray
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.translation.ViewTranslationResponse

import androidx.compose.runtime.Composer

import callbacks.Callback0
import callbacks.Callback1
import callbacks.Callback2
import collection.ItemList
import compat.ContextHelper
import composable.ComposableBlock
import composable.ComposableBlocks
import contextmenu.MenuComponent
import contextmenu.MenuData
import contextmenu.MenuSeparator
import engine.EngineMetricsListener
import graphics.TransformOrigin
import insets.InsetsBuilderApi29
import insets.InsetsBuilderApi30
import insets.InsetsBuilderApi31
import insets.InsetsBuilderApi34
import insets.InsetsBuilderBase
import insets.WindowInsetsSnapshot
import insetsapi.InsetsApi30
import interaction.InteractionSource
import lambdas.MergedLambda
import layout.ContentPadding
import listwrap.ListWrapper
import menu.MenuContentLambda
import menu.MenuDefaults
import menu.MenuItemRestartLambda
import menu.MenuItems
import menu.MenuPositionProvider
import menu.MenuRestartLambda
import menubuilder.MenuBuilder
import menukeys.ContextMenuKey
import node.NodeTraversal
import node.TreeNode
import platform.CompositionLocals
import platform.StateLambda
import popup.PopupOptions
import popup.Popups
import refs.BoundReference
import runtime.Applier
import runtime.ComposerDefaults
import runtime.ComposerImpl
import runtime.MutableValue
import runtime.SlotWriter
import runtime.States
import semantics.NodeAction
import semantics.NodeActions
import semantics.NodeEntry
import text.AnnotatedText
import translation.TranslationHost
import ui.DefaultModifier
import ui.UiModifier
import units.Density
import viewtools.MetricsListener
import viewtools.ViewPredicate

import java.util.Objects

/**
 * Shows the menu popup while the remembered TransitionState's target or current value is true.
 * MenuPositionProvider uses offset and the local density to place it, and its callback writes into
 * a remembered transform-origin state that MenuContentLambda also reads.
 */
fun DismissableDialog(
    expanded: Boolean,
    onDismissRequest: Callback0,
    modifier: UiModifier?,
    offset: Long,
    properties: PopupOptions?,
    content: ComposableBlock?,
    composer: Composer,
    changed: Int
) {
    val composerImpl = composer as ComposerImpl
    composerImpl.startRestartGroup(-803033665)
    // Bit 4 or 2 marks whether expanded changed, and 32 or 16 does the same for onDismissRequest;
    // 0x2c00 sets fixed flags for the remaining parameters. With neither argument changed and
    // changed = 0, dirty is 2 or 16 or 0x2c00 = 0x2c12.
    val dirty = changed or (if (composerImpl.changed(expanded)) 4 else 2) or
        (if (composerImpl.changed(onDismissRequest)) 32 else 16) or 0x2c00
    val popupProperties: PopupOptions?
    if (((0x5b6db and dirty) xor 0x12492) == 0 && composerImpl.isSkipping()) {
        composerImpl.skipToGroupEnd()
        popupProperties = properties
    } else {
        composerImpl.startDefaults()
        val dirtyWithDefaults: Int
        // Bit 1 of changed with valid defaults means the caller already resolved defaults, so only
        // the default group is skipped; both branches clear the 0xe000 bits.
        if ((changed and 1) != 0 && !composerImpl.isDefaultsInvalid()) {
            composerImpl.skipToGroupEnd()
            dirtyWithDefaults = dirty and 0xe000.inv()
            popupProperties = properties
        } else {
            // A null properties falls back to PopupOptions(62, 0), which is also what the restart
            // lambda later receives.
            popupProperties = properties ?: PopupOptions(62, 0)
            dirtyWithDefaults = dirty and 0xe000.inv()
        }
        composerImpl.endDefaults()
        composerImpl.startReplaceableGroup(-3687241)
        // The EMPTY sentinel marks the first composition; the TransitionState made then, starting
        // at false, is stored and the same instance is returned on later recompositions.
        var transitionSlot = composerImpl.rememberedValue()
        val empty = ComposerDefaults.EMPTY
        if (transitionSlot === empty) {
            transitionSlot = TransitionState(false)
            composerImpl.updateRememberedValue(transitionSlot)
        }
        composerImpl.end(false)
        val expandedStates = transitionSlot as TransitionState
        // The target is rewritten on every composition, while current may lag, so the popup stays
        // composed until both are false.
        expandedStates.target.value = expanded
        if ((expandedStates.current.value as Boolean) || (expandedStates.target.value as Boolean)) {
            composerImpl.startReplaceableGroup(-3687241)
            var originSlot = composerImpl.rememberedValue()
            if (originSlot === empty) {
                // The origin starts at the center and changes only when the position callback
                // reports a new one.
                originSlot = States.mutableStateOf(TransformOrigin(TransformOrigin.CENTER))
                composerImpl.updateRememberedValue(originSlot)
            }
            composerImpl.end(false)
            val transformOrigin = originSlot as MutableValue
            val density = composerImpl.consume(CompositionLocals.LOCAL_DENSITY) as Density
            composerImpl.startReplaceableGroup(-3686930)
            // The position callback is rebuilt only when the transformOrigin state instance
            // differs from last time or no callback is stored yet.
            val originChanged = composerImpl.changed(transformOrigin)
            var callbackSlot = composerImpl.rememberedValue()
            if (originChanged || callbackSlot === empty) {
                callbackSlot = StateLambda(transformOrigin, 2)
                composerImpl.updateRememberedValue(callbackSlot)
            }
            composerImpl.end(false)
            val onPositionCalculated = callbackSlot as Callback2
            Popups.show(
                MenuPositionProvider(offset, density, onPositionCalculated),
                onDismissRequest,
                popupProperties,
                ComposableBlocks.create(
                    composerImpl,
                    -819891089,
                    MenuContentLambda(expandedStates, transformOrigin, modifier, content, dirtyWithDefaults, 0)
                ),
                composerImpl,
                (dirtyWithDefaults and 0x70) or 0xc00,
                0
            )
        }
    }
    // A null scope means no restart is needed. The restart lambda gets the original changed, plus
    // the properties actually used, including defaults.
    val scope = composerImpl.endRestartGroup() ?: return
    scope.block = MenuRestartLambda(expanded, onDismissRequest, modifier, offset, popupProperties, content, changed)
}

/**
 * Resolves defaults for modifier, padding and interaction source, then forwards everything to
 * MenuItems.content; the restart lambda gets the resolved values, not the nullable inputs.
 */
fun ClickableBox(
    onClick: Callback0,
    modifier: DefaultModifier?,
    enabled: Boolean,
    contentPadding: ContentPadding?,
    interactionSource: InteractionSource?,
    content: ComposableBlock?,
    composer: Composer,
    changed: Int
) {
    val composerImpl = composer as ComposerImpl
    composerImpl.startRestartGroup(-1325582220)
    // Only onClick is compared (4 if changed, 2 if not); 0x6db0 sets fixed flags for every other
    // parameter.
    val dirty = changed or (if (composerImpl.changed(onClick)) 4 else 2) or 0x6db0
    val itemModifier: DefaultModifier?
    val itemPadding: ContentPadding?
    val itemInteractionSource: InteractionSource?
    if (((0x5b6db and dirty) xor 0x12492) == 0 && composerImpl.isSkipping()) {
        composerImpl.skipToGroupEnd()
        itemModifier = modifier
        itemPadding = contentPadding
        itemInteractionSource = interactionSource
    } else {
        itemModifier = modifier ?: DefaultModifier.INSTANCE
        itemPadding = contentPadding ?: MenuDefaults.ITEM_PADDING
        composerImpl.startReplaceableGroup(-3687241)
        // Without one from the caller, the remembered InteractionSource is reused across
        // recompositions instead of being recreated.
        var sourceSlot = composerImpl.rememberedValue()
        if (sourceSlot === ComposerDefaults.EMPTY) {
            sourceSlot = InteractionSource()
            composerImpl.updateRememberedValue(sourceSlot)
        }
        composerImpl.end(false)
        itemInteractionSource = interactionSource ?: sourceSlot as InteractionSource
        // Masks dirty to 0x7fffe before passing it on, so bit 0 is dropped.
        MenuItems.content(onClick, itemModifier, enabled, itemPadding, itemInteractionSource, content, composerImpl, 0x7fffe and dirty)
    }
    val scope = composerImpl.endRestartGroup() ?: return
    scope.block = MenuItemRestartLambda(onClick, itemModifier, enabled, itemPadding, itemInteractionSource, content, changed)
}

/**
 * Packs x into the upper 32 bits of a Long with the lower half zero. For example, x = 3 gives
 * 0x0000000300000000; a negative x fills the upper half with its sign, so -1 gives
 * 0xFFFFFFFF00000000.
 */
@Suppress("NOTHING_TO_INLINE")
inline fun offsetOfX(x: Int): Long {
	return x.toLong() shl 32
}

/**
 * Reports the window's width, height and density to the engine. It returns without reporting when
 * no Activity wraps the context, and the listener must be an EngineMetricsListener or the cast
 * throws.
 */
@Suppress("NOTHING_TO_INLINE", "DEPRECATION")
inline fun updateWindowMetrics(context: Context, listener: MetricsListener) {
    try {
        val activity = findActivity(context)
        if (activity == null) {
        	return
        }

        val sdkInt = Build.VERSION.SDK_INT
        // On R and later the bounds come from the maximum window metrics; on older releases the
        // display's real size becomes a rect anchored at 0,0.
        val bounds = if (sdkInt >= Build.VERSION_CODES.R) {
        	val windowManager = activity.getSystemService(WindowManager::class.java)!!
        	windowManager.maximumWindowMetrics.bounds
        } else {
        	val windowManager = activity.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        	val display = windowManager.defaultDisplay
        	val point = Point()
        	display.getRealSize(point)
        	Rect(0, 0, point.x, point.y)
        }

        val windowInsets: WindowInsetsSnapshot
        if (sdkInt >= Build.VERSION_CODES.R) {
        	if (sdkInt < Build.VERSION_CODES.R) {
        		throw Exception("Incompatible SDK version")
        	}
        	windowInsets = InsetsApi30.INSTANCE.currentInsets(activity)
        } else {
        	windowInsets = (if (sdkInt >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) InsetsBuilderApi34()
        		else if (sdkInt >= Build.VERSION_CODES.S) InsetsBuilderApi31()
        		else if (sdkInt >= Build.VERSION_CODES.R) InsetsBuilderApi30()
        		else if (sdkInt >= Build.VERSION_CODES.Q) InsetsBuilderApi29()
        		else InsetsBuilderBase()).build()
        }

        // require throws IllegalArgumentException with the given message when the bounds are
        // inverted.
        require(bounds.left <= bounds.right) {
        	"Left must be less than or equal to right, left: ${bounds.left}, right: ${bounds.right}"
        }
        require(bounds.top <= bounds.bottom) {
        	"top must be less than or equal to bottom, top: ${bounds.top}, bottom: ${bounds.bottom}"
        }

        // width() is right minus left, so bounds (0, 0, 1080, 2400) give 1080f here and 2400f for
        // height.
        val width: Float = bounds.width().toFloat()

        val height: Float = bounds.height().toFloat()

        // Density comes from the passed context's resources, not from the Activity's.
        val pixelRatio = context.getResources().getDisplayMetrics().density

        (listener as EngineMetricsListener).jni.updateDisplayMetrics(0, width, height, pixelRatio)
    } catch (e: Throwable) {
    	throw e
    }
}

/**
 * Checks the permission for this process's own pid, uid and package name.
 */
inline fun Context.checkOwnPermission(permission: String): Int {
	return checkPermissionAndOp(permission, packageName, android.os.Process.myPid(), android.os.Process.myUid())
}

/**
 * Returns PERMISSION_DENIED when the permission itself is denied, and PERMISSION_GRANTED when the
 * permission has no app op. Otherwise it returns granted only if the op mode is MODE_ALLOWED, and
 * -2 if not.
 */
inline fun Context.checkPermissionAndOp(permission: String, packageName: String?, pid: Int, uid: Int): Int {
	if (checkPermission(permission, pid, uid) == PackageManager.PERMISSION_DENIED) {
		return PackageManager.PERMISSION_DENIED
	}

	val op: String = AppOpsManager.permissionToOp(permission) ?: return PackageManager.PERMISSION_GRANTED

	// A null packageName falls back to the first package registered for the uid; a uid with no
	// packages is denied.
	val package_: String = packageName ?: run {
		val packagesForUid: Array<String>? = packageManager.getPackagesForUid(uid)
		if (packagesForUid == null || packagesForUid.size <= 0) return PackageManager.PERMISSION_DENIED

		packagesForUid[0]
	}

	// Only when the uid and package are this process's own does Q and later check the op twice,
	// first for the calling uid and then for uid with the op package name, and both checks must
	// allow it. All other cases go through noteProxyOpNoThrow, which records the proxied access
	// and returns its mode.
	val mode: Int = if (android.os.Process.myUid() == uid && Objects.equals(this.packageName, package_)) {
		// The caller has the same uid as the context pkg being checked for access
		if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
			val appOps: AppOpsManager? = getSystemService(AppOpsManager::class.java)
			val callingUid = Binder.getCallingUid()

			// A missing AppOpsManager gives MODE_IGNORED, which is not MODE_ALLOWED, so the result
			// ends as -2.
			var mode: Int = if (appOps == null) AppOpsManager.MODE_IGNORED else appOps.checkOpNoThrow(op, callingUid, package_)
			if (mode == AppOpsManager.MODE_ALLOWED) {
				val opPackageName = ContextHelper.getOpPackageName(this)
				mode = if (appOps != null) appOps.checkOpNoThrow(op, uid, opPackageName) else AppOpsManager.MODE_IGNORED
			}

			mode
		} else {
			getSystemService(AppOpsManager::class.java)!!.noteProxyOpNoThrow(op, package_)
		}
	} else {
		getSystemService(AppOpsManager::class.java)!!.noteProxyOpNoThrow(op, package_)
	}

	// -2: denied by the app op
	return if (mode == AppOpsManager.MODE_ALLOWED) PackageManager.PERMISSION_GRANTED else -2
}

/**
 * Collects the menu components below [rootNode], dropping filtered components,
 * leading and repeated separators and a trailing separator.
 */
fun collectHitTargets(rootNode: TreeNode): MenuData {
    // MenuBuilder gathers components and filters while the descendants carrying ContextMenuKey are
    // visited. Each visit gets the builder lambda merged with a bound reference to addFilter, so a
    // node can add components or filters.
    val menuBuilder = MenuBuilder()
    val addFilterReference = BoundReference(
        1, menuBuilder, MenuBuilder::class.java, "addFilter",
        "addFilter\$foundation_release(Lkotlin/jvm/functions/Function1;)V", 0, 2
    )
    val builderLambda = MergedLambda(menuBuilder, 11)
    NodeTraversal.visitDescendants(rootNode, ContextMenuKey.INSTANCE, MergedLambda(builderLambda, addFilterReference))
    val targets = ItemList()
    val components = menuBuilder.components
    val componentItems = components.content
    val componentCount = components.size
    // atStart drops separators until the first non-separator. It clears even when a filter rejects
    // that component, so a separator after a rejected first item can survive.
    var atStart = true
    var previous: MenuComponent? = null
    var separator: MenuComponent
    var index = 0
    while (true) {
        separator = MenuSeparator.INSTANCE
        if (index >= componentCount) {
            break
        }
        val component = componentItems[index] as MenuComponent
        if (!atStart || component !== separator) {
            // A separator is kept only if the last kept component is not also a separator. Filters
            // run only on non-separators, and every filter must return true.
            var accepted = component !== separator || previous !== separator
            if (accepted && component !== separator) {
                val filters = menuBuilder.filters
                val filterItems = filters.content
                val filterCount = filters.size
                for (filterIndex in 0 until filterCount) {
                    if (!((filterItems[filterIndex] as Callback1).invoke(component) as Boolean)) {
                        accepted = false
                        break
                    }
                }
            }
            if (accepted) {
                targets.add(component)
                previous = component
            }
            atStart = false
        }
        index++
    }
    // After the loop, separator holds MenuSeparator.INSTANCE, so only a trailing separator is
    // removed. For example, [sep, A, sep, sep, B, sep] with no filters becomes [A, sep, B].
    val last = (if (!targets.isEmpty()) targets.content[targets.size - 1] else null) as MenuComponent?
    if (last === separator) {
        targets.removeAt(targets.size - 1)
    }
    // The list view is created once and cached on the ItemList, so later calls reuse the same
    // wrapper.
    var listView = targets.listView
    if (listView == null) {
        listView = ListWrapper(targets)
        targets.listView = listView
    }
    return MenuData(listView)
}

/**
 * For each response keyed by a virtual view id, passes the translated text to the node's
 * TEXT_SUBSTITUTION action as AnnotatedText. An entry is skipped when any step yields null:
 * response, text value, text, node entry, node, action or callback.
 */
fun applyTranslationResponses(
    translationHost: TranslationHost,
    responses: LongSparseArray<ViewTranslationResponse>
) {
    val size = responses.size()
    for (i in 0 until size) {
        val virtualViewId = responses.keyAt(i)
        val response = responses.get(virtualViewId) ?: continue

        val translatedValue = io.flutter.plugin.platform.TranslationResponses.textValue(response) ?: continue

        val text = translatedValue.text ?: continue

        // The Long key is narrowed with toInt to look up the node among the host's current nodes.
        val nodeEntry = (translationHost.currentNodes().get(virtualViewId.toInt()) as NodeEntry?) ?: continue

        val node = nodeEntry.node ?: continue
        val textAction = (node.config.props.get(NodeActions.TEXT_SUBSTITUTION) as NodeAction?) ?: continue
        val translate = (textAction.action as Callback1?) ?: continue
        translate.invoke(AnnotatedText(text.toString()))
    }
}

/**
 * Follows baseContext through nested ContextWrappers until it reaches an Activity. It returns null
 * when the chain ends at a non-wrapper or at null.
 */
fun findActivity(context: Context?): Activity? {
    if (context == null) {
        return null
    }
    if (context is Activity) {
        return context
    }
    if (context is ContextWrapper) {
        return findActivity(context.baseContext)
    }
    return null
}

/**
 * カーソルを指定の位置に移動する。
 */
fun moveToParentGroup(writer: SlotWriter, applier: Applier, index: Int) {
	// Closes groups until index lies strictly after the current parent and before its group end,
	// or both parent and index are 0. Each pass skips to the end of the group and calls applier.up
	// when the parent group is a node, so the applier's node position follows the writer, then
	// ends the group.
	while (true) {
		val parent = writer.parent
		if ((index > parent && index < writer.currentGroupEnd) || (parent == 0 && index == 0)) {
			return
		}
		writer.skipToGroupEnd()
		if (writer.isNode(writer.parent)) applier.up()
		writer.endGroup()
	}
}

/**
 * Depth-first pre-order search: each view is tested before its children, the first match stops the
 * walk with true, and a null view or an exhausted subtree gives false.
 */
fun findMatchingView(treeView: View?, predicate: ViewPredicate): Boolean {
    if (treeView != null) {
        when {
            predicate.test(treeView) -> return true
            treeView is ViewGroup -> {
                for (index in 0 until treeView.childCount) {
                    if (findMatchingView(treeView.getChildAt(index), predicate)) {
                        // Don't need to traverse any more.
                        return true
                    }
                }
                return false
            }
            else -> return false
        }
    } else {
        return false
    }
}
