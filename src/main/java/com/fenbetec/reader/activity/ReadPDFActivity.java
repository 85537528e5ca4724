/*
 * Opens a local PDF whose path arrives as the intent extra set by start, and shows it as a
 * vertical list with one rendered bitmap per page. initData loads the document and the renderer
 * once. PageAdapter reads both for every row it draws, and onDestroy closes the document. If
 * loading fails, the screen finishes before the list is added, so the adapter never runs against a
 * null document.
 */
package com.fenbetec.reader.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import butterknife.BindView;

import com.tom_roush.pdfbox.android.PDFBoxResourceLoader;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.rendering.PDFRenderer;
import com.v3reader.book.R;

import java.io.File;
import java.io.IOException;

import unnamed.BaseActivity;
import unnamed.ToastUtil;

/**
 * 阅读本地 PDF: pdfbox-android(纯Java)把每页画成位图, 按页竖向排列.
 */
public class ReadPDFActivity extends BaseActivity {
    private static final String EXTRA_PATH = "path";

    @BindView(R.id.llPdfRoot)
    LinearLayout llPdfRoot;
    @BindView(R.id.common_toolbar)
    Toolbar mCommonToolbar;

    private PDDocument mDocument;
    private PDFRenderer mRenderer;

    /**
     * Use this to open the screen: initData reads the path from this extra, and a missing path
     * would make new File throw.
     */
    public static void start(Context context, String filePath) {
        Intent intent = new Intent(context, ReadPDFActivity.class);
        intent.putExtra(EXTRA_PATH, filePath);
        context.startActivity(intent);
    }

    @Override
    public Object createPresenter() {
        return null;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_read_pdf;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        File file = new File(getIntent().getStringExtra(EXTRA_PATH));
        mCommonToolbar.setTitle(file.getName());
        setSupportActionBar(mCommonToolbar);
        mCommonToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        try {
            // The resource loader is initialised before the first load, since pdfbox-android needs
            // it to read its bundled resources.
            PDFBoxResourceLoader.init(getApplicationContext());
            mDocument = PDDocument.load(file);
            mRenderer = new PDFRenderer(mDocument);
        } catch (IOException e) {
            ToastUtil.showShortText("無法開啟 PDF");
            finish();
            return;
        }
        ListView listView = new ListView(this);
        listView.setAdapter(new PageAdapter());
        llPdfRoot.addView(listView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Null when loading failed, because initData returns before assigning it.
            if (mDocument != null) {
                mDocument.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 每页按列表宽度缩放, 在 getView 里画.
     */
    private class PageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mDocument.getNumberOfPages();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are always ImageViews, since this adapter creates no other view type.
            ImageView imageView = convertView == null ? new ImageView(ReadPDFActivity.this) : (ImageView) convertView;
            imageView.setAdjustViewBounds(true);
            // The scale maps the page's crop-box width onto the list width: a 1080 px list and a
            // 540 pt page give 1080 / 540 = 2.0. Before layout the width is 0, so 1 is used to
            // keep the scale above zero.
            int width = Math.max(parent.getWidth(), 1);
            try {
                imageView.setImageBitmap(mRenderer.renderImage(position,
                        width / mDocument.getPage(position).getCropBox().getWidth()));
            } catch (IOException e) {
                e.printStackTrace();
            }
            return imageView;
        }
    }
}
