/*
 * Plays a chat message's audio, downloading it first when no cached file exists. One shared
 * instance tracks at most one download task, and its synchronized play and stop recognise a
 * download of the same audio by URL through the task's equals override. The background task saves
 * the URL to a local file, records that path on the message and in the database, and reports
 * start, success or failure through the handler. On success it calls play again, which now finds
 * the cached file.
 */
package com.pellezo.card.message.audio;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.pellezo.card.app.JwApplication;
import com.pellezo.card.entity.ChatMessage;
import com.pellezo.card.entity.dao.ChatMessages;
import com.pellezo.card.http.JwHttpClient;
import com.pellezo.card.message.chat.OnMessageDownloadListener;
import com.pellezo.card.tool.Common;
import com.pellezo.card.tool.DebugLog;

import java.io.File;

public class MessageAudioPlayer {

    /**
     * Codes the download task posts to the handler; each one maps to a listener callback.
     */
    public final static int  MESSAGE_DOWNLOAD_START = 10201;
    public final static int  MESSAGE_DOWNLOAD_SUCCESS = 10202;
    public final static int  MESSAGE_DOWNLOAD_FAIL = 10203;

    private OnMessageDownloadListener mOnMessageDownloadListener;

    public void setMessageDownloadListener(OnMessageDownloadListener downloadListener){
        mOnMessageDownloadListener = downloadListener;
    }

    public void setPlayerListener(AudioPlayer.PlayerListener listener){
        AudioPlayer.getInstance().setPlayerListener(listener);
    }

    private MessageAudioPlayer(){

    }

    private static MessageAudioPlayer instance = null;
    public static synchronized MessageAudioPlayer getInstnace(){
        if(instance == null)
            instance = new MessageAudioPlayer();

        return  instance;
    }

    /**
     * Latest download started by play; set to null when a matching stop cancels it, otherwise
     * replaced by the next download.
     */
    private AudioDownloadTask mTask;

    public synchronized void stop(ChatMessage message){
        if(message.getMediatype().equals(ChatMessage.MESSAGE_MEDIA_TYPE.MEDIA_AUDIO)){
            if(mTask != null){
                if(mTask.getStatus() == AsyncTask.Status.RUNNING && !mTask.isCancelled()){
                    // Goes through AudioDownloadTask.equals and compares this task's message URL
                    // with the content, so stop cancels only a download of this same audio.
                    if(mTask.equals(message.getContent())){
                        mTask.cancel(true);
                        mTask = null;
                    }
                }
            }
            AudioPlayer.getInstance().stop(true);
        }
    }

    public synchronized void play(ChatMessage message){
        if(message.getMediatype().equals(ChatMessage.MESSAGE_MEDIA_TYPE.MEDIA_AUDIO)){

            String cachePath = message.getMediaCache();

            // A recorded cache path whose file has been deleted falls through to a new download.
            if(!TextUtils.isEmpty(cachePath) && new File(cachePath).exists()){
                AudioPlayer.getInstance().play(cachePath);
            } else {
                if(mTask != null){
                    if(mTask.getStatus() == AsyncTask.Status.RUNNING && !mTask.isCancelled()){
                        if(mTask.equals(message.getContent())){
                            //如果正在下载同一个音频,那么防止重复下载
                            return;
                        } else
                            mTask.cancel(true);
                        // Any other running download has just been cancelled and is dropped before
                        // the new task is created.
                        mTask = null;
                    }
                }

                // The download target comes from Common.getAudioFile, and after a successful
                // download that path becomes the message's media cache.
                mTask = new AudioDownloadTask(message, Common.getAudioFile(JwApplication.getAppContext()).getAbsolutePath());
                mTask.execute();
            }
        }
    }

    public class AudioDownloadTask extends AsyncTask<String,String,Boolean>{

        private ChatMessage message;
        private String cachePath;

        public AudioDownloadTask(ChatMessage message, String cachePath){
            this.message = message;
            this.cachePath = cachePath;
        }

        @Override
        protected Boolean doInBackground(String... params) {

            try {

                // Runs on the background thread; sendMessage posts through the handler, so
                // listener callbacks run on the handler's thread.
                sendMessage(MESSAGE_DOWNLOAD_START, message);

                String url = message.getContent();

                boolean result = false;

                // A task cancelled before the request starts reports failure without downloading.
                if(!isCancelled()){

                    result = JwHttpClient.executeHttpGetCache(url, null, cachePath);

                    if(result){
                        //文件下载成功,更新数据库缓存信息
                        message.setMediaCache(cachePath);

                        // Storing the path means later play calls for this message read the file
                        // instead of downloading again.
                        ChatMessages.updateMediaCache(JwApplication.getAppContext(), cachePath, message.getId());

                        sendMessage(MESSAGE_DOWNLOAD_SUCCESS, message);
                    } else {
                        sendMessage(MESSAGE_DOWNLOAD_FAIL, message);
                    }
                } else {
                    sendMessage(MESSAGE_DOWNLOAD_FAIL, message);
                }

                return result;

            } catch (Exception e) {
                // Any exception, including one from the database update, is reported as a failure
                // and returns false.
                DebugLog.logd("AudioDownloadTask", " AudioDownloadTask error", e);
                sendMessage(MESSAGE_DOWNLOAD_FAIL, message);
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {

            // Calling play again now finds the media cache set on the message and plays the file;
            // AsyncTask does not call this method for a cancelled task.
            if(aBoolean)
                play(message);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Matches only a String equal to this task's message content, which is how play and stop
         * detect a download of the same URL.
         */
        @Override
        public boolean equals(Object o) {
            if(o instanceof String)
                return o.equals(message.getContent());
            else
                return false;
        }
    }

    private void sendMessage(int message,Object obj){
        Message msg = handler.obtainMessage(message, obj);
        handler.sendMessage(msg);
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that builds the singleton, so the
     * first getInstnace call must come from a thread with a Looper.
     */
    public Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {

            // The message is ignored if its payload is not a ChatMessage or no listener is set.
            switch (msg.what){
                case MESSAGE_DOWNLOAD_START:
                    if(msg.obj instanceof ChatMessage){
                        if(mOnMessageDownloadListener != null)
                            mOnMessageDownloadListener.onDownloadStart((ChatMessage) msg.obj);
                    }
                    break;
                case MESSAGE_DOWNLOAD_SUCCESS:
                    if(msg.obj instanceof ChatMessage){
                        if(mOnMessageDownloadListener != null)
                            mOnMessageDownloadListener.onDownloadFinish((ChatMessage) msg.obj, true);
                    }
                    break;
                case MESSAGE_DOWNLOAD_FAIL:
                    if(msg.obj instanceof ChatMessage){
                        if(mOnMessageDownloadListener != null)
                            mOnMessageDownloadListener.onDownloadFinish((ChatMessage) msg.obj, false);
                    }
                    break;
            }
        }
    };

}
