package unnamed;

/**
 * Posted after a comment notice row opened the comment's detail.
 */
public class CommentNoticeOpenedEvent {
}
