/*
 * Lists downloadable fonts in a RecyclerView, one row per FrontBean.DataBean, and row 0 stands for
 * the built-in system font. Each bound row shows a preview image, the font name and its size. A
 * row shows a checkbox when it is row 0 or its .ttf file is on disk, and a download label
 * otherwise. Tapping the label downloads the file on a background thread behind a progress dialog.
 * Tapping a checkbox saves the row index under "typefacePos", posts a LabelHolder event and
 * finishes the activity. Long-pressing deletes a downloaded font after confirmation, and mHandler
 * refreshes the list after a delete or a finished download.
 */
package com.fenbetec.reader.adapter.read;

import unnamed.ToastUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.fenbetec.reader.bean.read.FrontBean;
import com.v3reader.book.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import unnamed.EventBus;
import unnamed.SimpleRecyclerAdapter;
import unnamed.FileUtils;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import unnamed.LabelHolder;
import unnamed.SharedPrefsHelper;
import unnamed.StoragePaths;
import unnamed.TextEvent;
import com.bumptech.glide.request.animation.GlideAnimation;

public class FrontAdapter extends SimpleRecyclerAdapter<FrontBean.DataBean, FrontAdapter.ViewHolder> {
    private Activity activity;
    /**
     * Shared by the dialog's cancel button and the download thread; the thread resets it when it
     * starts and stops reading once it turns true.
     */
    private boolean downloadCancelled = false;
    /**
     * Replaced on each downloadFont call; the download thread sets its max and progress while
     * bytes arrive.
     */
    private ProgressDialog progressDialog;
    private int selectedPosition = -1;

    /**
     * Create a new {@link ViewHolder}
     */
    @Override
    public ViewHolder createHolder(View view) {
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        bindItem(holder, position);
    }

    @Override
    public int getLayoutId() {
        return R.layout.front_item;
    }

    public FrontAdapter(Context context) {
        super(context);
    }

    /**
     * Bind a view holder to a position in the adapter
     */
    public void bindItem(final ViewHolder holder, final int position) {
        // data and context come from SimpleRecyclerAdapter. Glide loads the preview asynchronously
        // into a 200x100 target and sets it as tvType's background when it is ready.
        final FrontBean.DataBean item = data.get(position);

        //設定圖片
        Glide.with(context).load(item.getPreview_img()).into(new SimpleTarget<GlideDrawable>(200, 100) {
            @Override
            public void onResourceReady(GlideDrawable bitmap, GlideAnimation<? super GlideDrawable> transition) {
                holder.tvType.setBackground(bitmap);
            }
        });
        //設定字體名稱
        holder.tvExample.setText(item.getFont_name());
        //設定字型檔大小
        holder.tvSize.setText(FileUtils.formatSize(Long.parseLong(item.getSize())));
        SharedPrefsHelper.getInstance().getString("typeface", "");
        // Row 0 still passes its size through Long.parseLong above, so its size string must parse
        // as a long before "內建" replaces the text.
        if(position == 0) { //位置0永遠是系統字型
            holder.cbState.setActivated(false);
            holder.tvState.setVisibility(View.GONE);
            holder.cbState.setVisibility(View.VISIBLE);
            //取代圖片為系統字型文字
            holder.tvType.setText("系統字型");
            holder.tvType.setBackgroundResource(0);
            holder.tvSize.setText("內建");
        } else {
            //建立File取得字體檔
            File file = new File(StoragePaths.fontDir + item.getFont_name() + ".ttf");
            // A leftover file of 0 to 100 bytes still counts as not downloaded, so that row keeps
            // the download label until a complete file is written.
            if(file.exists() && file.length() > 100)  //檔案存在且大於100bytes才顯示勾勾
            {
                holder.cbState.setActivated(false);
                holder.tvState.setVisibility(View.GONE);
                holder.cbState.setVisibility(View.VISIBLE);
            } else {
                holder.tvState.setText("下載");
                holder.cbState.setVisibility(View.GONE);
                holder.tvState.setVisibility(View.VISIBLE);
            }
        }
        //若位置與目前使用的字體位置相同，則設為選取狀態
        if(position == SharedPrefsHelper.getInstance().getInt("typefacePos", 0))
            holder.cbState.setActivated(true);

        //字體是否有下載 下載或使用字體
        holder.tvState.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // The label's text picks the action: the literal "下載" starts a download, and any
                // other text selects the font the same way the checkbox does.
                switch (holder.tvState.getText().toString()) {
                    case "下載":
                        // The row position goes along so the finished download can report which
                        // row completed in its TextEvent.
                        downloadFont(item.getDown_url(), item.getFont_name(), position);
                        break;
                    default:
                        holder.tvState.setActivated(true);
                        // bindItem compares each row against this stored index on the next bind to
                        // activate its checkbox; when nothing is saved the default 0 marks the
                        // system font as in use.
                        SharedPrefsHelper.getInstance().putInt("typefacePos", position);
                        EventBus.getDefault().post(new LabelHolder(item.getFont_name()));
                        // activity is null until setActivity is called, so this line needs that
                        // call first.
                        activity.finish();
                        break;
                }
            }
        });

        //選取項目使用字體
        holder.cbState.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for(int i = 0; i < data.size(); i++)
                {
                    holder.tvState.setActivated(false);
                }
                holder.tvState.setActivated(true);
                // Same selection as the label's default branch: save the index, send the font name
                // to subscribers, close the screen.
                SharedPrefsHelper.getInstance().putInt("typefacePos", position);
                EventBus.getDefault().post(new LabelHolder(item.getFont_name()));
                activity.finish();
            }
        });

        //長按動作
        holder.itemView.setOnLongClickListener(
                new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // Two fonts cannot be deleted: row 0, and a row whose checkbox is
                        // activated, which is treated as the font in use.
                        if(position == 0)
                            ToastUtil.showShortText("系統字型無法刪除");
                        else  { //不是系統字型情況下
                            if(!holder.cbState.isActivated()) {  //字型沒有在使用中
                                // resolveFontFile returns null for names containing a path
                                // separator or NUL, and such a row gets the "字型不存在" toast below.
                                final File fontFile = resolveFontFile(item.getFont_name());
                                if (fontFile != null && fontFile.exists())  //判斷檔案存在
                                    new AlertDialog.Builder(context) //彈出確認視窗
                                            .setTitle("刪除字型")
                                            .setMessage("確定要刪除麼？")
                                            .setPositiveButton("確定", new DialogInterface.OnClickListener() {
                                                //刪除檔案
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // The delete result is not checked. The refresh
                                                    // message makes every row bind again, so this row
                                                    // fails the file test and shows the download label.
                                                    fontFile.delete();
                                                    dialog.cancel();
                                                    mHandler.sendEmptyMessage(0);
                                                }
                                            })
                                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.cancel();
                                                }
                                            }).create().show();
                                else
                                    ToastUtil.showShortText("字型不存在");
                            } else {
                                ToastUtil.showShortText("字型正在使用中");
                            }
                        }
                            // Returning false leaves the long press unconsumed.
                            return false;
                    }
                }
        );
    }

    /**
     * The Handler uses the looper of the thread that built the adapter. This lets the download
     * thread and the delete dialog ask for a list refresh that then runs on that thread. Only
     * message 0 is handled.
     */
    Handler mHandler = new Handler(
            new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    switch (msg.what) {
                        case 0:
                            notifyDataSetChanged();
                            break;
                    }
                    return false;
                }
            }
    );

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    //取得字型檔案，名稱不可包含路徑分隔符號
    private static File resolveFontFile(String name) {
        // Rejects names that contain '/', '\\' or NUL so the path stays directly inside fontDir;
        // for example "../x" contains '/' and returns null.
        if (name != null && (name.indexOf('/') >= 0 || name.indexOf('\\') >= 0 || name.indexOf('\0') >= 0)) {
            return null;
        }
        return new File(StoragePaths.fontDir + name + ".ttf");
    }

    //下載獲得字型檔
    private void downloadFont(final String downloadUrl, final String name, final int position) {
        // Each call builds a new dialog. Its cancel button only dismisses it and sets
        // downloadCancelled, and the thread checks that flag between reads.
        progressDialog = new ProgressDialog(context);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // Back presses and outside touches cannot dismiss the dialog, so the negative button is
        // the user's only way to stop the download.
        progressDialog.setCancelable(false);
        progressDialog.setTitle(getString(R.string.downloading));
        progressDialog.setMessage(getString(R.string.waiting));
        progressDialog.setProgress(0);
        progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE,getString(R.string.cancel),
                (dialog, which) -> {
                    progressDialog.dismiss();
                    downloadCancelled = true;
                });
        progressDialog.show();

        new Thread() {
            public void run() {

                try {
                    // Reset at the start of each download so a cancel from an earlier download
                    // does not stop this one.
                    downloadCancelled = false;
                    File fontFile = resolveFontFile(name);
                    // Turning an invalid name into an IOException sends it to the catch block
                    // below.
                    if (fontFile == null) {
                        throw new IOException("Invalid font name: " + name);
                    }
                    int totalSize;
                    int downloadedSize = 0;
                    HttpURLConnection con;
                    InputStream in;
                    FileOutputStream out;
                    URL url = new URL(downloadUrl);
                    con = (HttpURLConnection) url.openConnection();
                    // Connecting and each read may each wait up to 5000 ms before timing out into
                    // the catch block.
                    con.setReadTimeout(5000);
                    con.setConnectTimeout(5000);
                    con.setRequestProperty("Charset", "UTF-8");
                    con.setRequestMethod("GET");
                    // Only a 200 response writes a file; any other status ends the thread without
                    // creating fontFile.
                    if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        //this is getting the length of the file
                        totalSize = con.getContentLength();
                        //create an inputStream in order to READ the file
                        in = con.getInputStream();
                        // getContentLength returns -1 when the server gives no length, and the
                        // bar's max is then set to that value.
                        progressDialog.setMax(totalSize);
                        //create an OutputStream to WRITE the file;
                        out = null;
                        if (in != null) {
                            // Creates fontDir when it is absent. If that fails, the error shows up
                            // when FileOutputStream opens the file and goes to the catch block.
                            fontFile.getParentFile().mkdirs();
                            out = new FileOutputStream(fontFile);
                            byte[] buf = new byte[4096];
                            int len;
                            // The flag is checked before each 4096-byte read, so at most one more
                            // chunk is written after cancel; a 10000-byte font arrives as 4096,
                            // 4096 and 1808.
                            while (!downloadCancelled && (len = in.read(buf)) != -1) {
                                out.write(buf, 0, len);
                                downloadedSize += len;
                                progressDialog.setProgress(downloadedSize);
                            }
                        }
                        if (out != null) {
                            out.flush();
                            out.close();
                            // A cancelled download leaves a partial file. It is removed so
                            // bindItem does not count it as downloaded.
                            if(downloadCancelled) {
                                fontFile.delete();
                            }
                            else {
                            // The refresh shows the row's checkbox, and the row index is posted as
                            // text in a TextEvent.
                            mHandler.sendEmptyMessage(0);
                            EventBus.getDefault().post(new TextEvent("" + position));
                            }
                        }
                        progressDialog.cancel();
                    }
                } catch (Exception e) {
                    // On any failure the partial file is removed. The name is resolved again
                    // because fontFile exists only inside the try block.
                    File tempFile = resolveFontFile(name);
                    if (tempFile != null) {
                        tempFile.delete();
                    }
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Holds one row's widgets, filled by ButterKnife.bind from the annotated ids. The fields are
     * package-private so the binding class can assign and clear them.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tv_type)
        TextView tvType;
        @BindView(R.id.tv_example)
        TextView tvExample;
        @BindView(R.id.tv_state)
        TextView tvState;
        @BindView(R.id.cb_state)
        CheckBox cbState;
        @BindView(R.id.tv_size)
        TextView tvSize;

        ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }
}
