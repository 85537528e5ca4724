package unnamed;

/**
 * NetConfig's response parser; the answers are read by the Gson converter.
 */
public interface ResponseParser {
}
