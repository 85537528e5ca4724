/*
 * Both methods build the chapter path the same way: bookCachePath directly followed by tocUrl,
 * then bookId, then name plus ".nb".
 */
package unnamed;

import java.io.File;

public class BookFileUtils {
   public static File bookFile(String bookId, String name, String tocUrl) {
      return FileUtils.getFile(StoragePaths.bookCachePath + tocUrl + File.separator + bookId + File.separator + name + ".nb");
   }

   public static boolean bookFileExists(String bookId, String name, String tocUrl) {
      File file = new File(StoragePaths.bookCachePath + tocUrl + File.separator + bookId + File.separator + name + ".nb");
      // A file of 10 bytes or fewer counts as absent, matching BookCacheManager.findCachedFile.
      return file.exists() && file.length() > 10L;
   }
}
