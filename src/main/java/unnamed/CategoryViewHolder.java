/*
 * Binds a TxtChapter at a list position to a row with a title, a marker view and an icon. bindData
 * casts the item and passes it to bindItem. bindItem sets the icon from a book-file existence
 * check and the title colour from BookCacheManager's download record, then hides the marker.
 * highlight restyles the same views, so it has to run after bindItem for the row it marks.
 */
package unnamed;

import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.v3reader.book.R;

public class CategoryViewHolder extends BaseItemHolder {

    @Override
    public void bindData(Object data, int pos) {
        // Any item that is not a TxtChapter throws ClassCastException here.
        TxtChapter txtChapter = (TxtChapter) data;
        bindItem(txtChapter, pos);
    }

    // view
    private TextView titleText;
    private View markView;
    private ImageView existIcon;

    // data
    private String sourceId;

    public CategoryViewHolder(String sourceId) {
        this.sourceId = sourceId;
    }

    @Override
    public void initViews() {
        titleText = (TextView) findView(R.id.category_tv_chapter);
        markView = findView(R.id.mark);
        existIcon = (ImageView) findView(R.id.iv_exist);
    }

    public void bindItem(TxtChapter item, int pos) {
    	AppLogger.logDebugWithTag("CategoryHolder", "pos" + pos + "," +
    			 BookFileUtils.bookFileExists(item.getBookId(), StringUtil.md5(StringUtil.processTextInverse(item.getTitle())), sourceId));
    	// The file lookup is keyed on the book id, sourceId and the MD5 of the processed title.
    	// The same check also runs once above, only to build the log line.
    	if (BookFileUtils.bookFileExists(item.getBookId(), StringUtil.md5(StringUtil.processTextInverse(item.getTitle())), sourceId)) {
			existIcon.setVisibility(View.VISIBLE);
		} else {
			existIcon.setVisibility(View.GONE);
		}

		if (BookCacheManager.getInstance().isChapterDownloaded(item.getBookId(), pos)) {
            titleText.setTextColor(ContextCompat.getColor(getContext(), R.color.bottom_text));
        } else {
            titleText.setTextColor(ContextCompat.getColor(getContext(), R.color.no_read_text));
        }
        // Hiding the mark here undoes an earlier highlight when the holder is reused for another
        // row.
        markView.setVisibility(View.INVISIBLE);
        titleText.setText(item.getTitle());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_category;
    }

    public void highlight() {
        titleText.setTextColor(ContextCompat.getColor(getContext(), R.color.redMark));
        markView.setVisibility(View.VISIBLE);
        titleText.setSelected(true);
    }

}
