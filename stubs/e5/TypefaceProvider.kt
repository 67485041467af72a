// Stand-in for the font plug-in's resource lookup and style helpers.
package e5

import X0.FontWeight
import android.content.Context
import android.graphics.Typeface

interface TypefaceProvider {
    fun resolveIdentifier(context: Context, name: String, usePackageResolution: Boolean): Int
    fun resolveResourceId(context: Context, name: String): Int
}

object ChannelResolver {
    /** A resource id by name, or 0; a name without a package takes the app's own when [usePackageResolution]. */
    fun lookupIdentifier(context: Context, name: String, usePackageResolution: Boolean): Int =
        context.resources.getIdentifier(name, null, if (usePackageResolution) context.packageName else null)

    fun lookupResourceId(context: Context, name: String): Int = lookupIdentifier(context, name, true)
}

object FontStyles {
    fun typefaceStyle(weight: FontWeight, style: Int): Int {
        val bold = weight.value >= 600
        val italic = style == 1
        return when {
            bold && italic -> Typeface.BOLD_ITALIC
            bold -> Typeface.BOLD
            italic -> Typeface.ITALIC
            else -> Typeface.NORMAL
        }
    }
}
