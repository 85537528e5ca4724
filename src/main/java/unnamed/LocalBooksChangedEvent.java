package unnamed;

/**
 * Posted when the local book collection changed; LoadFragment reloads its list on it.
 */
public class LocalBooksChangedEvent {
}
