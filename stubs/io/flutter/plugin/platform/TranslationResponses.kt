// Stand-in for the Flutter engine's helper that reads the translated text of a ViewTranslationResponse.
package io.flutter.plugin.platform

import android.view.translation.TranslationResponseValue
import android.view.translation.ViewTranslationRequest
import android.view.translation.ViewTranslationResponse

object TranslationResponses {
    /** The response's text value, or null when it has none. */
    @JvmStatic
    fun textValue(response: ViewTranslationResponse): TranslationResponseValue? =
        if (ViewTranslationRequest.ID_TEXT in response.keys) response.getValue(ViewTranslationRequest.ID_TEXT) else null
}
