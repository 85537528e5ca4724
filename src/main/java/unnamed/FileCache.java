/*
 * Disk key-value cache in which each key maps to one file in a directory. Values are raw bytes or
 * serialized objects, and an optional text header records when an entry expires. Instances are
 * shared per directory and process id through a static map, and each owns a FileStore that tracks
 * total bytes, file count and a per-file access time. Writes go through put, which hands the new
 * file to recordWrite to evict the least recently touched files until the count and byte limits
 * hold. Reads go through getBytes, which refreshes the access time, drops expired entries and
 * strips the header.
 */
package unnamed;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.RandomAccessFile;
import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 存放数据的缓存器
 */
public class FileCache {
    private FileStore store;
    /**
     * Keyed by absolute directory path plus "_" and the process id, so each process gets its own
     * instance per directory; the map is a plain HashMap.
     */
    private static Map<String, FileCache> instances = new HashMap<>();

    /**
     * 使用默认文件夹缓存数据
     */
    public static FileCache getDefault(Context context) {
        return openNamed(context, "data");
    }

    /**
     * 将某个目录作为缓存器根路径
     */
    public static FileCache openNamed(Context context, String namespace) {
        // Caps the cache at 50,000,000 bytes with Integer.MAX_VALUE files, so in practice the byte
        // limit is what triggers eviction.
        return FileCache.open(new File(StoragePaths.root, namespace), 50 * 1000 * 1000, Integer.MAX_VALUE);
    }

    public static FileCache openDir(File dir) {
        return FileCache.open(dir, 50 * 1000 * 1000, Integer.MAX_VALUE);
    }

    public static FileCache open(File directory, long maxSize,
                                 int maxFileCount) {
        // getAbsoluteFile() turns into its path string when concatenated, which equals
        // getAbsolutePath(), so the lookup and the insert use the same key.
        FileCache cache = instances.get(directory.getAbsoluteFile()+processKey());
        if (cache == null) {
            cache = new FileCache(directory, maxSize, maxFileCount);
            instances.put(directory.getAbsolutePath()+processKey(),cache);
        }
        return cache;
    }

    private static String processKey() {
        int pid = android.os.Process.myPid();
        return "_"+pid;
    }

    private FileCache(File directory, long maxByteSize, int maxFileCount) {
        // Throws when the directory is missing and cannot be created, so a new instance starts
        // with an existing directory.
        if (!directory.exists() && !directory.mkdirs()) {
            throw new RuntimeException("can't make dirs in " + directory.getAbsolutePath());
        }
        store = new FileStore(directory, maxByteSize, maxFileCount);
    }

    /**
     * 缓存数据
     * @param key 存储路径key
     * @param value 存储的数据（该数据和expire无法自动关联，需要删除缓存时需要手动删除）
     */
    public void put(String key, byte[] value) {
        // If the key already has a file, its size and one file are taken off the totals first,
        // because recordWrite below counts the new file as an added entry.
        File file = store.fileFor(key);
        if (file.exists()) {
            store.totalBytes.addAndGet(-store.sizeOf(file));
            store.fileCount.addAndGet(-1);
        }
        FileUtils.deleteIfExists(file);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            out.write(value);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.flush();
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Runs in finally, so accounting and eviction happen even when the write failed; the
            // size recorded then is whatever reached disk, possibly zero.
            store.recordWrite(file);
        }
    }

    /**
     * Prepends a header holding the write time and expiryMinutes before storing; ExpiringBytes
     * describes the layout.
     */
    public void putWithExpiry(String key, byte[] value, int expiryMinutes ) {
        byte[] expiringValue = ExpiringBytes.wrap( expiryMinutes, value );
        put( key, expiringValue );
    }

    /**
     * 获取数据
     * @param key 存储路径key
     */
    public byte[] getBytes(String key) {
        RandomAccessFile accessFile = null;
        byte[] value = null;
        try {
            // touch refreshes the access time before reading, so a read counts as use and puts off
            // this entry's eviction.
            File file = store.touch(key);
            if (!file.exists()) {
                return value;
            }
            accessFile = new RandomAccessFile(file, "r");
            byte[] content = new byte[(int) accessFile.length()];
            accessFile.read(content);
            // Data stored without a header never expires, because isExpired returns false when no
            // header is found.
            boolean expired = ExpiringBytes.isExpired( content );
            if (expired) {
                // Cache entry has expired, remove it and return null for a cache miss
                if (accessFile != null) {
                    try {
                        accessFile.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                remove(key);
                return null;
            }
            // Any exception along the way, including a header whose numbers do not parse, is
            // caught below and leaves value null, so the caller sees a miss.
            value = ExpiringBytes.unwrap(content);
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            if (accessFile != null) {
                try {
                    accessFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return value;
    }

    public void putObject(String key, Serializable serializable) {
        putObjectWithExpiry(key, serializable, -1);
    }

    /**
     * Serializes the object in memory with Java serialization. A value of -1 stores it without a
     * header, and any other value is passed on as the expiry in minutes. A failure is logged and
     * nothing is stored.
     */
    public void putObjectWithExpiry(String key, Serializable serializable, int timePeooidMinutes) {
        ByteArrayOutputStream byteArrayOutputStream = null;
        ObjectOutputStream objectOutputStream = null;
        try {
            byteArrayOutputStream = new ByteArrayOutputStream();
            objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);
            objectOutputStream.writeObject(serializable);
            byte[] getBytes2 = byteArrayOutputStream.toByteArray();
            if (timePeooidMinutes != -1) {
                putWithExpiry(key, getBytes2, timePeooidMinutes);
            } else {
                put(key, getBytes2);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                objectOutputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }


    }

    /**
     * Returns null when the key is missing or expired, or when its bytes fail to deserialize.
     */
    public Object getObject(String key) {
        byte[] data = getBytes(key);
        ByteArrayInputStream byteArrayInputStream = null;
        ObjectInputStream objectInputStream = null;
        Object object = null;
        if (data != null) {
            try {
                byteArrayInputStream = new ByteArrayInputStream(data);
                objectInputStream = new ObjectInputStream(byteArrayInputStream);
                object = objectInputStream.readObject();
            } catch (Exception e) {
                e.printStackTrace();
            }  finally {
                if (byteArrayInputStream !=null) {
                    try {
                        byteArrayInputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (objectInputStream != null) {
                    try {
                        objectInputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return object;
    }

    /**
     * Returns File.delete's result, which is false when no file exists for the key.
     */
    public boolean remove(String key) {
        return store.delete(key);
    }

    public void clear() {
        store.clear();
    }

    /**
     * The header is the write time in epoch milliseconds, left-padded with zeros to 13 digits,
     * then a '-', the lifetime in minutes and a space, followed by the payload; e.g. time 123456
     * and 5 minutes give "0000000123456-5 " ahead of the data.
     */
    static class ExpiringBytes {
        private static boolean isExpired( byte[] buf ) {
            String[] chunks = splitHeader( buf );
            if ( chunks != null && chunks.length == 2 ) {
                String timestampString = chunks[0];
                // Leading zeros are stripped before parsing; the example header yields 123456, and
                // the entry expires once the current time passes 123456 + 5 × 60,000 = 423,456 ms.
                while ( timestampString.startsWith("0") ) {
                    timestampString = timestampString.substring(1, timestampString.length() );
                }
                long timestamp = Long.valueOf(timestampString);
                long peroid = Long.valueOf(chunks[1]);
                return System.currentTimeMillis()  > timestamp + peroid * 60 * 1000;
            }
            return false;
        }

        private static byte[] wrap (int peroidMinute, byte[] buf ) {
            String timestampString = timestamp( peroidMinute );
            byte[] timestampBytes = timestampString.getBytes();
            byte[] newbytes = new byte[timestampBytes.length + buf.length];
            System.arraycopy(timestampBytes, 0, newbytes, 0, timestampBytes.length);
            System.arraycopy(buf, 0, newbytes, timestampBytes.length, buf.length);
            return newbytes;
        }

        private static byte[] unwrap (byte[] buf) {
            if ( hasHeader(buf) ) {
                // The payload starts right after the first space, which ends the header.
                return copyOfRange(buf, indexOfChar(buf, ' ') + 1, buf.length);
            } else {
                return buf;
            }
        }

        private static boolean hasHeader( byte[] buf ) {
            // A header needs more than 15 bytes, a '-' at index 13 just after the 13-digit time,
            // and its first space after index 14, so at least one minutes digit lies between them.
            return buf != null
                    && buf.length > 15
                    && buf[13] == '-'
                    && indexOfChar(buf, ' ')>14;
        }

        private static String[] splitHeader( byte[] buf ) {
            if ( hasHeader(buf) ) {
                String chunk1 = new String( copyOfRange(buf, 0, 13 ) );
                // The minutes text runs from index 14 up to, not including, the first space.
                String chunk2 = new String( copyOfRange(buf, 14, indexOfChar(buf, ' ') ) );
                return new String[]{ chunk1, chunk2 };
            }
            return null;
        }

        /**
         * Returns the index of the first match, or -1 if there is none; each byte is compared with
         * the char's numeric value.
         */
        private static int indexOfChar( byte[] buf, char c ) {
            for ( int i = 0; i < buf.length; i++ ) {
                if ( buf[i] == c ) {
                    return i;
                }
            }
            return -1;
        }

        private static byte[] copyOfRange(byte[] original, int start, int end) {
            // Throws when end is before start; if the range runs past the array, the tail of the
            // copy stays zero.
            final int resultLength = end - start;
            if (resultLength < 0) {
                throw new IllegalArgumentException(start + " > " + end);
            }
            final byte copy[] = new byte[resultLength];
            System.arraycopy(original, start, copy, 0,
                    Math.min(original.length - start, resultLength));
            return copy;
        }

        private static String timestamp( int peroidMinute ) {
            String timestampString = "" + System.currentTimeMillis();
            // Pads to 13 digits so that, for any time of up to 13 digits, the '-' lands at index
            // 13 where hasHeader looks for it.
            while ( timestampString.length() < 13 ) {
                timestampString = "0" + timestampString;
            }
            return timestampString + "-" + peroidMinute + " ";
        }
    }
    /**
     * Bookkeeping for one directory: running byte and file totals in atomics, plus lastModified, a
     * synchronized map from each file to its last write or read time, which decides what
     * evictOldest removes.
     */
    public class FileStore {

        protected File directory;
        private final Map<File,Long> lastModified = Collections.synchronizedMap(new HashMap<File, Long>());

        private final long maxBytes;
        private final int maxFiles;

        private final AtomicLong totalBytes;
        private final AtomicInteger fileCount;

        private FileStore(File directory, long maxBytes, int maxFiles) {
            this.directory = directory;
            this.maxBytes = maxBytes;
            this.maxFiles = maxFiles;

            this.totalBytes = new AtomicLong();
            this.fileCount = new AtomicInteger();

            scanExisting();
        }

        /**
         * Runs on a new thread, so the totals and access times fill in after the constructor
         * returns; when the scan ends it sets the totals rather than adding to them.
         */
        private void scanExisting() {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    File[] files = directory.listFiles();
                    int totalSize = 0;
                    int totalCount = 0;
                    if ( files != null ) {
                        for( File file : files ) {
                            totalSize += sizeOf(file);
                            totalCount += 1;
                            lastModified.put(file, file.lastModified());
                        }
                        totalBytes.set(totalSize);
                        fileCount.set(totalCount);
                    }
                }
            }).start();
        }

        /**
         * First evicts the oldest entries, one count per eviction, until one more file fits under
         * maxFiles, then counts this file. Next it evicts until stored bytes plus this file's size
         * fit maxBytes; e.g. with 49,900,000 stored, 200,000 new and a 50,000,000 cap, eviction
         * goes on until at least 100,000 bytes are freed. Finally it adds the size and stamps the
         * file as most recent.
         */
        private void recordWrite(File file) {
            if(fileCount.get()+1 > maxFiles){
                do {
                    long removedSize = evictOldest();
                    totalBytes.addAndGet(-removedSize);
                } while (fileCount.addAndGet(-1)+1 > maxFiles);
            }
            fileCount.addAndGet(1);
            long fileSize = sizeOf(file);
            long oldSize = totalBytes.get();
            while (oldSize + fileSize > maxBytes) {
                long savedSize = evictOldest();
                oldSize = totalBytes.addAndGet(-savedSize);
            }
            totalBytes.addAndGet(fileSize);
            Long now = System.currentTimeMillis();
            file.setLastModified(now);
            lastModified.put(file, now);
        }

        /**
         * Only files that exist are stamped, so looking up a missing key adds nothing to
         * lastModified.
         */
        private File touch(String key) {
            File file = fileFor(key);
            Long now = System.currentTimeMillis();
            if (file.exists()) {
                file.setLastModified(now);
                lastModified.put(file, now);
            }
            return file;
        }

        /**
         * The file name is the decimal key.hashCode(), so keys with equal hash codes share one
         * file and replace each other's value.
         */
        private File fileFor(String key) {
            return new File(directory, "" + key.hashCode());
        }

        private boolean delete(String key) {
            File file = fileFor(key);
            // The size is read before deleting, since File.length() returns 0 once the file is
            // gone; the totals change only if the delete succeeded.
            long size = sizeOf(file);
            boolean deleted = file.delete();
            if (deleted) {
                totalBytes.addAndGet(-size);
                fileCount.addAndGet(-1);
                lastModified.remove(file);
            }
            return deleted;
        }

        private void clear() {
            // Empties the access map and the byte total, then deletes each file in the directory.
            lastModified.clear();;
            totalBytes.set(0);
            File[] files = directory.listFiles();
            if ( files != null ) {
                for( File f : files ) {
                    f.delete();
                }
            }
        }

        private long evictOldest() {
            File oldestFile = null;
            Long oldestTime = null;
            long oldestSize = 0;
            // With nothing tracked, it returns 0 and deletes nothing.
            if(lastModified.isEmpty()){
                return oldestSize;
            }
            Set<Map.Entry<File, Long>> entries = lastModified.entrySet();

            // Iterating a Collections.synchronizedMap view requires holding the map's own lock,
            // which this block takes; the smallest time wins, and on a tie the first one found
            // stays.
            synchronized (lastModified) {
                for (Map.Entry<File, Long> entry : entries) {
                    if (oldestFile == null) {
                        oldestFile = entry.getKey();
                        oldestTime = entry.getValue();
                    } else {
                        Long candidateTime = entry.getValue();
                        if (candidateTime < oldestTime) {
                            oldestFile = entry.getKey();
                            oldestTime = candidateTime;
                        }
                    }
                }
            }

            // The size is taken before the delete, for the same reason as in delete.
            oldestSize += sizeOf(oldestFile);

            // The entry is dropped if the file was deleted or was already gone; if the delete
            // fails and the file remains, it stays tracked and the next call picks it again.
            if (oldestFile.delete() || !oldestFile.exists()) {
                lastModified.remove(oldestFile);
            }
            return oldestSize;
        }

        private long sizeOf(File file) {
            return file.length();
        }
    }
}
