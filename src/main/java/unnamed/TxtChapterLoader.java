/*
 * Loads chapters of a book whose text lives in per-chapter cache files. It converts the book's
 * chapter list into TxtChapter entries, hands them to the listener, and has missing chapters
 * fetched. Page-turn hooks from the base class drive prefetching around mCurChapterPos: a finished
 * page prefetches a neighbour, and a still-loading page requests the current chapter and its
 * neighbours. Every request goes through requestChapters, which clamps the range to mChapterList
 * and drops chapters already cached. saveRecord additionally stamps the book as read now and
 * stores it.
 */
package unnamed;

import android.content.Context;

import com.fenbetec.reader.bean.change.BookChapterBean;
import com.fenbetec.reader.bean.change.CollBookBean;
import com.fenbetec.reader.widget.page.PageView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;

//章节，多页加载，逻辑实现
public class TxtChapterLoader extends BaseChapterLoader {

    public TxtChapterLoader(PageView pageView, Context context, CollBookBean collBook) {
        super(pageView, context, collBook);
    }

    /**
     * 将传入的章节列表体转换为阅读器上下文文本章节实体
     * @param bookChapters list of BookChapterBean from collBook object
     * @return 文本章节列表
     */
    private List<TxtChapter> toTxtChapters(List<BookChapterBean> bookChapters) {
        // Only book id, title and link are copied, so start and end stay 0; the result keeps the
        // size and order of the input.
        List<TxtChapter> txtChapters = new ArrayList<>(bookChapters.size());
        for (BookChapterBean bookChapter : bookChapters) {
            TxtChapter txtChapter = new TxtChapter();
            txtChapter.bookId = bookChapter.getBookId();
            txtChapter.title = bookChapter.getTitle();
            txtChapter.link = bookChapter.getLink();
            txtChapters.add(txtChapter);
        }
        return txtChapters;
    }

    /**
     * 实现基类方法，将书籍的章节列表转换为本地列表并通知监听器
     * 如果本地无章节缓存，下载章节
     */
    @Override
    public void loadChapters() {
        // Without a chapter list nothing happens: mChapterList, chaptersLoaded and the listener
        // are left untouched.
        if (collBook.getBookChapters() != null) {
            //由最新的章节列表生成本地文本章节列表
            mChapterList = toTxtChapters(collBook.getBookChapters());
            //已加载完成
            chaptersLoaded = true;
            //同时通知监听器章节列表加载完成
            if (listener != null) {
                // The listener receives the list before the cache check and any fetch run.
                listener.onCategoryFinish(mChapterList);
            }
            //判断本地章节是否存在
            if (!hasLocalChapters()) {
                //下载章节
                fetchChapters();
            }
        }
    }

    @Override
    protected BufferedReader openChapterReader(TxtChapter txtChapter) throws Exception{
        // The file name is the md5 of the processed title plus .nb, inside a folder per source and
        // per book; hasChapterData passes the same md5 key to BookFileUtils.
        File file = new File(StoragePaths.bookCachePath + SourceId + File.separator
                + collBook.get_id() + File.separator + StringUtil.md5(StringUtil.processTextInverse(txtChapter.title)) + ".nb");

        BufferedReader reader = null;
        // A missing file, or one under 10 bytes, yields null, so callers must accept a null
        // reader.
        if (file.exists() && file.length() >= 10) {
            FileReader chapterReader = new FileReader(file);
            reader = new BufferedReader(chapterReader);
        }
        return reader;
    }

    @Override
    protected boolean hasChapterData(TxtChapter chapter) {
        AppLogger.logDebugWithTag("測試","hasChapterData");
        return BookFileUtils.bookFileExists(collBook.get_id(),
                    StringUtil.md5(StringUtil.processTextInverse(chapter.title)), SourceId);
    }
    //页面加载逻辑实现，根据页面状态预加载章节: 2 加载完成, 1 正在加载
    @Override
    boolean onPrevPage() {
        boolean hasPrev = super.onPrevPage();
        // pageStatus is read after the super call, so the branch follows the state the page turn
        // produced.
        if (pageStatus == STATUS_FINISH) {
            //预加载上一章节
            loadPrevChapter();
        } else if (pageStatus == STATUS_LOADING) {
            //加载当前章节
            loadCurrentChapter();
        }
        return hasPrev;
    }

    @Override
    boolean onPageLoaded() {
        boolean hasLoaded = super.onPageLoaded();
        // Only a still-loading page triggers a request here; a finished one prefetches nothing.
        if (pageStatus == STATUS_LOADING) {
            loadCurrentChapter();
        }
        return hasLoaded;
    }

    @Override
    boolean onNextPage() {
        boolean hasNext = super.onNextPage();
        if (pageStatus == STATUS_FINISH) {
            //预加载下一章节
            loadNextChapter();
        } else if (pageStatus == STATUS_LOADING) {
            //加载当前章节
            loadCurrentChapter();
        }
        return hasNext;
    }

    private void loadPrevChapter() {
        if (listener != null) {
            // Requests the previous and current chapter, e.g. position 5 gives 4..5 and position 0
            // gives 0..0.
            int start = mCurChapterPos - 1 >= 0 ? mCurChapterPos - 1 : 0;
            int end = mCurChapterPos;
            AppLogger.logDebugWithTag("ReadActivity","requestChapters====loadPrevChapter"+"begin"+start+"end"+end);

            requestChapters(start, end);
        }
    }

    private void loadCurrentChapter() {
        if (listener != null) {
            // Requests the current chapter and both neighbours. Position 5 of 10 chapters gives
            // 4..6. At the last position, 9, end becomes 10 and requestChapters clamps it to 9. At
            // position 0, start stays 0.
            int start = mCurChapterPos;
            int end = mCurChapterPos;

            // 是否当前章节数越界
            if (end < mChapterList.size()) {
                end = end + 1;
                // 判断是否大于最大章节数
                if (end > mChapterList.size()) {
                    end = mChapterList.size() - 1;
                }
            }

            // 是否当前章越界
            if (start != 0) {
                start = start - 1;
                if (start < 0) {
                    start = 0;
                }
            }
            AppLogger.logDebugWithTag("ReadActivity","requestChapters====loadCurrentChapter"+"begin"+start+"end"+end);

            requestChapters(start, end);
        }
    }

    private void loadNextChapter() {
        if (listener != null) {
            // 提示加载下一章
            int start = mCurChapterPos;
            // Requests the current and next chapter, e.g. 3..4. At the last chapter, end goes one
            // past the list and requestChapters clamps it. A position at or past the list size
            // requests nothing.
            int end = start + 1;
            //判断是否达到最后一章
            if (start < mChapterList.size()) {
                // 判断是否大于最大的章节
                if (end > mChapterList.size()) {
                    end = mChapterList.size() - 1;
                }
                AppLogger.logDebugWithTag("ReadActivity","requestChapters====loadNextChapter"+"begin"+start+"end"+end);

                requestChapters(start, end);
            }
        }
    }

    /**
     * wrapper of listener.requestChapters, requesting only the chapters without local data
     * @param start first chapter index
     * @param end last chapter index, inclusive
     */
    private void requestChapters(int start, int end) {
        // All three loaders pass through this clamp. An empty mChapterList makes end -1, so the
        // loop does not run and nothing is requested.
        if (start < 0) {
            start = 0;
        }
        if (end >= mChapterList.size()) {
            end = mChapterList.size() - 1;
        }
        List<TxtChapter> chapters = new ArrayList<>();
        for (int i = start; i <= end; i++) {
            TxtChapter chapter = mChapterList.get(i);
            // Chapters already cached are dropped; a range that is fully cached sends no call at
            // all.
            if (!hasChapterData(chapter)) {
                chapters.add(chapter);
            }
        }
        if (!chapters.isEmpty()) {
            // listener is not checked here; every caller checks it first.
            listener.requestChapters(chapters);
        }
    }

    @Override
    public void saveRecord() {
        super.saveRecord();
        // The book is saved only once chapters are loaded, with the update flag cleared and the
        // last-read time stamped in the yyyy-MM-dd'T'HH:mm:ss pattern.
        if (collBook != null && chaptersLoaded) {
            //将当前CollBook的阅读信息进行修改
            collBook.setIsUpdate(false);
            collBook.setLastRead(StringUtil.formatTimestamp(System.currentTimeMillis(), "yyyy-MM-dd'T'HH:mm:ss"));
            //数据库进行存储
            BookCacheManager.getInstance().saveBook(collBook);
        }
    }
}
