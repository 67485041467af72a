// Stand-in for the Crashlytics settings source type, only passed to the parser.
package X6

class SettingsSource
