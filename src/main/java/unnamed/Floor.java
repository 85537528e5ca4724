package unnamed;

/**
 * idx and name are both written per floor by ContentAdapter2.
 */
public class Floor {
    public int idx;
    public String name;
}
