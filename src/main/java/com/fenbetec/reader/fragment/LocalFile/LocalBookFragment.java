/*
 * Lists every book file found anywhere on external storage in a selectable list. loadData walks
 * the whole tree with scan on an I/O thread, then gives the found files to the adapter on the main
 * thread and tells the listener that the data changed. A tap only changes a check and reports
 * whether all selectable items are now checked.
 */
package com.fenbetec.reader.fragment.LocalFile;

import android.os.Bundle;
import android.os.Environment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.v3reader.book.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import unnamed.BaseRecyclerAdapter;
import unnamed.FileSelectionAdapter;

/**
 * 本機書籍: every .txt, .epub and .pdf file found on the storage.
 */
public class LocalBookFragment extends BaseFileFragment {
    private RecyclerView mRvContent;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_local_book;
    }

    @Override
    public void initView(Bundle savedInstance) {
        mRvContent = (RecyclerView) getView().findViewById(R.id.local_book_rv_content);
        adapter = new FileSelectionAdapter();
        mRvContent.setLayoutManager(new LinearLayoutManager(getContext()));
        mRvContent.setAdapter(adapter);
    }

    @Override
    public void initListener() {
        adapter.setItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onClick(View view, int position) {
                adapter.setCheckedItem(position);
                if (listener != null) {
                    listener.onCheckedChanged(adapter.getCheckedCount() == adapter.getSelectableCount());
                }
            }
        });
    }

    @Override
    public void loadData() {
        // The recursive walk can touch many folders, so it runs on Schedulers.io(). The result is
        // switched back to the main thread because it changes the adapter.
        Observable.fromCallable(new Callable<List<File>>() {
            @Override
            public List<File> call() {
                List<File> files = new ArrayList<>();
                scan(Environment.getExternalStorageDirectory(), files);
                return files;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<File>>() {
                    @Override
                    public void call(List<File> files) {
                        adapter.replaceAll(files);
                        if (listener != null) {
                            listener.onDataChanged();
                        }
                    }
                });
    }

    /**
     * Matching uses only the lower-cased name suffix, so "Notes.TXT" counts and "book.txt.bak"
     * does not; the file contents are never checked.
     */
    static boolean isBookFile(File file) {
        String name = file.getName().toLowerCase();
        return name.endsWith(".txt") || name.endsWith(".epub") || name.endsWith(".pdf");
    }

    /**
     * Depth first: files are added in listFiles order, and each subfolder's books are added at the
     * point where that subfolder is met. A hidden entry is skipped with everything inside it. A
     * null dir or an unreadable folder adds nothing.
     */
    private static void scan(File dir, List<File> out) {
        File[] children = dir == null ? null : dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.getName().startsWith(".")) {
                continue;
            }
            if (child.isDirectory()) {
                scan(child, out);
            } else if (isBookFile(child)) {
                out.add(child);
            }
        }
    }
}
