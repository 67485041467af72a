package O5

import app.bridge.NativeBridge

/** Carries events to the bridge it was built for. */
class EventBridge(val bridge: NativeBridge)
