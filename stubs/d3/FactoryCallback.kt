// Stand-in for Flutter's platform view creation callback type.
package d3

class FactoryCallback
