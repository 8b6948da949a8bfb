/*
 * Synchronises business cards between the device and the server: uploading new, edited, merged and
 * own cards with their images, deleting cards, pulling incremental updates and recognition
 * results, and a few account requests. One shared instance holds the application context and the
 * current user id and name, which getInstance reloads from preferences on every call. Most request
 * methods build a parameter map, send it through CardService or NetworkCenter, and touch the local
 * Cards, Images, Groups and index tables only when the HTTP status is 200 and the response status
 * is "0". Incoming card JSON goes through processCardJson, whose write decisions rely on
 * isChangeLocalData comparing the server copy with the local row. New card ids are announced to
 * the rest of the app by broadcast.
 */
package com.pellezo.card.network;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.pellezo.card.MainActivity;
import com.pellezo.card.R;
import com.pellezo.card.app.CloudMessage;
import com.pellezo.card.app.JwApplication;
import com.pellezo.card.app.MessageSender;
import com.pellezo.card.app.PreferenceWrapper;
import com.pellezo.card.contact.CachedContactDao;
import com.pellezo.card.controller.LogoutController;
import com.pellezo.card.controller.ServiceController;
import com.pellezo.card.controller.card.CardDetailController;
import com.pellezo.card.controller.home.CardController;
import com.pellezo.card.dao.DaoBase;
import com.pellezo.card.dao.JwProvider;
import com.pellezo.card.entity.Card;
import com.pellezo.card.entity.Image;
import com.pellezo.card.entity.dao.CardAccessLogs;
import com.pellezo.card.entity.dao.CardIndexes;
import com.pellezo.card.entity.dao.Cards;
import com.pellezo.card.entity.dao.ChatMessages;
import com.pellezo.card.entity.dao.Groups;
import com.pellezo.card.entity.dao.Images;
import com.pellezo.card.event.DataChangeEvent;
import com.pellezo.card.finals.SysConstants;
import com.pellezo.card.http.PellezoCardApi;
import com.pellezo.card.http.exception.JwHttpException;
import com.pellezo.card.http.model.ImportResultBean;
import com.pellezo.card.http.model.PellezoResponseImportResult;
import com.pellezo.card.service.MessageService;
import com.pellezo.card.thread.FindSameCardThread;
import com.pellezo.card.tool.Behaviour;
import com.pellezo.card.tool.CardTool;
import com.pellezo.card.tool.Common;
import com.pellezo.card.tool.DebugLog;
import com.pellezo.card.tool.Tool;
import com.pellezo.card.util.GsonFactory;
import com.pellezo.card.util.StringUtils;
import com.pellezo.card.util.manager.LogManager;
import com.yn.framework.data.JSON;
import com.yn.framework.data.UserSharePreferences;
import com.yn.framework.imageLoader.BitmapDealManager;
import com.yn.framework.system.Arrays;
import com.yn.framework.system.ContextManager;
import com.yn.framework.system.StringUtil;
import com.yn.framework.system.SystemUtil;

import de.greenrobot.event.EventBus;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.HttpStatus;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Callers get the shared object from getInstance. The upload methods open HTTPS connections
 * directly and read the reply in the same call, so those calls block until the server answers.
 */
public class NetMethods {
	/**
	 * Created by the first getInstance call and reused afterwards; the context passed on later
	 * calls is only used for nothing but that first construction.
	 */
	private static NetMethods instance;
	/**
	 * Holds the application context rather than the caller's, so the long-lived instance does not
	 * keep an Activity reachable.
	 */
	private Context mContext;
	boolean hasDbChanged = false;
	/**
	 * Action of the broadcast sent by handleNewCard; the extra under INTENT_KEY_NEW_CARD carries
	 * the list of new card ids.
	 */
	public static final String BROADCAST_ACTION_NEW_CARD = "com.pellezo.card.action.newcard";
	public static final String INTENT_KEY_NEW_CARD = "INTENT_KEY_NEW_CARD";
	public static final String INTENT_KEY_NEW_CARD_ADD = "INTENT_KEY_NEW_CARD_ADD";
	/**
	 * Collects server card ids that uploadNewCard deletes locally while merging, so the caller can
	 * see which cards the merge replaced.
	 */
	public static class RemoveTask {
		public List<String> idList = new ArrayList<String>();
	}

	private NetMethods(Context mContext) {
		this.mContext = mContext.getApplicationContext();
	}

	/**
	 * Returns the shared instance and, on each call, re-reads the user id and name from
	 * preferences, so a login change is picked up on the next call without recreating the object.
	 */
	public static NetMethods getInstance(Context mContext) {
		if (instance == null) {
			instance = new NetMethods(mContext);
		}
		instance.resetUserId();
		return instance;
	}
	/**
	 * Refreshed by resetUserId on every getInstance call; most requests below send this value as
	 * userId.
	 */
	private String mUserID;
	private String mUserName;
	/**
	 * Falls back to "0" for the id and an empty name when nothing is stored.
	 */
	private void resetUserId() {
		mUserID = PreferenceWrapper.get( "userID", "0");
		mUserName = PreferenceWrapper.get( "username", "");
	}
	
	/**
	 * Sends the card's group ids to the server. Only when the server accepts, with HTTP 200 and
	 * response status "0", does it record the group change in the card's sync flags and write the
	 * new sync value to the local row matched by cardid.
	 */
	public int updateCardGroup(Card card){
		DebugLog.logd("updateCardGroup()");
		int status=-1;
		try {
			HashMap<String, String> messageMap=new HashMap<String,String>();
			messageMap.put("userId", mUserID);
			messageMap.put("cardId", card.cardID);
			messageMap.put("groupIds", card.groupID);
			CardService cardServiceNetInterface=new CardService(SysConstants.REQUEST_RELATED_MGROUP,messageMap,"POST","JSON");
    		if(cardServiceNetInterface.getError()==null){
    			if(HttpStatus.SC_OK == cardServiceNetInterface.getStatusCode()){
    				if("0".equals(cardServiceNetInterface.getResponseStatus())){
    					ContentValues cv = new ContentValues();
    					card.syncGroupChange();
    					cv.put("sync", card.getSync());
    					String where="cardid=?";
    					Cards.update(mContext, cv, where, new String[]{card.cardID});
    					DebugLog.logi("groupID="+card.groupID+"cardID="+card.cardID+"groupName="+card.groupName);
    				}
    			}
    		}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return status;
	}
	
	/**
	 * Uploads any local images first, then posts the full card map. The HTTP status is returned,
	 * or -1 when the image upload failed, the request reported an error, or an exception was
	 * thrown. The local row and the in-memory own card change only when isChangeLocalData decides
	 * the server copy should win.
	 */
	public int updateMyCard(Card card,boolean isFromLocalOcr) {
		DebugLog.logd("updateMycard()");
		int status=-1;
        try {
			if(uploadLocalOcrPhoto(card)){
				DebugLog.logd("updatecard userID="+card.userID);
				DebugLog.logd("isFromLocalOcr", isFromLocalOcr+"");
				if(!isFromLocalOcr || uploadLocalOcrPhoto(card)){
					HashMap<String, Object> cardMap=card.getValueHashMap();
					CardService cardServiceNetInterface=new CardService(SysConstants.REQUEST_UPDATE_CARD,cardMap,"POST","JSON");
					if(cardServiceNetInterface.getError()==null){
						status = cardServiceNetInterface.getStatusCode();
						if(HttpStatus.SC_OK == status){
							if("0".equals(cardServiceNetInterface.getResponseStatus())){
								// isChangeLocalData also writes sync state itself when the local
								// row is newer or flagged deleted, and returns false in that case,
								// leaving the local data as it is.
								if(isChangeLocalData(card)){
									card.syncDataChange();
									Cards.updateMycardInCard(mContext, card);
									JwApplication.setMyCard(card);
									DebugLog.logd("****####updateMycard() success");
								}
							}
						}else{
							DebugLog.logd("****####updateMycard() failed");
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return status;
	}
	
	/**
	 * Pushes an edited card after its images are uploaded. On acceptance the local row is
	 * overwritten unless the local copy wins in isChangeLocalData; either way a per-card
	 * "update_news_view" preference is set and the same string is posted on the EventBus. When the
	 * server answers 200 with a non-zero status, a card whose id contains the current user id is
	 * kept locally with its sync and contact-import flags updated.
	 */
	public int updateCard(Card card) {
		DebugLog.logd("updateCard()");
		int status=-1;
		if(uploadLocalOcrPhoto(card)){
	        try {
				DebugLog.logd("updatecard userID="+card.userID);
				HashMap<String, Object> cardMap=card.getValueHashMap();
				CardService cardServiceNetInterface=new CardService(SysConstants.REQUEST_UPDATE_CARD,cardMap,"POST","JSON");
				if(cardServiceNetInterface.getError()==null){
					status = cardServiceNetInterface.getStatusCode();
					if(HttpStatus.SC_OK == status){
						if("0".equals(cardServiceNetInterface.getResponseStatus())){
							if(isChangeLocalData(card)){
								card.syncUpdate();
								Cards.updateCardByCardID(mContext, card);
							}else{
								SystemUtil.printlnInfo("update 从新更新");
							}
				           
							// Stored under the card id, so the flag applies to this card only.
							PreferenceWrapper.put(card.getCardID(), "update_news_view", true);
							PreferenceWrapper.commit();
				            EventBus.getDefault().post("update_news_view");
							
						}else {
							if(!StringUtil.isEmpty(card.cardID)&&card.cardID.contains(UserSharePreferences.getId())){
								card.syncUpdate();
								card.doContactImportNewCard();
								Cards.updateCard(mContext, card);
								
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return status;
	}

	/**
	 * 删除对应的名片
	 * @param card
	 * @return
	 */
	public int deleteCard(Card card) {
		// Removes the card on the server, and only after a "0" response deletes the local card,
		// the chat messages with its target for this user, and its entry in the duplicate finder.
		// Returns the HTTP status, or -1 when the request errored or threw.
		DebugLog.logd("deleteCard()");
		int status=-1;
        try {
			HashMap<String, String> cardMap=new HashMap<String,String>();
			cardMap.put("userId", mUserID);
			cardMap.put("cardId", card.cardID);
			CardService cardServiceNetInterface=new CardService(SysConstants.REQUEST_DELETE_CARD,cardMap,"POST","JSON");
			if(cardServiceNetInterface.getError()==null){
				status = cardServiceNetInterface.getStatusCode();
				if(HttpStatus.SC_OK == status){
					if("0".equals(cardServiceNetInterface.getResponseStatus())){
						DebugLog.loge("****####deleteCard() success");
						Cards.deleteCard(mContext, card.cardID);
						ChatMessages.delete(mContext, "targetid=? and userid=?", new String[] {card.targetId, mUserID});
						FindSameCardThread.removeCard(card);
					}
				}else{
					DebugLog.loge("****####deleteCard() failed");
				}
			} 
		} catch (Exception e) {
			e.printStackTrace();
		}

		return status;
	}

    /**
     * Carries one upload at a time for uploadLocalOcrPhoto: file is the local path to send, url
     * receives the server address on success, and isNewCreated leaves the cardId form field empty.
     */
    class UpLoadImageTask {
        public String file;
        public String url;
        public String cardId;
        public String userId;
        public boolean isNewCreated;
    }

    /**
     * Non-fast form: handles front, back and avatar, and caches each uploaded file under its new
     * URL.
     */
    private boolean uploadLocalOcrPhoto(Card card){
        return uploadLocalOcrPhoto(card,false);
    }
	/**
	 * Replaces each local image path on the card with its server URL, in the order front, back,
	 * avatar, and returns false at the first failed upload; fields already replaced keep their new
	 * URLs. In fast mode, when a front image needs uploading, the method returns right after it,
	 * so back and avatar are not sent and nothing is cached. A card with no local images causes no
	 * network work and returns true.
	 */
	public boolean uploadLocalOcrPhoto(Card card, boolean isFast){
        UpLoadImageTask task = new UpLoadImageTask();
        task.isNewCreated = card.isNewCreated();
        task.cardId = card.cardID;
        task.userId = card.userID;
        // 上传正面
        if((StringUtil.isEmpty(card.picUrl) && !StringUtil.isEmpty(card.imagePath)) || StringUtil.isLocalFile(card.picUrl)){
            task.file = StringUtil.isLocalFile(card.picUrl) ? card.picUrl : card.getImagePath();
            if(isFast) {
                if (upLoadImage(task)) {
                    // With picUrl holding the server URL and imagePath cleared, the front
                    // condition above is false on a later call, so the front is not sent twice.
                    card.imagePath = "";
                    card.picUrl = task.url;
                    return true;
                }else{
                    return false;
                }
            } else {
                if (upLoadImage(task)) {
                    // Caches the local file under the URL the server returned.
                    BitmapDealManager.saveImageToFileCache(task.file, task.url);
                    card.imagePath = "";
                    card.picUrl = task.url;
                }else{
                    return false;
                }
            }
        }
        // 上传反面
        if(!StringUtil.isEmpty(card.backPicUrl) && !StringUtil.isURL(card.backPicUrl)){
            task.file = card.backPicUrl;
            if(upLoadImage(task)){
				BitmapDealManager.saveImageToFileCache(task.file, task.url);
                card.backPicUrl = task.url;
            } else {
                return false;
            }

		}
        // 上传头像
        if(StringUtil.isLocalFile(card.getPhotoRemotePath())){
            task.file = card.getPhotoRemotePath();
            if(upLoadHeadImage(task)){
				BitmapDealManager.saveImageToFileCache(task.file, task.url);
                card.photoRemotePath = task.url;
            }else{
                return false;
            }
        }

        return true;
    }

    /*****
     * 上传头像
	 * @param task
     * @return
     */
    private boolean upLoadHeadImage(UpLoadImageTask task) {
        // A missing file counts as success with an empty URL, so the caller blanks the avatar
        // field instead of failing the whole upload. Otherwise the result is true only when the
        // response JSON has status "0", with the new address read from data.img; any exception,
        // including one raised for an HTTP error status, gives false.
        boolean uploaded=false;
        if(!new File(task.file).exists()){
            task.file = "";
            task.url = "";
            uploaded=true;
        }else{
            try{
                // Multipart framing: each part opens with two hyphens plus the boundary, and the
                // body closes with the boundary followed by two hyphens.
                String end = "\r\n";
                String twoHyphens = "--";
                String boundary = "----------7d4a6d158c9";
                // The session token travels as a form field, not as a header.
                String token =PreferenceWrapper.get("token", "");

                URL url = new URL(SysConstants.SERVER + "uploadImg");
                HttpsURLConnection con = (HttpsURLConnection)url.openConnection();
       
                con.setDoInput(true);
                con.setDoOutput(true);
                con.setUseCaches(false);
                con.setRequestMethod("POST");
     
                con.setRequestProperty("Connection", "Keep-Alive");
                con.setRequestProperty("Charset", "UTF-8");
                // The boundary declared here must match the one written between the parts below,
                // or the server cannot split the body.
                con.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);

                con.connect();
    
                DataOutputStream ds = new DataOutputStream(con.getOutputStream());
                StringBuffer sb=new StringBuffer();
     
                sb=sb.append(twoHyphens);
                sb=sb.append(boundary);
                sb=sb.append("\r\n");
                sb=sb.append("Content-Disposition: form-data; name=\"token\"\r\n\r\n");
                sb=sb.append(token);
                sb=sb.append("\r\n");
                sb=sb.append(twoHyphens);
                sb=sb.append(boundary);
                sb=sb.append("\r\n");
                sb=sb.append("Content-Disposition: form-data; name=\"userId\"\r\n\r\n");
                sb=sb.append(task.userId);
                sb=sb.append("\r\n");
                ds.writeBytes(sb.toString());
     
                sb=sb.append(twoHyphens);
                sb=sb.append(boundary);
                sb=sb.append("\r\n");
                sb=sb.append("Content-Disposition: form-data; name=\"cardId\"\r\n\r\n");
                // New cards send an empty cardId value.
                if (!task.isNewCreated) {
                    sb=sb.append(task.cardId);
                }
                sb=sb.append("\r\n");
                ds.writeBytes(sb.toString());
     
                sb=sb.append(twoHyphens);
                sb=sb.append(boundary);
                sb=sb.append("\r\n");
                sb=sb.append("Content-Disposition: form-data; name=\"cardType\"\r\n\r\n");
                sb=sb.append("1");
                ds.writeBytes(sb.append("\r\n").toString());
     
                // The file part is written straight to the stream under the field name file1, with
                // the file's own name as filename.
                ds.writeBytes(twoHyphens + boundary + end);
                File file=new File(task.file);
                ds.writeBytes("Content-Disposition: form-data; name=\"file1\";filename=\"" + file.getName() + "\"" + end);
                ds.writeBytes(end);
     
                FileInputStream fStream = new FileInputStream(file.getAbsolutePath());
                int bufferSize = 1024;
                byte[] buffer = new byte[bufferSize];
    
                int length = -1;
    
                // Copies the file in 1 KB chunks; read returns -1 at end of file.
                while ((length = fStream.read(buffer)) != -1) {
                    ds.write(buffer, 0, length);
                }
                ds.writeBytes(end);
                ds.writeBytes(twoHyphens + boundary + twoHyphens + end);
    
                fStream.close();
                ds.flush();
        
                InputStream is = con.getInputStream();
                int ch;
                StringBuffer b = new StringBuffer();
                // Reads the reply one byte at a time, widening each to a char, before parsing it
                // as JSON.
                while ((ch = is.read()) != -1) {
                    b.append((char) ch);
                }
     
                String result=b.toString();
                JSONObject jsonObject = new JSONObject(result);
                DebugLog.logd(result);
                if (jsonObject.getString("status").equals("0")) {
                    JSONObject aJsonObject = new JSONObject(jsonObject.getString("data"));
                    task.url = aJsonObject.getString("img");
                    uploaded=true;
                }
            }catch(Exception e){
                e.printStackTrace();
            }
        }
         
        return uploaded;
    }

    /**
     * 图片
     * @return
     */
	private boolean upLoadImage(UpLoadImageTask task){
		// Same protocol and result rules as upLoadHeadImage, including the missing-file case, but
		// posts to uploadCardImg, the endpoint used here for the front and back card pictures.
		boolean uploaded=false;
		if(!new File(task.file).exists()){
            task.file = "";
            task.url = "";
            uploaded=true;
        }else{
            try{
                String end = "\r\n";
                String twoHyphens = "--";
                String boundary = "----------7d4a6d158c9";
                String token =PreferenceWrapper.get("token", "");

                URL url = new URL(SysConstants.SERVER + "uploadCardImg");
                HttpsURLConnection con = (HttpsURLConnection)url.openConnection();
       
                con.setDoInput(true);
                con.setDoOutput(true);
                con.setUseCaches(false);
                con.setRequestMethod("POST");
     
                con.setRequestProperty("Connection", "Keep-Alive");
                con.setRequestProperty("Charset", "UTF-8");
                con.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
                con.connect();
                DataOutputStream ds = new DataOutputStream(con.getOutputStream());
                StringBuffer sb=new StringBuffer();
     
                sb=sb.append(twoHyphens);
                sb=sb.append(boundary);
                sb=sb.append("\r\n");
                sb=sb.append("Content-Disposition: form-data; name=\"token\"\r\n\r\n");
                sb=sb.append(token);
                sb=sb.append("\r\n");
                sb=sb.append(twoHyphens);
                sb=sb.append(boundary);
                sb=sb.append("\r\n");
                sb=sb.append("Content-Disposition: form-data; name=\"userId\"\r\n\r\n");
                sb=sb.append(task.userId);
                sb=sb.append("\r\n");
                ds.writeBytes(sb.toString());

                sb=sb.append(twoHyphens);
                sb=sb.append(boundary);
                sb=sb.append("\r\n");
                sb=sb.append("Content-Disposition: form-data; name=\"cardId\"\r\n\r\n");
                if (!task.isNewCreated) {
                    sb=sb.append(task.cardId);
                }
                sb=sb.append("\r\n");
                ds.writeBytes(sb.toString());
     
                sb=sb.append(twoHyphens);
                sb=sb.append(boundary);
                sb=sb.append("\r\n");
                sb=sb.append("Content-Disposition: form-data; name=\"cardType\"\r\n\r\n");
                sb=sb.append("1");
                ds.writeBytes(sb.append("\r\n").toString());
     
                ds.writeBytes(twoHyphens + boundary + end);
                File file=new File(task.file);
     
                ds.writeBytes("Content-Disposition: form-data; name=\"file1\";filename=\"" + file.getName() + "\"" + end);
                ds.writeBytes(end);
     
                FileInputStream fStream = new FileInputStream(file.getAbsolutePath());
                int bufferSize = 1024;
                byte[] buffer = new byte[bufferSize];
    
                int length = -1;
    
                while ((length =fStream.read(buffer))!=-1) {
                    ds.write(buffer, 0, length);
                }
                ds.writeBytes(end);
                ds.writeBytes(twoHyphens + boundary + twoHyphens + end);
    
                fStream.close();
                ds.flush();
        
                InputStream is = con.getInputStream();
                int ch;
                StringBuffer b=new StringBuffer();
                while( ( ch = is.read() ) != -1 ){
                    b.append( (char)ch );
                }
     
                String result=b.toString();
                JSONObject jsonObject = new JSONObject(result);
                DebugLog.logd(result);
                if (jsonObject.getString("status").equals("0")) {
                    JSONObject aJsonObject = new JSONObject(jsonObject.getString("data"));
                    task.url = aJsonObject.getString("img");
                    uploaded=true;
                }
            }catch(Exception e){
                e.printStackTrace();
            }
        }
         
        return uploaded;
	}

	/**
	 * 上传头像
     * @param card
	 * @return
	 */
	public boolean uploadPhoto(Card card) {
		// Uploads the own card's avatar from photoRemotePath. On status "0" it stores the returned
		// URL, clears the local path, records the photo change in sync state and saves the own
		// card. Status "34" saves a marker, restores the previous remote path from preferences,
		// saves the card and posts a MyPhotoChangeEvent, but the method still returns false. A
		// missing file is not treated as success here: opening it throws and the result is false.
		DebugLog.logd("uploadPhoto()");	
		boolean bResult=false;
		try{
            String end = "\r\n";
            String twoHyphens = "--";
            String boundary = "----------7d4a6d158c9";
            String token =PreferenceWrapper.get("token", "");

            URL url = new URL(SysConstants.SERVER + "uploadImg");
            HttpsURLConnection con = (HttpsURLConnection)url.openConnection();
   
            con.setDoInput(true);
            con.setDoOutput(true);
            con.setUseCaches(false);
            con.setRequestMethod("POST");
 
            con.setRequestProperty("Connection", "Keep-Alive");
            con.setRequestProperty("Charset", "UTF-8");
            con.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);

            con.connect();
 
            DataOutputStream ds = new DataOutputStream(con.getOutputStream());
            DebugLog.logd("uploadPhoto userID="+card.userID);
            DebugLog.logd("uploadPhoto cardID="+card.cardID);
            StringBuffer sb=new StringBuffer();      
            sb=sb.append(twoHyphens);
            sb=sb.append(boundary);
            sb=sb.append("\r\n");
            sb=sb.append("Content-Disposition: form-data; name=\"token\"\r\n\r\n");
            sb=sb.append(token);
            sb=sb.append("\r\n");
            sb=sb.append(twoHyphens);
            sb=sb.append(boundary);
            sb=sb.append("\r\n");
            sb=sb.append("Content-Disposition: form-data; name=\"userId\"\r\n\r\n");
            sb=sb.append(card.userID);
            sb=sb.append("\r\n");
            ds.writeBytes(sb.toString());
                
            sb=sb.append(twoHyphens);
            sb=sb.append(boundary);
            sb=sb.append("\r\n");
            sb=sb.append("Content-Disposition: form-data; name=\"cardId\"\r\n\r\n");
            // New cards send an empty cardId, as in the other uploads.
            if (!card.isNewCreated()) {
                sb=sb.append(card.cardID);
            }
            sb=sb.append("\r\n");
            ds.writeBytes(sb.toString());
 
            sb=sb.append(twoHyphens);
            sb=sb.append(boundary);
            sb=sb.append("\r\n");
            sb=sb.append("Content-Disposition: form-data; name=\"cardType\"\r\n\r\n");
            sb=sb.append("1");
            ds.writeBytes(sb.append("\r\n").toString());
 
            ds.writeBytes(twoHyphens + boundary + end);
            File file=new File(card.photoRemotePath);
 
            ds.writeBytes("Content-Disposition: form-data; name=\"file1\";filename=\"" + file.getName() + "\"" + end);
            ds.writeBytes(end);
 
            FileInputStream fStream = new FileInputStream(file.getAbsolutePath());
            int bufferSize = 1024;
            byte[] buffer = new byte[bufferSize];

            int length = -1;

            while ((length =fStream.read(buffer))!=-1) {
                ds.write(buffer, 0, length);
            }
            ds.writeBytes(end);
            ds.writeBytes(twoHyphens + boundary + twoHyphens + end);

            fStream.close();
            ds.flush();
    
            InputStream is = con.getInputStream();
            int ch;
            StringBuilder b=new StringBuilder();
            while( ( ch = is.read() ) != -1 ){
                b.append( (char)ch );
            }
 
            String result=b.toString();
            JSONObject jsonObject = new JSONObject(result);
            DebugLog.logd(result);
            if (jsonObject.getString("status").equals("0")) {
                JSONObject aJsonObject = new JSONObject(jsonObject.getString("data"));
                card.photoLocalPath="";
                card.photoRemotePath=aJsonObject.getString("img");
                bResult=true;
                card.syncPhotoChange();
                Cards.updateMycardInCard(mContext, card);
                return true;
            }
            else if (jsonObject.getString("status").equals("34")) {
                // Remembered under "uploadphoto" so other code can see that the last avatar upload
                // ended with status 34.
                PreferenceWrapper.put("uploadphoto", "34");
                PreferenceWrapper.commit();
                card.photoLocalPath="";
                card.photoRemotePath=PreferenceWrapper.get("photoRemotePath", "");
                card.syncPhotoChange();
                Cards.updateMycardInCard(mContext, card);
                EventBus.getDefault().post(new DataChangeEvent.MyPhotoChangeEvent());
            }
		}catch(Exception e){
			e.printStackTrace();
		}
        return bResult;
	}

	/**
	 * Asks for the number of messages newer than the highest message id stored locally, using "0"
	 * when there is none, so an empty store counts every message. The count is stored on the
	 * application object and the raw string is returned. An empty count is treated as 0; a
	 * non-numeric one throws inside the try, leaving the application count unchanged while the
	 * string is still returned.
	 */
	public String getMsgCount(String userId){
		DebugLog.logd("getMsgCount()");	
		String totalCount = "";
		String maxId=DaoBase.queryMaxMsgId(mUserID);
		boolean empty = TextUtils.isEmpty(maxId);
		try {
			if(empty){
				maxId="0";
			}

			HashMap<String, String> msgMap=new HashMap<String,String>();
			msgMap.put("userId", mUserID);
			msgMap.put("afterMessageId", maxId);
			NetworkCenter messageNetInterface=new NetworkCenter(SysConstants.REQUEST_MSG_COUNT_NEW,msgMap,"POST","JSON");
			if(messageNetInterface.getError()==null){
				int statusCode = messageNetInterface.getStatusCode();
				DebugLog.logd("statusCode="+statusCode);
				if((statusCode == HttpStatus.SC_OK)){
					if("0".equals(messageNetInterface.getResponseStatus())){
						totalCount = messageNetInterface.getTotalCount();
						int nMsgCount = 0;
						if (TextUtils.isEmpty(totalCount)) 
						{
							nMsgCount = 0;
						}
						else 
						{
							nMsgCount = Integer.valueOf(totalCount);
						}
						JwApplication jwApp = (JwApplication)mContext.getApplicationContext();
						jwApp.setJwMsgCount(nMsgCount);
						DebugLog.logd("nMsgCount="+nMsgCount);	
						MainActivity  mainActivity = new MainActivity();
						mainActivity.UpdateMsgCount();
					}
				}
			}	
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return totalCount;
	}
	
	/**
	 * 上传对应的名片
	 * @param card
	 * @return
	 */
	public int uploadMyCard(Card card) {
		// Creates the own card on the server after its images are uploaded. On success the card
		// takes the server id as both card and image id and the current user as owner, and the
		// old-to-new id map records the local row's id against the server id, which uploadNewCard
		// later reads when merging. The local row is rewritten only when the server copy wins in
		// isChangeLocalData; otherwise the cached own card becomes the local one carrying the new
		// id. Returns the HTTP status or -1.
		DebugLog.logd("uploadMycard()");	
		int statusCode=-1;
        try {
			if(uploadLocalOcrPhoto(card)){
				HashMap<String, Object> cardMap=card.getValueHashMap();
				CardService cardServiceNetInterface=new CardService(SysConstants.REQUEST_UPLOAD_MY_CARD,cardMap,"POST","JSON");
				if(cardServiceNetInterface.getError()==null){
					statusCode = cardServiceNetInterface.getStatusCode();
					if(HttpStatus.SC_OK == statusCode){
						if("0".equals(cardServiceNetInterface.getResponseStatus())){
							String cardId = cardServiceNetInterface.getCardId();
							card.cardID=cardId;
							card.imageID=cardId;
							card.syncDataChange();
							card.userID=mUserID;
                            //更换id，只能使用本地id
                            Card localCard = Cards.queryCardByCardid(mContext, UserSharePreferences.getId(), card.cardID, card.getLocalCardId(), false);
							//更新新老Id的接口
                            JwApplication.mJwApplication.getOld2NewCardIdsMap().put(localCard.getCardID(), cardId);
							if(isChangeLocalData(card,localCard)){
                                Cards.updateMycardInCard(mContext, card);
                            }else{
								localCard.cardID=card.cardID;
								JwApplication.setMyCard(localCard);
							}
							
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return statusCode;
	}

	/**
	 * 新建名片
	 * 
	 * @param card
	 * @return
	 */
	public int uploadNewCard(Card card, boolean isMerge, RemoveTask removeTask) {
        // Saves a new card to the server and swaps its temporary id for the server id in the local
        // tables. The source field is "singleshoot" when middleResult is "4" and "newedit"
        // otherwise. For a merge, the card's other field is read as JSON with localCardIds,
        // sourceCardIds and targetIds, and ids already known to the server are translated first.
        // Returns the HTTP status or -1.
        SystemUtil.printlnInfo("uploadNewCard : " + card.getCardID());
		int statusCode = -1;
		try {
			if(uploadLocalOcrPhoto(card)) {
                // Kept before the id is overwritten, because the id map, the row rename and
                // CardIndexes all need the old value.
                String oldCardId = card.cardID;
				//保存到名片夹，
                HashMap<String, Object> cardMap = card.getValueHashMap();
				if (card.middleResult.equals("4")) {
					cardMap.put("source", "singleshoot");
				} else {
					cardMap.put("source", "newedit");
				}
                String url = SysConstants.EDIT_NEW_CARD;
                // Example: localCardIds "L1,L2", sourceCardIds "S0", and the id map holds only L1
                // to S1. L1 is translated, so sourceCardIds becomes "S0,S1", the local row S1 is
                // deleted and S1 goes into removeTask; L2 has no server id, so localCardIds is
                // sent as "L2" once the trailing comma is trimmed.
                if (isMerge) {
					url = SysConstants.MERGE_NEW_CARD;
                    if (!StringUtil.isEmpty(card.other) && JSON.isGoodJson(card.other)) {
                        JSON json = new JSON(card.other);
                        String localCardIdString = json.getString("localCardIds");
                        StringBuilder uploadLocalCardIds = new StringBuilder();
                        String uploadSourceCardIds = json.getString("sourceCardIds");
                        if(!StringUtil.isEmpty(localCardIdString)) {
                            String[] localCardIdArray = localCardIdString.split(",");
                            for(String id : localCardIdArray){
                                String newId = JwApplication.mJwApplication.getOld2NewCardIdsMap().get(id);
                                if(!StringUtil.isEmpty(newId)){
                                    // An empty sourceCardIds starts the list without a leading
                                    // comma.
                                    if(StringUtil.isEmpty(uploadSourceCardIds)){
                                        uploadSourceCardIds = newId;
                                    }else{
                                        uploadSourceCardIds += ("," + newId);
                                    }
                                    SystemUtil.printlnInfo("需要删除的:" +id + "   " + newId);
                                    //删除
                                    Cards.deleteCard(mContext, newId);
                                    if(removeTask != null)
                                    removeTask.idList.add(newId);
                                }else{
                                    uploadLocalCardIds.append(id).append(",");
                                }
                            }
                        }
                        // Drops the trailing comma left by the append loop; when nothing was
                        // appended the value stays empty.
                        if(!StringUtil.isEmpty(uploadLocalCardIds.toString())){
                            uploadLocalCardIds = new StringBuilder(uploadLocalCardIds.substring(0, uploadLocalCardIds.length() - 1));
                        }
                        SystemUtil.printlnInfo("需要上传的:" +uploadSourceCardIds + "   " + uploadLocalCardIds);

                        //重新添加老的数据
                        cardMap.put("sourceCardIds", uploadSourceCardIds);
                        cardMap.put("localCardIds", uploadLocalCardIds.toString());
                        cardMap.put("targetIds", json.getString("targetIds"));
                    }
                }
                CardService cardServiceNetInterface = new CardService(url ,cardMap, "POST", "JSON");
				if (cardServiceNetInterface.getError() == null) {
					statusCode = cardServiceNetInterface.getStatusCode();
                    LogManager.addLog("保存新名片返回的信息:" + cardServiceNetInterface.getDataJSONObject().toString());
                    // Stays false for any HTTP or response-status failure, which sets the
                    // upload-fail flag on the local row below; a request error skips this whole
                    // block, so no flag is written then.
                    boolean uploaded = false;
					if (HttpStatus.SC_OK == statusCode) {
						if ("0".equals(cardServiceNetInterface.getResponseStatus())) {
							String cardId = cardServiceNetInterface.getCardId();
							JSONObject cardJson = cardServiceNetInterface.getCardJSONObject();
							Card newCard = Card.obtainCardFromJSONObject(cardJson,card.userID);

							// 同步cardId
							card.cardID = cardId;
							newCard.cardID = cardId;
							newCard.setGroupID(card.groupID);
							newCard.setGroupName(card.getGroupName());
							newCard.setDateLine("" + System.currentTimeMillis());
							newCard.syncNew();
                            // Recorded so a later merge that lists oldCardId can send the server
                            // id instead.
                            JwApplication.mJwApplication.getOld2NewCardIdsMap().put(oldCardId, cardId);

                            //查询名片印证id对应的Id与原始的Id是否一至，再进行update
                            Card localCard = Cards.queryCardByCardid(mContext, UserSharePreferences.getId(), card.cardID, card.getLocalCardId(), false);
                            // Only a card not flagged deleted locally is marked new and handed to
                            // the duplicate finder.
                            if(!localCard.isDeleteFlag()) {
                                newCard.isnew = "1";
                                //同步名片代码
                                FindSameCardThread.addFindCard(newCard);
                            }
                            // The row is renamed to the server id only when the server copy wins;
                            // otherwise isChangeLocalData has already written the row's sync
                            // state.
                            if (isChangeLocalData(card, localCard)) {
                                Cards.updateCardIdAfterEditNewCard(mContext, newCard, oldCardId);
                            }
                            // Search index entries follow the id change whichever way the
                            // comparison went.
                            CardIndexes.updateCardId(mContext, oldCardId, cardId);

                            EventBus.getDefault().post(new MainActivity.MainUpdateEvent(MainActivity.MainUpdateEvent.ACTION_UPDATE_GUI_QUIET));
                            Intent intent = new Intent(JwApplication.getAppContext(), MessageService.class);
                            intent.setAction("com.pellezo.card.service.queryupdate");
                            JwApplication.getAppContext().startService(intent);
                            uploaded = true;
						}
					}
                    if (!uploaded) {
                        //上传失败
                        Cards.updateFlag(mContext, card.getLocalCardId(), card.getLocalCardId(), "flag", card.doUpLoadFailFlag() + "");
                    }
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return statusCode;
	}

    /**
     * Saves a card built from a QR code through the same endpoint as new edited cards, using a
     * QR-specific parameter map plus an ft field when the isYNote preference is set. The card JSON
     * from the server becomes the local card and supplies its id; there is no image upload and no
     * isChangeLocalData check here. Returns the HTTP status or -1.
     */
    public int uploadQRCodeNewCard(Card card) {
        DebugLog.logd("uploadQRCodeNewCard()");
        int statusCode = -1;
        try {
            String oldCardId = card.cardID;
            HashMap<String, Object> cardMap = card.getValueQRCodeCardHashMap();
            if (PreferenceWrapper.get("isYNote", false)) {
                cardMap.put("ft", "youdao");
            }
            CardService cardServiceNetInterface = new CardService(SysConstants.EDIT_NEW_CARD, cardMap, "POST", "JSON");
            if (cardServiceNetInterface.getError() == null) {
                statusCode = cardServiceNetInterface.getStatusCode();
                if (HttpStatus.SC_OK == statusCode) {
                    if ("0".equals(cardServiceNetInterface.getResponseStatus())) {
                        JSONObject cardJson = cardServiceNetInterface.getCardJSONObject();
                        Card newCard = Card.obtainCardFromJSONObject(cardJson, card.userID);
                        String cardId = newCard.getCardID();
                        // 同步cardId
                        newCard.cardID = cardId;
                        newCard.setDateLine("" + System.currentTimeMillis());
                        newCard.syncQRcodeNewCard();
                        DebugLog.logd("update new Card time 1 ----------------" + System.currentTimeMillis());
                        // After the id mapping is recorded, any local row already carrying the
                        // server id is deleted before the temporary row is renamed, so the rename
                        // cannot leave two rows with that id.
                        JwApplication.mJwApplication.getOld2NewCardIdsMap().put(oldCardId, cardId);
                        //先删除本地已存在的同一新id的名片
                        Cards.deleteCard(mContext, cardId);
                        //在更新新的名片id
                        Cards.updateCardIdAfterEditNewCard(mContext, newCard, oldCardId);
                        CardIndexes.updateCardId(mContext, oldCardId, cardId);
                        EventBus.getDefault().post(new MainActivity.MainUpdateEvent(MainActivity.MainUpdateEvent.ACTION_UPDATE_GUI_QUIET));
                        Intent intent = new Intent(JwApplication.getAppContext(), MessageService.class);
                        intent.setAction("com.pellezo.card.service.queryupdate");
                        JwApplication.getAppContext().startService(intent);
                        DebugLog.loge("****####uploadNewCard() success");
                    } else {
                        DebugLog.loge("****####uploadNewCard() failed");
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return statusCode;
    }

    /**
     * Uploads contact-imported cards in batches as compressed JSON, then rewrites the pending
     * local rows with the server ids. Cards flagged deleted that never failed an upload are
     * removed locally instead of being sent. Results without a usable card id, and rows whose
     * update throws, are deleted from the pending rows and marked unimportable in the contact
     * cache, after which the duplicate search reruns. Without a network connection nothing is
     * done.
     */
    public int bulkUploadContactImportCards(Context context, String userId, List<Card> cards) {
        DebugLog.logd("bulkUploadContactImportCards()");
        int _retval = -1;
        if (!SystemUtil.isNetworkAvailable()) {
            // No network.
            return _retval;
        }
        Exception ex = null;
        List<Card> needUpload = null;
        try {
            // Split upload cards.
            int BATCH_COUNT = 10;
            // Ceiling division: 23 cards give 2 full batches plus 1 for the remaining 3, so the
            // sub-lists cover 0 to 10, 10 to 20 and 20 to 23.
            int totalBatch = (cards.size() / BATCH_COUNT) + (cards.size() % BATCH_COUNT > 0 ? 1 : 0);

            List<ImportResultBean> totalResult = new ArrayList<ImportResultBean>();

            for (int i = 0; i < totalBatch; i++) {
                List<Card> splitCards = cards.subList(i * BATCH_COUNT,  Math.min(cards.size(), (i + 1) * BATCH_COUNT));
                // Replaced for each batch; when an IOException or JwHttpException escapes, the
                // handler below flags only the cards of the batch in progress.
                needUpload = new ArrayList<Card>();
                // Prepare the upload json string.
                for (Card card : splitCards) {
                	// 当导入的时候，这些名片要删除。
                    if (!card.isUpLoadFailFlag() && card.isDeleteFlag() ) {
                        Cards.deleteCard(mContext, card.cardID);
                        FindSameCardThread.removeCard(card);
                        continue;
                    }
                    needUpload.add(card);
                }
                // A batch with nothing left to send makes no request.
                if (needUpload.size() == 0) {
                    continue;
                }
                String uploadString = GsonFactory.createGsonForImportCardFromContact().toJson(needUpload);
                // Compress string.
                byte[] upload = StringUtils.compress(uploadString);
                // Bulk upload the compressed data.
                PellezoResponseImportResult responseImportResult = PellezoCardApi.editNewCardBatch(userId, upload);
                // A null response or non-zero status counts as rejection, and every card of the
                // sub-list gets its upload-fail flag.
                if (responseImportResult != null && "0".equals(responseImportResult.getStatus())) {
                    totalResult.addAll(responseImportResult.getData());
                }
                // 这里批量导入失败了。因此要更新flag了。
                else {
                    for (Card c : splitCards) {
                        Cards.updateFlag(mContext, c.getLocalCardId(), c.getLocalCardId(), "flag", c.doUpLoadFailFlag() + "");
                    }
                }
            }

            // Process response.
            // Iterate the import result.
            List<String> failedC2URelationId = new ArrayList<String>();
            // Only rows with bit 64 set in sync are touched by the update and delete below.
            String where = "userid=? AND cardid=? AND sync&64";
            for (ImportResultBean bean : totalResult) {
                String contactId = bean.getContextId();
                String cardId = bean.getCardId();
                // A card id of "-1", empty, or the text "null" means the server did not create the
                // card; its local id is queued for deletion.
                if (("-1".equals(cardId)) || TextUtils.isEmpty(cardId) || "null".equalsIgnoreCase(cardId)) {
                    SystemUtil.printlnInfo("上传失败" + bean.getLocalCardId());
                    failedC2URelationId.add(bean.getLocalCardId());
                    continue;
                }
                String localCardId = bean.getLocalCardId();
                // Check for local card dirty data, replace data with the result.
                Card localCard = Cards.queryCardByCardid(mContext, UserSharePreferences.getId(), localCardId, localCardId, true);
                Card remoteCard = new Card();
                remoteCard.setUserID(UserSharePreferences.getId());
                remoteCard.setTimeStamp(StringUtil.parseLong(bean.getTimeStamp()));
                remoteCard.setCardID(bean.getCardId());
                remoteCard.setLocalCardId(bean.getLocalCardId());

                // No local row, or a server copy that wins, leads to the id rewrite; the where
                // clause matches the pending row by its local id, which is still stored in its
                // cardid column.
                if (localCard == null || isChangeLocalData(remoteCard, localCard)) {
                    String[] whereArgs = {userId, bean.getLocalCardId()};
                    ContentValues values = new ContentValues();
                    values.put("cardid", cardId);
                    // Clear the NEW flag.
                    values.put("sync", 0);
                    try {
                        Cards.update(context, values, where, whereArgs);
                    } catch (Exception e) {
                        e.printStackTrace();
                        DebugLog.logd("contact", "failed card : " + cardId + "," + contactId);
                        failedC2URelationId.add(userId + contactId);
                    }
                }
            }
            String[] failedListArray = failedC2URelationId.toArray(new String[failedC2URelationId.size()]);
            List<String> selectArgs = new ArrayList<String>();
            selectArgs.add(userId);
            StringBuilder placeholders = new StringBuilder();
            // With no failures, a single placeholder bound to an empty value keeps the IN list
            // valid SQL; with two failures the clause becomes IN (?,?).
            if (failedListArray.length == 0) {
                placeholders.append("?");
                selectArgs.add("");
            }
            for (int i = 0; i < failedListArray.length; i++) {
                if (i > 0) {
                    placeholders.append(",");
                }
                placeholders.append("?");
                selectArgs.add(failedListArray[i]);
            }
            String select = "userid=? AND cardid IN (" + placeholders + ") AND sync&64";
            // Deletes the failed pending rows through the content provider, then marks the same
            // ids unimportable in the contact cache.
            context.getContentResolver().delete(JwProvider.CARD_CONTENT_URI, select, selectArgs.toArray(new String[selectArgs.size()]));
            CachedContactDao.bulkMarkUnImortable(context, userId, failedListArray);
            FindSameCardThread.reFindCard();
        } catch (IOException e) {
            ex = e;
        } catch (JwHttpException e) {
            ex = e;
        }
        // Only IOException and JwHttpException are caught above; any other exception propagates to
        // the caller.
        if (ex != null) {
            ex.printStackTrace();
            // 批量导入失败名片。
            if(needUpload != null)
            for(Card c : needUpload){
                Cards.updateFlag(mContext, c.getLocalCardId(), c.getLocalCardId(), "flag", c.doUpLoadFailFlag() + "");
            }
        }
        return _retval;
    }
	/**
	 * 设置为我的名片
	 * @param card
	 * @return
	 */
	public int setMycard(Card card) {
		// Asks the server to make an existing card the user's own card. On "0" the card takes the
		// returned my-card id as both card and image id, is marked synced, is owned by the current
		// user and is saved as the own card locally. Returns the HTTP status or -1.
		DebugLog.logd("uploadMycard()");	
		int statusCode=-1;
        try {
			HashMap<String, String> cardMap=new HashMap<String,String>();
			cardMap.put("userId", mUserID);
			cardMap.put("cardId", card.cardID);
			CardService cardServiceNetInterface=new CardService(SysConstants.REQUEST_SET_MY_CARD,cardMap,"POST","JSON");
			if(cardServiceNetInterface.getError()==null){
				statusCode = cardServiceNetInterface.getStatusCode();
				if(HttpStatus.SC_OK == statusCode){
					if("0".equals(cardServiceNetInterface.getResponseStatus())){
						String cardId=cardServiceNetInterface.getMyCardId();
						card.cardID=cardId;
						card.imageID=cardId;
						card.synced();
						card.userID=mUserID;
						Cards.updateMycardInCard(mContext, card);
						DebugLog.loge("****####setMycard() success");
					}else{
						DebugLog.loge("****####setMycard() failed");
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return statusCode;
	}
	
	
	/**
	 * Pulls the server changes since the stored timestamp: changed cards go through
	 * handleServerCard, deleted ids are removed with their group counts, access logs and indexes,
	 * and the new timestamp and sversion are saved. Being synchronized, two calls on this instance
	 * never run at the same time. The response's logout value then either triggers single-sign-on
	 * logout (1) or starts the socket (0).
	 */
	public synchronized void queryUpdate(Context context) {
		DebugLog.logd("queryUpdate()");	
        String mLastUpdattime=PreferenceWrapper.get(mUserID, "timestamp", "0");
        String mSversion = PreferenceWrapper.get(mUserID, "sversion", "0");
        // No request is made when no timestamp has been stored yet, unless the login mode is "5".
        if(mLastUpdattime.equals("0")&&!PreferenceWrapper.get( "loginMode", "0").equals("5")){

        }else{
            try {
                HashMap<String, String> updateMap=new HashMap<String, String>();
                updateMap.put("userId", mUserID);
                updateMap.put("lastupdatetime", mLastUpdattime);
                // Outside login mode "5" the request also asks for the secretary card and sends an
                // sversion.
                if(!PreferenceWrapper.get("loginMode", "0").equals("5")){
                    updateMap.put("needsecretary", "true");
                    String key = "jw_girl" + UserSharePreferences.getId();
                    String girl = UserSharePreferences.get(key);
                    // The jw_girl value works as a small state: absent or "1" sends sversion "0"
                    // and stores "1"; a successful sync below turns "1" into "2", after which the
                    // stored sversion is sent. So until one sync succeeds, every request sends
                    // "0".
                    if (StringUtil.isEmpty(girl) || "1".equals(girl)) {
                        mSversion = "0";
                        UserSharePreferences.set(key, "1");
                    }
                    updateMap.put("sversion", mSversion);
                }
                CardService cardServiceNetInterface=new CardService(SysConstants.REQUEST_QUERY_UPDATE,updateMap,"POST","JSON");
                if(cardServiceNetInterface.getError()==null){
                    int statusCode = cardServiceNetInterface.getStatusCode();
                    if(HttpStatus.SC_OK == statusCode){
                        if("0".equals(cardServiceNetInterface.getResponseStatus())){
                            JSONArray jsonArray = new JSONArray(cardServiceNetInterface.getCards());
                            String dString = cardServiceNetInterface.getDelete();
                            // A missing delete list is parsed as an empty array.
                            if (TextUtils.isEmpty(dString)) dString = "[]";
                            JSONArray djsonArray = new JSONArray(dString);
                            handleServerCard(jsonArray);
							//处理删除名片。
                            List<Card> deleteCard = new ArrayList<Card>();
                            for(int i=0;i<djsonArray.length();i++){
                                String id = djsonArray.getString(i);
                                if (!StringUtil.isEmpty(id)) {
                                    // 删除对应的分组个数。
                                    Map<String, Integer> map = Cards.getGroupIdByCardId(id);
                                    // Each group loses the count mapped to it before the rows go;
                                    // for example a map of group 3 to 2 subtracts 2 from group 3.
                                    if (map.size() > 0) {
                                        for (Map.Entry<String, Integer> entry : map.entrySet()) {
                                            Groups.addGroupNum(mContext, entry.getKey(), -entry.getValue());
                                        }
                                    }
                                    Cards.deleteCard(context, id);
                                }
                                CardAccessLogs.delete(context, mUserID, id);
                                CardIndexes.clear(context, id);
                                Card card = new Card();
                                card.cardID = id;
                                deleteCard.add(card);
                            }
                            FindSameCardThread.removeCard(deleteCard);
                            // The quiet GUI refresh is posted only when something was changed or
                            // deleted.
                            if(djsonArray.length()>0||jsonArray.length()>0){
                                EventBus.getDefault().post(new MainActivity.MainUpdateEvent(MainActivity.MainUpdateEvent.ACTION_UPDATE_GUI_QUIET));
                            }
                            // getString throws when lastupdatetime is missing, which skips saving
                            // the timestamp and everything after it.
                            String newLastUpdateTime = cardServiceNetInterface.getDataJSONObject().getString( "lastupdatetime");
                            String newSversion = cardServiceNetInterface.getDataJSONObject().optString( "sversion");
                            PreferenceWrapper.put(mUserID+"_timestamp", newLastUpdateTime);
                            String key = "jw_girl" + UserSharePreferences.getId();
                            String girl = UserSharePreferences.get(key);
                            if ("1".equals(girl)) UserSharePreferences.set(key, "2");
                            if(!TextUtils.isEmpty(newSversion))
                                PreferenceWrapper.put(mUserID+"_sversion",newSversion);
                            PreferenceWrapper.commit();
                            if(cardServiceNetInterface.getLogout()==1){ //单点登录
                                SystemUtil.printlnInfo("queryupdate单点登录");
                                LogoutController.singleLogout();
                            }else if(cardServiceNetInterface.getLogout()==0){ //启动socket
                                Context socketContext = ContextManager.getContext();
                                ((JwApplication)socketContext).getSocket().startSocket();
                            }

                        }
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }catch(OutOfMemoryError outOfMemoryError){
                outOfMemoryError.printStackTrace();
            }
        }
    }

    /**
     * Stores each card from an update array and collects those that count as new: isnew "1" after
     * processing, not the own card (type "1"), and with an id. Those are marked new, passed to the
     * duplicate finder, and announced together in one broadcast after the loop. Null and JSON-null
     * entries are skipped.
     */
    public void handleServerCard(JSONArray jsonArray) {
        ArrayList<String> newCardIds = new ArrayList<String>();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject bJsonObject = jsonArray.optJSONObject(i);
            if (bJsonObject == null || bJsonObject == JSONObject.NULL) {
                continue;
            }
            Card newcard = processCardJson(bJsonObject);
            if (newcard != null && "1".equals(newcard.getIsnew())
                    && !"1".equals(newcard.getCardType())
                    && !TextUtils.isEmpty(newcard.getCardID())) {
                newCardIds.add(newcard.getCardID());
                newcard.isnew = "1";
                FindSameCardThread.addFindCard(newcard);
            }
        }
        handleNewCard(newCardIds);
    }

    /**
     * 只处理一张名片。不用循环。
     *
     * @param jsonObject
     * @return
     */
    public Card handleServerCard(JSONObject jsonObject) {
        Card newcard = processCardJson(jsonObject);
        // Same new-card test as the array form, but the card is not passed to the duplicate
        // finder; the processed card is returned either way.
        if (newcard != null && "1".equals(newcard.getIsnew()) && !"1".equals(newcard.getCardType()) && !TextUtils.isEmpty(newcard.getCardID())) {
            ArrayList<String> newCardIds = new ArrayList<String>(1);
            newCardIds.add(newcard.getCardID());
            handleNewCard(newCardIds);
        }
        return newcard;
    }

    /**
     * Stores a card shared in chat through processShareCardJson, which always marks it new, so the
     * broadcast depends only on the card type and id.
     */
    public Card handleChatShareServerCard(JSONObject jsonObject) {
        Card newcard = processShareCardJson(jsonObject);
        if (newcard != null && "1".equals(newcard.getIsnew()) && !"1".equals(newcard.getCardType()) && !TextUtils.isEmpty(newcard.getCardID())) {
            ArrayList<String> newCardIds = new ArrayList<String>(1);
            newCardIds.add(newcard.getCardID());
            handleNewCard(newCardIds);
        }
        return newcard;
    }

    /**
     * Stores the card with no new-card broadcast.
     */
    public Card handleServerCardWithouBubble(JSONObject jsonObject) {
        return processCardJson(jsonObject);
    }

    /**
     * As above, but type 1 keeps the start and start time of an existing local row.
     */
    public Card handleServerCardWithouBubble1(JSONObject jsonObject) {
        return processCardJson(jsonObject, 1);
    }

    /**
     * Sends one broadcast listing the ids; a null or empty list sends nothing.
     */
    private void handleNewCard(ArrayList<String> newCardIds) {
        if (newCardIds != null && newCardIds.size() != 0) {
            DebugLog.logd("lingling is testing", "NetMethods----sendbroadcast");
            Intent newCardIntent = new Intent(BROADCAST_ACTION_NEW_CARD);
            newCardIntent.putStringArrayListExtra(INTENT_KEY_NEW_CARD, newCardIds);
            JwApplication.mContext.sendBroadcast(newCardIntent);
            DebugLog.logd("BroadcastReceiver", "new card sendBroadcast complete");
        }
    }

    private Card processCardJson(JSONObject bjsonObject) {
        return processCardJson(bjsonObject, 0);
    }

	/**
	 * 推送，更新，删除名片时传过来的名片信息处理
	 * 
	 * @param bjsonObject
	 *            object
	 * @return 处理后的名片
	 */
	private Card processCardJson(JSONObject bjsonObject, int type) {
		// Turns one server card into a local row. Every card is marked uploaded and successful; a
		// pending recognition image with the same image id can supply group and image path. The
		// own card (type "1") replaces the other own-card rows; any other card gets a middle
		// result and new flag derived from the local row and image, and is inserted or updated
		// unless Common.checkAndUpdateCard says no more work is needed.
		Card card = Card.obtainCardFromJSONObject(bjsonObject, mUserID);
        // 如果是跟帐号类型相关，再处理名片信息中的跟帐号类型相关的信息
		String isSecretoryCard = card.getTargetid();
        // Target id "0" marks the secretary card: it gets the per-user secretary card id, the
        // store flag, current timestamps and group 1 with its localised name.
        if("0".equals(isSecretoryCard)){
            card.setCardid( Card.getSecretoryCarid(mUserID));
			// 增加沟通秘书的标志位。
            card.setStore("true");
            String timestamp = "" + System.currentTimeMillis();
            card.setDateLine(timestamp);
            card.setLastupdate(timestamp);
            card.setGroupID("" + 1);
			card.setGroupName(mContext.getString(R.string.groupname1));
		}
        card.setIsupload("" + 1);
        card.setIssuccess( "" + 1);
		Image image = Images.queryImageByImageId(mContext, mUserID, card.getImageID());
        String imageType = "";
        if (image != null) {
            imageType = image.getImageType();
        }
        // 在名片详细控制成成功识别的情况下，更新相应groupId,groupName
		if(image!=null && !StringUtil.isEmpty(image.getGroupId()) && !StringUtil.isEmpty(image.getGroupName())){
			card.setGroupID(image.getGroupId());
			card.setGroupName(image.getGroupName());
		}
		// An image flagged for saving also copies the card into the phone contacts.
		if(image!=null && image.isSave()){
			CardDetailController mController = new CardDetailController(mContext);
			mController.saveCardToContact(card);
		}
        // An image of type "1" leaves the card's image path unchanged; other types supply their
        // own path.
        if (image!=null && !"1".equals(image.getImageType())) {
            card.setImagePath(image.getImagePath());
        }
        // 本地已存在该名片时，清空图片路径
        Card updateCard = Cards.queryCardByCardid(mContext,
				mUserID, card.getCardid(), card.getLocalCardId(), true);
        // With a local row already present the image path is cleared; type 1 also keeps the local
        // start and start time.
        if (updateCard != null) {
            card.setImagePath("");
			if (type == 1) {
				card.setStart(updateCard.getStart());
				card.setStartTime(updateCard.getStartTime());
			}
		}
		// 自己的名片
		if (card.cardType.equals("1")) {
			card.groupID = "" + 1;
			card.isupload = "" + 1;
            card.setDateLine("" + System.currentTimeMillis());
            if (updateCard != null) {
                if (Cards.returnCardCountByCardID(mContext, card.userID, card.cardID) > 0) {
                    if (isChangeLocalData(card, updateCard)) {
                        Cards.updateCardByCardIDNotUpdateGroup(mContext, card, updateCard.cardID);
                        Cards.deleteAllMyCardEx(mContext, card.getUserID(), card.getCardid());
                    }
                } else {
                    DebugLog.logd("query update", "no such card clean all");
                    Cards.deleteAllMyCard(mContext, card.userID);
                    Cards.insertCard(mContext, card);
                }
                // 当有直接替换的名片时，我的名片夹得去刷新列表数据
                EventBus.getDefault().post(new DataChangeEvent.MyCardChangeEvent());
            } else {
                Cards.insertCard(mContext, card);
            }
            // 删除图片数据，名片数据已经够用了。

			if (image != null) {
				Images.deleteImage(mContext, card.imageID);
			}
			// 在处理名片时，我加了一个标志，然后识别的时候好进行跳转
			if (image != null) {
				JwApplication.mJwApplication.setTakeMycardSuccess(true);
			}
			JwApplication.setMyCard(card);
		} else {
			// isnew is "1" when there is no local row, the local middle result is "1" or "2", it
			// is "4" with a pending image, or the image type is "1"; otherwise "-1". Example: a
			// local row with middle result "3" and no image gives "-1".
			String isnew = "-1";
            if ((updateCard == null) || "2".equals(updateCard.getMiddleResult()) || "1".equals(updateCard.getMiddleResult()) || ("4".equals(updateCard.getMiddleResult()) && image != null) || "1".equals(imageType)) {
                isnew = "1";
			}
			// With a local row, the old middle result is kept when there is no image and the image
			// id is "-1", or when the image type is "1"; any other case becomes "3". Without a
			// local row it is "3" only when an image exists, else empty. Example: a local row and
			// an image of type "2" give "3".
			String mr = "";
            if (updateCard != null) {
                if ((image == null && "-1".equals(card.getImageID())) || (image != null && "1".equals(image.getImageType()))) {
                    mr = updateCard.getMiddleResult();
                } else {
                    mr = "3";
                }
            } else {
                if (image != null) {
                    mr = "3";
                }
            }
			card.setMiddleResult(mr);
			card.setIsnew(isnew);
			// 更新名片才要保持中间状态
            if (updateCard != null && !TextUtils.isEmpty(updateCard.getCardID()) && "0".equals(card.getTargetid())) {
				card.setLastupdate(updateCard.getLastupdate());
				card.setDateLine(updateCard.getDateLine());
			}
			DebugLog.logd("query update", "middle result:" + card.getMiddleResult());
            // Taken for an existing row whose upload flag is not "1" or whose success flag is not
            // "0"; other existing rows and all new cards use the else branch.
            if (updateCard != null && !TextUtils.isEmpty(updateCard.getCardID()) && (!"1".equals(updateCard.getIsupload()) || !"0".equals(updateCard.getIssuccess()))) {
				boolean needMore = true;
				// With a real image id, Common.checkAndUpdateCard decides whether the rest of the
				// update still runs.
				if(!card.getImageID().equals("-1")){//修改否有照片上传的情况
					needMore= Common.checkAndUpdateCard(mUserName, mContext, card);
				}
				
				if(needMore){
					card.localSourceType = updateCard.localSourceType;
					// 此处对名片只进行属于详情中的修改，不进行分组的增减
                    if (isChangeLocalData(card, updateCard)) {
                        Cards.updateCardByCardIDNotUpdateGroup(mContext, card, updateCard.cardID);
                    }

                    // A kind 4 cloud message is sent when the local row was in middle state "1" or
                    // "2", in "4" with an image and a real image id, or in "3" with an image of
                    // type "1".
                    if ("1".equals(updateCard.getMiddleResult()) || "2".equals(updateCard.getMiddleResult()) || (!"-1".equals(card.getImageID()) && image != null && "4".equals(updateCard.getMiddleResult())) || "3".equals(updateCard.getMiddleResult()) && (image != null && "1".equals(image.getImageType()))) {
						MessageSender.send(mContext, new CloudMessage(card.getCardid(), card.getImageID(), imageType, 4));
						DebugLog.loge("cardetail cloud success broadcast send");
					}
				}
			} else {
				boolean needMore = true;
				if(!card.getImageID().equals("-1")){
					needMore= Common.checkAndUpdateCard(mUserName, mContext, card);
				}
				if(needMore){
					// A card with no local row adds one to every group it lists before insertion.
					if (updateCard == null) {
                        insertGroupNum(card.getGroupID());
                        Cards.insertCard(mContext, card);
                    } else {
                        if (isChangeLocalData(card, updateCard)) {
                            Cards.updateCardByCardIDNotUpdateGroup(mContext, card, updateCard.cardID);
                        } else {
                            SystemUtil.printlnInfo("updateCard change");
                        }
                    }
                    // A kind 4 cloud message is sent when an image existed or the local row was in
                    // middle state "1", "2" or "4".
                    if (image != null || (updateCard != null && ("1".equals(updateCard.getMiddleResult()) || "2".equals(updateCard.getMiddleResult()) || "4".equals(updateCard.getMiddleResult())))) {
						MessageSender.send(mContext, new CloudMessage(card.getCardid(), card.getImageID(), imageType, 4));
					}
				}
			}
			// The image record with a real id is removed once the card itself is stored.
			if (!TextUtils.isEmpty(card.getImageID()) && !"-1".equals(card.getImageID())) {
                Images.deleteImage(mContext, card.getImageID());
            }
        }
        return card;
	}

    /**
     * 旧：“a,b” 新：“c,d”
     * 比如原来是a,b 改为c,d
     * 则要减 a,b。要加c,d
     * 所以以a,b为底，减去与c，d相同的值，然后与旧的为基础，去掉相同的值，剩下的就是需要比较的值
     * @param context
     * @param oldGroupId
     * @param newGroupId
     */
    public static void changeGroup(Context context, String oldGroupId ,String newGroupId){
        // Worked through: old "1,2,3" and new "2,4". Identical normalised strings return at once;
        // otherwise common ids are struck from both lists pairwise, leaving olds [1,3] and news
        // [4], so groups 1 and 3 each lose one card and group 4 gains one. The i-- after a removal
        // re-examines the element that slid into position i.
        SystemUtil.printlnInfo("-------------");
        String oldIds = StringUtil.getStrings(oldGroupId);
        String newIds = StringUtil.getStrings(newGroupId);
        SystemUtil.printlnInfo("old = " + oldIds );
        SystemUtil.printlnInfo("new = " + newIds );
        if(oldIds.equals(newIds)){
            return;
        }
        List<String> olds = (List) Arrays.array(oldIds);
        List<String> news = (List) Arrays.array(newIds);
        for(int i = 0 ; i < olds.size(); i++){
            for(int j = 0 ; j < news.size(); j++){
                if(olds.get(i).equals(news.get(j))){
                    olds.remove(i);
                    news.remove(j);
                    i--;
                    break;
                }
            }
        }
        for(String id : olds){
            SystemUtil.printlnInfo("移除:" + id + "   分组:" + id);
            Groups.addGroupNum(context, id, -1);
        }
        for(String id : news){
            SystemUtil.printlnInfo("添加:" + id + "   分组:" + id);
            Groups.addGroupNum(context, id, 1);
        }
        SystemUtil.printlnInfo("-------------");
    }

	/**
	 * 插入分组名片个数
	 * @param sGroupID 
	 */
	private void insertGroupNum(String sGroupID) {
		// Adds one to each comma-separated group, for example "1,3" bumps groups 1 and 3; empty
		// input changes nothing.
		if(StringUtil.isEmpty(sGroupID)){
			return;
		}
		String[] groupIds = sGroupID.split(",");
		for(String groupId:groupIds){
			Groups.addGroupNum(mContext, groupId, 1);
		}
	}
	
	/**
	 * Looks up the local row by card id and local id before comparing; the lookup must find a row,
	 * since the two-argument form reads it without a null check.
	 */
	private boolean isChangeLocalData(Card card){
        Card localCard = Cards.queryCardByCardid(mContext, UserSharePreferences.getId(), card.cardID, card.getLocalCardId(), false);
		return isChangeLocalData(card,localCard);
	}
	
	/**
	 * Decides whether the server copy may overwrite the local row. A row flagged deleted, or one
	 * with a newer timestamp, wins: its sync is reset to just the delete or update mark and
	 * written back, renaming the row when the ids differ, and false is returned when that write
	 * touched at least one row. Otherwise group counts move from the local groups to the card's
	 * groups and true is returned, so the caller performs the write it guards with this call.
	 */
	private boolean isChangeLocalData(Card card , Card localCard){
		boolean result = true;
		if(localCard.isDeleteFlag()){
			localCard.sync = 0;
			localCard.doDelete();
            int row = Cards.updateCardSync(ContextManager.getContext(), card.cardID, card.getLocalCardId(), localCard.sync, isUpdateCardId(card,localCard));
			if(row>=1){
				result = false;
			}
		}else 
		if((localCard.isIOSTimestamp()? 1000:1) * localCard.getTimeStamp() > (card.isIOSTimestamp()? 1000:1) * card.getTimeStamp()){
			localCard.sync = 0;
			localCard.doUpdate();
            int row = Cards.updateCardSync(ContextManager.getContext(), card.cardID, card.getLocalCardId(), localCard.sync , isUpdateCardId(card,localCard));
			if(row>=1){
				result = false;
			}
		}else{
            changeGroup(mContext, localCard.groupID, card.groupID);
        }
		return result;
	}

    /**
     * True when the incoming id is empty or differs from the local row's id; tells updateCardSync
     * whether to rewrite the id.
     */
    private boolean isUpdateCardId(Card card , Card localCard){
        return StringUtil.isEmpty(card.getCardID()) || !card.getCardID().equals(localCard.getCardID());
    }
    /**
     * Stores a chat-shared card without consulting pending images: secretary handling as in
     * processCardJson, dateline set to now even for the secretary card, then an insert when no row
     * has its id, or an update plus clearing its access log otherwise. It always marks the card
     * new and requests a full GUI update.
     */
    private Card processShareCardJson(JSONObject bjsonObject) {
		Card card = Card.obtainCardFromJSONObject(bjsonObject, mUserID);
		String isSecretoryCard = card.getTargetid();
        if("0".equals(isSecretoryCard)){
                // 秘书id
            card.setCardid(Card.getSecretoryCarid(mUserID));
			card.setStore("true");
            String timestamp = "" + System.currentTimeMillis();
            card.setDateLine(timestamp);
            card.setLastupdate(timestamp);
            card.setGroupID("" + 1);
			card.setGroupName(mContext.getString(R.string.groupname1));
		}
        card.setDateLine("" + System.currentTimeMillis());
        card.setIsupload("" + 1);
        card.setIssuccess("" + 1);
		DebugLog.logd("query update", "not my card");
        String cardid = card.getCardID();
        int cardCount = Cards.returnCardCountByCardID(mContext, mUserID, cardid);
        card.setIsnew("1");
        if (cardCount == 0) {
            Cards.insertCard(mContext, card);
			} else {
            Cards.updateCardByCardIDNotUpdateGroup(mContext, card, card.cardID);
            CardAccessLogs.delete(mContext, mUserID, card.getCardID());
		}
                EventBus.getDefault().post(new MainActivity.MainUpdateEvent(MainActivity.MainUpdateEvent.ACTION_UPDATE_GUI));
		return card;
	}


	/**
	 * 判断是否显示奖励提示
	 * 
	 * @param dateline
	 * @return
	 */
	private boolean isShowMyCardPrompt(String dateline) {
		// 根据保存的上次提示奖励的时间，判断本次显示奖励的时间是否大于一分钟

		boolean isShown = false;

		// True when no earlier prompt time is stored or at least a minute has passed. Example:
		// last 1,000,000 and now 1,059,999 give 59,999 ms, so no prompt; now 1,060,000 would show
		// it. Both values must parse as longs, or NumberFormatException is thrown.
		String lastDateLine = PreferenceWrapper.get(mUserID, "mycard_dataline", "");

		if (!TextUtils.isEmpty(lastDateLine)) {
			long last = Long.parseLong(lastDateLine);

			long now = Long.parseLong(dateline);

			long duration = now - last;

			isShown = duration >= 60 * 1000;
		} else {
			isShown = true;
		}

		return isShown;
	}

	/**
	 * Fetches recognition results for pending cards, identified by their image ids, and applies
	 * three lists from the reply: recognised cards, duplicates the server matched to existing
	 * cards, and failures. Recognised cards are stored much as in processCardJson, duplicates
	 * replace the pending row, and failures update the image records; notifications report counts
	 * when the notification preference is "1". The finally block posts a GUI update even when the
	 * request fails.
	 */
	public void queryCard(List<Card> cardinglist, boolean isSocket) {
        try {
            StringBuilder getCardId = new StringBuilder();
			HashMap<String, String> cardMap=new HashMap<String,String>();
			cardMap.put("userId", mUserID);
			int size=cardinglist.size();
			// Joins image ids with commas and no trailing separator: images a, b and c give
			// "a,b,c"; an empty list sends an empty string.
			for (int i=0;i<size;i++) {
				getCardId.append(cardinglist.get(i).getImageID());
				if (i<size-1) {
					getCardId.append(",");
				}
			}
			cardMap.put("verifyid", getCardId.toString());
			CardService cardServiceNetInterface=new CardService(SysConstants.REQUEST_QUERY_CARD,cardMap,"POST","JSON");
			if(cardServiceNetInterface.getError()==null){
				int statusCode = cardServiceNetInterface.getStatusCode();
				if(HttpStatus.SC_OK == statusCode){
					if("0".equals(cardServiceNetInterface.getResponseStatus())){
						JSONArray jsonArray = new JSONArray(cardServiceNetInterface.getCards());
						JSONArray ajsonArray = new JSONArray(cardServiceNetInterface.getNotOcrMsg());
                        String dupCardJsonString = cardServiceNetInterface.getRepeatCard();
                        if (TextUtils.isEmpty(dupCardJsonString)) dupCardJsonString = "[]";
                        JSONArray dupcardArray = new JSONArray(dupCardJsonString);
                        int len = jsonArray == null ? 0 : jsonArray.length();
                        ArrayList<String> newCardids = new ArrayList<String>(len);
                        for(int i=0;i<len;i++){
                            String imageType="";
                            JSONObject bjsonObject = (JSONObject) jsonArray.opt(i);
                            Card card = Card.obtainCardFromJSONObject(bjsonObject, mUserID);
							// Results whose image id is "-1" are skipped entirely, including the
							// behaviour action recorded below.
							if (!"-1".equals(card.getImageID())) {
                            card.setIsupload("" + 1);
                            card.setIssuccess("" + 1);
                                card.setTimeStamp(System.currentTimeMillis());
								Image image = Images.queryImageByImageId(mContext, mUserID, card.getImageID());
                            if (image != null) {
                                imageType = image.getImageType();
                            }

                            if (image != null && !StringUtil.isEmpty(image.getGroupId()) && !StringUtil.isEmpty(image.getGroupName())) {
                                // 根据名片图片重新设置，名片所在分组的信息
                                card.setGroupName(image.getGroupName());
                                card.setGroupID(image.getGroupId());
                            }

                            if (image != null && image.isSave()) {
								CardDetailController mController = new CardDetailController(mContext);
								mController.saveCardToContact(card);
                            }

                            if (!"1".equals(imageType) && image != null) {
                                card.setImagePath(image.getImagePath());
                            }

                            // Own card result: replaces any existing own cards, counts it into its
                            // group, keeps the stored signature when the server sends none, and
                            // flags the successful own-card capture.
                            if (card.cardType.equals("1")) {
								card.groupID = ""+1;
								card.isupload = ""+1;
                                card.setDateLine("" + System.currentTimeMillis());
								String dateLine = JwApplication.getMyCard().getDateLine();
								// 服务器并没有返回签名数据，所以直接在这里处理一下
								if (TextUtils.isEmpty(card.getSignature()) && JwApplication.getMyCard() != null) {
									card.setSignature(JwApplication.getMyCard().getSignature());
								}
                                if (Cards.returnMyCardCount(mContext, card.userID) > 0) {
                                    Cards.deleteAllMyCard(mContext, card.userID);
                                    Cards.insertCard(mContext, card);
                                    Groups.addGroupNum(mContext, card.getGroupID(), 1);
                                    // 更新我的名片
                                    EventBus.getDefault().post(new DataChangeEvent.MyCardChangeEvent());
                                } else {
                                    Groups.addGroupNum(mContext, card.getGroupID(), 1);
                                    Cards.insertCard(mContext, card);
                                }
                                // 删除图片数据，名片数据已经够用了。
								// 在处理名片时，我加了一个标志，然后识别的时候好进行跳转
									if (image != null) {
									Images.deleteImage(mContext, card.imageID);
									}
									JwApplication.mJwApplication.setTakeMycardSuccess(true);
								JwApplication.setMyCard(card);
								// The recognition prompt is posted only when the dateline changed
								// and at least a minute passed since the last prompt, whose time
								// is then stored.
								if (!card.getDateLine().equals(dateLine)){
									if (isShowMyCardPrompt(card.getDateLine())) {
										EventBus.getDefault().post("recognizemycardsuccess");
										PreferenceWrapper.put(mUserID, "mycard_dataline", card.getDateLine());
										PreferenceWrapper.commit();
									}
								}
                            } else {
                                DebugLog.logd("query update", "not my card");
                                String cardid = card.getCardID();
                                int cardCount = Cards.returnCardCountByCardID(mContext, mUserID, cardid);
                                Card updateCard = Cards.queryCardByCardid(mContext, mUserID, cardid);
                                String isnew = updateCard.isnew;
                                // Same new-flag and middle-result rules as processCardJson, except
                                // that middle result "4" counts as new without needing an image,
                                // and the row's current isnew is kept otherwise.
                                if ((cardCount == 0) || "2".equals(updateCard.getMiddleResult()) || "1".equals(updateCard.getMiddleResult()) || "4".equals(updateCard.getMiddleResult()) || "1".equals(imageType)) {
                                    isnew = "1";
								}
								String mr = "";
				                if (cardCount != 0) {
				                    if ((image == null && "-1".equals(card.getImageID())) || (image != null && "1".equals(image.getImageType()))) {
				                        mr = updateCard.getMiddleResult();
				                    } else {
				                        mr = "3";
				                    }
				                } else {
				                    if (image != null) {
				                        mr = "3";
				                    }
				                }
                                // Source types "200" and "0" both map to the local source type
                                // "200".
                                if ("200".equals(card.getSourceType()) || "0".equals(card.getSourceType())) {
                                    card.localSourceType = "200";
								}
								card.setMiddleResult(mr);
								card.setIsnew(isnew);
								DebugLog.logd("query update", "middle result:"+card.getMiddleResult());
								if (!TextUtils.isEmpty(updateCard.getCardID()) && (!"1".equals(updateCard.getIsupload()) || !"0".equals(updateCard.getIssuccess()))) {
								    boolean needMore = true;
                                    if (!card.getImageID().equals("-1")) {
                                        needMore = Common.checkAndUpdateCard(mUserName, mContext, card);
                                    }
									if(needMore){
										Cards.updateCardByCardIDNotUpdateGroup(mContext, card, updateCard.cardID);
                                        // A kind 4 cloud message when the old middle result is
                                        // "1", "2" or "4", or when it is "3" or empty with an
                                        // image of type "1" or "2".
                                        if ("1".equals(updateCard.getMiddleResult()) || "2".equals(updateCard.getMiddleResult()) || "4".equals(updateCard.getMiddleResult()) || ("3".equals(updateCard.getMiddleResult()) || "".equals(updateCard.getMiddleResult())) && image != null && ("1".equals(image.getImageType()) || "2".equals(image.getImageType()))) {
											MessageSender.send(mContext, new CloudMessage(card.getCardid(),card.getImageID(),imageType, 4));
											DebugLog.loge("cardetail cloud success broadcast send");
										}
									}

                                } else {
                                    boolean needMore = true;
                                    if (!card.getImageID().equals("-1")) {
                                        needMore = Common.checkAndUpdateCard(mUserName, mContext, card);
                                    }
									if(needMore){
										if (cardCount == 0) {
											Groups.addGroupNum(mContext, card.getGroupID(), 1);
											Cards.insertCard(mContext, card);
                                        } else {
                                            // An existing row reaching this branch loses one from
                                            // its old group count; the new group is not
                                            // incremented here.
                                            Groups.addGroupNum(mContext, updateCard.getGroupID(), -1);
                                            Cards.updateCardByCardIDNotUpdateGroup(mContext, card, updateCard.cardID);
                                        }
                                        if (image != null || (updateCard != null && ("1".equals(updateCard.getMiddleResult()) || "2".equals(updateCard.getMiddleResult()) || "4".equals(updateCard.getMiddleResult())))) {
											MessageSender.send(mContext, new CloudMessage(card.getCardid(),card.getImageID(),imageType, 4));
											DebugLog.loge("shoot cloud success broadcast send");
										}
									}
                                }
                                if (!TextUtils.isEmpty(card.getImageID()) && !"-1".equals(card.getImageID())) {
                                    DebugLog.logd("query update", "delete images with imageid:" + card.getImageID());
									// When no image record matches the id, images are removed by
									// card id instead.
									if (Images.queryImageByImageId(mContext, card.getUserID(), card.getImageID())==null) {
										Images.deleteImageByCardid(mContext, card.getUserID(), card.getCardID());
									}else{
										Images.deleteImage(mContext, card.getImageID());
									}
                                }
                            }
								// Records one behaviour action per stored result, with a code that
								// depends on whether login mode is "5".
								if(PreferenceWrapper.get( "loginMode", "0").equals("5")){
									Behaviour.addAction("8010", mContext);
								}else{
									Behaviour.addAction("3007", mContext);
								}
							}

                        }
                        int dupcount = 0;
                        for (int i = 0; i < dupcardArray.length(); i++) {
                            JSONObject dupjsonObject = (JSONObject) dupcardArray.opt(i);
                            Card card = new Card();
                            card.setImageID(dupjsonObject.optString("verifyId"));
                            card.setCardID(dupjsonObject.optString("repeatCardId"));
                            card.setUserID(mUserID);
                            // A duplicate with a real card id drops the pending row for the image,
                            // updates the existing card, counts it, adds its id once to the new-id
                            // list, and removes its access log and image. An id of "-1" turns the
                            // image record into a failure with the current time and an empty
                            // remark.
                            if(!card.cardID.equals("-1")){
                                //如果查重的时候拿到的结果中的cardId为-1，则不需要做查重处理
                                //服务器端已经查重处理
                                Cards.deleteCardByImageID(mContext, mUserID, card.getImageID());
                                Cards.updateDuplicateCard(mContext, card);
                                dupcount = dupcount + 1;
                                if(!newCardids.contains(card.getCardID())) {
                                    newCardids.add(card.getCardID());
                                }
                                CardAccessLogs.delete(mContext, mUserID, card.cardID);
                                Images.deleteImage(mContext, card.imageID);
                            }else{
                                Cards.deleteCardByImageID(mContext, mUserID, card.getImageID());
                                card.setDateLine(Tool.nowTime());
                                card.setRemark("");
                                Images.updateDisFail(mContext, card);
                            }
                        }
                        handleNewCard(newCardids);
                        ServiceController serviceController = new ServiceController();
	                	if(PreferenceWrapper.get( "notification", "1").equals("1")){
                            // The success notification counts recognised cards plus real
                            // duplicates.
                            serviceController.showNotificationSuccess(jsonArray.length() + dupcount, isSocket);
	                	}

                        int dupfailCount = 0;
						List<String> dbFailImageIds = returnDbFailImageIds();
                        // Without stored failed images every failure counts; otherwise only
                        // failures whose verifyId is not in that list. Example: 3 failures, 1 of
                        // them already stored, give 2.
                        int failCountAfterFilterDb = dbFailImageIds == null ? ajsonArray.length() : 0;
					                for(int i=0;i<ajsonArray.length();i++){
                            JSONObject njsonObject = (JSONObject) ajsonArray.opt(i);
							// 过滤数据库中查询到的名片
                            if (dbFailImageIds != null && (!dbFailImageIds.contains(njsonObject.optString("verifyId")))) {
                                failCountAfterFilterDb++;
                            }
                            String cardId = njsonObject.optString("cardId");
                            Card card = Cards.queryCardByCardid(mContext, mUserID, cardId);
                            card.setCardid(cardId);
								Image image = Images.queryImage(mContext, mUserID, card.getCardid());
                            // errorType "-2" removes the image and, for middle result "1", the
                            // pending row; these are subtracted from the failure notification
                            // count.
                            if ("-2".equals(njsonObject.optString("errorType"))) {
                                card.setImageID(njsonObject.optString("verifyId"));
                                card.setIssuccess("" + 2);
                                card.setUserID(mUserID);
                                card.isupload = "" + 1;
                                card.groupID = "" + 1;
								card.groupName = mContext.getString(R.string.groupname1);
								// 存储名片识别失败时的错误信息
								card.setRemark(njsonObject.optString("errorMsg"));
								if ("1".equals(card.middleResult)) {
									Cards.deleteCardByImageID(mContext, mUserID, card.imageID);
								}
								Images.deleteImage(mContext, card.imageID);
								dupfailCount = dupfailCount + 1;
							} else {
                                card.setImageID(njsonObject.getString("verifyId"));
                                card.setDateLine(Tool.nowTime());
                                card.setIssuccess("" + 2);
                                card.setUserID(mUserID);
                                card.isupload = "" + 1;
                                card.groupID = "" + 1;
								card.groupName = mContext.getString(R.string.groupname1);
								// 拍摄名片上传时,存储识别失败错误信息
								card.setRemark(njsonObject.getString("errorMsg"));
								// 处理当识别失败的情况下上传认为时区分对应的名片
								// 存在一种情况，在通讯录导入的状态下，该名片全部换成名片夹中名片
								if ((image != null && "1".equals(image.getImageType())) || "4".equals(card.getMiddleResult())) {
									// 识别失败的情况下修正数据
									Cards.updateCardNewByCardid(mContext, mUserID, card.getCardid());
									// A failed image of type "1" also has its file removed from
									// storage.
									if (image != null && "1".equals(image.getImageType())) {
										File f = new File(image.getImagePath());
										if (f != null && f.exists()) {
											f.delete();
										}
									}
									Images.deleteImage(mContext, card.imageID);
								} else {
									// 上传结果为识别失败的情况下，处理拍摄名片的数据更新处理
									Cards.deleteCardByImageID(mContext, mUserID, card.imageID);
									Images.updateDisFail(mContext, card);
								}
							}
							// 接口返回时做对于通知的处理
						    String imageType = image == null ? "" : image.getImageType();
						    // Every failure sends a kind 5 cloud message with the image type, or
						    // an empty type when no image was found.
						    MessageSender.send(mContext, new CloudMessage(card.getCardid(),card.getImageID(),imageType, 5));
					                }

                    if (failCountAfterFilterDb > 0) {
                        if (PreferenceWrapper.get("notification", "1").equals("1")) {
                            // Shows failures minus the "-2" ones; for example
                            // failCountAfterFilterDb 3 and dupfailCount 1 show 2.
                            serviceController.showNotificationFail(failCountAfterFilterDb - dupfailCount, isSocket);
                        }
                    }
                }
			}
			}

		} catch (Exception e) {
			e.printStackTrace();
        } finally {
            EventBus.getDefault().post(new MainActivity.MainUpdateEvent(MainActivity.MainUpdateEvent.ACTION_UPDATE_GUI));
		}

	}

    /**
     * 返回数据库中失败的名片id
     * @return
     */
	private List<String> returnDbFailImageIds() {
        // Returns null rather than an empty list when no failed cards are stored, which queryCard
        // reads as counting every failure.
        List<Card> dbFailCards = Images.returnDealFailCard(mContext, mUserID);
        List<String> dbFailImageIds = null;
        if(dbFailCards != null && dbFailCards.size() > 0){
            dbFailImageIds = new ArrayList<String>();
            for (Card card : dbFailCards) {
                dbFailImageIds.add(card.getImageID());
            }
        }
		return dbFailImageIds;
	}

	/**
	 * 修改USER个人设置
	 * 
	 * @param privacy
	 * @return
	 */
	public String requestPersonalSetting(String privacy) {
		// Returns the server's message on success, and an empty string on request error, non-200
		// status, non-zero response status or exception.
		String status = "";
		try {
			HashMap<String, String> hashMap = new HashMap<String, String>();
			hashMap.put("userId", mUserID);
			hashMap.put("privacy", privacy);

			NetworkCenter messageNetInterface = new NetworkCenter(
					SysConstants.REQUEST_USER_PRIVACY, hashMap,
					"POST", "JSON");

			if (messageNetInterface.getError() == null) {
				if ((messageNetInterface.getStatusCode() == HttpStatus.SC_OK)
						&& ("0".equals(messageNetInterface.getResponseStatus()))) {
					status = messageNetInterface.getMessage();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return status;
    }

	/**
	 * 请求保护隐私信息
	 * 
	 * @param cardIds
	 * @param privacy
	 * @return
	 */
	public String requestSetting(String cardIds, String privacy) {
		// Same result rules as requestPersonalSetting, applying the privacy value to the given
		// card ids.
		String status = "";
		try {
			HashMap<String, String> hashMap = new HashMap<String, String>();
			hashMap.put("userId", mUserID);
			hashMap.put("cardIds", cardIds);
			hashMap.put("privacy", privacy);

			NetworkCenter messageNetInterface = new NetworkCenter(
					SysConstants.REQUEST_SETPRIVACY, hashMap,
					"POST", "JSON");

			if (messageNetInterface.getError() == null) {
				if ((messageNetInterface.getStatusCode() == HttpStatus.SC_OK)
						&& ("0".equals(messageNetInterface.getResponseStatus()))) {
					status = messageNetInterface.getMessage();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return status;
    }

	/**
	 * 请求原始图片的url
	 * 
	 * @param imageid
	 * @param carid
	 * @return
	 */
	public String requestCardOriginalpic(String imageid, String carid) {
		// Returns front and back URLs joined by "@@@", each empty when absent or null in the
		// reply. Example: front "x" with no back gives "x@@@". A request error returns an empty
		// string without the separator, while other failures still give "@@@".
		String picurl = "";
        String backpicurl = "";
		try {
			HashMap<String, String> hashMap = new HashMap<String, String>();
			hashMap.put("userId", mUserID);
			hashMap.put("verifyId", imageid);
			hashMap.put("cardId", carid);

            CardService cardServiceNetInterface = new CardService(SysConstants.REQUEST_ORIGINALPIC, hashMap, "POST", "JSON");

            if (cardServiceNetInterface.getError() != null) {
                return picurl;
            }else if ((cardServiceNetInterface.getStatusCode() == HttpStatus.SC_OK) && ("0".equals(cardServiceNetInterface.getResponseStatus()))) {
                    JSONObject json = cardServiceNetInterface.getDataJSONObject();

                    DebugLog.logd("http",json.toString());

                    if (json.has("picurl") && !json.isNull("picurl")) {
						picurl = json.getString("picurl");
					}
					//正面，反面
                    if (json.has("backpicurl") && !json.isNull("backpicurl")) {
                        backpicurl = json.getString("backpicurl");
                    }
                }
        } catch (Exception e) {
            e.printStackTrace();
        }
        picurl = picurl + "@@@" + backpicurl;
        return picurl;
    }
	
	public String requestCardOriginalpicFront(String imageid,String carid){
		String picurl = "";
		// An empty image id returns an empty string without any request.
		if (!TextUtils.isEmpty(imageid)) {
            try {
                HashMap<String, String> hashMap = new HashMap<String, String>();
                hashMap.put("userId", mUserID);
                hashMap.put("verifyId", imageid);
                hashMap.put("cardId", carid);

                CardService cardServiceNetInterface = new CardService(SysConstants.REQUEST_ORIGINALPIC, hashMap, "POST", "JSON");
                if (cardServiceNetInterface.getError() == null) {
                    if ((cardServiceNetInterface.getStatusCode() == HttpStatus.SC_OK) && ("0".equals(cardServiceNetInterface.getResponseStatus()))) {
                        JSONObject json = cardServiceNetInterface.getDataJSONObject();

                        DebugLog.logd("http", json.toString());

                        if (json.has("picurl") && !json.isNull("picurl")) {
                            picurl = json.getString("picurl");
                        }
                    }
                }
            }catch(Exception e){
                e.printStackTrace();
            }
        }
        return picurl;
	}

	/***
	 * Card --> KEY_CARD
	 * @param userId
	 * @param cardId
	 * @return
	 */
	public Map<String, Object> requestGetSync(String userId, String cardId) {
		// Returns a map holding the parsed card under KEY_CARD, or null when the request errored,
		// the status is not 200, the data has no card, or the card has no id, name, mobile or
		// email.
		Map<String, Object> resultMap = new HashMap<String, Object>();
		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("userId", userId);
		hashMap.put("cardId", cardId);
		CardService cardServiceNetInterface = new CardService(SysConstants.REQUEST_GET_SYNC, hashMap, "POST", "JSON");
		if (cardServiceNetInterface.getError() != null) {
			resultMap = null;
		}else if(cardServiceNetInterface.getStatusCode() == HttpStatus.SC_OK){
			JSONObject data = cardServiceNetInterface.getDataJSONObject();
			if(StringUtil.isEmpty(data.optString("card"))){
				resultMap = null;
			}else{
				Card card = Card.obtainCardFromJSONObject(data.optJSONObject("card"), userId);
				if(StringUtil.isEmpty(card.cardID)
						&& StringUtil.isEmpty(card.getAllName().trim()) 
						&& StringUtil.isEmpty(card.getMobile())
						&& StringUtil.isEmpty(card.getEmail())){
					resultMap = null;
				} else {
					resultMap.put("KEY_CARD", card);
				}
			}
		}else{
			resultMap = null;
		}
		
		return resultMap;
	}

	private void buildUpdateNotification(StringBuilder sb, String title, JSONObject json,
			CardTool in) {
		// Appends a titled block for the fields present in json, using the CardTool entries as
		// key-to-label pairs. Nothing is written for null, JSON-null or empty json. An "im" value
		// is split by CardController.getIM into three labelled lines; an empty value or one
		// containing "@@@" goes through addSb, one line per piece; other values give one
		// "label:value" line.
		if(json == null || json == JSONObject.NULL){
			return;
		}
		if(json.length()>0){
			sb.append("---").append(title).append("----").append("\n");
		}else{
			return;
		}

		Iterator<CardTool.Entry<String, String>> itor = in.iterator();
		while (itor.hasNext()) {
			CardTool.Entry<String, String> obj = itor.next();
			String outpName = null;
			Object inpValue;
			outpName = obj.getKey();
			if (json.has(outpName) && !json.isNull(outpName)) {
				inpValue = json.optString(outpName);
				if ("im".equals(outpName) || (!StringUtil.isEmpty(inpValue.toString()) && !inpValue.toString().contains("@@@"))) {
					if("im".equals(outpName)){
						Object[] mim_info = CardController.getIM((String) inpValue);
						 addSb(sb, mim_info[0].toString(), "微信");
			                addSb(sb, mim_info[1].toString(), "QQ");
			                addSb(sb, mim_info[2].toString(), "IM");
					}else{
						sb.append(obj.getValue()).append(":").append(inpValue.toString()).append("\n");
					}
					} else {
					String val = inpValue.toString();
					addSb(sb, val, obj.getValue());
				}
			}
		}
	}

	private void addSb(StringBuilder sb, String val, String value) {
		String[] vals = val.split("@@@");
		for(String va : vals){
			sb.append(value).append(":").append(va).append("\n");
		}
	}
	  

    /***
     * 申请实时同步
     * @param userId
     * @param cardId
     * @param apply
     * @return
     */
	public boolean requestApplySync(String userId, String cardId, boolean apply) {
		// Returns the data's boolean result on success, and false on any failure, with exceptions
		// only logged.
		boolean result = false;
		try {
			HashMap<String, String> hashMap = new HashMap<String, String>();
			hashMap.put("userId", userId);
			hashMap.put("cardId", cardId);
			hashMap.put("apply", apply+"");
			CardService cardServiceNetInterface = new CardService(SysConstants.REQUEST_APPLY_SYNC, hashMap, "POST", "JSON");
			if (cardServiceNetInterface.getError() == null) {
				if ((cardServiceNetInterface.getStatusCode() == HttpStatus.SC_OK) && ("0".equals(cardServiceNetInterface.getResponseStatus()))) {
					result = cardServiceNetInterface.getDataJSONObject().optBoolean("result");
                }
            }
        } catch (Exception e) {
            DebugLog.logd("data",e.getMessage());
        }

		return result;
	}
	
	public  void backToFront(String userId, boolean auto) {
		// Reports the app coming to the foreground; on HTTP 200 the formatted current time is
		// stored under lastactive- plus the stored user id.
		try {
			HashMap<String, String> hashMap = new HashMap<String, String>();
			hashMap.put("userId", userId);
            hashMap.put("auto", String.valueOf(auto));
			CardService cardServiceNetInterface = new CardService(SysConstants.REQUEST_BACKTOFRONT, hashMap, "POST", "JSON");
			if (cardServiceNetInterface.getError() == null) {
				int statusCode = cardServiceNetInterface.getStatusCode();
				if (statusCode == HttpStatus.SC_OK) {
					String currentDate = Tool.formatTime(String.valueOf(System.currentTimeMillis()));
					PreferenceWrapper.put("lastactive-" + PreferenceWrapper.get("userID", "0"),currentDate);
					PreferenceWrapper.commit();
                }
                DebugLog.logd("backToFront","backToFront=" + statusCode);
            } else {
                DebugLog.logd("backToFront","cardServiceNetInterface.getError()=" + cardServiceNetInterface.getError());
            }
        } catch (Exception e) {
            DebugLog.logd("backToFront",e.getMessage());
        }
    }
}
