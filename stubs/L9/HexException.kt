// Stand-in for the host library's exceptions.
package L9

class HexException(message: String) : Exception(message)

class InstallException(message: String) : Exception(message)
