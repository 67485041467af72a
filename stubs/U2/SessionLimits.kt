// Stand-in for the Crashlytics session settings.
package U2

class SessionLimits(val maxCustomExceptionEvents: Int, val maxCompleteSessionsCount: Int, val flags: Byte)
