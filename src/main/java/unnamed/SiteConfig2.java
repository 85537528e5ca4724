package unnamed;

/**
 * Plain holder with one public field and no behavior.
 */
public class SiteConfig2 {

    public bjl call;
}
