/*
 * Keeps the user's collection as one serialized list of Recommend.RecommendBooks, stored under the
 * key "collection" in a FileCache opened at StoragePaths.collectionPath. Every operation reopens
 * the cache and reads or rewrites the whole list. addBook and remove are built on getBooks and
 * saveBooks, and remove also posts a CollectionChangedEvent on the default EventBus.
 */
package unnamed;

import android.text.TextUtils;

import com.fenbetec.reader.bean.read.Recommend;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BookCollectionStore {
    private static volatile BookCollectionStore instance;

    private BookCollectionStore() {
    }

    public static BookCollectionStore getInstance() {
        if (BookCollectionStore.instance==null){
            synchronized (BookCollectionStore.class){
                if (BookCollectionStore.instance==null){
                    BookCollectionStore.instance=new BookCollectionStore();
                }
            }
        }
        return BookCollectionStore.instance;
    }

    public List<Recommend.RecommendBooks> getBooks(){
        FileCache fileCache=FileCache.openDir(new File(StoragePaths.collectionPath));
        // A null result means no list has been saved yet, and the other methods here treat that as
        // an empty collection.
        ArrayList<Recommend.RecommendBooks> arrayList=(ArrayList)fileCache.getObject("collection");
        if (arrayList==null){
            return null;
        }else {
            return arrayList;
        }
    }
    public void saveBooks(List<Recommend.RecommendBooks> books){
        FileCache fileCache=FileCache.openDir(new File(StoragePaths.collectionPath));
        // The list must be Serializable, as an ArrayList is, or this cast throws.
        fileCache.putObject("collection", (Serializable) books);
    }

    /**
     * Removes the first book whose _id matches bookId and saves the list. The event is posted
     * whenever a list exists, even when nothing matched.
     */
    public void remove(String bookId){
        List<Recommend.RecommendBooks> books=getBooks();
        if (books!=null){
            Iterator<Recommend.RecommendBooks> iterator=books.iterator();
            while (true){
                if (iterator.hasNext()){
                    Recommend.RecommendBooks recommendBooks=iterator.next();
                    if (TextUtils.equals(recommendBooks._id,bookId)){
                        // The break that follows at once means the iterator is never advanced
                        // after the list has been changed through books.remove.
                        books.remove(recommendBooks);
                        saveBooks(books);
                        break;
                    }
                }else {
                    break;
                }
            }
            EventBus.getDefault().post(new CollectionChangedEvent());
        }
    }

    public  boolean containsBook(String id){
        List<Recommend.RecommendBooks> books=getBooks();
        if (books!=null&&!books.isEmpty()){
            Iterator<Recommend.RecommendBooks> iterator=books.iterator();
            while (iterator.hasNext()){
                if (iterator.next()._id.equals(id)){
                    return true;
                }
            }
        }
        return false;
    }

    public boolean addBook(Recommend.RecommendBooks recommendBooks){
        boolean isAddedToCollection=false;
        // Duplicates are detected by _id only. A book that is already present leaves the stored
        // list untouched and returns false, and unlike remove, no event is posted in either case.
        if (!containsBook(recommendBooks._id)){
            List<Recommend.RecommendBooks> arrayList=getBooks();
            // The first add on an empty store starts a new list.
            if (arrayList==null){
                arrayList=new ArrayList<>();
            }
            arrayList.add(recommendBooks);
            saveBooks(arrayList);
            isAddedToCollection=true;
        }
        return isAddedToCollection;
    }

    public void clear() {
        try {
            // Deletes every file under collectionPath rather than the single entry. Exceptions are
            // only printed, so callers are not told whether the deletion failed.
            FileUtils.deleteDir(new File(StoragePaths.collectionPath));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
