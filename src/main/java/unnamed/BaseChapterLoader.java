/*
 * Turns a book's chapter list into laid-out pages and tracks the reading position. Subclasses
 * supply the chapter list, say whether a chapter's text is local, and open a reader for it;
 * loadPages then splits that text with layoutPages, using the paints and the view size set in
 * prepareDisplay. The position lives in mCurChapterPos and mCurPagePos, and pendingPagePos holds a
 * page that was asked for before the pages existed. openChapter waits through needOpen until the
 * view has a size. Every status change goes through setStatus to the state listener, notifyPages
 * reports the page count and page and redraws, and drawPage renders the page or a status message.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;

import com.fenbetec.reader.bean.change.BookRecordBean;
import com.fenbetec.reader.bean.change.CollBookBean;
import com.fenbetec.reader.widget.page.PageMode;
import com.fenbetec.reader.widget.page.PageStyle;
import com.fenbetec.reader.widget.page.PageView;

import java.io.BufferedReader;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

//页面加载器: 打开章节, 按视图大小和字号分页, 翻页, 跳章, 阅读记录
public abstract class BaseChapterLoader {
    // 页面状态, 经 OnStateChangeListener 报给界面
    public static final int STATUS_LOADING = 1;
    public static final int STATUS_FINISH = 2;
    public static final int STATUS_ERROR = 3;
    public static final int STATUS_EMPTY = 4;
    public static final int STATUS_PARSING = 5;
    public static final int STATUS_PARSE_ERROR = 6;
    public static final int STATUS_CATEGORY_EMPTY = 7;

    protected CollBookBean collBook;
    protected List<TxtChapter> mChapterList;
    protected boolean chaptersLoaded;
    protected OnPageChangeListener listener;
    /**
     * Written into the reading record by saveRecord; empty until setSourceId is called.
     */
    protected String SourceId = "";
    /**
     * Starts as LOADING, so drawPage shows the loading text before any chapter is read.
     */
    protected int pageStatus = STATUS_LOADING;
    protected int mCurChapterPos;

    private PageView mPageView;
    private Context mContext;
    private OnStateChangeListener stateListener;

    private List<TextPage> mCurPages;
    private int mCurPagePos;
    // 页面未排好时记下要跳的页, 排好后再用
    private int pendingPagePos = -1;
    /**
     * Set when openChapter runs before the view has a size; prepareDisplay clears it and opens the
     * chapter then.
     */
    private boolean needOpen;

    private TextPaint textPaint;
    private TextPaint titlePaint;
    private TextPaint tipPaint;
    private int textSize;
    private PageStyle pageStyle;
    private PageMode pageMode;
    private boolean nightMode;
    private boolean fullScreen;
    private boolean indicatorVisible = true;
    private int battery = 100;
    private String time;

    private int displayWidth;
    private int displayHeight;
    private int marginWidth;
    private int marginHeight;
    private int statusBarHeight;

    // 自动翻页: 阅读线的位置, 到底部时翻到下一页
    private volatile int autoOffset;
    private volatile boolean readingPaused;

    public BaseChapterLoader(PageView pageView, Context context, CollBookBean collBook) {
        mPageView = pageView;
        mContext = context;
        this.collBook = collBook;
        mChapterList = new ArrayList<>();
        ReadPreferences settings = ReadPreferences.getInstance();
        textSize = settings.getDefaultFontSize();
        pageStyle = settings.getBgStyle();
        pageMode = settings.getPageMode();
        nightMode = settings.isNightMode();
        fullScreen = settings.isFullScreen();
        marginWidth = dpToPx(15);
        marginHeight = dpToPx(28);
        statusBarHeight = dpToPx(24);
        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        titlePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        titlePaint.setFakeBoldText(true);
        tipPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        tipPaint.setTextSize(dpToPx(12));
        // 选用的字型(FrontActivity里下载的 fontDir/<名称>.ttf); 系统字型没有文件, 用默认字型
        File font = new File(StoragePaths.fontDir + SharedPrefsHelper.getInstance().getString("typeface", "") + ".ttf");
        if (font.isFile()) {
            setTypeface(Typeface.createFromFile(font));
        }
        applyTextSize();
        // time must be set before the first drawPage, because drawText receives it with no null
        // check.
        updateTime();
        mPageView.setPageMode(pageMode);
    }

    // 由子类生成章节列表 mChapterList, 完成后置 chaptersLoaded 并通知 listener.onCategoryFinish
    protected abstract void loadChapters();

    /**
     * May return null or throw; loadPages reports both as STATUS_ERROR.
     */
    protected abstract BufferedReader openChapterReader(TxtChapter txtChapter) throws Exception;

    /**
     * False makes loadPages report STATUS_LOADING, and makes fetchChapters ask the listener for
     * that chapter.
     */
    protected abstract boolean hasChapterData(TxtChapter chapter);

    public void setOnPageChangeListener(OnPageChangeListener listener) {
        this.listener = listener;
    }

    public void setOnStateChangeListener(OnStateChangeListener listener) {
        this.stateListener = listener;
    }

    public List<TxtChapter> getChapterCategory() {
        return mChapterList;
    }

    public int getChapterPos() {
        return mCurChapterPos;
    }

    public int getPagePos() {
        return mCurPagePos;
    }

    public int getPageStatus() {
        return pageStatus;
    }

    public boolean isLoadError() {
        return pageStatus == STATUS_ERROR || pageStatus == STATUS_EMPTY
                || pageStatus == STATUS_PARSE_ERROR || pageStatus == STATUS_CATEGORY_EMPTY;
    }

    public boolean isChapterListPrepared() {
        return chaptersLoaded;
    }

    public CollBookBean getCollBook() {
        return collBook;
    }

    public void setSourceId(String sourceId) {
        SourceId = sourceId;
    }

    /**
     * 当前页的正文
     */
    public String getPageText() {
        // Empty unless the status is FINISH. Lines are joined with no separator, so a paragraph
        // split across lines is rejoined, and paragraphs follow each other marked only by their
        // indent.
        TextPage page = getCurPage();
        if (page == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        for (String line : page.lines) {
            builder.append(line);
        }
        return builder.toString();
    }

    /**
     * 重新生成章节列表; 第一次时先取出阅读记录, 再打开所在章节
     */
    public void refreshChapterList() {
        // The saved record is read only while chaptersLoaded is false: before the first load, or
        // again after closeBook. A later refresh keeps the position the reader has moved to.
        if (!chaptersLoaded) {
            BookRecordBean record = BookCacheManager.getInstance().findRecord(collBook.get_id());
            if (record != null) {
                mCurChapterPos = record.getChapter();
                pendingPagePos = record.getPagePos();
            }
        }
        loadChapters();
        // If loadChapters leaves chaptersLoaded false, the call stops here and nothing is opened.
        if (!chaptersLoaded) {
            return;
        }
        if (mChapterList.isEmpty()) {
            setStatus(STATUS_CATEGORY_EMPTY);
            mPageView.postInvalidate();
            return;
        }
        // Nothing is requested here; fetchChapters is what asks the listener for missing text.
        if (hasLocalChapters()) {
            openChapter();
        } else {
            setStatus(STATUS_LOADING);
            mPageView.postInvalidate();
        }
    }

    /**
     * 当前章节的文本是否已在本地
     */
    boolean hasLocalChapters() {
        // Also writes mCurChapterPos: a saved index past a shorter list is pulled back to its last
        // chapter, for example 12 with 10 chapters becomes 9.
        if (mCurChapterPos >= mChapterList.size()) {
            mCurChapterPos = Math.max(0, mChapterList.size() - 1);
        }
        return !mChapterList.isEmpty() && hasChapterData(mChapterList.get(mCurChapterPos));
    }

    /**
     * 请求下载当前章节和下一章节中本地没有的
     */
    void fetchChapters() {
        List<TxtChapter> chapters = new ArrayList<>();
        // Checks at most the current and next chapter; at the last chapter the size bound leaves
        // only the current one.
        for (int i = mCurChapterPos; i <= mCurChapterPos + 1 && i < mChapterList.size(); i++) {
            if (!hasChapterData(mChapterList.get(i))) {
                chapters.add(mChapterList.get(i));
            }
        }
        if (listener != null && !chapters.isEmpty()) {
            listener.requestChapters(chapters);
        }
    }

    /**
     * 打开当前章节并通知监听器
     */
    public void openChapter() {
        if (!chaptersLoaded || mChapterList.isEmpty()) {
            return;
        }
        if (displayWidth == 0 || displayHeight == 0) {
            // 视图还没有尺寸, 等 prepareDisplay 再打开
            needOpen = true;
            return;
        }
        // The result is ignored: on failure mCurPages is null and loadPages has already set a
        // loading or error status, which notifyPages reports as 0 pages.
        onPageLoaded();
        if (listener != null) {
            listener.onChapterChange(mCurChapterPos);
        }
        notifyPages();
    }

    /**
     * 载入当前章节的页面; 成功时为 true
     */
    boolean onPageLoaded() {
        mCurPages = loadPages(mChapterList.get(mCurChapterPos));
        if (mCurPages == null) {
            // pendingPagePos is kept on failure, so it still applies when the text arrives and the
            // chapter is opened again.
            mCurPagePos = 0;
            return false;
        }
        // A pending page wins once and is then cleared. It can come from the saved record, from
        // skipToPage before layout, from relayout, or from onPrevPage's MAX_VALUE.
        if (pendingPagePos >= 0) {
            mCurPagePos = pendingPagePos;
            pendingPagePos = -1;
        }
        // Clamps into range: a pending MAX_VALUE with 12 pages gives 11, the chapter's last page.
        if (mCurPagePos >= mCurPages.size()) {
            mCurPagePos = mCurPages.size() - 1;
        }
        if (mCurPagePos < 0) {
            mCurPagePos = 0;
        }
        return true;
    }

    /**
     * 翻到上一章的最后一页; 没有上一章时为 false
     */
    boolean onPrevPage() {
        if (mCurChapterPos - 1 < 0) {
            return false;
        }
        mCurChapterPos--;
        // mCurChapterPos moves even if the chapter cannot be laid out; the status set by loadPages
        // then decides what drawPage shows.
        mCurPages = loadPages(mChapterList.get(mCurChapterPos));
        mCurPagePos = 0;
        // 上一章停在最后一页; 还没载入时等载入后再定
        if (mCurPages == null) {
            pendingPagePos = Integer.MAX_VALUE;
        } else {
            mCurPagePos = mCurPages.size() - 1;
        }
        if (listener != null) {
            listener.onChapterChange(mCurChapterPos);
        }
        return true;
    }

    /**
     * 翻到下一章的第一页; 没有下一章时为 false
     */
    boolean onNextPage() {
        if (mCurChapterPos + 1 >= mChapterList.size()) {
            return false;
        }
        mCurChapterPos++;
        mCurPages = loadPages(mChapterList.get(mCurChapterPos));
        mCurPagePos = 0;
        if (listener != null) {
            listener.onChapterChange(mCurChapterPos);
        }
        return true;
    }

    /**
     * 读出章节文本并分页, 设置页面状态; 文本不在本地时为 null
     */
    private List<TextPage> loadPages(TxtChapter chapter) {
        if (!hasChapterData(chapter)) {
            setStatus(STATUS_LOADING);
            return null;
        }
        BufferedReader reader;
        try {
            reader = openChapterReader(chapter);
        } catch (Exception e) {
            e.printStackTrace();
            reader = null;
        }
        if (reader == null) {
            setStatus(STATUS_ERROR);
            return null;
        }
        List<TextPage> pages;
        try {
            pages = layoutPages(chapter, reader);
            reader.close();
        } catch (Exception e) {
            e.printStackTrace();
            setStatus(STATUS_PARSE_ERROR);
            return null;
        }
        // Every line of the chapter was blank, so it is reported as EMPTY rather than as a chapter
        // with no pages.
        if (pages.isEmpty()) {
            setStatus(STATUS_EMPTY);
            return null;
        }
        setStatus(STATUS_FINISH);
        return pages;
    }

    /**
     * 把章节文本按可见区域的宽高和字号排成页; 第一页顶部留出章节名
     */
    private List<TextPage> layoutPages(TxtChapter chapter, BufferedReader reader) throws Exception {
        List<TextPage> pages = new ArrayList<>();
        int visibleWidth = displayWidth - marginWidth * 2;
        int visibleHeight = getVisibleHeight();
        // Each line takes the text size plus half of it, for example 40 px text gives 60 px per
        // line. drawPage advances y by textSize and then textSize / 2, the same total.
        int textLineHeight = textSize + textSize / 2;
        List<String> lines = new ArrayList<>();
        String title = toChosenScript(chapter.title);
        // Only the first page loses room to the title block; later pages start with the full
        // visibleHeight.
        int rest = visibleHeight - titleHeight(title, visibleWidth);
        String paragraph;
        while ((paragraph = reader.readLine()) != null) {
            // Every whitespace character becomes a plain space, leading spaces and U+3000 spaces
            // are stripped, and the result is trimmed; paragraphs that end up empty are skipped.
            paragraph = toChosenScript(paragraph.replaceAll("\\s", " ").replaceFirst("^[ \u3000]+", "").trim());
            if (paragraph.isEmpty()) {
                continue;
            }
            // Each paragraph is indented with two U+3000 ideographic spaces, and they count toward
            // the width of its first line.
            paragraph = "\u3000\u3000" + paragraph;
            while (paragraph.length() > 0) {
                // A new page starts only when no line fits and the page already has a line, so
                // every page gets at least one line even when the view is shorter than one line.
                if (rest < textLineHeight && !lines.isEmpty()) {
                    pages.add(newPage(pages.size(), title, lines));
                    lines = new ArrayList<>();
                    rest = visibleHeight;
                }
                // breakText returns how many characters fit in visibleWidth. max(1, …) makes each
                // pass take at least one character, so a zero or negative width cannot loop
                // forever.
                int count = Math.max(1, textPaint.breakText(paragraph, true, visibleWidth, null));
                lines.add(paragraph.substring(0, count));
                paragraph = paragraph.substring(count);
                rest -= textLineHeight;
            }
        }
        // Whatever lines are left become the chapter's last page.
        if (!lines.isEmpty()) {
            pages.add(newPage(pages.size(), title, lines));
        }
        return pages;
    }

    // 正文和章节名按用户选的语言显示: 繁体模式转成繁体, 简体模式转成简体
    private String toChosenScript(String text) {
        String language = ReadPreferences.getInstance().getLanguage();
        return language.equals("traditional") ? StringUtil.processText(text)
                : language.equals("simple") ? StringUtil.processTextInverse(text) : text;
    }

    private TextPage newPage(int position, String title, List<String> lines) {
        TextPage page = new TextPage();
        page.position = position;
        page.title = title;
        page.lines = lines;
        page.lineCount = lines.size();
        return page;
    }

    private List<String> titleLines(String title, int visibleWidth) {
        List<String> lines = new ArrayList<>();
        String rest = title == null ? "" : title.trim();
        while (rest.length() > 0) {
            // Uses the same at-least-one-character rule as body text, so the loop always ends.
            int count = Math.max(1, titlePaint.breakText(rest, true, visibleWidth, null));
            lines.add(rest.substring(0, count));
            rest = rest.substring(count);
        }
        return lines;
    }

    private int titleHeight(String title, int visibleWidth) {
        int lines = titleLines(title, visibleWidth).size();
        // Each title line takes 1.5 times the title size, plus one body textSize below the block.
        // For example, body 40 gives title 48, and two lines take 2·72 + 40 = 184 px, matching how
        // drawPage advances y on the first page.
        return lines == 0 ? 0 : lines * (int) (titlePaint.getTextSize() * 1.5f) + textSize;
    }

    private int getVisibleHeight() {
        // Example at density 3 on a 1920 px view: 1920 − 2·84 − 72 = 1680 px, and without the 72
        // px status bar when in full screen.
        return displayHeight - marginHeight * 2 - (fullScreen ? 0 : statusBarHeight);
    }

    private TextPage getCurPage() {
        // Null unless the status is FINISH, so a stale mCurPages from an earlier chapter is never
        // drawn.
        if (pageStatus != STATUS_FINISH || mCurPages == null || mCurPages.isEmpty()) {
            return null;
        }
        return mCurPages.get(mCurPagePos);
    }

    private void setStatus(int status) {
        pageStatus = status;
        if (stateListener != null) {
            // Reports the chapter index at the time of the change; onPrevPage and onNextPage move
            // the index before loading, so the status belongs to the new chapter.
            stateListener.onStateChanged(mCurChapterPos, status);
        }
    }

    private void notifyPages() {
        if (listener != null) {
            listener.onPageCountChange(mCurPages == null ? 0 : mCurPages.size());
            listener.onPageChange(mCurPagePos);
        }
        // Restarts the auto-reading line at the top of every page that is shown.
        autoOffset = 0;
        mPageView.postInvalidate();
    }

    /**
     * 视图的尺寸确定或改变时重新分页
     */
    public void prepareDisplay(int width, int height) {
        displayWidth = width;
        displayHeight = height;
        if (needOpen) {
            needOpen = false;
            openChapter();
        } else {
            relayout();
        }
    }

    // 字号、字体、全屏改变后按当前页重新分页
    private void relayout() {
        if (pageStatus == STATUS_FINISH && displayWidth > 0 && chaptersLoaded && !mChapterList.isEmpty()) {
            // Keeps the page index, not the reading spot, so after a font change the same index
            // may show other text. An index past the new page count falls to the last page.
            pendingPagePos = mCurPagePos;
            onPageLoaded();
            notifyPages();
        } else {
            // A chapter that is loading or failed is laid out only when it is next opened.
            mPageView.postInvalidate();
        }
    }

    public void skipToChapter(int pos) {
        if (mChapterList.isEmpty()) {
            // With no list yet, the index is stored unclamped; hasLocalChapters pulls it into
            // range later.
            mCurChapterPos = pos;
            return;
        }
        mCurChapterPos = Math.max(0, Math.min(pos, mChapterList.size() - 1));
        mCurPagePos = 0;
        // Clears a pending page so a saved page from the record does not apply to the chapter
        // jumped to.
        pendingPagePos = -1;
        openChapter();
    }

    public boolean skipToPage(int pos) {
        if (mCurPages == null || pageStatus != STATUS_FINISH) {
            // Stored for the next onPageLoaded; false tells the caller nothing moved yet.
            pendingPagePos = pos;
            return false;
        }
        mCurPagePos = Math.max(0, Math.min(pos, mCurPages.size() - 1));
        notifyPages();
        return true;
    }

    public boolean skipPreChapter() {
        if (mCurChapterPos - 1 < 0) {
            return false;
        }
        skipToChapter(mCurChapterPos - 1);
        return true;
    }

    public boolean skipNextChapter() {
        if (mCurChapterPos + 1 >= mChapterList.size()) {
            return false;
        }
        skipToChapter(mCurChapterPos + 1);
        return true;
    }

    /**
     * 按键翻页; 滚动模式下不支持, 为 false
     */
    public boolean skipToPrePage() {
        return pageMode != PageMode.SCROLL && turnPrevPage();
    }

    public boolean skipToNextPage() {
        return pageMode != PageMode.SCROLL && turnNextPage();
    }

    /**
     * 翻到上一页, 在章节第一页时进入上一章
     */
    public boolean turnPrevPage() {
        if (!chaptersLoaded || mChapterList.isEmpty()) {
            return false;
        }
        // Within a chapter, move back one page. At page 0, or when the chapter is not laid out,
        // step to the previous chapter's last page.
        if (pageStatus == STATUS_FINISH && mCurPagePos > 0) {
            mCurPagePos--;
        } else if (!onPrevPage()) {
            return false;
        } else if (listener != null) {
            listener.onPageCountChange(mCurPages == null ? 0 : mCurPages.size());
        }
        notifyPages();
        return true;
    }

    /**
     * 翻到下一页, 在章节最后一页时进入下一章
     */
    public boolean turnNextPage() {
        if (!chaptersLoaded || mChapterList.isEmpty()) {
            return false;
        }
        // Within a chapter, move forward one page. At the last page, or when the chapter is not
        // laid out, step to the next chapter's first page.
        if (pageStatus == STATUS_FINISH && mCurPages != null && mCurPagePos + 1 < mCurPages.size()) {
            mCurPagePos++;
        } else if (!onNextPage()) {
            return false;
        } else if (listener != null) {
            listener.onPageCountChange(mCurPages == null ? 0 : mCurPages.size());
        }
        notifyPages();
        return true;
    }

    /**
     * 自动翻页, 由计时器线程调用: 阅读线每次移动 offset 的绝对值个像素, 到底部时翻到下一页
     */
    public void autoFlip(int offset) {
        if (readingPaused || pageStatus != STATUS_FINISH) {
            return;
        }
        autoOffset += Math.abs(offset);
        // For example, with a 1680 px visible height and offset 8, the 210th call reaches the
        // bottom, resets the line and posts a page turn.
        if (autoOffset >= getVisibleHeight()) {
            autoOffset = 0;
            // The turn is posted to the view's thread because turnNextPage changes page state and
            // calls listeners.
            mPageView.post(new Runnable() {
                @Override
                public void run() {
                    turnNextPage();
                }
            });
        }
        mPageView.postInvalidate();
    }

    public void pauseReading() {
        readingPaused = true;
    }

    public void resumeReading() {
        readingPaused = false;
    }

    public void stopReading() {
        readingPaused = false;
        // An offset of 0 hides the reading line, since drawPage draws it only when the offset is
        // above 0.
        autoOffset = 0;
        mPageView.postInvalidate();
    }

    public void releaseReading() {
        stopReading();
    }

    public void setPageMode(PageMode pageMode) {
        this.pageMode = pageMode;
        autoOffset = 0;
        mPageView.setPageMode(pageMode);
    }

    public void setPageStyle(PageStyle pageStyle) {
        this.pageStyle = pageStyle;
        mPageView.postInvalidate();
    }

    public void setNightMode(boolean nightMode) {
        this.nightMode = nightMode;
        // Night mode is also written to ReadPreferences; style, mode and size are only kept in
        // this object.
        ReadPreferences.getInstance().setNightMode(nightMode);
        mPageView.postInvalidate();
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
        // Paint sizes must change before relayout, because layout measures text with these paints.
        applyTextSize();
        relayout();
    }

    public void setTypeface(Typeface typeface) {
        textPaint.setTypeface(typeface);
        titlePaint.setTypeface(typeface);
        relayout();
    }

    public void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
        relayout();
    }

    public void setIndicatorVisible(boolean visible) {
        indicatorVisible = visible;
        mPageView.postInvalidate();
    }

    public void updateBattery(int level) {
        battery = level;
        mPageView.postInvalidate();
    }

    public void updateTime() {
        // The clock only changes when this is called; nothing here schedules it.
        time = new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date());
        mPageView.postInvalidate();
    }

    public void chapterError() {
        setStatus(STATUS_ERROR);
        mPageView.postInvalidate();
    }

    /**
     * 保存当前的章节和页码
     */
    public void saveRecord() {
        if (!chaptersLoaded || mChapterList.isEmpty()) {
            return;
        }
        BookRecordBean record = new BookRecordBean();
        record.setBookId(collBook.get_id());
        record.setSourceId(SourceId);
        // Saves the current indexes. A page still waiting in pendingPagePos is not saved; the
        // current page index is saved in its place.
        record.setChapter(mCurChapterPos);
        record.setPagePos(mCurPagePos);
        BookCacheManager.getInstance().saveRecord(record);
    }

    public void closeBook() {
        // The listeners are dropped, so later callbacks reach no screen. The view size and
        // position stay, and the next refreshChapterList reads the saved record again.
        chaptersLoaded = false;
        mChapterList = new ArrayList<>();
        mCurPages = null;
        listener = null;
        stateListener = null;
    }

    private void applyTextSize() {
        textPaint.setTextSize(textSize);
        // The title is 1.2 times the body size, for example 40 gives 48.
        titlePaint.setTextSize(textSize * 1.2f);
    }

    private int dpToPx(int dp) {
        // Rounds to the nearest pixel, for example density 2.75 × 15 = 41.25, plus 0.5, gives 41.
        return (int) (mContext.getResources().getDisplayMetrics().density * dp + 0.5f);
    }

    /**
     * 画出背景、章节名、正文、电量、时间和页码; 没有页面时画出状态
     */
    public void drawPage(Canvas canvas) {
        // Night mode overrides the chosen style without replacing it, so switching it off brings
        // the style back.
        PageStyle style = nightMode ? PageStyle.NIGHT : pageStyle;
        canvas.drawColor(style.getBgColor());
        textPaint.setColor(style.getFontColor());
        titlePaint.setColor(style.getFontColor());
        tipPaint.setColor(style.getFontColor());
        int width = displayWidth;
        int top = fullScreen ? 0 : statusBarHeight;
        // The chapter name sits in the top margin, one tip-text height above where the content
        // starts.
        float tipBaseline = top + marginHeight - tipPaint.getTextSize();
        TextPage page = getCurPage();
        if (page != null) {
            canvas.drawText(page.title, marginWidth, tipBaseline, tipPaint);
            float y = top + marginHeight;
            // The title block is drawn only on a chapter's first page, matching the room
            // layoutPages took from that page.
            if (page.position == 0) {
                for (String line : titleLines(page.title, width - marginWidth * 2)) {
                    y += titlePaint.getTextSize();
                    canvas.drawText(line, marginWidth, y, titlePaint);
                    y += titlePaint.getTextSize() / 2;
                }
                y += textSize;
            }
            for (String line : page.lines) {
                y += textSize;
                canvas.drawText(line, marginWidth, y, textPaint);
                y += textSize / 2;
            }
        } else {
            String tip = statusText();
            float tipWidth = textPaint.measureText(tip);
            // The status text is centred across the width, with its baseline at half the view
            // height.
            canvas.drawText(tip, (width - tipWidth) / 2, displayHeight / 2, textPaint);
        }
        // Battery and time go at the bottom left, half a margin above the edge; the page count is
        // right-aligned on the same baseline.
        float bottom = displayHeight - marginHeight / 2;
        String battery = this.battery + "%";
        canvas.drawText(battery, marginWidth, bottom, tipPaint);
        canvas.drawText(time, marginWidth + tipPaint.measureText(battery + "  "), bottom, tipPaint);
        if (indicatorVisible && page != null) {
            // One-based for display, so index 0 of 12 pages shows "1/12". mCurPages is non-null
            // here because page is non-null.
            String pageTip = (mCurPagePos + 1) + "/" + mCurPages.size();
            canvas.drawText(pageTip, width - marginWidth - tipPaint.measureText(pageTip), bottom, tipPaint);
        }
        if (autoOffset > 0) {
            float lineY = top + marginHeight + autoOffset;
            canvas.drawLine(0, lineY, width, lineY, tipPaint);
        }
    }

    /**
     * Statuses not listed, including LOADING, fall to the loading text.
     */
    private String statusText() {
        switch (pageStatus) {
            case STATUS_ERROR:
                return "讀入失敗";
            case STATUS_EMPTY:
                return "章節內容為空";
            case STATUS_PARSING:
                return "正在排版...";
            case STATUS_PARSE_ERROR:
                return "檔案解析錯誤";
            case STATUS_CATEGORY_EMPTY:
                return "目錄列表為空";
            default:
                return "正在讀入...";
        }
    }

    /**
     * onChapterChange follows every change of chapter index, requestChapters comes from
     * fetchChapters, and onPageCountChange and onPageChange come from notifyPages.
     * onCategoryFinish is left for subclasses to call.
     */
    public interface OnPageChangeListener {
        void onChapterChange(int pos);

        void requestChapters(List<TxtChapter> chapters);

        void onCategoryFinish(List<TxtChapter> chapters);

        void onPageCountChange(int count);

        void onPageChange(int pos);
    }

    /**
     * Called on every setStatus with the chapter index and one of the STATUS_ constants.
     */
    public interface OnStateChangeListener {
        void onStateChanged(int chapter, int state);
    }
}
