/*
 * Writes a bitmap to a file as JPEG at quality 100 on a background thread and reports the outcome
 * on the UI thread. doInBackground creates missing parent directories, writes the file and returns
 * 0 on success or 1 on failure. onPostExecute sends 0 to the listener's success and any other
 * value to error.
 */
package cn.bratania.sports.plank.controllers;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import cn.bratania.sports.plank.listener.OnTaskListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class SaveImageTask extends AsyncTask<String, Integer, Integer> {

    String mFileName = null;
    Bitmap mBitmap = null;
    private final OnTaskListener mOnTaskListener;

    public SaveImageTask(Bitmap bitmap, String fileName,OnTaskListener onTaskListener) {
        this.mBitmap = bitmap;
        this.mFileName = fileName;
        this.mOnTaskListener = onTaskListener;
    }


    @Override
    protected Integer doInBackground(String... param) {
        File f = new File(mFileName);
        // The mkdirs result is not checked; if the directory can't be made, opening the stream
        // throws and the task returns 1.
        if (!f.getParentFile().exists()) f.getParentFile().mkdirs();
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(mFileName);
            // The stream is already open here, so a null bitmap still leaves an empty file at the
            // path.
            if (mBitmap == null) {
                return 1;
            } else {
                mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return 1;
        } finally {
            // finally also runs on the early returns, so an opened stream is flushed and closed on
            // every path.
            if (fos != null) {
                try {
                    fos.flush();
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return 0;
    }

    @Override
    protected void onPostExecute(Integer integer) {
        // Runs on the UI thread; the result code itself is handed to whichever callback is chosen.
        if(integer == 0) mOnTaskListener.success(integer);
        else mOnTaskListener.error(integer);
    }
}
