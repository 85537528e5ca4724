/*
 * A footer view for paged lists. It inflates a layout with a spinner and a text label and switches
 * between them through the LoadMoreContract calls. Every constructor funnels into the
 * three-argument one, so setupView runs once whichever constructor is used.
 */
package unnamed;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tuyenmonkey.mkloader.MKLoader;
import com.v3reader.book.R;

public class LoadMoreView extends RelativeLayout implements LoadMoreContract {

    // ui
    MKLoader loadingView;
    TextView loadMoreText;

    public LoadMoreView(Context context) {
        this(context, null);
    }

    public LoadMoreView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadMoreView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupView();
    }

    private void setupView() {
        // inflate attaches the layout as children of this RelativeLayout, so the findViewById
        // calls below search inside it.
        inflate(getContext(), R.layout.view_loadmore_layout, this);
        loadMoreText = (TextView) findViewById(R.id.loadMoreText);
        loadingView = (MKLoader) findViewById(R.id.loadMoreView);
    }

    @Override
    public void showLoading() {
        setVisibility(VISIBLE);
        loadingView.setVisibility(VISIBLE);
        loadMoreText.setVisibility(GONE);
    }

    @Override
    public void setFinished(boolean hasFinished) {
        // true hides the whole footer. false keeps it visible and shows the end text in place of
        // the spinner.
        if (hasFinished) {
            setVisibility(GONE);
        } else {
            setVisibility(VISIBLE);
            loadMoreText.setText("~完了~");
            loadMoreText.setVisibility(VISIBLE);
            loadingView.setVisibility(GONE);
        }
    }
}
