/*
 * Shares a business card as a web page link to WeChat chats or moments, or to QQ, through the
 * respective SDKs. A lazily created single instance holds the registered WeChat API client used by
 * every WeChat call. A card share builds its title from the card's name, its body from company,
 * position and address, and its link from the card and user ids. The WeChat path then either uses
 * the bundled icon or downloads the card photo, crops it and sends the request from the download
 * callback.
 */
package com.pellezo.cardmj.weixin;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.pellezo.card.app.JwApplication;
import com.pellezo.card.entity.Card;
import com.pellezo.card.tool.PicUtil;
import com.pellezo.cardmj.R;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.yn.framework.imageLoader.AccessNetwork;
import com.yn.framework.imageLoader.NetworkPhotoTask;
import com.yn.framework.imageLoader.OnLoaderImageCallback;
import com.yn.framework.system.ContextManager;
import com.yn.framework.system.StringUtil;
import com.yn.framework.system.SystemUtil;

public class WeChat {

	private final static int IMAGE_WIDTH = 80;
	private final static int IMAGE_HEIGHT = 80;
	private static WeChat singleton = null;
	private IWXAPI api;

	private WeChat() {
		// The client is built on the application context, and the app id is registered once, when
		// the single instance is created.
		api = WXAPIFactory.createWXAPI(JwApplication.getAppContext(),WeixinConfig.APP_ID);
		api.registerApp(WeixinConfig.APP_ID);
	}

	public static WeChat getInstance() {
		// The instance is created on the first call, and later calls return the same instance and
		// client.
		if (singleton == null) {
			singleton = new WeChat();
		}
		return singleton;
	}
	
	
	/**
	 * 判断微信客户端是否安装
	 * @return
	 */
	public boolean isIntallWechat(){
		return api.isWXAppInstalled();
	}

	/**
	 * 分享名片
	 * @param card
	 */
	public void shareWechatCard(Card card) {
		// Shares to a chat rather than to moments.
		shareWeChatMyCard(card, false);
	}

	/**
	 * 分享网址到微信
	 * @param mcard
	 * @param isShareCircle 是否分享到朋友圈
	 */
	public void shareWeChatMyCard(Card mcard,boolean isShareCircle){
	
		String url = WeixinUtil.formUrlNoS(mcard.getCardid(), mcard.getUserID());
		// The title is the card name followed by a fixed Chinese phrase.
		String title = getName(mcard) + "的电子名片，请惠存";
		String content = getShareContent(mcard);
		shareWechatCard(mcard.getPhotoRemotePath(), url, content, title, isShareCircle);
	}

	/**
	 * 分享QQ客户端
	 * @param activity
	 * @param mcard
	 */
	public void shareQQMyCard(Activity activity ,Card mcard){

		String title = getName(mcard) + "的电子名片，请惠存";
		String url = WeixinUtil.formUrlNoS(mcard.getCardid(), mcard.getUserID());

		// Uses the card photo when Card.isHaveHead accepts it, and a fixed hosted share icon
		// otherwise.
		shareQQMyCard(activity,Card.isHaveHead(mcard.getPhotoRemotePath())?mcard.getPhotoRemotePath():"https://cdn.example/image/view/app_icons/share/120",title,url,getShareContent(mcard));
	}


	/**
	 * 获取电子名片的用户名称
	 * @param card
	 * @return
	 */
	public static String getName(Card card) {

		// Falls back to the company when the full name is empty.
		return StringUtil.isEmpty(card.getAllName()) ? card.getCompany() : card.getAllName();
	}

	/**
	 * 获取分享的用户信息
	 * @param mcard
	 * @return
	 */
	private String getShareContent(Card mcard){
		// Company, position and address each add their first "@@@" segment and a newline, and
		// empty ones are skipped. For example, company "A@@@B", no position and address "X" give
		// "A\nX\n".
		String content = "";
		if(!StringUtil.isEmpty(mcard.getCompany()))
			content = toContent(mcard.getCompany())+"\n";

		if(!StringUtil.isEmpty(mcard.getPosition()))
			content = content+toContent(mcard.getPosition())+"\n";
		if(!StringUtil.isEmpty(mcard.getAddress()))
			content = content+toContent(mcard.getAddress())+"\n";
		return content;
	}
	
	/**
     * 分享名片到QQ
     * @param activity
     * @param imageUrl
     * @param title
     * @param url
     * @param content
     */
	public void shareQQMyCard(Activity activity ,String imageUrl, String title,
                              String url,
                              String content){


		String imgurl = null;
		// An empty image url is replaced by a fixed default share image.
		if(StringUtil.isEmpty(imageUrl))
			imgurl = "http://img.example/avatar/share.jpg";
		else
			imgurl = imageUrl;

		// A new QQ SDK instance is made on each share, bound to the given activity.
		Tencent mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", activity);
		Bundle params = new Bundle();
		// req_type 1 is the QQ SDK's default share type, carrying the title, summary, target link
		// and image set below.
		params.putInt("req_type", 1);
		params.putString("title", title);
		params.putString("summary", content);
		params.putString("targetUrl",  url);
		params.putString("imageUrl", imgurl);
		params.putString("appName", ContextManager.getString(R.string.app_name));
		mTencent.shareToQQ(activity, params, new IUiListener() {

			@Override
			public void onComplete(Object o) {

			}

			@Override
			public void onError(UiError uiError) {

			}

			@Override
			public void onCancel() {

			}
		});
	}



	
	private String toContent(String t){
		// The split limit of 2 keeps only the text before the first "@@@", and null or empty input
		// gives "".
		return StringUtil.isEmpty(t)?"":t.split("@@@", 2)[0];
	}

    /**
     * 分享微信网页
     * @param iconUrl  人物图标
     * @param url  目标名片url
     * @param content 目标名片内容
     * @param title 目标名片标题
     * @param isShareCircle 是否分享到你朋友圈
     */
	public void shareWechatCard(String iconUrl, final String url,
                                final String content,
                                final String title,
                                final boolean isShareCircle) {

		// Without the WeChat client installed, a toast is shown and nothing is sent.
		if (!api.isWXAppInstalled()) {
			Toast.makeText(JwApplication.getAppContext(), JwApplication.getAppContext().getResources().getString(R.string.no_install_weixin), Toast.LENGTH_LONG).show();
			return;
		}

		// When Card.isHaveHead rejects the photo url, the bundled icon is sent at once and no
		// download happens.
		if(!Card.isHaveHead(iconUrl)){
			Bitmap bmp = BitmapFactory.decodeResource(ContextManager.getContext().getResources(), R.drawable.jvicon);
			sendCard(url, title, content, bmp, isShareCircle);
			return;
		}

		NetworkPhotoTask pt = NetworkPhotoTask.build();
		pt.url = iconUrl;
		// The send happens inside the download callback, so this method returns before the share
		// goes out.
		pt.onLoaderImageCallback = new OnLoaderImageCallback() {
			@Override
			public Bitmap onCallback(String filePath) {
				Bitmap bitmap = null;

				SystemUtil.getPhoneScreenWH(ContextManager.getContext());
				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inSampleSize = 3;// 压缩到原来图片的1/3
				// The subsampled decode keeps the bitmap small before it is cropped.
				bitmap = BitmapFactory.decodeFile(filePath, opts);

				// Scales and centre-crops the image to 250 by 250 pixels for the thumbnail.
				bitmap = ThumbnailUtils.extractThumbnail(bitmap, 250, 250);
				sendCard(url, title, content, bitmap, isShareCircle);
				return null;
			}
		};
		new AccessNetwork().startLoadImage(pt);
	}
	
	
	private boolean sendCard(String url, String title, String content,
                             Bitmap bmp, boolean isShareCircle){
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = url;
		
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = title;
		msg.description = content;
        // A null or recycled bitmap is replaced by the bundled icon, so the message always carries
        // a thumbnail.
        if (bmp == null||bmp.isRecycled()) {
            msg.setThumbImage(BitmapFactory.decodeResource(JwApplication.getAppContext().getResources(), R.drawable.jvicon));
        }else{
            msg.setThumbImage(bmp);
        }
        
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("webpage");
		req.message = msg;
		// Timeline posts to moments, while session sends to a chat the user picks.
		req.scene = isShareCircle?SendMessageToWX.Req.WXSceneTimeline:SendMessageToWX.Req.WXSceneSession;
		
		// Returns whether the WeChat API accepted the request.
		return api.sendReq(req);
	}
	
	/**
	 * Builds the same message as sendCard but sets the thumbnail bytes directly, and returns false
	 * when the client is not installed.
	 */
	public boolean sendWebPage(String url,String title,String content,Bitmap bmp,boolean isToCircle){

		boolean result = false;
		
		if ( !api.isWXAppInstalled() ) {
			Toast.makeText(JwApplication.getAppContext(), JwApplication.getAppContext().getResources().getString(R.string.no_install_weixin), Toast.LENGTH_LONG).show();
		} else {
			WXWebpageObject webpage = new WXWebpageObject();
			webpage.webpageUrl = url;
			
			WXMediaMessage msg = new WXMediaMessage(webpage);
			msg.title = title;
			msg.description = content;
			if (bmp == null) {
				msg.thumbData = WeixinUtil.bmpToByteArray(BitmapFactory.decodeResource(JwApplication.getAppContext().getResources(), R.drawable.jvicon), true);
			}else {
				msg.thumbData = PicUtil.getBitmapBytes(bmp);
			}
			
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = buildTransaction("webpage");
			req.message = msg;
			if (isToCircle) {
				req.scene = SendMessageToWX.Req.WXSceneTimeline;
			}else{
				req.scene = SendMessageToWX.Req.WXSceneSession;
			}
			
			result = api.sendReq(req);
		}
		
		return result;
	}
	
	/**
	 * Builds a text summary from the Chinese name or else the English name, then the first mobile
	 * number or, failing that, the company phone and then the home phone, then the position and
	 * company. Each value is cut at "@@@", and no newline follows the company.
	 */
	private String getCardInfo(Card card){
		String cardinfo = "";
		if (TextUtils.isEmpty(card.getChineseName())) {
			if (!TextUtils.isEmpty(card.getEnName())) {
				cardinfo += card.getEnName()+"\n";
			}
		}else {
			cardinfo += card.getChineseName()+"\n";
		}

		if (!TextUtils.isEmpty(card.getMobile())) {
			String[] phones = card.getMobile().split("@@@");
			if (phones.length > 0) 
				cardinfo += phones[0]+"\n";
		}else {
			if (!TextUtils.isEmpty(card.getPhoneCompany())) {
				String[] phones = card.getPhoneCompany().split("@@@");
				if (phones.length > 0) 
					cardinfo += phones[0]+"\n";
			}else if (!TextUtils.isEmpty(card.getPhoneHome())) {
				String[] phones = card.getPhoneHome().split("@@@");
				if (phones.length > 0) 
					cardinfo += phones[0]+"\n";
			}
		}
		
		if (!TextUtils.isEmpty(card.getPosition())) {
			String[] div = card.getPosition().split("@@@");
			if (div.length > 0) 
				cardinfo += div[0]+"\n";
		}
		
		if (!TextUtils.isEmpty(card.getCompany())) {
			String[] div = card.getCompany().split("@@@");
			if (div.length > 0) 
				cardinfo += div[0];
		}
		
		return cardinfo;
	}
	
	private String buildTransaction(final String type) {
		// Tags each request with the type followed by the current time in milliseconds, or the
		// time alone when type is null.
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}
}
