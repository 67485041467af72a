// Stand-in for Huawei's keystore provider: install() registers a security provider of that name.
package com.huawei.security.keystore

import java.security.Provider
import java.security.Security

class HwUniversalKeyStoreProvider : Provider(NAME, 1.0, "Huawei universal keystore (stand-in)") {
    companion object {
        const val NAME = "HwUniversalKeyStoreProvider"

        @JvmStatic
        fun install() {
            Security.addProvider(HwUniversalKeyStoreProvider())
        }
    }
}
