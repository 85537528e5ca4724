package com.fenbetec.reader.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import butterknife.BindView;

import com.v3reader.book.R;

import java.io.File;
import java.io.IOException;

import unnamed.BaseActivity;
import unnamed.ToastUtil;

/**
 * 阅读本地 PDF: 系统的 PdfRenderer 把每页画成位图, 按页竖向排列.
 */
public class ReadPDFActivity extends BaseActivity {
    private static final String EXTRA_PATH = "path";

    @BindView(R.id.llPdfRoot)
    LinearLayout llPdfRoot;
    @BindView(R.id.common_toolbar)
    Toolbar mCommonToolbar;

    private ParcelFileDescriptor mFileDescriptor;
    private PdfRenderer mRenderer;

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
            mFileDescriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
            mRenderer = new PdfRenderer(mFileDescriptor);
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
            if (mRenderer != null) {
                mRenderer.close();
            }
            if (mFileDescriptor != null) {
                mFileDescriptor.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 每页按屏幕宽度缩放; PdfRenderer 一次只开一页, 所以在 getView 里开, 画完即关.
     */
    private class PageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mRenderer.getPageCount();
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
            ImageView imageView = convertView == null ? new ImageView(ReadPDFActivity.this) : (ImageView) convertView;
            imageView.setAdjustViewBounds(true);
            PdfRenderer.Page page = mRenderer.openPage(position);
            int width = Math.max(parent.getWidth(), 1);
            int height = Math.max(width * page.getHeight() / Math.max(page.getWidth(), 1), 1);
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.WHITE);
            page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
            page.close();
            imageView.setImageBitmap(bitmap);
            return imageView;
        }
    }
}
