package unnamed;

/**
 * idx and name are both written per floor by ChapterContentAdapter.
 */
public class Floor {
    public int idx;
    public String name;
}
