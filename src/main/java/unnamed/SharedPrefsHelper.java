/*
 * Process-wide wrapper around one SharedPreferences file. init must run before getInstance is
 * used, and each call to init replaces the instance. Each put, remove and clear commits
 * synchronously through one shared editor and returns this, so calls can be chained. putObject
 * stores an object as a Java-serialized, Base64-encoded string, and getObject reverses those
 * steps. In both, I/O or class errors are printed and swallowed.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;

public class SharedPrefsHelper {

    /**
     * Null until init runs, so getInstance returns null before then.
     */
    private static SharedPrefsHelper instance;
    public Context context;
    public SharedPreferences sharedPreferences;
    public SharedPreferences.Editor editor;

    public static synchronized SharedPrefsHelper getInstance() {
        return instance;
    }

    public static void init(Context context, String prefsName, int opr) {
        instance = new SharedPrefsHelper();
        instance.context = context;
        // opr is passed straight through as the SharedPreferences mode.
        instance.sharedPreferences = instance.context.getSharedPreferences(prefsName, opr);
        instance.editor = instance.sharedPreferences.edit();
    }

    private SharedPrefsHelper() {

    }


    public boolean getBoolean(String key, boolean defaultValue) {
        return sharedPreferences.getBoolean(key, defaultValue);
    }

    public boolean getBoolean(String key) {
        return sharedPreferences.getBoolean(key, false);
    }

    public String getString(String key, String defaultValue) {
        return sharedPreferences.getString(key, defaultValue);
    }

    public String getString(String key) {
        // A missing key yields an empty string rather than null.
        return sharedPreferences.getString(key, "");
    }

    public int getInt(String key, int defaultValue) {
        return sharedPreferences.getInt(key, defaultValue);
    }

    public long getLong(String key, long defaultValue) {
        return sharedPreferences.getLong(key, defaultValue);
    }

    public float getFloat(String key, float defaultValue) {
        return sharedPreferences.getFloat(key, defaultValue);
    }


    /**
     * commit writes to disk before returning, so each put blocks the calling thread until the
     * value is stored.
     */
    public SharedPrefsHelper putString(final String key, final String value) {
        editor.putString(key, value);
        editor.commit();
        return this;
    }


    public SharedPrefsHelper putInt(final String key, final int value) {
        editor.putInt(key, value);
        editor.commit();
        return this;
    }

    public SharedPrefsHelper putLong(final String key, final long value) {
        editor.putLong(key, value);
        editor.commit();
        return this;
    }

    public SharedPrefsHelper putFloat(final String key, final float value) {
        editor.putFloat(key, value);
        editor.commit();
        return this;
    }

    public SharedPrefsHelper putBoolean(final String key, final boolean value) {
        editor.putBoolean(key, value);
        editor.commit();
        return this;
    }

    /**
     * obj must be Serializable. Otherwise writeObject throws an IOException, which is printed, and
     * nothing is stored under key.
     */
    public void putObject(final String key, Object obj) {

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ObjectOutputStream oos = null;
        try {
            oos = new ObjectOutputStream(baos);
            oos.writeObject(obj);
            // Base64 turns the binary serialized bytes into text that a string preference can
            // hold.
            String strobj = new String(Base64.encode(baos.toByteArray(), Base64.DEFAULT));
            editor.putString(key, strobj);
            editor.commit();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (baos != null) baos.close();
                if (oos != null) oos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public <T> T getObject(final String key, Class<T> clazz) {
        T obj = null;
        // A missing key returns null without any decoding.
        if (sharedPreferences.contains(key)) {
            String strCom = sharedPreferences.getString(key, null);
            //读取字节
            byte[] base64 = Base64.decode(strCom, Base64.DEFAULT);
            //封装到字节流
            ByteArrayInputStream bais = new ByteArrayInputStream(base64);
            ObjectInputStream ois = null;
            try {
                //再次封装
                ois = new ObjectInputStream(bais);
                //读取对象
                obj = (T) ois.readObject();
            } catch (StreamCorruptedException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (bais != null) bais.close();
                    if (ois != null) ois.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return obj;
    }

    public SharedPrefsHelper remove(final String key) {
        // Like the puts, removal is committed immediately.
        editor.remove(key);
        editor.commit();
        return this;
    }


    public SharedPrefsHelper clear() {
        // Removes every key in this preferences file, not just those written through this helper.
        editor.clear();
        editor.commit();
        return this;
    }

}
