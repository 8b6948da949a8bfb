/*
 * Shares text, with or without an image, to Weibo through the SDK's StatusesAPI. Each constructor
 * fixes a share type, and sendWeibo() then reads the token and expiry stored under the current
 * user id. If either is missing or the session is invalid, it hands this instance's AuthListener
 * to the WeiboAuth singleton and asks the static GoToAuthListener to start authorization. With a
 * valid token it calls AuthListener.authorSendWeibo, which stores the static accessToken and picks
 * the matching send overload. Every request callback posts a message to mHandler, which shows the
 * toast and, on failure, parses the error and may delete the stored token.
 */
package com.pellezo.card.share;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.pellezo.card.R;
import com.pellezo.card.app.JwApplication;
import com.pellezo.card.app.PreferenceWrapper;
import com.pellezo.card.tool.DebugLog;
import com.pellezo.card.tool.ToastUtil;
import com.weibo.net.scope.Oauth2AccessToken;
import com.weibo.net.scope.WeiboException;
import com.weibo.sdk.android.api.RequestListener;
import com.weibo.sdk.android.api.StatusesAPI;

import java.io.IOException;

import org.json.JSONObject;

public class WeiboShare {

    /**
     * Shared by every instance and used by both sendWeibo() and initWeibo(). While it is null,
     * authorization is never started, so a share that needs a token silently does nothing.
     */
    public static GoToAuthListener mListener;
	/**
	 * Holds a complete share request for type 3. When sending, sendWeibo(ShareEntity) reads only
	 * its content, image and image-type fields.
	 */
	public static final class ShareEntity{
		private boolean imagetype = false; //是本地路径还是url路径
		private int type = 0; //0, 仅消息， 1 本地图片， 2 网络图片 3微博处理
		private String content; //分享消息
		private String title; //分享标题
		private String id; //分享对象id
		
		private String image; //图片
		
		public String getTitle() {
			return title;
		}
		public void setTitle(String title) {
			this.title = title;
		}
		public String getContent() {
			return content;
		}
		public void setContent(String content) {
			this.content = content;
		}
		public String getImage() {
			return image;
		}
		public void setImage(String image) {
			this.image = image;
		}
		public void setId(String tid) {
			this.id = tid;
		}
		public String getId() {
			return id;
		}
		
		public void setImageType(boolean islocal) {
			this.imagetype = islocal;
		}
		
		public boolean getImageType() {
			return this.imagetype;
		}
		
		public void setType(int type) {
			this.type = type;
		}
		
		public int getType() {
			return this.type;
		}
		
	}
	
	 private String imagePath;
	 private String msgContent;
	 /**
	  * Set once by the constructor. authorSendWeibo uses it to choose which send overload runs.
	  */
	 private int type = 0;  //0, 仅消息， 1 本地图片， 2 网络图片 3微博处理
	 private ShareEntity mWeiboEntity;
	 
	 /**
	  * Static, so it holds the token from the most recent authorization across all instances.
	  * Every StatusesAPI in this class is built from it.
	  */
	 private static Oauth2AccessToken accessToken;
	 private String weiboToken, mUserId;
	 private AuthListener mAuthListener;
	 private Context mContext;
	 private Handler mHandler;
	 
	 /**
	  * These are the what codes of the messages that the request callbacks post to mHandler.
	  */
	 private static final int SUCCESS = 10011;
	 private static final int FAIL = 10012;
	 private static final int IOEXCEPTON = 10013;
	 private static final int TRYBINDWEO = 10014;

	public WeiboShare(Context context, String content){
	    this.type = 0;
		this.msgContent = content;
		init(context);
	}
	
	/**
	 * A local image gives type 1 and a URL image gives type 2. The image is not sent from here,
	 * only remembered for authorSendWeibo.
	 */
	public WeiboShare(Context context, String content, String imagepath, boolean isLocalImage){
		this.mContext = context;
		msgContent = content;
		imagePath = imagepath;
		if(isLocalImage){
			type = 1;
		} else {
			type = 2;
		}
		init(context);
	}
	
	public WeiboShare(Context context, ShareEntity weiboEntity) {
		this.mWeiboEntity = weiboEntity;
		type = 3;
		init(context);
	}
	
	/**
	 * The user id, which defaults to "0", is the preference scope that holds the token and its
	 * expiry. Building the handler here binds it to the thread that constructs this object.
	 */
	private void init(Context context){
		mContext = context;
		mUserId = PreferenceWrapper.get("userID", "0");
		initHandler();
		mAuthListener = new AuthListener();
	}
	
	public void initHandler() {
	    // A Handler built without a Looper uses the calling thread's Looper, so the constructor
	    // must run on a thread that has one. All the toasts below run on that thread.
	    mHandler = new Handler() {
	        @Override
	        public void handleMessage(Message msg) {
	            super.handleMessage(msg);
	            switch (msg.what) {
	            case SUCCESS:
	                ToastUtil.showMessage(JwApplication.getAppContext(), 
	                        mContext.getResources().getString(R.string.share_success),
							Toast.LENGTH_LONG);
	                break;
	                
	            case FAIL:
	                // msg.obj is the WeiboException message, which processErrorCode expects to be
	                // JSON.
	                processErrorCode((String) msg.obj);
	                break;
	                
	            case IOEXCEPTON:
	                ToastUtil.showMessage(JwApplication.getAppContext(), 
	                        mContext.getResources().getString(R.string.share_error),
							Toast.LENGTH_LONG);
	                break;
	            default:
	                break;
	            }
	        }
	    };
	}

	public void sendWeibo() {
	    String token = PreferenceWrapper.get(mUserId, "sina_token", "");
	    long expires = PreferenceWrapper.get(mUserId, "sina_token_valid", -1L);
	    String uid = PreferenceWrapper.get("weiboUid", "");

	    // An expiry of -1 is the default returned when none was stored, so it counts as never
	    // authorized.
	    if (TextUtils.isEmpty(token) || expires == -1) { 
	        // On this path nothing is sent. The listener is registered before toAuth() is called,
	        // and the share depends on authorization calling it back.
	        WeiboAuth.getInstance().setListener(mAuthListener, null);
	        if(mListener != null) {
	            mListener.toAuth();
	        }
	    } else {
	        accessToken = new Oauth2AccessToken();
	        accessToken.setToken(token);
	        accessToken.setExpiresTime(expires);
	        // A stored token that fails isSessionValid takes the same authorization path as a
	        // missing one.
	        if (accessToken.isSessionValid()) {
	            // Calls the listener directly so the valid token is stored statically before the
	            // request is built.
	            mAuthListener.authorSendWeibo(accessToken, uid);
	        } else {
	            WeiboAuth.getInstance().setListener(mAuthListener, null);
	            if(mListener != null) {
	                mListener.toAuth();
	            }
	        }
	    }

	}
	
	//重新授权
	public static void initWeibo(WeiboAuth.WeiboAuthoResultListener resultListener) {
	    
	    // A null AuthListener is registered here, so this re-authorization only reports to
	    // resultListener and sends no share.
	    WeiboAuth.getInstance().setListener(null, resultListener);
        if(mListener != null) {
            mListener.toAuth();
        }
	}
	
	public static void setListener(GoToAuthListener listener) {
	    mListener = listener;
	}
	
	/**
	 * 支持微博分享接口
	 * @param weibo mWeiboEntity
	 */
	private void sendWeibo(ShareEntity weibo) {
		// A null entity returns with no request and no toast.
		if(weibo == null)
			return;
		
		// A null or empty image gives a text-only update. Otherwise the entity's image type
		// chooses between local file upload and URL upload.
		if(TextUtils.isEmpty(weibo.getImage())) {
			sendWeibo(weibo.getContent());
		} else {
			if(weibo.getImageType()) {
				sendWeibo(weibo.getContent(), weibo.getImage(), true);
			} else {
				sendWeibo(weibo.getContent(), weibo.getImage(), false);
			}
		}
	}
	
	private void sendWeibo( final String content, final String imagepath, final boolean isLocalImage){
		
		// Built from the static token, which authorSendWeibo must set before this runs.
		StatusesAPI statuesAPI = new StatusesAPI(accessToken);
		
		if(isLocalImage) {
			// Uploads a local image file. Each callback only logs and posts to mHandler, so the UI
			// work happens on the handler's thread.
			statuesAPI.upload(content, imagepath, "0.0", "0.0", new RequestListener() {
				@Override
				public void onIOException(IOException e) {
                    DebugLog.loge("IOException" , e.toString());
                    mHandler.sendEmptyMessage(IOEXCEPTON);
				}
				@Override
				public void onError(WeiboException e) {
                    DebugLog.loge("WeiboException", e.toString());
                    // obtainMessage targets mHandler, and sendToTarget queues the message. The
                    // exception text travels in obj.
                    Message msgMessage = mHandler.obtainMessage(FAIL);
                    msgMessage.obj = e.getMessage();
                    msgMessage.sendToTarget();
				}
				
				@Override
				public void onComplete(String response) {
                    DebugLog.loge("onComplete" , response);
                    mHandler.sendEmptyMessage(SUCCESS);
				}
			});
		} else {
			// Same flow as the local upload, but imagepath is sent as an image URL.
			statuesAPI.uploadUrlText(content, imagepath, "0.0", "0.0", new RequestListener() {
				@Override
				public void onIOException(IOException e) {
				    DebugLog.loge("IOException" , e.toString());
				    mHandler.sendEmptyMessage(IOEXCEPTON);
				}
				@Override
				public void onError(WeiboException e) {
				    DebugLog.loge("WeiboException", e.toString());
				    Message msgMessage = mHandler.obtainMessage(FAIL);
				    msgMessage.obj = e.getMessage();
				    msgMessage.sendToTarget();
				}
				
				@Override
				public void onComplete(String response) {
				    DebugLog.loge("onComplete" , response);
				    mHandler.sendEmptyMessage(SUCCESS);
				}
			});
		}

	}
	
	private void sendWeibo(String content){
		StatusesAPI statuesAPI = new StatusesAPI(accessToken);
		// Text-only post with the same three callback paths.
		statuesAPI.update(content, "0.0", "0.0", new RequestListener() {
			@Override
			public void onError(WeiboException e) {
			    DebugLog.loge("WeiboException", e.toString());
			    Message msgMessage = mHandler.obtainMessage(FAIL);
			    msgMessage.obj = e.getMessage();
			    msgMessage.sendToTarget();
			}
			
			@Override
			public void onIOException(IOException e) {
			    DebugLog.loge("WeiboException", e.toString());
                mHandler.sendEmptyMessage(IOEXCEPTON);
			}
			
			@Override
			public void onComplete(String response) {
			    DebugLog.loge("onComplete", response);
			    mHandler.sendEmptyMessage(SUCCESS);
			}
		});

	}
	
	/**
	 * An inner class, so it reads the outer instance's type, message, image and entity fields when
	 * authorization completes.
	 */
	public class AuthListener implements WeiboAuth.WeiboAuthorListenr {
		
		@Override
		public void authorSendWeibo(Oauth2AccessToken token, String uid) {
			
			// Stored first because every send overload builds its StatusesAPI from this static
			// field.
			accessToken = token;
            switch (type) {
			case 0: //仅消息
				sendWeibo(msgContent);
				break;
			case 1: //本地图片
				sendWeibo(msgContent, imagePath, true);
				break;
			case 2: //网络图片
				sendWeibo(msgContent, imagePath, false);
				break;

			case 3: //微博分享
				sendWeibo(mWeiboEntity);
				break;
			// A type outside 0 to 3 sends nothing.
			default:
				break;
			}
		}  
	}
	
	//微博返回码
    private void processErrorCode(String result) {
        // Parses the failure text as JSON and branches on error_code. For example, a body with
        // error_code 21315 deletes both stored token keys and shows the error toast, and the next
        // sendWeibo() then finds an empty token and goes to authorization.
        try {
            JSONObject jo = new JSONObject(result);
            switch (jo.optInt("error_code")) {
            case 20003:
                // Removing both keys and committing forces the authorization path on the next
                // sendWeibo().
                PreferenceWrapper.remove(mUserId, "sina_token");
                PreferenceWrapper.remove(mUserId, "sina_token_valid");
                PreferenceWrapper.commit();
                
                ToastUtil.showMessage(JwApplication.getAppContext(),
                        mContext.getResources().getString(R.string.share_error),
                        Toast.LENGTH_LONG);
                break;
            // Codes 20006, 20008, 20015, 20017, 20018, 20019 and 20021 only show the toast and
            // keep the stored token.
            case 20006:
                ToastUtil.showMessage(JwApplication.getAppContext(),
                        mContext.getResources().getString(R.string.share_error),
                        Toast.LENGTH_LONG);
                break;
            case 20008:
                ToastUtil.showMessage(JwApplication.getAppContext(),
                        mContext.getResources().getString(R.string.share_error),
                        Toast.LENGTH_LONG);
                break;
            case 20015:
                ToastUtil.showMessage(JwApplication.getAppContext(),
                        mContext.getResources().getString(R.string.share_error),
                        Toast.LENGTH_LONG);
                break;
            case 20017:
                ToastUtil.showMessage(JwApplication.getAppContext(),
                        mContext.getResources().getString(R.string.share_error),
                        Toast.LENGTH_LONG);
                break;

            case 20018:
                ToastUtil.showMessage(JwApplication.getAppContext(),
                        mContext.getResources().getString(R.string.share_error),
                        Toast.LENGTH_LONG);
                break;
            case 20019:
                ToastUtil.showMessage(JwApplication.getAppContext(),
                        mContext.getResources().getString(R.string.share_error),
                        Toast.LENGTH_LONG);
                break;

            case 20021:
                ToastUtil.showMessage(JwApplication.getAppContext(),
                        mContext.getResources().getString(R.string.share_error),
                        Toast.LENGTH_LONG);
                break;
            case 21315:
                PreferenceWrapper.remove(mUserId, "sina_token");
                PreferenceWrapper.remove(mUserId, "sina_token_valid");
                PreferenceWrapper.commit();
                ToastUtil.showMessage(JwApplication.getAppContext(),
                        mContext.getResources().getString(R.string.share_error),
                        Toast.LENGTH_LONG);
                break;
            case 21316:
                PreferenceWrapper.remove(mUserId, "sina_token");
                PreferenceWrapper.remove(mUserId, "sina_token_valid");
                PreferenceWrapper.commit();
                ToastUtil.showMessage(JwApplication.getAppContext(),
                        mContext.getResources().getString(R.string.share_error),
                        Toast.LENGTH_LONG);
                break;
            case 21317:
                PreferenceWrapper.remove(mUserId, "sina_token");
                PreferenceWrapper.remove(mUserId, "sina_token_valid");
                PreferenceWrapper.commit();
                ToastUtil.showMessage(JwApplication.getAppContext(),
                        mContext.getResources().getString(R.string.share_error),
                        Toast.LENGTH_LONG);
                break;
            // A body without error_code makes optInt return 0 and lands here, so the token is
            // cleared and the "error" field is appended to the toast.
            default:
                PreferenceWrapper.remove(mUserId, "sina_token");
                PreferenceWrapper.remove(mUserId, "sina_token_valid");
                PreferenceWrapper.commit();
                
                ToastUtil.showMessage(JwApplication.getAppContext(),
                        mContext.getResources().getString(R.string.share_error) 
                        + ": " + jo.optString("error"),
                        Toast.LENGTH_LONG);
                break;
            }
        } catch (Exception e) {
           // Text that is not valid JSON ends here, with no toast and the token kept.
           e.printStackTrace();
        }

    }
    
    /**
     * Implemented by the caller to open the authorization screen. It is the only way this class
     * starts authorization.
     */
    public interface GoToAuthListener{
        public void toAuth();
    }

}
