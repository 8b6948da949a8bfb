/*
 * Shows a card photo whose recognition failed, with the failure reason, and lets the user reshoot
 * it, delete it, type the details in by hand, see shooting tips or leave. onCreate reads path,
 * time, imageID, cardType and errormsg from the launching intent, looks up the stored image's
 * type, and uses these to decide which buttons are visible. onClick opens the reshoot or edit
 * screen that matches cardType and imageType. When one of those screens reports success,
 * onActivityResult deletes the image record, posts a GUI update on EventBus and finishes. A
 * broadcast receiver, registered in onCreate and unregistered in onDestroy, does the same.
 */
package com.pellezo.card;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pellezo.card.MainActivity.MainUpdateEvent;
import com.pellezo.card.activity.card.EditNewCardActivity;
import com.pellezo.card.app.JwApplication;
import com.pellezo.card.app.PreferenceWrapper;
import com.pellezo.card.entity.Image;
import com.pellezo.card.entity.dao.Images;
import com.pellezo.card.tool.ToastUtil;
import com.pellezo.card.ui.util.ShootTipsActivity;
import com.pellezo.card.view.JwAlertDialog;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.List;

public class CheckImageActivity extends BaseActivity {
    /**
     * Runs on the reshoot-success action registered in onCreate. It deletes the record for
     * imageID, asks the main screen to refresh, then closes. If any step throws, the exception is
     * printed and the screen stays open.
     */
    private BroadcastReceiver sucessReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                Images.deleteImage(CheckImageActivity.this,imageID);
                EventBus.getDefault().post(new MainUpdateEvent(MainActivity.MainUpdateEvent.ACTION_UPDATE_GUI));
                CheckImageActivity.this.finish();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    private ImageView imageView;
    private Bitmap bmp;
    private String path;
    private Context context;
    private String time;
    /**
     * Key of the failed image; every delete path in this class removes the record with this id.
     */
    private String imageID;
    /**
     * Request codes for startActivityForResult. PHOTO_TAKE_PHOTO is also the result code that the
     * my-card reshoot screen must return.
     */
    private static final int PHOTO_TAKE_PHOTO=4;
    private static final int TAKE_PHOTO_SUCCESS = 1004;
    private static final int EDIT_MY_CARD = 1005;
    private TextView textView;
    public String userID;
    private String cardType;
    /**
     * Stays "0" unless a stored record says otherwise. "1" and "2" pick special reshoot screens in
     * onClick, and any value other than "0" hides manual input.
     */
    private String imageType;
    private RelativeLayout takeLeadIv;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState); 
        this.setContentView(R.layout.checkimage);
        userID = PreferenceWrapper.get("userID","0");
        imageView = (ImageView)findViewById(R.id.checkImageView);
        textView = (TextView)findViewById(R.id.erromsg);
        takeLeadIv = (RelativeLayout) findViewById(R.id.iv_take_lead);
        
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.pellezo.card.action.reshootsucess");
        // From API 33 the receiver is registered as not exported, so broadcasts sent by other apps
        // do not reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            this.registerReceiver(sucessReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            this.registerReceiver(sucessReceiver, filter);
        }
        Bundle extras = getIntent().getExtras();


        context = this.getApplicationContext();
        // The launching intent must carry extras. errormsg must also be present, because
        // errormsg.equals is called on it with no null check.
        path= extras.getString("path");
        time=extras.getString("time");
        imageID=extras.getString("imageID");
        cardType=extras.getString("cardType");
        // A cardType of "1" hides the reshoot button; any other value, including null, shows it.
        if(cardType!=null&&cardType.equals("1"))findViewById(R.id.checkimage_re).setVisibility(View.GONE);
        else findViewById(R.id.checkimage_re).setVisibility(View.VISIBLE);

        imageType = "0";
        // Only the first matching record is used. If there is none, imageType keeps its default of
        // "0".
        List<Image> list = Images.returnImageByImageId(context,userID, imageID);
        if (list != null && list.size() > 0){
            Image image = list.get(0);
            imageType = image.getImageType();
        }
        if (!imageType.equals("0")){
            findViewById(R.id.bt_manual_input).setVisibility(View.GONE);
        }
        String errormsg=extras.getString("errormsg");
        
        // The shooting-tips entry appears only for these four failure reasons, compared as
        // localized strings.
        if(errormsg.equals(getString(R.string.cardIsNotClear))||
                errormsg.equals(getString(R.string.cardLackOfName))||
                errormsg.equals(getString(R.string.cardLackOfComName))||
                errormsg.equals(getString(R.string.cardLackOfPhone))
                ){
            takeLeadIv.setVisibility(View.VISIBLE);
        }else{
            takeLeadIv.setVisibility(View.GONE);
        }

        if (errormsg.equals(getString(R.string.foreign_card))) {
            errormsg = getString(R.string.foreign_card_notsupport);
        }

        // cardType is set to "0" after the visibility check above, so onClick can call
        // cardType.equals directly.
        if(cardType == null) {
            cardType = "0";
        }
        textView.setText(getString(R.string.cardfailreason) + errormsg);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Decodes a subsampled bitmap to save memory. If the file cannot be decoded, bmp is null
        // and the view stays empty.
        options.inSampleSize = 3;
        bmp =BitmapFactory.decodeFile(path, options);
        imageView.setImageBitmap(bmp);
    }

    protected void onDestroy() {
        super.onDestroy();
        // Frees the bitmap's pixel memory once the screen is gone; the null check covers a failed
        // decode.
        if(bmp!=null){
            bmp.recycle();
            bmp=null;
        }
        // Pairs with the registration in onCreate; both must happen once per instance.
        this.unregisterReceiver(sucessReceiver);
    }
    //接着设置监听
    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.checkimage_re){
            // Reshooting needs mounted external storage. Otherwise only a toast is shown and no
            // screen opens.
            if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
                ToastUtil.showMessage(this,getString(R.string.nosdcard));
            }

            else {
                // Picks the reshoot screen: cardType "1" goes to the my-card camera, imageType "1"
                // to the back-side camera, imageType "2" to the cloud-card reshoot, and anything
                // else to the general camera.
                if(cardType.equals("1")){
                    Intent intents = new Intent(this,MyCardImageActivity.class);
                    startActivityForResult(intents,PHOTO_TAKE_PHOTO);
                }else if(!TextUtils.isEmpty(imageType) && imageType.equals("1")){
                    List<Image> list = Images.returnImageByImageId(context,userID, imageID);
                    if (list != null && list.size() > 0){
                        Image image = list.get(0);
                        Intent intents = new Intent(this, AddBackImageActivity.class);
                        intents.putExtra("cardid",image.getCardID());
                        // The back image path is turned into its front path; for example,
                        // ".../7_back.jpg" becomes ".../7.jpg".
                        intents.putExtra("image_path",image.getImagePath().replace("_back.jpg",".jpg"));
                        startActivityForResult(intents,TAKE_PHOTO_SUCCESS);
                    }else {
                        // If the record no longer exists, there is nothing to reshoot, so the
                        // screen just closes.
                        finish();
                    }
                }else if(!TextUtils.isEmpty(imageType) && imageType.equals("2")){
                    List<Image> list = Images.returnImageByImageId(context,userID, imageID);
                    if (list != null && list.size() > 0){
                        Image image = list.get(0);
                        Intent intents = new Intent(this, ReShootFailCloudCardActivity.class);
                        intents.putExtra("cardid",image.getCardID());
                        startActivityForResult(intents,TAKE_PHOTO_SUCCESS);
                    }else {
                        // If no record is found, this falls back to the general camera, the same
                        // as the final else branch.
                        Intent intents = new Intent(this, ImageActivity.class);
                        intents.putExtra("from", "fail_reshoot");
                        startActivityForResult(intents,TAKE_PHOTO_SUCCESS);
                    }
                } 

                 else {
                    Intent intents = new Intent(this, ImageActivity.class);
                    intents.putExtra("from", "fail_reshoot");
                    startActivityForResult(intents,TAKE_PHOTO_SUCCESS);
                }
            }



        }
        if(v.getId() == R.id.checkimage_delete){
    
            //通过AlertDialog.Builder这个类来实例化我们的一个AlertDialog的对象
            JwAlertDialog.Builder builder = new JwAlertDialog.Builder(this);

            //设置Title的内容
            builder.setMessage(getString(R.string.ifdeletecard)).setTitle(getString(R.string.suredeletecard));
            //设置一个NegativeButton
            builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            //设置一个PositiveButton
            builder.setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {
                // Deletes the record and refreshes first, then removes the photo and its siblings,
                // named by replacing ".jpg"; for example, "a/1.jpg" also removes "a/1.webp" and
                // "a/1.zip". If anything throws, the screen stays open.
                public void onClick(DialogInterface dialog, int which) {

                    try{
                        Images.deleteImage(context,imageID);
                        EventBus.getDefault().post(new MainUpdateEvent(MainActivity.MainUpdateEvent.ACTION_UPDATE_GUI));
                        File file=new File(path);
                        if(file.exists())file.delete();

                        String webpImagePath = path.replace(".jpg",".webp");
                            File webpimg=new File(webpImagePath);
                        if(webpimg.exists())
                            webpimg.delete();

                        String zipPath = path.replace(".jpg", ".zip");
                        File zipFile=new File(zipPath);
                        if(zipFile.exists())zipFile.delete();

                        CheckImageActivity.this.finish();
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }
            }).show();

        }
        if(v.getId() == R.id.checkimage_cancel){
            // Posts the plain string "change_tab" to EventBus before closing, as the back key
            // does.
            EventBus.getDefault().post("change_tab");
            this.finish();
        }

        if (v.getId() == R.id.iv_take_lead){
            Intent intentGuide = new Intent(CheckImageActivity.this, ShootTipsActivity.class);
            intentGuide.putExtra("from","check");
            startActivity(intentGuide);
        }

        if(v.getId()==R.id.bt_manual_input){

            // The my-card editor returns through EDIT_MY_CARD; other cards open the new-card
            // editor, which does not report a result here.
            if("1".equals(cardType)){
                Intent mIntent = new Intent(this,MycardEditDetailActivity.class);
                startActivityForResult(mIntent, EDIT_MY_CARD);
            }else {
                Intent intent = new Intent(context,EditNewCardActivity.class);
                intent.putExtra("userId",JwApplication.getMyCard().userID);
                // The current time in milliseconds serves as the id of the card about to be
                // created.
                long cardId = System.currentTimeMillis();
                intent.putExtra("cardId",cardId);
                intent.putExtra("path",path);
                intent.putExtra("imageID",imageID);
                intent.putExtra("editnew",true);
                startActivity(intent);
            }
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Each case deletes the failed image and closes only on the result codes it checks. Any
        // other result, including a cancel, leaves this screen open so the user can try again.
        switch (requestCode){

            case PHOTO_TAKE_PHOTO:
                // The result code is compared with 4, the same value as the request code.
                if(resultCode==PHOTO_TAKE_PHOTO){
                    try{
                        Images.deleteImage(this,imageID);
                        EventBus.getDefault().post(new MainUpdateEvent(MainActivity.MainUpdateEvent.ACTION_UPDATE_GUI));
                        this.finish();
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }
                break;
            case TAKE_PHOTO_SUCCESS:
                // Result codes 3 and 104 both count as a successful reshoot. Unlike the other
                // cases, this one has no try/catch, so an exception here is not caught.
                if(resultCode==3 || resultCode==104){
                    Images.deleteImage(this,imageID);
                    EventBus.getDefault().post(new MainUpdateEvent(MainActivity.MainUpdateEvent.ACTION_UPDATE_GUI));
                    this.finish();
                }
                break;
            case EDIT_MY_CARD:
                if (resultCode == RESULT_OK){
                    try{
                        Images.deleteImage(this,imageID);
                        EventBus.getDefault().post(new MainUpdateEvent(MainActivity.MainUpdateEvent.ACTION_UPDATE_GUI));
                        this.finish();
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back acts like the cancel button. Returning false leaves every key event unconsumed, so
        // other keys keep their default handling.
        if(keyCode==KeyEvent.KEYCODE_BACK){
            EventBus.getDefault().post("change_tab");
            this.finish();
        }
        return false;
    }

}
