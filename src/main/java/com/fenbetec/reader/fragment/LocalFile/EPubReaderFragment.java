/*
 * Shows one spine item of an EPUB book in a WebView. newInstance stores the position, book name
 * and title flag in the arguments but keeps the Book only in a field. onCreateView joins the
 * book's folder, an optional content folder and the item's href into a file path, loads it as a
 * file URL, and shows the item's title above it only when asked and present.
 */
package com.fenbetec.reader.fragment.LocalFile;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.v3reader.book.R;

import nl.siegmann.epublib.domain.Book;
import nl.siegmann.epublib.domain.Resource;

import unnamed.FileUtils;

/**
 * One EPUB page: the spine item at its position, shown from the book's unzipped folder so that
 * its pictures and style sheets load.
 */
public class EPubReaderFragment extends Fragment {
    private static final String ARG_POSITION = "position";
    private static final String ARG_BOOK_NAME = "bookName";
    private static final String ARG_SHOW_TITLE = "showChapterTitle";

    /**
     * Not kept in the arguments, so a fragment the system recreates has a null book and
     * onCreateView returns the bare layout.
     */
    private Book book;

    public static EPubReaderFragment newInstance(int position, Book book, String bookName, boolean showChapterTitle) {
        EPubReaderFragment fragment = new EPubReaderFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_POSITION, position);
        args.putString(ARG_BOOK_NAME, bookName);
        args.putBoolean(ARG_SHOW_TITLE, showChapterTitle);
        fragment.setArguments(args);
        fragment.book = book;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_epub_reader, container, false);
        TextView tvTitle = (TextView) view.findViewById(R.id.epub_tv_chapter_title);
        WebView webView = (WebView) view.findViewById(R.id.epub_web_content);
        if (book == null) {
            return view;
        }
        Bundle args = getArguments();
        Resource resource = book.getSpine().getResource(args.getInt(ARG_POSITION));
        String bookDir = FileUtils.getBookDir(args.getString(ARG_BOOK_NAME));
        String folder = FileUtils.getContentFolder(bookDir);
        // Example: bookDir "/b/x", folder "OEBPS" and href "ch1.xhtml" give
        // "/b/x/OEBPS/ch1.xhtml". An empty folder gives "/b/x/ch1.xhtml", with no doubled slash.
        String path = folder.isEmpty() ? bookDir + "/" + resource.getHref() : bookDir + "/" + folder + "/" + resource.getHref();
        // The title view is changed only when both tests pass, and otherwise it keeps whatever the
        // layout sets.
        if (args.getBoolean(ARG_SHOW_TITLE) && resource.getTitle() != null) {
            tvTitle.setText(resource.getTitle());
            tvTitle.setVisibility(View.VISIBLE);
        }
        webView.getSettings().setAllowFileAccess(true);
        webView.loadUrl("file://" + path);
        return view;
    }
}
