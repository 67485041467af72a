// Stand-in for the Crashlytics settings model and its parser interface.
package M6

import G3.FeatureFlags
import U2.SessionLimits
import X6.SettingsSource
import org.json.JSONObject

class SettingsModel(
    val expiresAt: Long,
    val session: SessionLimits,
    val features: FeatureFlags,
    val onDemandUploadRatePerMinute: Double,
    val onDemandBackoffBase: Double,
    val onDemandBackoffStepSeconds: Int
)

interface SettingsProvider {
    fun parseSettings(source: SettingsSource, settingsJson: JSONObject): SettingsModel
}
