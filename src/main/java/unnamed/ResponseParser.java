package unnamed;

/**
 * Parser that a NetConfig may supply for responses.
 */
public interface ResponseParser {
}
