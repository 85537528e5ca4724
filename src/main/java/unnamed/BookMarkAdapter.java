/*
 * Binds each BookMark's title, desc and date into the three TextViews of the single row layout
 * given to the base adapter, which supplies the holder and the inflation.
 */
package unnamed;

import android.content.Context;
import android.widget.TextView;

import com.fenbetec.reader.bean.support.BookMark;
import com.v3reader.book.R;

import java.util.List;

/**
 * 阅读页侧栏的书签列表: 每行显示章节标题, 书签所在页的文字和添加日期.
 */
public class BookMarkAdapter extends BaseLayoutListAdapter<BookMark> {

    public BookMarkAdapter(Context context, List<BookMark> list, String bookId, String sourceId) {
        // With one layout id, getViewTypeIndex's default of 0 always selects it.
        super(context, list, R.layout.item_read_mark);
    }

    @Override
    public void bindView(ViewHolder holder, int position, BookMark item) {
        ((TextView) holder.getView(R.id.tvMarkItem)).setText(item.title);
        ((TextView) holder.getView(R.id.tvMarkDesc)).setText(item.desc);
        ((TextView) holder.getView(R.id.tvMarkDate)).setText(item.date);
    }
}
