/*
 * Checks a Wi-Fi book upload end to end over a real loopback port under Robolectric. A class-wide
 * hook sets the app's server property once. setUp picks a free port on first use and starts the
 * transfer server before each test, and tearDown stops it afterwards, so the tests share one port
 * but never one running server. One test builds its upload with OkHttp's multipart builder and
 * checks the saved bytes, the shelf store and the download path. The other posts a hand-written,
 * browser-style form with a Chinese file name and polls a launched MainActivity's bookcase until
 * the book's row appears.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.fenbetec.reader.MainActivity;
import com.v3reader.book.R;

import java.io.File;
import java.net.ServerSocket;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the Wi-Fi transfer server as WifiBookActivity does, sends a .txt from a "browser" as the
 * upload page's multipart field "newfile", and finds the book on the shelf collection.
 */
@RunWith(RobolectricTestRunner.class)
public class WifiTransferTest {

    @BeforeClass
    public static void server() throws Exception {
        // the main screen's start syncs with the app's server: the stand-in
        System.setProperty("reader.server", new standin.StandInServer(new File("stubs/standin")).start());
    }

    @Before
    public void setUp() throws Exception {
        // the server is made once a JVM, on the port set before it
        if (ServerConfig.getPort() == 8080) {
            // This runs only while the port reads 8080: binding port 0 gets a free port from the
            // OS. The port is recorded and then released by close() so the server can bind it, and
            // later tests normally reuse it.
            ServerSocket socket = new ServerSocket(0);
            ServerConfig.setPort(socket.getLocalPort());
            socket.close();
        }
        ServerController.startServer();
    }

    @After
    public void tearDown() {
        ServerController.stopServer();
    }

    @Test
    public void uploadedTxtLandsOnShelf() throws Exception {
        OkHttpClient client = new OkHttpClient();
        String base = "http://127.0.0.1:" + ServerConfig.getPort();

        Response page = client.newCall(new Request.Builder().url(base + "/").build()).execute();
        // The served page must contain the field newfile, which both uploads use.
        assertTrue(page.body().string().contains("name=\"newfile\""));

        String text = "第一章 開始\n從前有座山。\n";
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("newfile", "mountain.txt",
                        RequestBody.create(MediaType.parse("text/plain"), text.getBytes("UTF-8")))
                .build();
        Response sent = client.newCall(new Request.Builder().url(base + "/upload").post(body).build()).execute();
        assertEquals(200, sent.code());

        // The book is found by the upload's name without .txt and must hold exactly the sent UTF-8
        // text.
        File book = FileUtils.getBookFile("mountain");
        assertEquals(text, new String(FileUtils.readBytes(book), "UTF-8"));
        assertTrue(BookCollectionStore.getInstance().containsBook(book.getAbsolutePath()));

        Response back = client.newCall(new Request.Builder().url(base + "/files/mountain.txt").build()).execute();
        assertEquals(text, back.body().string());
    }

    /** A browser's form (no charset) with a Chinese name: the bookcase's local tab lists it with its time. */
    @Test
    public void chineseUploadShowsOnLocalTab() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView local = BookcaseTest.list(main.findViewById(R.id.xRecyclerContentLayout));
        String base = "http://127.0.0.1:" + ServerConfig.getPort(), text = "第一章 晚風\n";
        // Written by hand like a browser form: the boundary b7 matches the content type below, and
        // the file name is raw UTF-8 with no charset given.
        byte[] form = ("--b7\r\nContent-Disposition: form-data; name=\"newfile\"; filename=\"晚風集.txt\"\r\n"
                + "Content-Type: text/plain\r\n\r\n" + text + "\r\n--b7--\r\n").getBytes("UTF-8");
        OkHttpClient client = new OkHttpClient();
        Response sent = client.newCall(new Request.Builder().url(base + "/upload")
                .post(RequestBody.create(MediaType.parse("multipart/form-data; boundary=b7"), form)).build()).execute();
        assertEquals(200, sent.code());

        // Polls up to 100 times, 50 ms apart: each pass runs pending main-looper work, then looks
        // for a row titled 晚風集, the file name without .txt.
        View row = null;
        for (int i = 0; i < 100 && row == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
            row = BookcaseTest.row(BookcaseTest.list(local), "晚風集");
        }
        assertTrue(row != null && ((TextView) row.findViewById(R.id.tv_time)).getText().length() > 0);
        // OkHttp percent-encodes the Chinese path, so this also checks that the file is served
        // under its uploaded name.
        assertEquals(text, client.newCall(new Request.Builder().url(base + "/files/晚風集.txt").build()).execute().body().string());
    }
}
