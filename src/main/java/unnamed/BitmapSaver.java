/*
 * Saves a Bitmap as a JPEG in a folder under the external storage root and returns the target
 * File. The file name is the current epoch milliseconds plus ".jpg", so two saves in the same
 * millisecond target the same path. An in-memory loop first steps the JPEG quality down, then the
 * bitmap is written to the file. If the file cannot be opened, the error is logged and the File is
 * still returned.
 */
package unnamed;

import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

public class BitmapSaver {

    public static File saveBitmap(Bitmap bitmap) {
        //生成路径
        File appDir = null;
        String fileName = null;
        fileName = String.valueOf(new Date().getTime())+".jpg";
        // 获取SD卡根目录
        appDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/xingdongyilio", fileName);
        // appDir names the file itself, so its parent is the folder created here.
        if (!appDir.getParentFile().exists()) {
            appDir.getParentFile().mkdirs();
        }

        Log.i(">>>>>","圖片路徑："+appDir.getAbsolutePath());


        //壓縮圖片
        int quality = 100;
        ByteArrayOutputStream baos=new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG,quality,baos);
        // Each pass resets the buffer, lowers quality by 10 and encodes again while the result is
        // above 300 KB, going from 100 toward 0; for example, 420 KB at 100 and 280 KB at 90 stops
        // after one pass.
        while (baos.toByteArray().length/1024>300 && quality > 0){//圖片大小大於300kb
            baos.reset();
            quality -= 10;
            bitmap.compress(Bitmap.CompressFormat.JPEG,quality,baos);
            Log.i(">>>>>>>","大小"+baos.toByteArray().length/1024);
        }

        FileOutputStream fos = null;
        try {
            Log.i(">>>>>","絕對路徑："+appDir.getAbsolutePath()+"/檔名："+appDir.getName());
            fos = new FileOutputStream(appDir);
            // 将Bitmap以30的质量压缩成JPEG编码写入文件
            bitmap.compress(Bitmap.CompressFormat.JPEG, 30, fos);
            Log.i(">>>>>","成功");
        } catch (FileNotFoundException e) {
            Log.i(">>>>>","失敗："+e.getMessage());
            e.printStackTrace();
        } finally {
            try {
                if (null != fos) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            try {
                if (null != baos) {
                    baos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }



        return appDir;
    }
}
