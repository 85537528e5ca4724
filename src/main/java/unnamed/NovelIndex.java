/*
 * Index record that CacheWriter writes beside the link data file, giving that file's name and the
 * number of chapters.
 */
package unnamed;

public class NovelIndex {
    public String host = null;
    public String novelname = null;
    public String novelurl = null;
    public long utc_timestamp = 0;
    public int chapters_count = 0;
    public int datafile_count = 0;
    public String base_datafile = null;
}
