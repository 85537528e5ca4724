package unnamed;

/**
 * Posted by BookCollectionStore.remove after the stored collection was written.
 */
public class CollectionChangedEvent {
}
