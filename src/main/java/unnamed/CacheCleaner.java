/*
 * Deletes cached data: the app cache directory, the SD-card cache when a card is available, and
 * the FileCache store. Two flags optionally extend this to shared preferences and the book
 * collection store.
 */
package unnamed;

import java.io.File;

public class CacheCleaner {
   private static CacheCleaner instance;

   public static CacheCleaner getInstance() {
      CacheCleaner result;
      if(instance == null) {
         CacheCleaner created = new CacheCleaner();
         instance = created;
         result = created;
      } else {
         result = instance;
      }

      return result;
   }

   /**
    * The method is synchronized, so two clears on the same instance never overlap.
    */
   public synchronized void clear(boolean clearPrefs, boolean clearBookStore) {
      try {
         String path = AppContextHolder.getContext().getCacheDir().getPath();
         FileUtils.deleteDir(new File(path));
         if (FileUtils.isSdCardAvailable()) {
            FileUtils.deleteDir(new File(StoragePaths.sdCachePath));
         }

         if (clearPrefs) {
            // The language setting survives clearing the preferences.
            String language = ReadPreferences.getInstance().getLanguage();
            SharedPrefsHelper.getInstance().clear();
            ReadPreferences.getInstance().setLanguage(language);
         }

         if (clearBookStore) {
            // LocalBooksChangedEvent is posted only when the collection store was cleared.
            BookCollectionStore.getInstance().clear();
            EventBus.getDefault().post(new LocalBooksChangedEvent());
         }

         FileCache.getDefault(AppContextHolder.getContext()).clear();
      } catch (Exception e) {
         AppLogger.logVerbose(e.toString());
      }
   }
}
