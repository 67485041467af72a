package C0

/** The app's component that a NativeBridge is built for. */
class AppComponent
