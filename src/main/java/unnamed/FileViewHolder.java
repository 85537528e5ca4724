/*
 * Binds a File to a list row. bindItem picks a branch with isDirectory. Folders show a folder icon
 * and a child count. Files show a type tag, size and date. Files already in BookCollectionStore
 * show a loaded icon in place of the checkbox. Other files take their checked state from the
 * selectionMap passed in at construction.
 */
package unnamed;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.v3reader.book.R;

import java.io.File;
import java.util.HashMap;

public class FileViewHolder extends BaseItemHolder {

    @Override
    public void bindData(Object data, int pos) {
        // Any item that is not a File throws ClassCastException here.
        File file = (File) data;
        bindItem(file, pos);
    }

    // view
    private ImageView iconView;
    private CheckBox selectBox;
    private TextView nameText;
    private LinearLayout briefLayout;
    private TextView tagText;
    private TextView sizeText;
    private TextView dateText;
    private TextView subCountText;

    // data maps
    private HashMap<File, Boolean> selectionMap;

    /**
     * The map is held by reference, so changes its owner makes show up on the next bind.
     */
    public FileViewHolder(HashMap<File, Boolean> selectionMap) {
        this.selectionMap = selectionMap;
    }

    @Override
    public void initViews() {
        iconView = (ImageView) findView(R.id.file_iv_icon);
        selectBox = (CheckBox) findView(R.id.file_cb_select);
        nameText = (TextView) findView(R.id.file_tv_name);
        briefLayout = (LinearLayout) findView(R.id.file_ll_brief);
        tagText = (TextView) findView(R.id.file_tv_tag);
        sizeText = (TextView) findView(R.id.file_tv_size);
        dateText = (TextView) findView(R.id.file_tv_date);
        subCountText = (TextView) findView(R.id.file_tv_sub_count);
    }

    public void bindItem(File file, int position) {
        if (file.isDirectory()) {
            bindFolder(file);
        } else {
            bindFile(file);
        }
    }

    private void bindFile(File file) {
        String filePath = file.getAbsolutePath();
        // The tag comes from the path suffix, and the match is case-sensitive.
        if (filePath.endsWith(".pdf")) {
            tagText.setText("PDF");
        } else if (filePath.endsWith(".epub")) {
            tagText.setText("EPUB");
        } else if (filePath.endsWith(".txt")) {
            tagText.setText("TXT");
        }

        if (BookCollectionStore.getInstance().containsBook(filePath)) {
            iconView.setImageResource(R.drawable.ic_file_loaded);
            iconView.setVisibility(View.VISIBLE);
            selectBox.setVisibility(View.GONE);
        } else {
            // Unboxing needs an entry for every file not yet in the collection. A missing key
            // yields null, and unboxing it throws NullPointerException.
            boolean isSelected = selectionMap.get(file);
            selectBox.setChecked(isSelected);
            iconView.setVisibility(View.GONE);
            selectBox.setVisibility(View.VISIBLE);
        }

        briefLayout.setVisibility(View.VISIBLE);
        subCountText.setVisibility(View.GONE);
        nameText.setText(file.getName());
        sizeText.setText(FileUtils.formatSize(file.length()));
        dateText.setText(StringUtil.formatTimestamp(file.lastModified(), "yyyy-MM-dd"));
    }

    public void bindFolder(File item) {
        iconView.setVisibility(View.VISIBLE);
        selectBox.setVisibility(View.GONE);
        iconView.setImageResource(R.drawable.wenjianjia);
        nameText.setText(item.getName());
        // Folders hide the size and date row and show the child count instead. list() counts files
        // and subfolders alike.
        briefLayout.setVisibility(View.GONE);
        subCountText.setVisibility(View.VISIBLE);
        // list() returns null when the folder cannot be read
        String[] children = item.list();
        subCountText.setText(getContext().getString(R.string.nb_file_sub_count, children == null ? 0 : children.length));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_file;
    }

}
