/*
 * Browses external storage one folder at a time in a selectable list. open lists a folder's
 * visible subfolders and book files, sorts them and replaces the adapter contents. Tapping a
 * folder pushes the current path and list onto backStack before opening it, and the back view pops
 * the last entry and restores it without rereading the disk. Tapping a file changes its check and
 * tells the listener whether every selectable item is checked. loadData must run after initView,
 * because open writes to mTvPath and the adapter.
 */
package com.fenbetec.reader.fragment.LocalFile;

import android.os.Bundle;
import android.os.Environment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.v3reader.book.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import unnamed.BaseRecyclerAdapter;
import unnamed.FileSelectionAdapter;
import unnamed.ListenerStack;

/**
 * 目錄: browses the storage folder by folder; folders first, then .txt, .epub and .pdf files.
 */
public class FileCategoryFragment extends BaseFileFragment {
    private TextView mTvPath;
    private TextView mTvBackLast;
    private RecyclerView mRvContent;

    /**
     * Each pushed item is a snapshot of the path text and a copy of the shown list, and the back
     * view restores them in reverse order of opening.
     */
    private ListenerStack backStack = new ListenerStack();

    @Override
    public int getLayoutId() {
        return R.layout.fragment_file_category;
    }

    @Override
    public void initView(Bundle savedInstance) {
        mTvPath = (TextView) getView().findViewById(R.id.file_category_tv_path);
        mTvBackLast = (TextView) getView().findViewById(R.id.file_category_tv_back_last);
        mRvContent = (RecyclerView) getView().findViewById(R.id.file_category_rv_content);
        adapter = new FileSelectionAdapter();
        mRvContent.setLayoutManager(new LinearLayoutManager(getContext()));
        mRvContent.setAdapter(adapter);
    }

    @Override
    public void initListener() {
        adapter.setItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onClick(View view, int position) {
                File file = adapter.getItem(position);
                if (file.isDirectory()) {
                    ListenerStack.Item item = new ListenerStack.Item();
                    item.path = mTvPath.getText().toString();
                    // The list is copied into a new ArrayList, so the snapshot does not share the
                    // list object the adapter holds.
                    item.files = new ArrayList<>(adapter.getItems());
                    backStack.push(item);
                    open(file);
                } else {
                    adapter.setCheckedItem(position);
                    if (listener != null) {
                        // Example: with 3 selectable files and 3 checked this passes true; once 2
                        // are checked, 2 != 3 passes false.
                        listener.onCheckedChanged(adapter.getCheckedCount() == adapter.getSelectableCount());
                    }
                }
            }
        });
        mTvBackLast.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ListenerStack.Item item = backStack.pop();
                // A null item is ignored, which leaves the current path and list as they are.
                if (item != null) {
                    mTvPath.setText(item.path);
                    adapter.replaceAll(item.files);
                    if (listener != null) {
                        listener.onDataChanged();
                    }
                }
            }
        });
    }

    @Override
    public void loadData() {
        open(Environment.getExternalStorageDirectory());
    }

    private void open(File dir) {
        mTvPath.setText(dir.getAbsolutePath());
        // listFiles returns null when the folder cannot be read, and this check turns that into an
        // empty list instead of a crash.
        File[] children = dir.listFiles();
        List<File> files = new ArrayList<>();
        if (children != null) {
            for (File child : children) {
                // Names starting with a dot are hidden, and files are kept only when
                // LocalBookFragment.isBookFile accepts them, so both tabs use the same extensions.
                if (!child.getName().startsWith(".")
                        && (child.isDirectory() || LocalBookFragment.isBookFile(child))) {
                    files.add(child);
                }
            }
        }
        Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                // Example: the folder "zeta" sorts before the file "a.txt", and the files "B.txt"
                // and "a.epub" sort ignoring case as "a.epub" then "B.txt".
                if (a.isDirectory() != b.isDirectory()) {
                    return a.isDirectory() ? -1 : 1;
                }
                return a.getName().compareToIgnoreCase(b.getName());
            }
        });
        adapter.replaceAll(files);
        if (listener != null) {
            listener.onDataChanged();
        }
    }
}
