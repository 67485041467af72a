package compose.snackbar

/** How a snackbar is laid out; see createLayoutStrategy. */
interface LayoutStrategy
