// Stand-in for the font library's weight, family request and provider types.
package X0

import android.graphics.Typeface

data class FontWeight(val value: Int) {
    companion object {
        val normal = FontWeight(400)
    }
}

class FontFamilyRequest

interface FontProvider {
    fun createTypeface(weight: FontWeight, style: Int): Typeface?
    fun resolveTypeface(fontFamily: FontFamilyRequest, weight: FontWeight, style: Int): Typeface?
}
