// Stand-in for Compose's Composer interface: the files only pass it on and cast it to runtime.ComposerImpl.
package androidx.compose.runtime

interface Composer
