/*
 * Shows one article's title, author line and intro by paging through the article list until its id
 * turns up. initData reads the wanted id and the user's uuid, wires the back button, then starts
 * at page 0. Each page either shows the match, asks for the next page, or stops.
 */
package unnamed;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fenbetec.reader.bean.ArticleListBean;
import com.v3reader.book.R;

import rx.Subscriber;

/**
 * One book-circle article, given by the "Article_id" extra. No detail call is declared, so the
 * article is looked up page by page in article/article_list (all authors, newest first).
 */
public class ArticleDetailActivity extends BaseActivity {
    private String articleId;
    private String userId;

    @Override
    public int getLayoutId() {
        return R.layout.activity_article_detail;
    }

    @Override
    public Object createPresenter() {
        return null;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        articleId = getIntent().getStringExtra("Article_id");
        userId = getSharedPreferences("user", MODE_PRIVATE).getString("uuid", "");
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        load(0);
    }

    /**
     * A page of 20 or more with no match asks for the next page. For example, an article that is
     * 25th in the list is found on page 1 after page 0's 20 entries miss. A shorter page ends the
     * search, and nothing is shown.
     */
    private void load(final int page) {
        ApiProvider.getReadApi().getArticleList(userId, "", "create_date", page)
                .compose(XApi.<ArticleListBean>schedulerTransformer())
                .compose(this.<ArticleListBean>bindToLifecycle())
                .subscribe(new Subscriber<ArticleListBean>() {
                    @Override
                    public void onNext(ArticleListBean bean) {
                        // A response without data ends the search silently.
                        if (bean.getData() == null) return;
                        for (ArticleListBean.DataBean article : bean.getData()) {
                            if (article.getArticle_id().equals(articleId)) {
                                show(article);
                                return;
                            }
                        }
                        if (bean.getData().size() >= 20) load(page + 1);
                    }

                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failure on any page shows the toast and stops the search there.
                        ToastUtil.showShortText(getString(R.string.login_net_error));
                    }
                });
    }

    /**
     * The author line joins the nickname and creation date with two spaces.
     */
    private void show(ArticleListBean.DataBean article) {
        ((TextView) findViewById(R.id.title)).setText(article.getTitle());
        ((TextView) findViewById(R.id.tv_author)).setText(article.getNickname() + "  " + article.getCreate_date());
        ((TextView) findViewById(R.id.tv_intro)).setText(article.getIntro());
    }
}
