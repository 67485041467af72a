// Stand-in for Compose's density and layout direction.
package units

class Density(val density: Float)

enum class LayoutDirection { Ltr, Rtl }
