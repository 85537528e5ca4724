/*
 * Plain holder for one laid-out page; its fields are package-private and set directly.
 */
package unnamed;

import java.util.List;

public class TextPage {
    /**
     * 当前页在章节中的位置
     */
    int position;
    /**
     * 章节名
     */
    String title;
    /**
     * 每行的文本内容集合
     */
    List<String> lines;
    /**
     * 当前page的行数
     */
    int lineCount;
}
