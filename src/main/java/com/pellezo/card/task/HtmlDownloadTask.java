/*
 * Downloads a URL into a cache file on a background thread, resuming from the file's current
 * length with an HTTP Range request. When the server ignores the range, it starts the file over.
 * The resulting success flag is passed, with the URL and the file, to the listener on the UI
 * thread. The File arguments given to execute are not read.
 */
package com.pellezo.card.task;

import android.os.AsyncTask;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public class HtmlDownloadTask extends AsyncTask<File, Integer, Boolean> {
    private String url;
    private File cacheFile;
    private OnHtmlDownloadListener mOnHtmlDownloadListener;
    
    public HtmlDownloadTask(String url, File cacheFile) {
        this.url = url;
        this.cacheFile = cacheFile;
    }
    
    @Override
    protected Boolean doInBackground(File... params) {
        boolean isDownload = false;
        HttpURLConnection mURLConnection = null;
        InputStream input = null;
        RandomAccessFile savedFile = null;
        // For example, a 2048-byte cache file sends "bytes=2048-", and on a 206 response writing
        // starts at offset 2048.
        long downloadSize = cacheFile.length();
        String downloadLength = String.valueOf(downloadSize);
        
        try {
            URL url = new URL(this.url);
            mURLConnection = (HttpURLConnection) url.openConnection();
            // Connect and read timeouts are each 240 seconds.
            mURLConnection.setConnectTimeout(240 * 1000);
            mURLConnection.setReadTimeout(240 * 1000);
            // resume from the end of the partially cached file
            mURLConnection.setRequestProperty("Range", "bytes=" + downloadLength + "-");
            
            // HttpURLConnection throws an IOException here for error statuses, so such a response
            // ends in the catch block and reports false.
            input = mURLConnection.getInputStream();
            savedFile = new RandomAccessFile(cacheFile, "rw");
            if (mURLConnection.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
                // The server sent the whole body, so the cached part is replaced.
                downloadSize = 0;
                savedFile.setLength(0);
            }
            // After a 206 response, this seeks to the end of the cached bytes, so the new data is
            // appended.
            savedFile.seek(downloadSize);
            
            byte[] b = new byte[1024];
            int nRead;
            // read returns -1 at end of stream, which ends the loop.
            while((nRead = input.read(b, 0, b.length)) > 0) {
                savedFile.write(b, 0, nRead);
            }
            
            isDownload = true;
        } catch (Exception e) {
            isDownload = false;
        } catch (OutOfMemoryError e) {
            isDownload = false;
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (savedFile != null) {
                try {
                    savedFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (mURLConnection != null) {
                mURLConnection.disconnect();
            }
        }
        
        return isDownload;
    }
    
    @Override
    protected void onPostExecute(Boolean result) {
        if(mOnHtmlDownloadListener != null){
            mOnHtmlDownloadListener.onDownloadFinish(url, cacheFile, result);
        }
    }
    
    @Override
    protected void onProgressUpdate(Integer... values) {
        if(mOnHtmlDownloadListener != null){
            mOnHtmlDownloadListener.onDownloadProgressUpdate(values[0]);
        }
    }
    
    public OnHtmlDownloadListener getmOnHtmlDownloadListener() {
        return mOnHtmlDownloadListener;
    }

    public void setmOnHtmlDownloadListener(OnHtmlDownloadListener mOnHtmlDownloadListener) {
        this.mOnHtmlDownloadListener = mOnHtmlDownloadListener;
    }

    public interface OnHtmlDownloadListener {
        public void onDownloadFinish(String url, File htmlFile, Boolean isDownload);
        public void onDownloadProgressUpdate(int completePercent);
    }
}
