// Stand-in for Compose UI's Modifier and its alignments.
package ui

interface UiModifier

/** The empty modifier, Modifier's companion. */
enum class DefaultModifier : UiModifier { INSTANCE }

typealias ModifierCompanion = DefaultModifier

enum class Alignments { TopStart }
