// Stand-in for Glide's load callback type, only passed to encoders.
package A3

class LoadCallback
