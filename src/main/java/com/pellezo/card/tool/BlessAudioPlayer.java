/*
 * Plays a blessing's voice clip through the shared AudioPlayer, first downloading it to a cache
 * file when it is not on disk, and drives a timed progress count. getInstance binds the context
 * and the caller's listener to the single instance. play either plays a local file or starts a
 * DownloadTask, whose onPostExecute plays the file once downloaded. OnPlayListener relays player
 * events to the caller and starts and cancels the timer, whose ProgressTask reports elapsed time.
 */
package com.pellezo.card.tool;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.pellezo.card.R;
import com.pellezo.card.app.JwApplication;
import com.pellezo.card.entity.Bless;
import com.pellezo.card.http.JwHttpClient;
import com.pellezo.card.message.audio.AudioPlayer;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

public class BlessAudioPlayer {

	private OnPlayListener onPlayListener;
	private AudioPlayer player;
	private static BlessAudioPlayer instance;
	private Toast mToast = null;
	private Context mContext;
	private static final int PROGRESS_TICK_DURATION = 50;
	private int mAudioTime;
	private DownloadTask mTask;
	private Timer timer;

	private BlessAudioPlayer() {
		onPlayListener = new OnPlayListener();
		player = AudioPlayer.getInstance();
	}

	/**
	 * Each call replaces the listener, held only weakly, so the most recent caller receives all
	 * later events.
	 */
	public static BlessAudioPlayer getInstance(Context context,
			AudioListener audioListener) {
		if (instance == null) {
			instance = new BlessAudioPlayer();
		}
		instance.mContext = context.getApplicationContext();
		instance.onPlayListener.setAudioListener(audioListener);
		instance.player.setPlayerListener(instance.onPlayListener);
		return instance;
	}

	public void play(final Bless bless) {

		if (bless == null)
			return;
		DebugLog.logd("play bless voice -- bless.voiceUrl:" + bless.voiceUrl
				+ " , bless.voicePath:" + bless.voicePath + " , audioTime:"
				+ bless.audioTime);

		File cacheFile = null;
		// A local voicePath takes priority over the URL; if that file is missing but a URL exists,
		// the download is written to voicePath.
		if (bless.voicePath != null) {
			cacheFile = new File(bless.voicePath);
		} else if (bless.voiceUrl != null) {
			cacheFile = Common.getAudioCacheFile(JwApplication.getAppContext(),
					bless.voiceUrl);

		} else {
			return;
		}

		if (cacheFile != null && cacheFile.exists()) {
			if (onPlayListener != null) {
				onPlayListener.onLoadComplete();
			}
			playAudio(bless.audioTime, cacheFile.getAbsolutePath());
		} else if (bless.voiceUrl != null) {
			// A running earlier download is cancelled so it cannot play a stale clip, since a
			// cancelled AsyncTask skips onPostExecute.
			if (mTask != null && mTask.getStatus() == AsyncTask.Status.RUNNING) {
				if (!mTask.isCancelled()) {
					mTask.cancel(true);
					mTask = null;
				}
			}
			mToast = ToastUtil.makeText(mContext, R.string.downloading_audio, Toast.LENGTH_SHORT);
			mToast.show();
			mTask = new DownloadTask(bless.voiceUrl, cacheFile
					.getAbsolutePath(), bless.audioTime);
			mTask.execute();
		}
	}

	private void playAudio(int audioTime, String cachePath) {
		this.mAudioTime = audioTime;
		this.player.play(cachePath);
	}

	public void stop(boolean isJudgeFinish) {
        if (mTask != null && mTask.getStatus() == AsyncTask.Status.RUNNING) {
            if (!mTask.isCancelled()) {
                mTask.cancel(true);
                mTask = null;
            }
        }
		player.stop(isJudgeFinish);
	}

	public interface AudioListener extends AudioPlayer.PlayerListener {
		public void onPlayProgress(int currentPosition);

		public void onLoadComplete();

		public void onLoadFailed();
	}

	private class OnPlayListener implements AudioListener {

		WeakReference<AudioListener> mListenerRef;

		public void setAudioListener(AudioListener audioListener) {
			mListenerRef = new WeakReference<BlessAudioPlayer.AudioListener>(
					audioListener);
		}

		@Override
		public void onPlayStart() {
			if (timer != null)
				timer.cancel();
			timer = new Timer();
			int mWidth = Tool.getScreenWidth(mContext)
					- Tool.dip2px(mContext, 4) - 7;
			// Progress cap in milliseconds, scaled by the usable width ratio: with 10 s of audio,
			// a 1080 px screen and 4 dp as 12 px, the width is 1061 and max is 10*1000*1061/1080 =
			// 9824.
			int max = mAudioTime * 1000 * mWidth
					/ Tool.getScreenWidth(mContext);
			// A new Timer per start ticks every 50 ms on the Timer's own thread, so onPlayProgress
			// reaches the listener off the main thread.
			timer.schedule(new ProgressTask(max), PROGRESS_TICK_DURATION,
					PROGRESS_TICK_DURATION);

			if (mListenerRef != null && mListenerRef.get() != null)
				mListenerRef.get().onPlayStart();

		}

		@Override
		public void onPlayProgress(int currentPosition) {
			if (mListenerRef != null && mListenerRef.get() != null)
				mListenerRef.get().onPlayProgress(currentPosition);

		}

		@Override
		public void onPlayStop(boolean isJudgeFinish) {
			if (timer != null) {
				timer.cancel();
			}
			if (mListenerRef != null && mListenerRef.get() != null) {
				mListenerRef.get().onPlayStop(isJudgeFinish);
			}

		}

		@Override
		public void onLoadComplete() {
			if (mListenerRef != null && mListenerRef.get() != null)
				mListenerRef.get().onLoadComplete();
			if (mToast != null) {
				mToast.cancel();
			}

		}

		@Override
		public void onLoadFailed() {
			if (mListenerRef != null && mListenerRef.get() != null) {
				mListenerRef.get().onLoadFailed();
                // The failure toast shows only while the caller's listener is still reachable.
                ToastUtil.showMessage(mContext, R.string.downloading_audio_failed, Toast.LENGTH_SHORT);
			}
		}

	}

	class ProgressTask extends TimerTask {

		int progress;
		int max;

		public ProgressTask(int max) {
			this.max = max;
		}

		@Override
		public void run() {

			// Elapsed milliseconds are counted by tick rather than read from the player; once the
			// count reaches max, max is reported and the timer cancelled.
			progress += PROGRESS_TICK_DURATION;
			if (onPlayListener != null) {

				if (progress >= max) {
					onPlayListener.onPlayProgress(max);
					if (timer != null) {
						timer.cancel();
					}
				} else {
					onPlayListener.onPlayProgress(progress);
				}
			}
		}

	}

	public class DownloadTask extends AsyncTask<String, String, Boolean> {
		private String url;
		private String cachePath;
		private int audioTime;

		public DownloadTask(String url, String cachePath, int audioTime) {
			this.url = url;
			this.cachePath = cachePath;
			this.audioTime = audioTime;
		}

		@Override
		protected Boolean doInBackground(String... params) {
			boolean result = false;
			try {

				if (isCancelled() == false) {
					result = JwHttpClient.executeHttpGetCache(url, null, cachePath);
				}
				else
					result = false;

			} catch (Exception e) {
				e.printStackTrace();
				result = false;
			}
			return result;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Runs on the main thread; on success the cached file is played, with the clip's
			// duration setting the progress cap.
			if (result) {
				if (onPlayListener != null)
					onPlayListener.onLoadComplete();
				playAudio(audioTime, cachePath);
			} else {
				if (onPlayListener != null)
					onPlayListener.onLoadFailed();
			}
		}
	}

}
