/*
 * A screen that shows the invite code read from the user preferences. It has a back button and a
 * share button that sends the invite_text string, filled with the code, through the system
 * chooser. No presenter is used.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.v3reader.book.R;

/**
 * Invite friends: shows the user's invite code (the stored uuid) and hands it to the system share
 * sheet. No invite call is declared.
 */
public class InviteActivity extends BaseActivity {
    @Override
    public int getLayoutId() {
        return R.layout.activity_invite;
    }

    @Override
    public Object createPresenter() {
        return null;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // When no uuid has been saved, an empty code is shown and shared.
        final String code = getSharedPreferences("user", MODE_PRIVATE).getString("uuid", "");
        ((TextView) findViewById(R.id.tv_invite_code)).setText(code);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.bt_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.invite_text, code));
                // The chooser always asks which app to use and takes invite_friends as its title.
                startActivity(Intent.createChooser(intent, getString(R.string.invite_friends)));
            }
        });
    }
}
