package unnamed;

/**
 * Posted when the reader switches night mode; MainActivity then flips the app's mode and recreates.
 */
public class NightModeEvent {
}
