/*
 * Maps each of the pager's effectively endless positions onto the banner list by modulo. For each
 * page it builds an ImageView that Glide fills with the cover and that opens the book detail
 * screen on tap. The view instantiateItem adds is also the page's key, which is why
 * isViewFromObject compares by identity and destroyItem removes that same view.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.fenbetec.reader.activity.detail.BookDetailActivity;
import com.fenbetec.reader.bean.choice.BannersBean;

import java.util.List;

/**
 * The choice page's banners: each page shows a book's cover and opens its detail page. The pages
 * repeat without end, because the fragment moves one page on every four seconds.
 */
public class BannerPagerAdapter extends PagerAdapter {
    private final Context context;
    private final List<BannersBean.DataBean> banners;

    public BannerPagerAdapter(Context context, List<BannersBean.DataBean> banners) {
        this.context = context;
        this.banners = banners;
    }

    @Override
    public int getCount() {
        // Integer.MAX_VALUE lets the pager keep moving forward; the real banner count is used only
        // in instantiateItem.
        return Integer.MAX_VALUE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Needs a non-empty list, since position % 0 throws ArithmeticException. Example: with 3
        // banners, position 7 shows banner 7 % 3 = 1.
        final BannersBean.DataBean banner = banners.get(position % banners.size());
        ImageView image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        image.setContentDescription(banner.getName());
        Glide.with(context).load(banner.getCover()).into(image);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // startActivity from a Context that is not an Activity needs
                // FLAG_ACTIVITY_NEW_TASK, so the adapter is meant to be built with an Activity.
                Intent intent = new Intent(context, BookDetailActivity.class);
                // The id travels under the key "book_id"; the detail screen has to read the same
                // key.
                intent.putExtra("book_id", banner.getBook_main_id());
                context.startActivity(intent);
            }
        });
        container.addView(image);
        return image;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
