/*
 * Reading settings kept in SharedPrefsHelper. Each getter reads a fixed key with a default, and
 * each setter writes that key back. Font sizes and bookmarks use keys built from a book id. Enum
 * settings are stored by ordinal. Some methods use the prefs field taken at construction, while
 * others call SharedPrefsHelper.getInstance() on each use.
 */
package unnamed;

import com.fenbetec.reader.bean.support.BookMark;
import com.fenbetec.reader.utils.ScreenUtils;
import com.fenbetec.reader.widget.page.PageMode;
import com.fenbetec.reader.widget.page.PageStyle;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ReadPreferences {

    /**
     * 日夜间的Key
     */
    private String nightModeKey = "isNight";


    /**
     * 亮度的Key
     */
    private String lightnessKey() {
        return "readLightness";
    }

    /**
     * 字体大小的key
     */
    private String fontSizeKey(String bookId) {
        // A book's font size is stored under its id followed by "-readFontSize", so id "42" gives
        // "42-readFontSize". The default size uses an empty id.
        return bookId + "-readFontSize";
    }

    /**
     * 书签的key
     */
    private String bookMarkKey(String path, String bookId) {
        // Path and book id are joined directly, so "/books/" and "7" give "/books/7-marks".
        return path + bookId + "-marks";
    }

    private SharedPrefsHelper prefs;

    private static volatile ReadPreferences instance;

    public static ReadPreferences getInstance() {
        if (instance != null) {
            return instance;
        }
        instance = new ReadPreferences();
        return instance;
    }

    public ReadPreferences() {
        prefs = SharedPrefsHelper.getInstance();
    }

    /**
     * 是否为夜间模式
     */
    public boolean isNightMode() {
        return prefs.getBoolean(nightModeKey, false);
    }

    public void setNightMode(boolean isNight) {
        prefs.putBoolean(nightModeKey, isNight);
    }

    public PageMode getPageMode() {
        int page = prefs.getInt("shared_read_mode", PageMode.SIMULATION.ordinal());
        // The stored int is used as an index into PageMode.values(), so it must be a valid
        // ordinal. Reordering the enum changes what a saved value means.
        return PageMode.values()[page];
    }

    public PageMode getTemporaryPageMode() {
        // Reads a key separate from the one setPageMode writes, with the same SIMULATION default.
        int page = prefs.getInt("shared_read_temporary_mode", PageMode.SIMULATION.ordinal());
        return PageMode.values()[page];
    }

    public void setPageMode(PageMode mode) {
        prefs.putInt("shared_read_mode", mode.ordinal());
    }


    /**
     * 亮度
     */
    public void setLightness(int value){
        SharedPrefsHelper.getInstance().putInt(lightnessKey(),value);
    }

    public int getLightness(){
        // Defaults to 40 when no lightness has been saved.
        return SharedPrefsHelper.getInstance().getInt(lightnessKey(),40);
    }


    /**
     * 设置背景样式
     */
    public void setBgStyle(PageStyle bgStyle) {
        prefs.putInt("shared_read_bg", bgStyle.ordinal());
    }

    /**
     * 获取背景样式
     */
    public PageStyle getBgStyle() {
        int index = prefs.getInt("shared_read_bg", PageStyle.BG_2.ordinal());
        // Uses the same ordinal scheme as the page mode, defaulting to BG_2.
        return PageStyle.values()[index];
    }

    /**
     * 设置默认字体大小
     */
    public void setDefaultFontSize(int fontSize) {
        // The default font size is the font-size entry for an empty book id, which
        // getDefaultFontSize reads back.
        setFontSize("", fontSize);
    }


    public void setFontSize(String bookId, int fontSize) {
        SharedPrefsHelper.getInstance().putInt(fontSizeKey(bookId),fontSize);
    }

    public int getDefaultFontSize() {
        return getFontSize("");
    }

    /**
     * 获取字体大小
     */
    public int getFontSize(String bookId) {
        // Without a saved size, this falls back to 20 dp converted to pixels on each call.
        return SharedPrefsHelper.getInstance().getInt(fontSizeKey(bookId), ScreenUtils.dpToPxRounded(20.0F));
    }

    public boolean isVolumeTurnPage() {
        return prefs.getBoolean("shared_read_volume_turn_page", false);
    }

    public void setVolumeTurnPage(boolean volumeTurnPage) {
        prefs.putBoolean("shared_read_volume_turn_page", volumeTurnPage);
    }

    /**
     * 是否全屏
     */
    public boolean isFullScreen() {
        return prefs.getBoolean("shared_read_full_screen", false);
    }

    public void setFullScreen(boolean full) {
        prefs.putBoolean("shared_read_full_screen", full);
    }

    /**
     * 语言
     */
    public String getLanguage(){
        // Defaults to "traditional" until a language is chosen.
        return SharedPrefsHelper.getInstance().getString("userChooseLanguage","traditional");
    }

    public void setLanguage(String language){
        SharedPrefsHelper.getInstance().putString("userChooseLanguage",language);
    }

    /**
     * 自动亮度
     */
    public boolean isAutoBrightness(){
        return SharedPrefsHelper.getInstance().getBoolean("autoBrightness",true);
    }

    public void setAutoBrightness(boolean autoBrightness){
        SharedPrefsHelper.getInstance().putBoolean("autoBrightness",autoBrightness);
    }

    /**
     * 保存添加的书签
     */
    public boolean addBookMark(String path, String bookId, BookMark bookMark){
        // The list is read back as a raw ArrayList and written back whole after each change.
        List<BookMark> bookMarks = SharedPrefsHelper.getInstance()
                .getObject(bookMarkKey(path, bookId),ArrayList.class);
        // A missing or empty list is replaced by a new list holding only this bookmark.
        if (bookMarks == null || bookMarks.size() <= 0){
            bookMarks = new ArrayList<>();
            bookMarks.add(bookMark);
            SharedPrefsHelper.getInstance().putObject(bookMarkKey(path, bookId),bookMarks);
            return true;
        }

        // 判断是否已经存在
        for (BookMark bookMark1:bookMarks){
            // Two bookmarks count as the same when chapter and startPos are equal under ==. A
            // duplicate returns false, and nothing is saved.
            if (bookMark1.chapter == bookMark.chapter && bookMark1.startPos == bookMark.startPos){
                return false;
            }
        }
        bookMarks.add(bookMark);
        SharedPrefsHelper.getInstance().putObject(bookMarkKey(path, bookId),bookMarks);
        return true;
    }

    /**
     * 删除添加的书签
     */
    public void removeBookMark(String path, String bookId, BookMark bookMark){
        List<BookMark> bookMarks = SharedPrefsHelper.getInstance().getObject(bookMarkKey(path, bookId), ArrayList.class);
        // Nothing is written when no list exists or the list is empty.
        if (bookMarks != null && bookMarks.size() > 0){
            Iterator<BookMark> i = bookMarks.iterator();
            while (i.hasNext()) {
                BookMark bookMark1 = i.next();
                // Every matching bookmark is removed, not just the first, and the list is saved
                // even when nothing matched.
                if (bookMark1.chapter == bookMark.chapter && bookMark1.startPos == bookMark.startPos) {
                    i.remove();
                }
            }
            SharedPrefsHelper.getInstance().putObject(bookMarkKey(path,bookId),bookMarks);
        }
    }

    public List<BookMark> getBookMarks(String path, String bookId) {
        // Returns whatever is stored for the key. addBookMark and removeBookMark treat a null
        // result as no bookmarks.
        return SharedPrefsHelper.getInstance().getObject(bookMarkKey(path,bookId),ArrayList.class);
    }


    /**
     * 删除该本书的所有书签
     */
    public void clearBookMarks(String path, String bookId) {
        // Deletes the key entirely rather than saving an empty list.
        SharedPrefsHelper.getInstance().remove(bookMarkKey(path,bookId));
    }

    public int getConvertType() {
        return prefs.getInt("shared_read_convert_type", 0);
    }

    public void setConvertType(int type) {
        prefs.putInt("shared_read_convert_type", type);
    }

    public boolean isScreenType() {
        return prefs.getBoolean("shared_read_screen_type", false);
    }

    public void setScreenType(boolean screenType) {
        prefs.putBoolean("shared_read_screen_type", screenType);
    }
    public int getScreenClosingTime() {
        // The screen closing time defaults to 2 and the read speed to 5. The auto-read speed below
        // has its own key, with a default of 4.
        return prefs.getInt("shared_read_screen_closing_time", 2);
    }

    public void setScreenClosingTime(int screenClosingTime) {
        prefs.putInt("shared_read_screen_closing_time", screenClosingTime);
    }
    public int getReadSpeed() {
        return prefs.getInt("read_Speed", 5);
    }

    public int getAutoReadSpeed() {
        return prefs.getInt("auto_read_speed", 4);
    }

    public void setAutoReadSpeed(int speed) {
         prefs.putInt("auto_read_speed", speed);
    }
}
