// Stand-in for Tink's hash type constants.
package digests

import digest.DigestAlgorithm

object DigestAlgorithms {
    val SHA256 = DigestAlgorithm("SHA-256")
    val SHA512 = DigestAlgorithm("SHA-512")
    val SHAKE128 = DigestAlgorithm("SHAKE128")
    val SHAKE256 = DigestAlgorithm("SHAKE256")
}
