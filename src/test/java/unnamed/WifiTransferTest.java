package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the Wi-Fi transfer server as WifiBookActivity does, sends a .txt from a "browser" as the
 * upload page's multipart field "newfile", and finds the book on the shelf collection.
 */
@RunWith(RobolectricTestRunner.class)
public class WifiTransferTest {

    @Before
    public void setUp() throws Exception {
        ServerSocket socket = new ServerSocket(0);
        ServerConfig.setPort(socket.getLocalPort());
        socket.close();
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
        assertTrue(page.body().string().contains("name=\"newfile\""));

        String text = "第一章 開始\n從前有座山。\n";
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("newfile", "mountain.txt",
                        RequestBody.create(MediaType.parse("text/plain"), text.getBytes("UTF-8")))
                .build();
        Response sent = client.newCall(new Request.Builder().url(base + "/upload").post(body).build()).execute();
        assertEquals(200, sent.code());

        File book = FileUtils.getBookFile("mountain");
        assertEquals(text, new String(FileUtils.readBytes(book), "UTF-8"));
        assertTrue(BookCollectionStore.getInstance().containsBook(book.getAbsolutePath()));

        Response back = client.newCall(new Request.Builder().url(base + "/files/mountain.txt").build()).execute();
        assertEquals(text, back.body().string());
    }
}
