/*
 * Data holder for one fetched chapter: its source and next-page URLs, encoding, text, counters and
 * floors. The floors list starts empty, not null.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * Written by ChapterContentAdapter. nextPageUrl is emitted under the key "nextPageURL".
 */
public class ChapterContent {
    public long utc_timestamp = 0;
    public String url = null;
    public String nextPageUrl = null;
    public String encoding = null;
    public int chapterMaxPageIdx = 0;
    public int floor_count = 0;
    public int image_count = 0;
    public String content = null;
    public int content_len = 0;
    public int version = 0;
    public List<Floor> floors = new ArrayList<>();

}
