package y

/** Loads the app's configuration; built with each component-bound NativeBridge. */
class ConfigLoader
