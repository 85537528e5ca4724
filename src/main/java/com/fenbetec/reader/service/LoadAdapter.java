/*
 * Shows the download list in a RecyclerView, one download_item row per DownloadData in the
 * inherited data list. bindItem draws the progress ring, the start/end count, name/author and a
 * state label, then wires three handlers. A row tap opens ReadActivity once the download is
 * complete, and a long press deletes the record after confirmation. The control button moves the
 * item between "down", "wait" and "pause". App's nightMode serves here as a shared flag that some
 * book is downloading: starting one sets it, pausing the running one clears it, and while it is
 * set a resumed book only queues as "wait".
 */
package com.fenbetec.reader.service;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.fenbetec.reader.App;
import com.fenbetec.reader.activity.ReadActivity;
import com.fenbetec.reader.bean.read.Recommend;
import com.fenbetec.reader.view.CircleTextProgressbar;
import com.v3reader.book.R;

import unnamed.SimpleRecyclerAdapter;
import unnamed.DownloadDao;
import unnamed.NameHolder;
import unnamed.ToastUtil;
import unnamed.EventBus;

public class LoadAdapter extends SimpleRecyclerAdapter<DownloadData, RecyclerView.ViewHolder> {

    public LoadAdapter(Context context) {
        super(context);
    }

    /**
     * ButterKnife.bind fills these fields through LoadAdapter$ViewHolder_ViewBinding when the
     * holder is built.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.book_name)
        TextView bookName;
        @BindView(R.id.progress_state)
        TextView progressstate;
        @BindView(R.id.cpb_progress)
        CircleTextProgressbar cpbProgress;
        @BindView(R.id.num_progressbar)
        TextView numProgressbar;
        @BindView(R.id.top_linear)
        LinearLayout topLinear;
        @BindView(R.id.bt_img)
        ImageView btImg;
        @BindView(R.id.bt_control)
        FrameLayout btControl;

        ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }


    public ViewHolder createViewHolder(View view) {
        return new ViewHolder(view);
    }

    @Override
    public RecyclerView.ViewHolder createHolder(View view) {
        return createViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((ViewHolder) holder, position);
    }


    @Override
    public int getLayoutId() {
        return R.layout.download_item;
    }

    public void bindItem(ViewHolder holder, final int position) {
        // The listeners below close over this item and this position, so they act on the object
        // bound now.
        final DownloadData item = data.get(position);
        holder.cpbProgress.setProgressType(CircleTextProgressbar.ProgressType.COUNT);
        holder.cpbProgress.setProgressColor(getColor(R.color.nor1));
        holder.cpbProgress.setOutLineColor(Color.parseColor("#e5e5e5"));
        holder.cpbProgress.setOutLineWidth(10);
        holder.cpbProgress.setProgressLineWidth(10);
        // The registered listener has an empty onProgressTick, so ticks are ignored.
        holder.cpbProgress.setProgressListener(1,progressListener);
        // Integer percent rounded down: start 37 and end 120 give 3700 / 120 = 30. end must be
        // non-zero, or this throws ArithmeticException.
        int progress=item.getStart()*100/item.getEnd();
        holder.cpbProgress.setProgress(progress);
        holder.numProgressbar.setText(item.getStart()+"/"+item.getEnd());
        holder.bookName.setText(item.getName() + "/" + item.getAuthor());
        // A switch on a String throws NullPointerException for a null state. "pause" and any
        // unknown value fall through to the default pause label.
        switch (item.getState()) {
            case "down":
                holder.progressstate.setText(item.getProgressState());
                break;
            case "wait":
                holder.progressstate.setText(R.string.wait_for_download);
                break;
            case "finished":
                holder.progressstate.setText(R.string.download_completion);
                break;
            default:
                holder.progressstate.setText(R.string.pause);
                break;
        }
        // Reaching the end overrides whatever label the state chose.
        if (item.getStart() >= item.getEnd())
            holder.progressstate.setText(R.string.download_completion);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a complete download opens the reader. The book is passed as a
                // RecommendBooks marked as a favourite and not from SD, with from set to "down".
                if (item.getStart() >= item.getEnd()) {
                    Intent intent = new Intent(context, ReadActivity.class);
                    Bundle bundle = new Bundle();
                    Recommend.RecommendBooks recommendBooks = new Recommend.RecommendBooks();
                    recommendBooks.title = data.get(position).getName();
                    recommendBooks.author = data.get(position).getAuthor();
                    recommendBooks._id   = data.get(position).getBookid();
                    recommendBooks.isFav = 1;
                    recommendBooks.isFromSD= false;
                    bundle.putSerializable("recommendBooks",recommendBooks);
                    bundle.putString("from","down");
                    intent.putExtras(bundle);
                    ReadActivity.startReadActivity(context, intent);
                }else{
                    ToastUtil.showShortText(getString(R.string.wait_for_download_to_complete));
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                new AlertDialog.Builder(context)
                        .setMessage(R.string.delete_book)
                        .setNegativeButton(R.string.nb_common_cancel, null)
                        .setPositiveButton(R.string.ensure, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                //清除当前下载标识
                                context.getSharedPreferences(item.getName()+item.getAuthor(), Context.MODE_PRIVATE).edit().putBoolean("down",false).apply();
                                // The order is: clear the per-book preference flag, drop the row,
                                // delete the database record by book id, then refresh everything.
                                // A full refresh is needed because it rebinds later rows, whose
                                // captured positions have shifted by one.
                                data.remove(position);
                                DownloadDao.getInstance(context).deleteByBookId(item.getBookid());
                                notifyDataSetChanged();
                            }
                        }).create().show();
                return true;
            }
        });
        holder.btControl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A finished item only gets its label and a toast, and its state is left
                // unchanged.
                if (item.getStart() ==item.getEnd()) {
                    item.setProgressState(getString(R.string.download_completion));
                    ToastUtil.showShortText(getString(R.string.download_completion));
                } else {
                    switch (item.getState()) {
                        case "down":
                            // Pausing the running book clears the flag so another book can start
                            // at once, and posts a NameHolder with the book id on the project's
                            // EventBus.
                            App.getInstance().setNightMode(false);
                            item.setState("pause");
                            item.setProgressState(getString(R.string.pause));
                            EventBus.getDefault().post(new NameHolder(item.getBookid()));
                            break;
                        case "wait":
                            item.setState("pause");
                            item.setProgressState(getString(R.string.pause));
                            // A queued book is paused only in memory and in the database. Nothing
                            // is posted to EventBus.
                            DownloadDao.getInstance(context).updateState("pause",  "no", item.getBookid());
                            break;
                        default:
                            // Reached for "pause", "finished" or any other state while start
                            // differs from end, and the flag decides between queueing and
                            // starting.
                            if (App.getInstance().nightMode) {
                                item.setState("wait");
                                //改变UI为等待下载
                                item.setProgressState(getString(R.string.wait_for_download));
                                //更新数据库编辑下载
                                DownloadDao.getInstance(context).updateState("wait", "no",item.getBookid());
                                ToastUtil.showShortText(getString(R.string.wait_for_download));
                            } else {
                                // This book becomes the running one. nightMode is set first, then
                                // the database row is updated, then the item is passed to
                                // EventBus.getDefault().post.
                                App.getInstance().setNightMode(true);
                                item.setState("down");
                                //改变UI为正在准备下载
                                item.setProgressState(getString(R.string.ready_to_download));
                                //更新数据库编辑下载
                                DownloadDao.getInstance(context).updateState("down", "no",item.getBookid());
                                // Posts the DownloadData itself, carrying its id, source and
                                // progress counters.
                                EventBus.getDefault().post(item);
                            }
                            break;
                    }
                }
                // Only this row is redrawn, since only this item changed.
                notifyItemChanged(position);
            }
        });

    }

    /**
     * Empty callback, registered in bindItem with id 1.
     */
    private CircleTextProgressbar.OnProgressListener progressListener = new CircleTextProgressbar.OnProgressListener() {
        @Override
        public void onProgressTick(int progress, int maxProgress) {
        }
    };
}
