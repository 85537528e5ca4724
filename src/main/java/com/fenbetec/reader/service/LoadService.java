/*
 * Downloads a book's chapters in the background and moves on to the next queued book.
 * onHandleIntent subscribes to DownloadData events on the event bus. Each event marks the book
 * "down", loads that source's encoding and parsing rules from SharedPreferences into fields, and
 * calls downloadBook. downloadBook runs an AsyncTask over chapters start..end. It skips cached
 * chapters and fetches the rest through downloadChapter, which blocks until a callback hands its
 * text to saveChapter. When the task ends it marks the book finished or paused, and
 * startNextDownload posts the next "wait" book back onto the bus, where the same subscription
 * picks it up.
 */
package com.fenbetec.reader.service;

import com.google.gson.Gson;
import unnamed.AppLogger;
import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.IBinder;

import com.fenbetec.reader.App;
import com.fenbetec.reader.bean.read.ChapterRead;
import com.fenbetec.reader.bean.support.DownloadProgress;

import java.util.List;
import java.util.concurrent.Executors;

import unnamed.AppContextHolder;
import unnamed.BookCacheManager;
import unnamed.BookRepository;
import rx.Subscription;
import rx.functions.Action1;
import kotlin.jvm.functions.Function1;
import unnamed.ChapterParser;
import unnamed.DownloadDao;
import unnamed.EventBus;
import unnamed.FileUtils;
import unnamed.HttpCall;
import unnamed.HttpRequest;
import okhttp3.Response;
import unnamed.NameHolder;
import unnamed.ResponseCallback;
import unnamed.StringUtil;
import unnamed.ToastUtil;
import kotlin.Unit;
import unnamed.WifiUtil;

public class LoadService extends IntentService {

    //执行任务类
    AsyncTask<Integer, Integer, Integer> downloadTask;
    //取消标志
    public static boolean canceled = false;
    /**
     * Static, so every intent replaces the same single listener instead of adding another.
     */
    private static Subscription downloadSubscription;

    /**
     * Source rules reloaded on each DownloadData event. downloadChapter reads site_url and
     * encoding, and saveChapter reads the regex and replace strings, so a newer event overwrites
     * them for any task still running.
     */
    private String encoding;
    private String reg_title;
    private String reg_content;
    private String replace_title;
    private String replace_content;
    private String site_url;

    public LoadService() {
        super("LoadService");
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        AppLogger.logDebugWithTag("download", "onHandleIntent "+intent.toString());
        // A second live subscription would call downloadBook again for every posted book, running
        // each download twice.
        if (downloadSubscription != null) {
            downloadSubscription.unsubscribe();
        }
        downloadSubscription = EventBus.getDefault().toObservable(DownloadData.class).subscribe(new Action1<DownloadData>() {
            @Override
            public void call(DownloadData downloadBean ) {
                canceled  = false;//每次下载都要置false

                DownloadDao.getInstance(getApplicationContext()).updateState("down", "no", downloadBean.getBookid());

                // The preferences file is named by the source id, and any missing key yields an
                // empty string.
                SharedPreferences sp = getSharedPreferences(downloadBean.getSourceid(), 0);
                encoding = sp.getString("encoding", "");
                reg_content = sp.getString("reg_content", "");
                reg_title = sp.getString("reg_title", "");
                replace_content = sp.getString("replace_content", "");
                replace_title = sp.getString("replace_title", "");
                site_url = sp.getString("site_url", "");

                AppLogger.logDebugWithTag("download", "BusProvider "+ downloadBean.getName());
                downloadBook(downloadBean);
            }
        });
    }
    @Override
    public int onStartCommand(Intent intent, int i, int i1) {
        return super.onStartCommand(intent, i, i1);
    }



    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Only building and starting the task is synchronized; the loop itself runs on the executor
     * thread.
     */
    public synchronized void downloadBook(final DownloadData data) {
        AppLogger.logDebugWithTag("download","downloadBook " + "    "+data.getName());
        downloadTask = new AsyncTask<Integer, Integer, Integer>() {
            Gson gson=new Gson();
            // The JSON in data.getCoverUrl() is parsed into GetUsrlsBean, whose list supplies each
            // chapter's title and URL. These field initialisers run on the calling thread when the
            // task is built.
            GetUsrlsBean urlsBean=gson.fromJson(data.getCoverUrl(),GetUsrlsBean.class);
            List<GetUsrlsBean.ChapterItem> list=urlsBean.getList();

            String bookid=data.getBookid();
            String bookName = data.getName();
            String author = data.getAuthor();
            String sourceId = data.getSourceid();
            // Chapter numbers are 1-based (the loop reads list.get(i - 1)). These are copies taken
            // once, so data.setStart in the loop does not change them.
            int start = data.getStart();
            int end = data.getEnd();

            @Override
            protected Integer doInBackground(Integer... integers) {
                // Each failed chapter adds 1, and a lost connection sets -1. For example, two
                // failures give 2. Any value other than 0 leads onPostExecute to mark the book
                // paused.
                int state = 0;  // 0 全本成功  -1 网络失败
                // A NameHolder carrying this book's id pauses it. The chapter in progress still
                // completes, and the loop stops before the next one.
                Subscription pauseSubscription = EventBus.getDefault().toObservable(NameHolder.class).subscribe(new Action1<NameHolder>() {
                    @Override
                    public void call(NameHolder nameHolder) {
                        if (nameHolder.name.equals(data.getBookid())) {
                            DownloadDao.getInstance(getApplicationContext()).updateState("pause", "no", nameHolder.name);
                            canceled =true;
                            ToastUtil.showShortText("暫停下載:"+data.getName());
                            App.getInstance().setNightMode(false);
                        }
                    }
                });

                // Example: with start=1, end=3 and list.size()=2, i takes the values 1 and 2. The
                // size cap keeps list.get(i - 1) in range.
                for (int i = start; i <= end && i <= list.size() && canceled !=true; i++) {
                    if (!WifiUtil.isNetworkConnected(AppContextHolder.getContext())) {
                        state = -1;
                        break;
                    }
                    // Unless getLastChapter() is "no", each pass only checks the network and
                    // nothing is downloaded.
                    if (data.getLastChapter().equals("no")) {
                        //获取缓存文件，如果文件为空就去网络下载否则进行下一章节的下载
                        if (BookCacheManager.getInstance().findCachedFile(bookid, StringUtil.md5(StringUtil.processTextInverse(list.get(i - 1).getTitle())), sourceId) == null) {//本地无文件
                                String chapterurl = list.get(i - 1).getUrl();
                                String chaptername=list.get(i-1).getTitle();

                                // Returns 1 when the chapter was saved and 0 otherwise. data's
                                // start advances either way, while the stored start advances only
                                // on success, inside saveChapter.
                                int result = downloadChapter(bookid, chapterurl,chaptername, i - 1, sourceId);
                                data.setStart(i);
                                if (result != 1) {
                                    state++;
                                }

                        } else { //有缓存
                                // A cached chapter advances both the stored start and data's
                                // start.
                                DownloadDao.getInstance(getApplicationContext()).updateStart(i, "no", bookid);
                                data.setStart(i);

                        }
                        // Waits 500 ms after each chapter, cached or fetched.
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Stops pause events for this book from affecting later state once the loop is
                // done.
                pauseSubscription.unsubscribe();

                return state;
            }

            @Override
            protected void onPostExecute(Integer integer) {
                AppLogger.logDebugWithTag("download","onPostExecute "+data.getStart());
                super.onPostExecute(integer);
                App.getInstance().setNightMode(false);

                // The book counts as complete only when start has reached end and no chapter
                // failed. Otherwise it is left paused, and in both cases the next waiting book is started.
                if(integer == 0 && data.getStart()>=data.getEnd()){  //全本下载
                    DownloadDao.getInstance(getApplicationContext()).updateState("finished", "yes", data.getBookid());
                    ToastUtil.showShortText("下載完成:"+data.getName());
                }else {
                    DownloadDao.getInstance(getApplicationContext()).updateState("pause", "no", data.getBookid());
                }
                startNextDownload();
            }
        };
        // Each call creates its own single-thread executor, so this task does not queue behind
        // other AsyncTasks.
        downloadTask.executeOnExecutor(Executors.newSingleThreadExecutor());
    }


    /**
     * Scans the stored records in order and starts only the first with state "wait". Posting it on
     * the bus reaches the onHandleIntent subscription, which calls downloadBook. If nothing is
     * waiting, the chain stops here.
     */
    private void startNextDownload() {
        List<DownloadData> downloadBeanList = DownloadDao.getInstance(getApplicationContext()).queryAll();
        for (int i = 0; i < downloadBeanList.size(); i++) {
            if (downloadBeanList.get(i).getState().equals("wait")) {
                canceled  = false;//每次下载都要置false

                App.getInstance().setNightMode(true);

                downloadBeanList.get(i).setState("down");
                ToastUtil.showShortText("開始下載:"+downloadBeanList.get(i).getName());
                DownloadDao.getInstance(getApplicationContext()).updateState("down", "no", downloadBeanList.get(i).getBookid());
                EventBus.getDefault().post(downloadBeanList.get(i));

                break;
            }
        }
    }

    // 下载单个章节，阻塞等待回调结果
    private int downloadChapter(String bookid, String chapterurl, String chaptername, final int idx, String sourceid) {
        chapterurl = site_url + chapterurl;

        // -1 means "no answer yet". Either callback writes 0 or 1 into the array, because
        // anonymous classes cannot assign a local variable.
        final int[] result = {-1};

        App.getInstance().setNightMode(true);

        // Book URLs are loaded through BookRepository and saved without regex parsing (isNet
        // false). Any other URL is fetched raw and parsed with the source's rules.
        if (BookRepository.instance.isBookUrl(chapterurl)) {
            // A null bean counts as a failure (0). Content from this path is saved without regex
            // parsing.
            BookRepository.instance.loadChapterContent(chapterurl, new Function1<ChapterRead.DataBean, Unit>(){

                @Override
                public Unit invoke(ChapterRead.DataBean chapterBean) {
                    if (chapterBean == null) {
                        result[0] = 0;
                    } else {
                        result[0] = saveChapter(bookid, chaptername, idx, sourceid, chapterBean.getContent(),false);
                    }
                    return null;
                }
            });
        }

        else {
            // enqueue is asynchronous, so this thread continues to the polling loop below.
            HttpRequest.getInstance().get(chapterurl).addHeader("User-Agent", "Mozilla/5.0 (Windows NT 6.1; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/67.0.3396.99 Safari/537.36")
                    .build().enqueue(new ResponseCallback() {
                @Override
                public Object parseNetworkResponse(Response response, int i) throws Exception {

                    AppLogger.logDebugWithTag("LoadServiceparseNetworkResponse", response);
                    byte[] htmlBytes = response.body().bytes();
                    // Decodes with the charset name stored for the source.
                    String html = new String(htmlBytes, encoding);
                    return html;
                }

                @Override
                public void onError(HttpCall httpCall, Exception e, int i) {
                    result[0] = 0;
                }

                @Override
                public void onResponse(Object content, int i) {
                    result[0] = saveChapter(bookid, chaptername, idx, sourceid, (String) content,true);
                }
            });
        }

        // Blocks the worker thread, checking every 50 ms, until a callback has set the result.
        while (result[0] == -1) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return result[0];
    }

    /**
     *
     * @param isNet 是否网络下载章节
     * @return 1 下载成功  0 下载失败
     */
    private int saveChapter(String bookid, String chapterName, int start, String sourceid, String content,Boolean isNet) {
        int result = 0;
        //内容正常
        if (content != null && content.length() >= 5) {
            if(isNet){
                content = ChapterParser.parseChapter(content, reg_content, reg_title, replace_content, replace_title).getContent();

            }

            if (content != null && content.length() >= 5) {
                // While paused, progress is not posted, but the chapter is still recorded and
                // saved below.
                if (!canceled){
                EventBus.getDefault().post(new DownloadProgress(bookid,start + 1, "正在下載："+chapterName +"["+FileUtils.formatSize(content.length())+"]"));
        }
                // Stores idx + 1, the chapter's 1-based number. For example, idx 4 stores start 5,
                // which matches the loop's i.
                DownloadDao.getInstance(getApplicationContext()).updateStart(start + 1, "no", bookid);
                //保存下载内容

                BookCacheManager.getInstance().saveTextFile(bookid, StringUtil.md5(StringUtil.processTextInverse(chapterName)), content,sourceid);

                result = 1;
            } else {//返回为空
                EventBus.getDefault().post(new DownloadProgress(bookid,start + 1, "返回為空："+chapterName ));
            }
        } else {
            EventBus.getDefault().post(new DownloadProgress(bookid,start + 1, "返回為空："+chapterName ));
        }
        return result;
    }

}
