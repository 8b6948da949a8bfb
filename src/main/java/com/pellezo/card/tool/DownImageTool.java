/*
 * Fetches an image by POSTing a request code plus device fields and a target size in pixels. The
 * image is decoded into a bitmap, and the result goes to a callback. One shared instance owns a
 * single worker thread, so requests run one after another in submission order. Both the success
 * and failure callbacks run on that worker thread, not on the caller's thread.
 */
package com.pellezo.card.tool;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.pellezo.card.app.JwApplication;
import com.pellezo.card.http.BasePellezoApi;
import com.pellezo.card.http.UrlConstants;
import com.pellezo.card.network.CustomSSLSocketFactory;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

public class DownImageTool {
	
	private static final int REQUEST_TIMEOUT = 10 * 1000;//设置请求超时10秒钟  
    private static final int SO_TIMEOUT = 10 * 1000; //设置等待数据超时时间10秒钟 

	/**
	 * Created lazily by getInstance; the public field can also be read or replaced directly.
	 */
	public static DownImageTool singleDownImageTool;
	public DownImageCallBack mCallBack;
	public ExecutorService threadPoolExecutorService;

	public synchronized static DownImageTool getInstance() {
		if (singleDownImageTool == null) {
			singleDownImageTool = new DownImageTool();			
		}
		return singleDownImageTool;
	}

	private DownImageTool() {		
		// A single-thread executor queues the downloads, so a slow request delays every later one.
		threadPoolExecutorService = Executors.newSingleThreadExecutor();
	}

	public void downImage(final String rcode,final DownImageCallBack callback) {
		
		mCallBack = callback;

		threadPoolExecutorService.submit(new Runnable() {
			
			@Override
			public void run() {
				HttpClient httpClient = CustomSSLSocketFactory.getHttpClient();
				HttpPost httpPost = new HttpPost(UrlConstants.REQUEST_IMAGE_CODE);
		        // Both the connect timeout and the read timeout are set on this request's own
		        // parameters, each to 10 seconds.
		        HttpConnectionParams.setConnectionTimeout(httpPost.getParams(), REQUEST_TIMEOUT);  
		        HttpConnectionParams.setSoTimeout(httpPost.getParams(), SO_TIMEOUT);  
				List<NameValuePair> list = new ArrayList<NameValuePair>();
		        list.add(new BasicNameValuePair("rcode", rcode));
		        list.addAll(BasePellezoApi.createMobileInfo());
		        // The width and height are sent in device pixels for a 108×60 dip area; at 480 dpi
		        // this becomes w=324 and h=180.
		        list.add(new BasicNameValuePair("w", ""+DensityUtil.getInstance(JwApplication.getAppContext()).dip2px(108)));
		        list.add(new BasicNameValuePair("h", ""+DensityUtil.getInstance(JwApplication.getAppContext()).dip2px(60)));
				try {
					httpPost.setEntity(new UrlEncodedFormEntity(list,"UTF-8"));
					HttpResponse response = httpClient.execute(httpPost);
					// Only status 200 is decoded; any other status is reported as failure code 1.
					if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
	                	HttpEntity entity = response.getEntity();
	                	InputStream in = entity.getContent();
	                	// decodeStream gives null for data it cannot decode, and that null is
	                	// still passed to onSuccess.
	                	Bitmap bitmap= BitmapFactory.decodeStream(in);
	                    callback.onSuccess(bitmap);
	                    in.close();
	                }else{
	                	// Reading the answer to its end frees the shared client's connection.
	                	EntityUtils.consume(response.getEntity());
	                	callback.onFail(1);
	                }
				}  catch (Exception e) {
					e.printStackTrace();
					// Timeouts, I/O errors and encoding errors all map to the same code 1 as a
					// non-200 reply.
					callback.onFail(1);
				}
			}
		});

			
	}
}
