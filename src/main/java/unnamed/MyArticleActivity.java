/*
 * Hosts ArticleFragment as the whole content view and passes it the saved user id.
 */
package unnamed;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.fenbetec.reader.fragment.Mine.ArticleFragment;

/** The logged-in user's own articles: ArticleFragment on the "uuid" that the login saved. */
public class MyArticleActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs only on first creation, because after a restore the fragment manager re-adds the
        // existing fragment and a second add would stack a copy.
        if (savedInstanceState == null) {
            ArticleFragment fragment = new ArticleFragment();
            Bundle args = new Bundle();
            // Without a saved login, the fragment gets an empty string rather than null.
            args.putString("uuid", getSharedPreferences("user", MODE_PRIVATE).getString("uuid", ""));
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        }
    }
}
