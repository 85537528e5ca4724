package unnamed;

/**
 * Night mode toggle; BookDetailActivity switches its colours on it.
 */
public class ToggleNightModeEvent {
}
