// Stand-in for the elevation behaviour setting.
package elevation

class ElevationConfig(val enabled: Boolean)
