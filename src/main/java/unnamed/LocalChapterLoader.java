/*
 * Loads a local text book, whose id is the file path, as chapters that are byte ranges of the
 * file. loadChapters guesses the encoding from the first 4096 bytes, then scans the bytes once for
 * title lines; a file without any falls back to splitParts. openChapterReader later reads one
 * range and decodes it with the saved charset, so loadChapters must run before any chapter is
 * opened.
 */
package unnamed;

import android.content.Context;

import com.fenbetec.reader.bean.change.CollBookBean;
import com.fenbetec.reader.widget.page.PageView;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.io.StringReader;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CoderResult;
import java.nio.charset.CodingErrorAction;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

//本地TXT书籍: 按章节标题行把文件分成章节, 书籍ID就是文件的绝对路径
public class LocalChapterLoader extends BaseChapterLoader {

    // 章节标题行, 如 "第一章 xxx", "第12回", "序章", "番外"
    private static final Pattern CHAPTER_TITLE = Pattern.compile(
            "^(第[0-9０-９零〇一二两兩三四五六七八九十百千万萬]+[章节節回卷集部篇]|序章|楔子|序言|前言|引子|尾声|尾聲|后记|後記|番外).{0,30}$");
    // 没有标题行的文件按这个大小分节
    private static final int PART_SIZE = 30 * 1024;

    private File bookFile;
    /**
     * Set by loadChapters and read by openChapterReader; it is null until loading has run.
     */
    private Charset charset;

    public LocalChapterLoader(PageView pageView, Context context, CollBookBean collBook) {
        super(pageView, context, collBook);
        bookFile = new File(collBook.get_id());
    }

    @Override
    protected void loadChapters() {
        List<TxtChapter> chapters = new ArrayList<>();
        try {
            // Any failure, a missing file included, leaves an empty chapter list that is still
            // marked loaded and handed to the listener.
            charset = detectCharset();
            chapters = splitChapters();
        } catch (Exception e) {
            e.printStackTrace();
        }
        mChapterList = chapters;
        chaptersLoaded = true;
        if (listener != null) {
            listener.onCategoryFinish(mChapterList);
        }
    }

    /**
     * 逐行读文件, 记下每行的字节位置; 标题行开始新章节, 章节正文从标题的下一行起
     */
    private List<TxtChapter> splitChapters() throws Exception {
        List<TxtChapter> chapters = new ArrayList<>();
        InputStream in = new BufferedInputStream(new FileInputStream(bookFile));
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        TxtChapter chapter = newChapter(collBook.getTitle(), 0);
        boolean hasText = false;
        long pos = 0;
        long lineStart = 0;
        int b;
        do {
            b = in.read();
            if (b != -1) {
                // pos counts every byte, newline included, so after a line it is the offset where
                // the next line starts.
                pos++;
                // In UTF-8, GBK and Big5 the byte 0x0A appears only as a newline, so splitting on
                // raw bytes never cuts a character.
                if (b != '\n') {
                    line.write(b);
                    continue;
                }
            }
            // trim strips the carriage return of CRLF endings, and the byte order mark is dropped
            // so a title on the first line still matches.
            String text = new String(line.toByteArray(), charset).replace("\uFEFF", "").trim();
            line.reset();
            // While no chapter has been kept yet, one without text is dropped, so two title lines
            // in a row at the top keep only the second.
            if (text.length() > 0 && CHAPTER_TITLE.matcher(text).matches()) {
                // 第一个标题之前有正文时, 那部分自成一章
                if (hasText || !chapters.isEmpty()) {
                    // The old chapter ends where the title line begins and the new one starts
                    // after it, so title lines belong to no chapter's text. Example: Intro\n (6
                    // bytes), a 12-byte title line and abc\n give [0,6) under the book title and
                    // [18,22) under the title.
                    chapter.end = lineStart;
                    chapters.add(chapter);
                }
                chapter = newChapter(text, pos);
                hasText = false;
            } else if (text.length() > 0) {
                hasText = true;
            }
            lineStart = pos;
        } while (b != -1);
        in.close();
        chapter.end = pos;
        // start stays 0 only when no title matched, because a title chapter starts past at least
        // one byte. An empty file also lands here and gets no parts.
        if (chapters.isEmpty() && chapter.start == 0) {
            return splitParts(pos);
        }
        chapters.add(chapter);
        return chapters;
    }

    /**
     * 没有章节标题的文件: 在换行处按 PART_SIZE 分成若干节
     */
    private List<TxtChapter> splitParts(long length) throws Exception {
        List<TxtChapter> parts = new ArrayList<>();
        RandomAccessFile file = new RandomAccessFile(bookFile, "r");
        long start = 0;
        while (start < length) {
            // Each part is PART_SIZE bytes, stretched to just past the next newline, or to the end
            // of the file. Example: 70000 bytes with a newline at offset 30749 give a first part
            // of [0,30750).
            long end = Math.min(start + PART_SIZE, length);
            file.seek(end);
            int b;
            while (end < length && (b = file.read()) != -1) {
                end++;
                if (b == '\n') {
                    break;
                }
            }
            TxtChapter part = newChapter("第" + (parts.size() + 1) + "節", start);
            part.end = end;
            parts.add(part);
            start = end;
        }
        file.close();
        return parts;
    }

    private TxtChapter newChapter(String title, long start) {
        TxtChapter chapter = new TxtChapter(title, bookFile.getAbsolutePath());
        chapter.bookId = collBook.get_id();
        chapter.start = start;
        return chapter;
    }

    /**
     * 文件开头能按UTF-8解码时用UTF-8; 否则能按Big5解码, 且按GBK解出的字超出GB2312(繁体Big5多半如此)时用Big5, 否则按GBK
     */
    private Charset detectCharset() throws Exception {
        byte[] head = new byte[4096];
        InputStream in = new FileInputStream(bookFile);
        // A read of -1 on an empty file counts as zero bytes, and zero bytes decode as UTF-8.
        int count = Math.max(in.read(head), 0);
        in.close();
        if (decode("UTF-8", head, count) != null) {
            return Charset.forName("UTF-8");
        }
        String gbk = decode("GBK", head, count);
        // Example: simplified Chinese in GBK decodes to characters that GB2312 can encode, so GBK
        // is chosen even when the bytes also decode as Big5.
        boolean big5 = decode("Big5", head, count) != null
                && (gbk == null || !Charset.forName("GB2312").newEncoder().canEncode(gbk));
        return Charset.forName(big5 ? "Big5" : "GBK");
    }

    private String decode(String charset, byte[] head, int count) {
        CharsetDecoder decoder = Charset.forName(charset).newDecoder()
                .onMalformedInput(CodingErrorAction.REPORT)
                .onUnmappableCharacter(CodingErrorAction.REPORT);
        // These charsets never yield more chars than bytes, so a buffer of the array's length
        // always fits.
        CharBuffer out = CharBuffer.allocate(head.length);
        // 末尾可能截断了一个字, 所以不算作输入结束
        CoderResult result = decoder.decode(ByteBuffer.wrap(head, 0, count), out, false);
        return result.isError() ? null : out.flip().toString();
    }

    @Override
    protected BufferedReader openChapterReader(TxtChapter txtChapter) throws Exception {
        RandomAccessFile file = new RandomAccessFile(bookFile, "r");
        // The whole byte range is read into memory and decoded at once.
        byte[] content = new byte[(int) (txtChapter.end - txtChapter.start)];
        file.seek(txtChapter.start);
        file.readFully(content);
        file.close();
        return new BufferedReader(new StringReader(new String(content, charset)));
    }

    @Override
    protected boolean hasChapterData(TxtChapter chapter) {
        // Every chapter counts as available as long as the book file exists.
        return bookFile.exists();
    }
}
