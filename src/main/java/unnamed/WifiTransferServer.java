/*
 * Embedded NanoHTTPD server for moving books over the local network. The session-level serve adds
 * a UTF-8 charset to content types that lack one and passes the request on to the map-based serve.
 * That serve answers GET with the index page, a book's text under /files/, or a static asset
 * chosen by suffix, and treats every other method as an upload. An upload is copied to a temp
 * file, moved to the book location and registered through addLocalBook. isPlainName and
 * hasParentSegment reject names containing separators and paths with .. segments.
 */
package unnamed;

import android.text.TextUtils;

import com.fenbetec.reader.bean.read.Recommend;
import fi.iki.elonen.NanoHTTPD;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;

// 单例
public class WifiTransferServer extends NanoHTTPD{
    private static WifiTransferServer instance;

    /**
     * The port is read on the first call only; later calls return the same instance.
     */
    public static WifiTransferServer getInstance(){
        if (instance == null){
            instance = new WifiTransferServer(ServerConfig.getPort());
        }
        return instance;
    }

    public WifiTransferServer(int port) {
        super(port);
    }

    @Override
    public Response serve(IHTTPSession session) {
        // 浏览器的 multipart 不带 charset，文件名按 UTF-8 读取
        String type = session.getHeaders().get("content-type");
        // A header such as multipart/form-data; boundary=x gets ; charset=UTF-8 appended before
        // NanoHTTPD parses the body.
        if (type != null && !type.contains("charset")) {
            session.getHeaders().put("content-type", type + "; charset=UTF-8");
        }
        return super.serve(session);
    }

    /**
     * @param uri 请求参数地址
     * @param method 请求的方法，通过判断可以知道是 Get 请求还是 POST 请求
     * @return 响应的数据，通过 Response 响应数据进行返回
     */
    @Override
    public Response serve(String uri, Method method, Map<String, String> headers,
                          Map<String, String> params,
                          Map<String, String> files) {
        Response response = null;

        // 请求是 GET 方法
        if (Method.GET.equals(method)){
            // NanoHTTPD 已按 UTF-8 解码 uri
            AppLogger.logVerbose("uri= " + uri);


            // contains matches index.html anywhere in the path, so /a/index.html also returns the
            // root page.
            if (uri.contains("index.html") || uri.equals("/")){ // /index.html

                byte[] bytes = FileUtils.readPathBytes("/"+"index.html");
                String mimeType = "text/html";
                // The page bytes become a String through the platform default charset.
                response = newFixedLengthResponse(Response.Status.OK, mimeType,
                        new String(bytes));
            }
            // 分享文件
            else if (uri.startsWith("/files/") && uri.endsWith(".txt")) {

                // Index 7 skips the seven characters of /files/ and the last dot drops the
                // extension, so /files/book.txt gives book.
                String name = uri.substring(7, uri.lastIndexOf("."));

                // A name with a separator, such as a/b from /files/a/b.txt, gets an empty
                // response, as do . and ...
                if (!isPlainName(name)) {
                    response = newFixedLengthResponse("");
                } else {
                    byte[] bytes = FileUtils.readBytes(
                            FileUtils.getBookFile(name));

                    // The text goes out with the MIME type file, decoded through the default
                    // charset.
                    response = newFixedLengthResponse(Response.Status.OK, "file", new String(bytes));
                }
            }
            // 其他 ,如css，js，jpg等
            else {
                //判断后缀
                String suffix = uri.substring(uri.lastIndexOf(".") + 1);
                String mimeType = ServerConfig.mimeTypes.get(suffix);

                // An unknown suffix, or any path with a .. segment, gets an empty response.
                if (TextUtils.isEmpty(mimeType) || hasParentSegment(uri)){
                    response = newFixedLengthResponse("");
                }else{
                    byte[] bytes = FileUtils.readPathBytes(uri);
                    if (bytes == null || bytes.length < 1){
                        response = newFixedLengthResponse("");
                    }else{
                        // Assets are sent as raw bytes with their length, unlike the String
                        // responses above.
                        response = newFixedLengthResponse(Response.Status.OK, mimeType,
                                new ByteArrayInputStream(bytes), bytes.length);
                    }
                }
            }

        } else {

            // Every uploaded part takes its name from the same newfile parameter.
            for (String key : files.keySet()) {
                try {
                    // baseName drops any client path, e.g. C:\books\a.txt becomes a.txt.
                    String filename = baseName(params.get("newfile"));

                    // 去掉后缀名
                    if (filename.lastIndexOf(".") > 0){
                        filename = filename.substring(0, filename.lastIndexOf("."));
                    }

                    // A rejected name skips this part without writing anything.
                    if (!isPlainName(filename)) {
                        continue;
                    }

                    // 临时目录
                    FileInputStream fis = new FileInputStream(files.get(key));

                    // 写入缓存目录
                    File target = FileUtils.createTempFile();

                    AppLogger.logVerbose("--" + target.getAbsolutePath());

                    FileOutputStream fos = new FileOutputStream(target);

                    byte[] buffer = new byte[1024];
                    while (true){
                        int bytesRead = fis.read(buffer);
                        if (bytesRead == -1) break;
                        fos.write(buffer, 0, bytesRead);
                    }

                    fos.close();
                    fis.close();

                    // The target comes from FileUtils.getBookFile with the bare name, the same
                    // lookup that GET /files/ uses.
                    File filetemp = FileUtils.getBookFile(filename);

                    AppLogger.logVerbose("--" + filetemp.getAbsolutePath());
                    // 移动到导入目录
                    FileUtils.moveFile(target, filetemp);

                    // 添加到数据库
                    addLocalBook(filename);

                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // The reply is empty whatever happened to the parts.
            response = newFixedLengthResponse("");
        }
        return response;
    }

    private static String baseName(String name) {
        // Takes the later of the last / and the last \ so both separators count; with neither, cut
        // is -1 and the whole name is kept.
        int cut = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
        return name.substring(cut + 1);
    }

    private static boolean isPlainName(String name) {
        // A name passes when it is not empty, not . or .., and baseName leaves it unchanged,
        // meaning it holds no / or \.
        return !name.isEmpty() && !name.equals(".") && !name.equals("..")
                && name.equals(baseName(name));
    }

    private static boolean hasParentSegment(String path) {
        // The regex splits on / or \, so a..b is not a parent segment but the .. in /x/../y is.
        for (String part : path.split("[/\\\\]")) {
            if (part.equals("..")) {
                return true;
            }
        }
        return false;
    }

    private void addLocalBook(String filename) {

        // The id and the updated time come from localBookDir/name/1.txt; File.lastModified returns
        // 0 when that file does not exist.
        String path = StoragePaths.localBookDir + "/" + filename + "/1.txt";
        Recommend.RecommendBooks recommendBooks = new Recommend.RecommendBooks();
        recommendBooks.isFromSD = true;
        recommendBooks._id = path;
        recommendBooks.title = filename;
        recommendBooks.author = "";
        recommendBooks.shortIntro = "無";
        recommendBooks.lastChapter = "開始閱讀";
        recommendBooks.updated = StringUtil.formatTimestamp(new File(path)
                .lastModified(), "yyyy-MM-dd HH:mm:ss");
        recommendBooks.lastChapter = StringUtil.formatTimestamp(System.currentTimeMillis(),
                "yyyy-MM-dd'T'HH:mm:ss");

        // The change event is posted only when addBook returns true.
        boolean b = BookCollectionStore.getInstance().addBook(recommendBooks);

        // 通知
        if (b) EventBus.getDefault().post(new LocalBooksChangedEvent());
    }
}
