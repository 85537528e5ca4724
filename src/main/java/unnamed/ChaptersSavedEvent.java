package unnamed;

/**
 * Chapters were saved; BookChaptersActivity redraws its rows on it.
 */
public class ChaptersSavedEvent {
}
