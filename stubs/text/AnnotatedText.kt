// Stand-in for Compose's AnnotatedString.
package text

class AnnotatedText(val text: String)
