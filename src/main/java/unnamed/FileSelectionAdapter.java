/*
 * File list adapter with checkbox selection, kept as a map from each file to a checked flag plus a
 * running count. The map is shared with every FileViewHolder, so the holders see the same state
 * the adapter changes. A file whose absolute path is in BookCollectionStore is protected and
 * cannot be checked. replaceAll seeds the map with false for each file, and removeItems drops
 * entries, so the count stays in step with the map.
 */
package unnamed;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FileSelectionAdapter extends BaseRecyclerAdapter<File>{

    private HashMap<File, Boolean> checkedMap = new HashMap<>();
    private int checkedCount = 0;

    @Override
    protected ItemHolder<File> createItemHolder(int viewType) {
        return new FileViewHolder(checkedMap);
    }

    @Override
    public void replaceAll(List<File> list) {
        checkedMap.clear();
        checkedCount = 0;
        for (File f : list) {
            // Every shown file needs an entry, because setCheckedItem and isItemChecked unbox the
            // map value.
            checkedMap.put(f, false);
        }
        super.replaceAll(list);
    }

    @Override
    public void removeItems(List<File> list) {
        for (File f : list) {
            // Only entries that were checked lower the count.
            if (Boolean.TRUE.equals(checkedMap.remove(f))) {
                checkedCount--;
            }
        }
        super.removeItems(list);
    }

    public void setCheckedItem(int position) {
        File f = getItem(position);
        if (isProtected(f.getAbsolutePath())) {
            return;
        }
        // Toggles the entry and moves the count by one; a protected file returns early, with no
        // redraw.
        if (checkedMap.get(f)) {
            checkedMap.put(f, false);
            checkedCount--;
        } else {
            checkedMap.put(f, true);
            checkedCount++;
        }
        notifyDataSetChanged();
    }

    public void setAllChecked(boolean checked) {
        Set<Map.Entry<File, Boolean>> entrySet = checkedMap.entrySet();
        checkedCount = 0;
        for (Map.Entry<File, Boolean> entry : entrySet) {
            // Checking takes only plain files outside the collection; unchecking clears every
            // entry. Example: 3 files (1 protected) and 1 folder with checked=true give a count of 2.
            if (!checked || entry.getKey().isFile() && !isProtected(entry.getKey().getAbsolutePath())) {
                entry.setValue(checked);
                if (checked) {
                    checkedCount++;
                }
            }
        }
        notifyDataSetChanged();
    }

    private boolean isProtected(String tag) {
        return BookCollectionStore.getInstance().containsBook(tag);
    }

    public int getSelectableCount() {
        // Counts the same files that setAllChecked(true) checks, so comparing the result with
        // getCheckedCount tells whether all are selected.
        int count = 0;
        for (File f : getItems()) {
            if (!isProtected(f.getAbsolutePath()) && f.isFile()) {
                count++;
            }
        }
        return count;
    }

    public boolean isItemChecked(int position) {
        File f = getItem(position);
        return checkedMap.get(f);
    }

    public List<File> getCheckedFiles() {
        List<File> files = new ArrayList<>();
        // The order follows the HashMap, not the list order.
        Set<Map.Entry<File, Boolean>> entrySet = checkedMap.entrySet();
        for (Map.Entry<File, Boolean> entry : entrySet) {
            if (entry.getValue()) {
                files.add(entry.getKey());
            }
        }
        return files;
    }

    public int getCheckedCount() {
        return checkedCount;
    }
}
