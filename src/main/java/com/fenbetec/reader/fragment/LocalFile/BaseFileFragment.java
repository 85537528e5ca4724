/*
 * Base for fragments that show local files through a FileSelectionAdapter. It exposes selection
 * counts, the checked files and deletion of the selection, and reports changes through an optional
 * SelectionListener. While adapter is unset, the count queries return 0 and getSelectedFiles
 * returns null.
 */
package com.fenbetec.reader.fragment.LocalFile;

import com.fenbetec.reader.base.BaseFragment;

import java.io.File;
import java.util.List;

import unnamed.FileSelectionAdapter;

public abstract class BaseFileFragment extends BaseFragment {
  public interface SelectionListener {
    void onCheckedChanged(boolean allChecked);
    void onDataChanged();
  }

  protected SelectionListener listener;

  protected boolean checked;

  protected FileSelectionAdapter adapter;

  /**
   * The flag is recorded only when an adapter exists, so with no adapter this call changes
   * nothing. setChecked below updates the flag without touching the adapter.
   */
  public void applyChecked(boolean checked) {
    if (adapter != null) {
      this.checked = checked;
      adapter.setAllChecked(checked);
    }
  }

  public void setChecked(boolean checked) {
    this.checked = checked;
  }

  public boolean isChecked() {
    return checked;
  }

  public int getSelectedCount() {
    return adapter == null ? 0 : adapter.getCheckedCount();
  }

  public List<File> getSelectedFiles() {
    return adapter != null ? adapter.getCheckedFiles() : null;
  }

  public int getFileCount() {
    return adapter == null ? 0 : adapter.getSelectableCount();
  }

  // Removes the selected files from the list, then deletes them from disk
  public void deleteSelected() {
    List<File> files = getSelectedFiles();
    // Items leave the adapter before anything is deleted, and the boolean result of delete is not
    // checked.
    adapter.removeItems(files);
    for (File file : files) {
      if (file.exists()) {
        file.delete();
      }
    }
    // listener is optional; onDataChanged fires only after the disk pass completes.
    if (listener != null) {
      listener.onDataChanged();
    }
  }

  public void setSelectionListener(SelectionListener listener) {
    this.listener = listener;
  }
}
