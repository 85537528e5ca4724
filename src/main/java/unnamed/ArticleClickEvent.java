package unnamed;

/**
 * Posted after a book-circle notice row opened its article.
 */
public class ArticleClickEvent {
}
