// Stand-in for Tink's hash type.
package digest

/** A digest by its Java security name. */
class DigestAlgorithm(val algorithm: String)
