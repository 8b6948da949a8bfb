/*
 * Runs a full-screen card camera that previews through the legacy Camera API on a SurfaceView or,
 * on Lollipop and newer except one listed device model, through CameraManagerNew on a TextureView.
 * A MySlipSwitch chooses among cloud batch shooting, local single-shot recognition and QR
 * scanning; the choice is written to the user's "batchcamera" preference, which many methods
 * re-read to decide focus, shutter and tip behaviour. A capture flows from takePicture through
 * jpegCallback or the new manager's onComplete into makeImage, which returns the file to the
 * caller, or processes it into the CloudCardModel list that the finish button uploads. Focus
 * rectangles, delayed tips and autofocus restarts go through mHandler messages and a one-shot
 * Timer, and QR text from preview frames, gallery picks or a cropped image all ends in
 * handleDecode.
 */
package com.pellezo.card.camera;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.Result;
import com.pellezo.card.BaseActivity;
import com.pellezo.card.ImageActivity;
import com.pellezo.card.MainActivity;
import com.pellezo.card.R;
import com.pellezo.card.activity.group.GroupManageActivity;
import com.pellezo.card.activity.main.MyContactDetailActivityNew;
import com.pellezo.card.activity.main.NavigatTabActivity;
import com.pellezo.card.app.JwApplication;
import com.pellezo.card.app.PreferenceWrapper;
import com.pellezo.card.camera.camera2.CameraManagerNew;
import com.pellezo.card.camera.camera2.listener.CameraStateErrorAlertImpl;
import com.pellezo.card.controller.camera.CameraController;
import com.pellezo.card.dialog.CameraSettingFloatWindow;
import com.pellezo.card.entity.Card;
import com.pellezo.card.entity.dao.Cards;
import com.pellezo.card.entity.dao.Images;
import com.pellezo.card.interfaces.OnDataListener;
import com.pellezo.card.model.camera.CloudCardModel;
import com.pellezo.card.multipic.PicChooseActivity;
import com.pellezo.card.ocr.CardLocalOcrActivity;
import com.pellezo.card.ocr.JNIException;
import com.pellezo.card.qrcode.decoding.CaptureActivityHandler;
import com.pellezo.card.thread.QRThread;
import com.pellezo.card.tool.Common;
import com.pellezo.card.tool.DebugLog;
import com.pellezo.card.tool.DensityUtil;
import com.pellezo.card.tool.PicUtil;
import com.pellezo.card.tool.ToastUtil;
import com.pellezo.card.tool.Tool;
import com.pellezo.card.util.QRCodeDecoder;
import com.pellezo.card.util.Setting;
import com.pellezo.card.util.UmengKey;
import com.pellezo.card.util.manager.LogManager;
import com.pellezo.card.view.JwAlertDialog;
import com.pellezo.card.view.MySlipSwitch;
import com.pellezo.card.view.ViewfinderView;
import com.umeng.analytics.MobclickAgent;
import com.yn.framework.activity.YNCommonActivity;
import com.yn.framework.data.UserSharePreferences;
import com.yn.framework.feedmission.PermissionsChecker;
import com.yn.framework.file.FileUtil;
import com.yn.framework.remind.FloatWindow;
import com.yn.framework.system.SensorManagerHelper;
import com.yn.framework.system.StringUtil;
import com.yn.framework.system.SystemUtil;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The camera activity which can preview and take picture.
 */
public class CameraActivity extends BaseActivity implements SurfaceHolder.Callback, View.OnTouchListener, CameraController.OnScanOperationListener {
	/**
	 * Result-intent key for a float view angle: the legacy camera's horizontal view angle, or the
	 * stored preference angle on other paths.
	 */
	public static final String ANGLE = "angle";
	/**
	 * Value of the "from" extra that locks the switch to cloud mode and, once a card's original
	 * companion file exists, disables further cards.
	 */
	public static final String CAMERA_BATCH = "camera_batch_mode";

	/**
	 * Delay in ms for each DISS_POP_MESSAGE posted after a mode switch or a moveShowTip call.
	 */
	private static final long DISS_DELAY = 2500;
	/**
	 * Minimum gap in ms between two accepted clicks in onClick, checked by getclickEnable.
	 */
	private static final long CLICK_INTERVAL = 1000;
	/**
	 * Minimum gap in ms between two accepted focus taps, checked by getTouchEnable.
	 */
	private static final long TOUCH_INTERVAL = 1000;

	/**
	 * Message codes that mHandler maps to moveShowTip with the matching MODE_ value.
	 */
	public static final int DISPLAY_QR_CODE_MESSAGE = 1004;
	public static final int DISPLAY_CLOUD_MESSAGE = 1005;
	public static final int DISS_LOCAL_MESSAGE = 1006;
	/**
	 * States of mProcessSwitch; the same numbers are stored as strings under "batchcamera", so "1"
	 * means cloud, "2" local and "3" QR.
	 */
	public static final int SWITCH_CLOUD = 1;
	public static final int SWITCH_LOCAL = 2;
	public static final int SWITCH_QR = 3;

	/**
	 * Handler codes that remove the focus rectangle or redraw it; START_FOCUSING may carry a
	 * float[] of x, y and box size in dp.
	 */
	private static final int STOP_FOCUSING = 1007;
	private static final int START_FOCUSING = 1008;

	private static final int DISS_POP_MESSAGE = 1002;
	/**
	 * Delay in ms of the one-shot timer that restarts continuous autofocus.
	 */
	public static final long CONTINUOUS_AUTOFOCUS_INTERVAL = 1500L;
	/**
	 * These values overlap numerically with the SWITCH_ values: MODE_QR_CODE is 1 like
	 * SWITCH_CLOUD, MODE_CLOUD is 2 like SWITCH_LOCAL. So comparing "batchcamera" with
	 * MODE_QR_CODE + "" tests for cloud mode.
	 */
	private static final int MODE_QR_CODE = 1;
	private static final int MODE_CLOUD = 2;
	private static final int MODE_LOCAL_OCR = 3;

	/**
	 * Surface holder of mSurfaceView, set only on the legacy camera path; onResume reads it there
	 * to reopen the camera.
	 */
	private SurfaceHolder holder;

	/**
	 * Path of the current card's back image after it has been renamed to match the front; cleared
	 * to "" when the next card starts.
	 */
	private String mBackImage = null;

	/**
	 * Toggles the preview between the processed image and its original companion; made visible
	 * only when that companion file exists.
	 */
	private ImageView btn_Restore;

	private TextView takeBackBtn;

	/**
	 * Path of the current card's front image; restoreOriginalImage switches it between the
	 * processed path and the "_jwor" original path.
	 */
	private String mFrontPath;
	/**
	 * 拍摄边框 扫描框
	 */
	private View mShootBorderView;
	/**
	 * 摄像机
	 */
	private Camera mCamera;
	/**
	 * configure the camera;
	 */
	private CameraConfiguration configuration;

	private SurfaceView mSurfaceView;

	/**
	 * 预览界面
	 */
	private View mCameraView;

	/**
	 * 闪光灯
	 */
	private View mFlashBtn;

	/**
	 * 相册
	 */
	private View mPhotoView;

	/**
	 * 预览界面 上层
	 */
	private RelativeLayout pRelativeLayout;

	/**
	 * 屏幕操作控制层、 包含拍照 扫描控制
	 */
	private RelativeLayout mOperateLayout;

	private View takeButton;

	private ViewfinderView viewfinderView;

	/**
	 * Number of card fronts added; setCloud increments it only for first shots, not reshoots, and
	 * multi-photo picks add one per extra photo.
	 */
	private int count = 0;

	/**
	 * Legacy-path QR decoding handler, created lazily in startQRCode and quit and cleared by
	 * stopDeCodeThread.
	 */
	private CaptureActivityHandler qrHandler;

	/**
	 * 接收调入源
	 */
	public String mFromSign = null;

	/**
	 * 是否为批量拍摄模式 单张拍摄和连续拍摄
	 */
	private boolean isBatchShoot = false;

	private boolean isDissDialog = true;

	/**
	 * 是否执行自动对焦
	 */
	private boolean isfocusing = false;

	/**
	 * 当前是否拍正面
	 */
	private boolean isFrontSide = true;

	/**
	 * 打开闪光灯还是关闭闪光灯 true打开 false 关闭
	 */
	private boolean islight = true;

	/**
	 * 是否重拍
	 */
	private boolean isReshoot = false;

	/**
	 * 是否在拍照过程当中
	 */
	private boolean isShooting = false;

	/**
	 * 是否已显示过2G网络提示
	 */
	private boolean isShowed2GDialog = false;

	/**
	 * 用户id
	 */
	private String userID;

	/**
	 * 是否使用原图
	 */
	private boolean isUseOrImage = false;

	/**
	 * 上一次点击的时间
	 */
	private long startTime = 0;

	/**
	 * Time of the last accepted focus tap; unlike startTime it is not moved by rejected taps.
	 */
	private long touchStartTime = 0;

	/**
	 * Stopped with setExit and cleared in onPause.
	 */
	private QRThread mQRThread;

	/**
	 * 预览帧回调
	 */
	private JWPreviewCallback previewCallback;

	/**
	 * 对焦异步结果
	 */
	private JWAutoFocusCallback autoFocusCallback;

	/**
	 * 跳转动画
	 */
	private Animation cardAnim;

	/**
	 * False until the first onResume, which only sets it and leaves opening to surfaceCreated;
	 * later resumes reopen the legacy camera themselves when it was released and the surface is
	 * still valid.
	 */
	boolean hasResumed = false;

	/**
	 * The single pending autofocus-restart timer; setContinuousAutoFocusTimer cancels any previous
	 * one before storing a new one.
	 */
	private Timer mContinuousAutoFocusTimer;

	/**
	 * Receives focus taps and hosts the FocusView rectangle.
	 */
	private RelativeLayout layout_focus_area;

	/**
	 * Guide overlay that preAction fades out; closeCardMode and mode switches hide it.
	 */
	private RelativeLayout layout_shoot_twinkle;

	/**
	 * At most one focus rectangle exists: startFocusing removes and re-adds it, stopFocusing
	 * removes it and clears the field.
	 */
	private FocusView mFocusView;

	/**
	 * Guide view; clicking it shows the camera setting float window.
	 */
	private View iv_jiaocheng;

	/**
	 * Switch state captured when the guide fade starts, compared when it ends to tell whether the
	 * user changed mode meanwhile.
	 */
	private int mCurrentSwitch;

	/**
	 * Last tapped point, used to redraw the rectangle after the guide fade when isManualFocus is
	 * set.
	 */
	private float mFocusX;

	private float mFocusY;

	/**
	 * A image preView
	 */
	private Bitmap preBitmap;

	/**
	 * Mode selector whose state is one of the SWITCH_ values.
	 */
	private MySlipSwitch mProcessSwitch;

	/**
	 * 拍的名片list
	 */
	private List<CloudCardModel> mCloudCardModels;

	/**
	 * Chooses setOneShotPreviewCallback over setPreviewCallback; true on every SDK above CUPCAKE.
	 */
	private boolean useOneShotPreviewCallback;

	/**
	 * 无网络时是否提示切换到本地识别
	 */
	private Boolean showCloudToLocalDialog = true;

	/**
	 * Built in onCreate on the main thread; timer tasks and camera callbacks post STOP_FOCUSING
	 * and START_FOCUSING here so focus views are touched only on that thread.
	 */
	private Handler mHandler;

	/**
	 * Set by a legacy tap focus and not cleared later in this class, so later guide fades redraw
	 * the tapped point instead of restarting the autofocus timer.
	 */
	private boolean isManualFocus;

	/**
	 * Loaded from a resource in onCreate; cancelLeadAnim cancels it and preAction sets its repeat
	 * count to 2.
	 */
	private Animation twinkleAnim;

	/**
	 * Its dismiss listener hides the navigation bar again.
	 */
	private CameraSettingFloatWindow mCameraSettingFloatWindow;

	/**
	 * Result of the last continuous autofocus; decides whether startContinuousAutoFocus draws a
	 * random preset point or the previous one.
	 */
	private boolean isFocusSuccess;

	/**
	 * Created in intiData only when isUseNewCamera is true; the new-camera branches rely on that.
	 */
	private CameraManagerNew mCameraManager;

	/**
	 * Last drawn continuous-focus point, starting at the centre of the inset focus box. Field
	 * initializers run when the activity object is built, using the application context; at
	 * density 1 on a 1080 px wide screen, x is (1080 - 220 - 60) / 2 + 60 = 460.
	 */
	private float mContinuousY = (getScreenH() - toPX(140.0f) - toPX(60.0f)) / 2 + toPX(60.0f);

	private float mContinuousX = (getScreenW() - toPX(220.0f) - toPX(60.0f)) / 2 + toPX(60.0f);

	/**
	 * New-camera QR frame consumer built in intiData and attached by startQRCode.
	 */
	private CameraManagerNew.IPreviewState mIPreViewState;

	private TextureView mTextureView;

	/**
	 * Created on each new-camera resume; a shake triggers touch autofocus, and onPause stops it.
	 */
	private SensorManagerHelper mSensorManagerHelper;

	/**
	 * Routes captured JPEG bytes. From "mycrad" the file URI and angle go back to the caller. In
	 * cloud mode the file is processed and added to the current CloudCardModel; otherwise it goes
	 * back for local recognition. On success isShooting stays true until a shot-panel button
	 * clears it.
	 */
	private void makeImage(byte[] data, float angle) {
		if (mFromSign != null && mFromSign.equals("mycrad")) {
			// Disable further shots before finishing so nothing else is taken while the result is
			// delivered.
			findViewById(R.id.shootnext).setEnabled(false);
			findViewById(R.id.tv_num).setVisibility(View.INVISIBLE);
			findViewById(R.id.shootback).setVisibility(View.GONE);
			File file = PicUtil.preCameraImageWithOrgData(CameraActivity.this, data, !isUseNewCamera());
			Uri uri = Uri.fromFile(file);
			Intent intent = new Intent();
			intent.putExtra("data_out", uri);
			intent.putExtra(ANGLE, angle);
			setResult(Activity.RESULT_OK, intent);
			finish();
		} else if ((PreferenceWrapper.get(userID, "camerasetting", MODE_CLOUD + "").equals(MODE_QR_CODE + "") && !"from_card_detail".equals(mFromSign))
				|| (!"from_card_detail".equals(mFromSign) && (PreferenceWrapper.get(userID, "batchcamera", MODE_QR_CODE + "").equals(MODE_QR_CODE + "") || (!TextUtils
						.isEmpty(mFromSign) && mFromSign.equals(CAMERA_BATCH))))) {
			// Cloud branch is taken when not from card detail and camerasetting is "1",
			// batchcamera is "1" or from is CAMERA_BATCH. Example: with no stored batchcamera its
			// default "1" matches, so a shot goes here.
			MobclickAgent.onEvent(JwApplication.mContext, UmengKey.PHOTOREMIND_ITINERARY);
			File file = PicUtil.preCameraImageWithOrgData(CameraActivity.this, data, !isUseNewCamera());
			// A failed save shows a toast and clears isShooting so the shutter works again.
			if (file == null) {
				com.yn.framework.remind.ToastUtil.showFailMessage("拍摄失败，请重试");
				isShooting = false;
				return;
			}
			try {
				// The native step returns a bitmap from the saved file and angle, or null on
				// failure. Its result overwrites the same file, so setCloud shows the processed
				// image at the original path.
				Bitmap bitmap = CardLocalOcrActivity.orc(file.getAbsolutePath(), "", angle);
				if (bitmap == null) {
					com.yn.framework.remind.ToastUtil.showFailMessage("拍摄失败，请重试");
					isShooting = false;
					return;
				}
				FileUtil.saveBitmapInFile(bitmap, file.getAbsolutePath());
				setCloud(file);
				MobclickAgent.onEvent(CameraActivity.this, UmengKey.THE_CLOUD_RECOGNITION);
				if (mPhotoView != null) {
					mPhotoView.setVisibility(View.GONE);
				}
				LogManager.addLog("云端识别拍照成功");
			} catch (IOException | JNIException e) {
				e.printStackTrace();
				com.yn.framework.remind.ToastUtil.showFailMessage("拍摄失败，请重试");
				isShooting = false;
			}

			// On the new camera path unlockFocus runs after processing, whether or not it
			// succeeded.
			if (isUseNewCamera()) {
				mCameraManager.unlockFocus();
			}
		} else {
			// Local-recognition branch: the saved file goes back through setLocalSee, which
			// finishes the activity.
			MobclickAgent.onEvent(JwApplication.mContext, UmengKey.PHOTOREMIND_SINGLE_RECOGNITION);
			File file = PicUtil.preCameraImageWithOrgData(CameraActivity.this, data, !isUseNewCamera());
			if (file == null) {
				com.yn.framework.remind.ToastUtil.showFailMessage("拍摄失败，请重试");
				isShooting = false;
			} else {
				LogManager.addLog("本地识别拍摄成功");
				setLocalSee(file);
			}

		}
	}

	/**
	 * Stores a captured or picked image in the last CloudCardModel and shows it in the preview
	 * panel. Front images set mFrontPath; back images are renamed after the front so both sides
	 * share a name. The list is created lazily with one empty model so the first shot has a slot.
	 */
	private void setCloud(File file) {
		if (mCloudCardModels == null) {
			mCloudCardModels = new ArrayList<>();
			mCloudCardModels.add(new CloudCardModel());
		}
		// Writes always go to the last model; the "next" button appends a fresh one so each card
		// gets its own slot.
		CloudCardModel cloudCardModel = mCloudCardModels.get(mCloudCardModels.size() - 1);
		isBatchShoot = true;
		if (file == null) {
			com.yn.framework.remind.ToastUtil.showFailMessage("拍摄失败，请重试");
			finish();
		} else {
			// Same test as isSwitchCloud: the "next" button is hidden only when camerasetting is
			// "1" and batchcamera is "2".
			if (PreferenceWrapper.get(userID, "camerasetting", "1").equals("1") && PreferenceWrapper.get(userID, "batchcamera", "1").equals("2")) {
				findViewById(R.id.shootnext).setVisibility(View.INVISIBLE);
			}

			// The restore button is offered only when the original companion file named by
			// Common.modifyPath exists beside the image.
			if (new File(Common.modifyPath(file.getAbsolutePath())).exists()) {

				// When launched for batch capture, a card with an original companion ends further
				// capture: next and back controls go.
				if (!TextUtils.isEmpty(mFromSign) && mFromSign.equals(CAMERA_BATCH)) {
					findViewById(R.id.shootnext).setEnabled(false);
					findViewById(R.id.tv_num).setVisibility(View.INVISIBLE);
					findViewById(R.id.shootback).setVisibility(View.GONE);
				}

				btn_Restore.setVisibility(View.VISIBLE);
			} else {
				btn_Restore.setVisibility(View.GONE);
			}

			if (isFrontSide) {// 正面

				takeBackBtn.setVisibility(View.VISIBLE);

				// Batch launches announce a finished front shot by broadcast.
				if (!TextUtils.isEmpty(mFromSign) && mFromSign.equals(CAMERA_BATCH)) {
					Intent broadcast = new Intent("com.pellezo.card.action.reshootsucess");
					JwApplication.mContext.sendBroadcast(broadcast);
				}
				mFrontPath = file.getAbsolutePath();
				setPreviewImage(mFrontPath);
				((TextView) findViewById(R.id.reshoot)).setText(R.string.reshoot_simple);
				// A reshoot replaces the current front, so it does not increase count.
				if (!isReshoot) {
					count++;
				}
			} else {// 反面

				takeBackBtn.setVisibility(View.GONE);

				((TextView) findViewById(R.id.reshoot)).setText(R.string.reshoot_back_simple);
				// With a front present, the back file is renamed to a name derived from the front
				// path. The "_jwor" original path is first mapped back to the processed name, and
				// the companion file is renamed alongside.
				if (!TextUtils.isEmpty(mFrontPath)) {
					String tempString = file.getAbsolutePath();
					String renamePathString;
					if (!mFrontPath.contains("_jwor")) {
						renamePathString = Tool.changeFile(mFrontPath);
					} else {
						renamePathString = Tool.changeFile(Common.modifyOrPath(mFrontPath));
					}
					String backPath = Tool.renameFile(file.getAbsolutePath(), renamePathString);
					Tool.renameFile(Common.modifyPath(tempString), Common.modifyPath(backPath));
					mBackImage = backPath;
					setPreviewImage(mBackImage);
				} else {
					setPreviewImage(file.getAbsolutePath());
				}
			}

			findViewById(R.id.previewLayout).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.tv_num)).setText("(" + String.valueOf(mCloudCardModels.size()) + ")");// 名片数量

			// Empty paths are skipped, so a model keeps any side it already has.
			if (!StringUtil.isEmpty(mFrontPath))
				cloudCardModel.setFrontUrl(mFrontPath);
			if (!StringUtil.isEmpty(mBackImage))
				cloudCardModel.setBackUrl(mBackImage);
			// A new image starts in the processed-image state for the restore toggle.
			isUseOrImage = false;

		}
	}

	/**
	 * True only when camerasetting is "1" and batchcamera is "2"; with both defaults "1" it
	 * returns false.
	 */
	boolean isSwitchCloud() {
		return PreferenceWrapper.get(userID, "camerasetting", "1").equals("1") && PreferenceWrapper.get(userID, "batchcamera", "1").equals("2");
	}

	/**
	 * Shows the preview panel again without touching the camera; the cancel button uses it while
	 * reshooting or shooting a back side.
	 */
	private void backPreview() {
		findViewById(R.id.previewLayout).setVisibility(View.VISIBLE);
	}

	/**
	 * Returns the file URI with the stored view angle, not the camera's, and finishes.
	 */
	private void setLocalSee(File file) {
		Uri uri = Uri.fromFile(file);
		Intent intent = new Intent();
		intent.putExtra("data_out", uri);
		intent.putExtra(CameraActivity.ANGLE, UserSharePreferences.getCameraViewAngle());
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

	/**
	 * 停止跳转动画
	 */
	public void cancelLeadAnim() {
		if (cardAnim != null)
			cardAnim.cancel();
		if (twinkleAnim != null)
			twinkleAnim.cancel();
	}

	/**
	 * 检测网络状态，如果没有网络则提醒用户切换
	 */
	private void checkInternet() {
		// Offers switching to local only when offline, the dialog is allowed and the stored mode
		// is cloud ("1"); confirming writes "2" to both batchcamera and camerasetting.
		if (!Tool.hasInternet(this) && showCloudToLocalDialog && PreferenceWrapper.get(userID, "batchcamera", MODE_QR_CODE + "").equals(SWITCH_CLOUD + "")) {
			JwAlertDialog.Builder ab = new JwAlertDialog.Builder(this);
			ab.setMessage(getString(R.string.offlinepresention));
			ab.setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					mProcessSwitch.setSwitchState(SWITCH_LOCAL);
					PreferenceWrapper.put(userID, "batchcamera", MODE_CLOUD + "");
					PreferenceWrapper.put(userID, "camerasetting", MODE_CLOUD + "");
					PreferenceWrapper.commit();
				}
			});
			ab.setNegativeButton(getString(R.string.button_ignore), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (dialog != null)
						dialog.dismiss();
				}
			});
			ab.create().show();
		}
	}

	/**
	 * Leaves card mode: hides guide overlays, clears focus and shooting flags, removes the
	 * rectangle and cancels the autofocus timer.
	 */
	public void closeCardMode() {
		layout_shoot_twinkle.setVisibility(View.GONE);
		iv_jiaocheng.setVisibility(View.GONE);

		isfocusing = false;
		isShooting = false;
		stopFocusing();
		stopContinuousAutoFocus();
	}

	/**
	 * Rejects a click within CLICK_INTERVAL of the previous one and updates startTime either way.
	 * Example: clicks at 0, 600 and 1400 ms accept the first and reject both others, because 1400
	 * is only 800 ms after 600.
	 */
	private boolean getclickEnable() {
		boolean flag = true;
		/* 判断是否可以点击 */
		try {
			long curclick = System.currentTimeMillis();

			if (curclick - startTime > CLICK_INTERVAL) {
				startTime = System.currentTimeMillis();
			} else {
				startTime = System.currentTimeMillis();
				flag = false;
			}
		} catch (Exception e) {

		}
		return flag;
	}

	/**
	 * 消息输出处理器
	 */
	public Handler getHandler() {
		// Returns the legacy QR decode handler, null unless legacy QR scanning is running.
		return qrHandler;
	}

	/**
	 * Like getclickEnable, but only accepted taps update touchStartTime. Example: taps at 0, 600
	 * and 1100 ms accept the first and last, since 1100 is more than 1000 ms after 0.
	 */
	private boolean getTouchEnable() {
		boolean flag = true;
		/* 判断是否可以点击 */
		try {
			long curclick = System.currentTimeMillis();

			if (curclick - touchStartTime > TOUCH_INTERVAL) {
				touchStartTime = System.currentTimeMillis();
			} else {
				flag = false;
			}
		} catch (Exception e) {

		}
		return flag;
	}

	/**
	 * 获取扫描页面对象
	 */
	public ViewfinderView getViewfinderView() {
		return viewfinderView;
	}

	/**
	 * 处理扫描结果：名片不存在时关闭界面；结果含 scode= 时交给 CameraController 处理
	 *
	 * @param s 扫描结果
	 * @return 是否已处理
	 */
	public boolean handleDecode(Object s) {
		// Returns false for null input or text without "scode=", so callers can resume scanning or
		// offer cropping. A missing card finishes the activity and counts as handled.
		boolean handled = false;
		if (!isFinishing()) {

			if (!MyContactDetailActivityNew.judgeExist(CameraActivity.this)) {
				finish();
				handled = true;
			} else if (s == null) {
			} else {
				// Text comes from a decoder Result when one is passed, otherwise from toString of
				// a plain string result.
				String result;
				if (s instanceof Result) {
					result = ((Result) s).getText();
				} else {
					result = s.toString();
				}

				if (!StringUtil.isEmpty(result) && result.contains("scode=")) {
					setResult(ImageActivity.QRCODE_SUCCESS);
					CameraController mCameraController = new CameraController(this);
					mCameraController.setOnScanOperationListener(this);

					// When CameraController does not accept the code, scanning restarts; when it
					// does, the decoder and preview callback stop.
					if (!mCameraController.scanQrCode(result)) {
						startQRCode(true);
					} else {
						stopDeCodeThread();
						quitQRPreview();
					}

					MobclickAgent.onEvent(this, UmengKey.IDENTIFY_THE_QR_CODE);
					handled = true;
				}
			}
		}
		return handled;
	}

	/**
	 * 初始化硬件中获得预览大小
	 */
	private void initCamera() {
		// Configures the legacy camera and sizes the SurfaceView to the preview aspect at full
		// view width, centred in its frame. Example: preview 1920x1080, view 1080x2160 gives
		// height 1080 * 1920 / 1080 = 1920 and a top margin of (2160 - 1920) / 2 = 120 on the
		// shoot border.
		if (mCamera != null) {
			try {
				openDriver();
				Camera.Size mSize = mCamera.getParameters().getPreviewSize();

				int viewWidth = mSurfaceView.getWidth();
				// Preview sizes are landscape, so width and height swap to get a portrait height.
				int adjustHeight = (viewWidth * mSize.width / mSize.height);
				int cameraViewMarginHeight = (mSurfaceView.getHeight() - adjustHeight) / 2;

				// A preview taller than the view would give a negative margin; it is clamped to 0.
				cameraViewMarginHeight = cameraViewMarginHeight < 0 ? 0 : cameraViewMarginHeight;

				FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(viewWidth, adjustHeight, Gravity.CENTER);
				mSurfaceView.setLayoutParams(lp);

				lp = (FrameLayout.LayoutParams) mCameraView.getLayoutParams();
				lp.topMargin = cameraViewMarginHeight;
				mCameraView.setLayoutParams(lp);
				mCamera.startPreview();
			} catch (Exception e) {
				// Any failure removes the focus rectangle, releases the camera, cancels the result
				// and finishes.
				mHandler.sendEmptyMessage(STOP_FOCUSING);
				mCamera.release();
				mCamera = null;
				ToastUtil.showMessage(CameraActivity.this, getResources().getString(R.string.initcamerafail));
				setResult(RESULT_CANCELED);
				finish();
				e.printStackTrace();
			}
		}

	}

	/**
	 * Each known sign value does the same: any pending DISS_POP_MESSAGE is replaced by one due
	 * after DISS_DELAY. Other values do nothing.
	 */
	public void moveShowTip(int sign) {
		switch (sign) {
		case 1:
			removeMessage();

			Message msgMessage = mHandler.obtainMessage(DISS_POP_MESSAGE);
			mHandler.sendMessageDelayed(msgMessage, DISS_DELAY);
			break;
		case 2:
			removeMessage();

			msgMessage = mHandler.obtainMessage(DISS_POP_MESSAGE);
			mHandler.sendMessageDelayed(msgMessage, DISS_DELAY);
			break;
		case 3:

			removeMessage();

			msgMessage = mHandler.obtainMessage(DISS_POP_MESSAGE);
			mHandler.sendMessageDelayed(msgMessage, DISS_DELAY);
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(final View v) {

		if (v.getId() == R.id.restoreimage || getclickEnable()) {
			if (v.getId() == R.id.finish) {

				MobclickAgent.onEvent(this, "CONTINUOUSSHOOTING_FINISH");

				// Uploads every collected card slot to the selected group, asks the main screen to
				// refresh, opens the tab screen and finishes with BATCH_SUCCESS.
				new CameraController(this).startUpLoadCloudCard(mCloudCardModels, GroupManageActivity.SELECT_GROUP_ID);
				EventBus.getDefault().post(new MainActivity.MainUpdateEvent(MainActivity.MainUpdateEvent.ACTION_UPDATE_GUI));

				// "takefinish" flips from "0" to "1" once; on that first finish, loginMode "5"
				// also records touristimagenum.
				if (PreferenceWrapper.get("takefinish", "0").equals("0")) {
					if (PreferenceWrapper.get("loginMode", "0").equals("5")) {
						PreferenceWrapper.put("touristimagenum", "1");
						PreferenceWrapper.commit();
					}

					PreferenceWrapper.put("takefinish", "1");
					PreferenceWrapper.commit();
				}

				NavigatTabActivity.open(this);
				setResult(ImageActivity.BATCH_SUCCESS);

				Toast.makeText(this, R.string.shot_success, Toast.LENGTH_SHORT).show();

				finish();

				// finish() only schedules the close, so this analytics call still runs.
				if (!isSwitchCloud())
					MobclickAgent.onEvent(this, UmengKey.CHOOSEPHOTOS_FINISH);
			} else if (v.getId() == R.id.shootnext) {// 下一张

				MobclickAgent.onEvent(JwApplication.mContext, UmengKey.CONTINUOUSSHOOTING_TAKE_ONE);

				// Starts a new card: clears both paths, appends an empty model slot, then
				// showDialogWhenShoot restarts the preview for a front shot.
				mFrontPath = "";
				mBackImage = "";
				iv_jiaocheng.setVisibility(View.GONE);
				if (mCloudCardModels == null) {
					mCloudCardModels = new ArrayList<>();
				}
				mCloudCardModels.add(new CloudCardModel());

				showDialogWhenShoot();
				btn_Restore.setEnabled(false);
				takeBackBtn.setVisibility(View.GONE);
				isDissDialog = false;
				isShooting = false;
				MobclickAgent.onEvent(CameraActivity.this, "PHOTOREMIND_NEXTPHOTO");
			} else if (v.getId() == R.id.shootback) {// 保存正面 返回相机 等待拍摄反面

				MobclickAgent.onEvent(JwApplication.mContext, UmengKey.PHOTOREMIND_TAKE_OPPOSITE);

				// Moves to the back side; the next setCloud call takes its back branch and renames
				// the file after the front.
				isFrontSide = false;
				mProcessSwitch.setEnabled(false);
				iv_jiaocheng.setVisibility(View.GONE);
				pRelativeLayout.setVisibility(View.GONE);
				resatrtPreview();

				isShooting = false;

				isReshoot = false;

			} else if (v.getId() == R.id.reshoot) {// 重拍
				// The label set by setCloud picks the analytics event. isFrontSide is unchanged,
				// so the retake replaces the same side, and isReshoot keeps count unchanged.
				String reshootText = ((TextView) findViewById(R.id.reshoot)).getText().toString();
				if (getString(R.string.reshoot_simple).equals(reshootText)) {
					MobclickAgent.onEvent(JwApplication.mContext, UmengKey.CONTINUOUSSHOOTING_REMAKE);

				} else if (getString(R.string.reshoot_back_simple).equals(reshootText)) {
					MobclickAgent.onEvent(JwApplication.mContext, UmengKey.PHOTOREMIND_REMAKE_OPPOSITE);
				} else if (getString(R.string.reshoot).equals(reshootText)) {
					MobclickAgent.onEvent(JwApplication.mContext, UmengKey.PHOTOREMIND_REPHOTOGRAPH);
				}
				mProcessSwitch.setEnabled(false);
				pRelativeLayout.setVisibility(View.GONE);
				resatrtPreview();
				isReshoot = true;
				isShooting = false;

				iv_jiaocheng.setVisibility(View.INVISIBLE);

			} else if (v.getId() == R.id.restoreimage) {
				restoreOriginalImage();
			} else if (v.getId() == R.id.photo) {
				MobclickAgent.onEvent(JwApplication.mContext, UmengKey.CHOOSEPHOTOS_RECOGNITION);
				startPhoto();
			} else if (v.getId() == R.id.back) {
				back();
			} else if (v.getId() == R.id.i_know) {
				// Hides the tips overlay and stores showtips false so showTipsView does not show
				// it again.
				findViewById(R.id.rl_mengban).setVisibility(View.GONE);
				hideNavigationBar();
				PreferenceWrapper.put("showtips", false);
				PreferenceWrapper.commit();
			}
		}

	}

	/**
	 * From card detail it just finishes; with no collected cards it exits as if exit were
	 * confirmed; otherwise it asks first, with wording chosen by the same test as isSwitchCloud.
	 */
	private void back() {
		if("from_card_detail".equals(getFrom())) {
			finish();
		}else if (mCloudCardModels == null || mCloudCardModels.size() == 0) {
			onRemindBoxRightButtonClick(0);
		} else {
			if (PreferenceWrapper.get(userID, "camerasetting", "1").equals("1") && PreferenceWrapper.get(userID, "batchcamera", "1").equals("2")) {
				showRemindBox(new String[] { "取消", "确定" }, "确定要退出拍摄？", "提示");
			} else {
				MobclickAgent.onEvent(JwApplication.mContext, UmengKey.CONTINUOUSSHOOTING_EXIT);

				showRemindBox(new String[] { "取消", "退出" }, "确定要退出连续拍摄识别吗？", "提示");
			}
		}
	}

	@Override
	protected void onRemindBoxRightButtonClick(int id) {
		super.onRemindBoxLeftButtonClick(id);

		if (!PreferenceWrapper.get(userID, "camerasetting", "1").equals("1") && PreferenceWrapper.get(userID, "batchcamera", "1").equals("2")) {
			MobclickAgent.onEvent(JwApplication.mContext, UmengKey.DETERMINE_CONTINUOUS_SHOOTINGOUT);
		}
		setResult(RESULT_CANCELED);

		stopContinuousAutoFocus();
		CameraActivity.this.finish();
		try {

			if (null != mCamera) {
				mCamera.stopPreview();
				mCamera.release();
				mCamera = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	 @Override
	 protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		 super.onActivityResult(requestCode, resultCode, data);

		 if(data != null){
			 // The "photo" list holds the paths returned by the picture chooser.
			 final ArrayList<String> photos = data.getStringArrayListExtra("photo");

			 // A picker return is recognised by resultCode 25; an empty list shows a toast and
			 // stops.
			 if (data != null && resultCode == 25) {
				 if(photos == null || photos.size() == 0){
					 com.yn.framework.remind.ToastUtil.showNormalMessage("选择照片失败，请重试");
					 return;
				 }

				 if(isMyCard()){
					 setLocalSee(new File(photos.get(0)));
				 }

				 switch (mProcessSwitch.getSwitchState()) {
					 case SWITCH_CLOUD:
						 if ("from_card_detail".equals(getFrom())) {
							 setLocalSee(new File(photos.get(0)));
						 }else {
							 // Multi-pick on the front side: with 3 photos, photos 0 and 1 become
							 // complete models and count grows by 2. Then a fresh slot is appended
							 // and setCloud puts photo 2 in it as the front. A single photo skips
							 // the loop, and setCloud creates the list if needed.
							 if (isFrontSide) {
								 for (int i = 0; i < photos.size()-1; i++) {
									 CloudCardModel cloudCardModel = new CloudCardModel();
									 if (mCloudCardModels == null) {
										 mCloudCardModels = new ArrayList<>();
									 }
									 cloudCardModel.setFrontUrl(photos.get(i));
									 mCloudCardModels.add(cloudCardModel);
									 count++;
								 }
								 if (photos.size() > 1) {
									 mCloudCardModels.add(new CloudCardModel());
								 }
								 setCloud(new File(photos.get(photos.size() - 1)));
							 } else {
								 // On the back side only the first picked photo is used, as the
								 // back image.
								 mBackImage = photos.get(0);
								 setCloud(new File(mBackImage));
							 }
						 }
						 break;
					 case SWITCH_LOCAL:
						 setLocalSee(new File(photos.get(0)));
						 break;
					 case SWITCH_QR:

						 if ("from_card_detail".equals(getFrom())) {
							 setLocalSee(new File(photos.get(0)));
						 }else {
							 // QR mode decodes the first photo off the UI path; undecodable or
							 // unhandled text shows a toast and opens cropping on that photo.
							 QRThread.statLocalPhotoQR(photos.get(0), new OnDataListener() {
								 @Override
								 public void onData(Object result) {
									 if (!handleDecode(result)) {
										 com.yn.framework.remind.ToastUtil.showNormalMessage("请裁剪你需要失败的二维码");
										 startCropActivity(Uri.fromFile(new File(photos.get(0))));
									 }
								 }
							 });
						 }

						 break;
					 default:
						 break;
				 }
			 }else if(requestCode == 21 && data != null){
				 // The cropped result is decoded from mOutPhotoPath; failure only shows a toast.
				 QRThread.statLocalPhotoQR(mOutPhotoPath, new OnDataListener() {
					 @Override
					 public void onData(Object result) {
						 if (!handleDecode(result)) {
							 com.yn.framework.remind.ToastUtil.showNormalMessage("无法识别");
						 }
					 }
				 });
			 }
		 }
	 }

	@Override
	protected int[] getAspectXY() {
		return null;
	}

	@Override
	protected int[] getPhotoWH() {
		return null;
	}

	private void startPhoto() {
		// Passes 0 to the chooser from card detail or my card, and 4 otherwise; onActivityResult
		// uses only the first photo in the former cases.
		if("from_card_detail".equals(getFrom()) || isMyCard()){
			PicChooseActivity.open(CameraActivity.this, 0);
		}else {
			PicChooseActivity.open(CameraActivity.this, 4);
		}
	}

	/**
	 * 是否从我的名片进入拍摄
	 */
	private boolean isMyCard(){
		// Reads the "from" extra on each call, the same value stored in mFromSign.
		return "mycrad".equals(getIntentString("from"));
	}

	@SuppressLint("HandlerLeak")
	@TargetApi(Build.VERSION_CODES.KITKAT)
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// userID is replaced by a sub tourist id below and read again near the end of onCreate, so
		// that replacement affects only the first-start key in between.
		userID = PreferenceWrapper.get("userID", "0");
		boolean isFromMyCard = false;
		boolean isQR = false;

		mFromSign = getIntent().getStringExtra("from");

		// Every launch overwrites "batchcamera" here, so a mode stored by an earlier session does
		// not carry into this one.
		if ("qr".equals(mFromSign)) {
			isQR = true;
			PreferenceWrapper.put(userID, "batchcamera", SWITCH_QR + "");
			PreferenceWrapper.commit();
		} else {
			PreferenceWrapper.put(userID, "batchcamera", SWITCH_LOCAL + "");
			PreferenceWrapper.commit();
		}

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		hideNavigationBar();
		initFramework(R.layout.camera, R.layout.y_activity_framework_not_with_bar_view);
		setContentView(mYNFrameWork);
		// Screen metrics kept in dm are used by setPreviewImage to downsample previews.
		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// intiData must run before the preview views are wired, so mCameraManager exists for the
		// new-camera branches.
		intiData();
		mSurfaceView = (SurfaceView) findViewById(R.id.mSurfaceView);
		mTextureView = (TextureView) findViewById(R.id.textureView);
		mCameraView = findViewById(R.id.shoot_border);
		mOperateLayout = (RelativeLayout) findViewById(R.id.operate);
		viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
		mShootBorderView = findViewById(R.id.shoot_border);
		pRelativeLayout = (RelativeLayout) findViewById(R.id.previewLayout);
		takeBackBtn = (TextView) findViewById(R.id.shootback);
		btn_Restore = (ImageView) findViewById(R.id.restoreimage);
		mProcessSwitch = (MySlipSwitch) findViewById(R.id.cameraswitch);
		// With a selected group, the switch labels are replaced by two entries.
		if (!StringUtil.isEmpty(GroupManageActivity.SELECT_GROUP_ID)) {
			List<String> data = new ArrayList<>();
			data.add("连续拍摄");
			data.add("单张拍摄");
			mProcessSwitch.setData(data);
		}
		btn_Restore.setOnClickListener(this);
		findViewById(R.id.i_know).setOnClickListener(this);
		// The tips overlay consumes every touch so camera controls beneath it cannot be used while
		// it shows.
		findViewById(R.id.rl_mengban).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		mFlashBtn = findViewById(R.id.flashButton);

		initListener();
		mCameraSettingFloatWindow = new CameraSettingFloatWindow(this);
		mCameraSettingFloatWindow.setOnDismissionListener(new FloatWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				hideNavigationBar();
			}
		});
		showTipsView();

		if (!isUseNewCamera()) {
			mSurfaceView.setFocusable(true);
			mSurfaceView.setFocusableInTouchMode(true);
			mSurfaceView.setClickable(true);
		}else {
			mTextureView.setFocusable(true);
			mTextureView.setFocusableInTouchMode(true);
			mSurfaceView.setClickable(true);
		}

		if (getIntent().getBooleanExtra("is_fail_shoot", false)) {
			findViewById(R.id.shootnext).setVisibility(View.GONE);// 失败不可连续拍摄
		}

		layout_focus_area = (RelativeLayout) findViewById(R.id.layout_focus_area);
		layout_focus_area.setOnTouchListener(this);
		pRelativeLayout.setOnTouchListener(this);

		// On the legacy path the surface callbacks open and release the camera, so the holder
		// callback is registered here.
		if (!isUseNewCamera()) {
			holder = mSurfaceView.getHolder();
			holder.addCallback(this);
			holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}

		takeButton = findViewById(R.id.shoot);
		View cancelButton = findViewById(R.id.cancelButton);
		// 初始化CameraManager

		configuration = new CameraConfiguration(getApplicationContext());

		// True on every SDK above CUPCAKE; decides how requestPreviewFrame installs
		// previewCallback.
		useOneShotPreviewCallback = Build.VERSION.SDK_INT > Build.VERSION_CODES.CUPCAKE;
		previewCallback = new JWPreviewCallback(configuration, useOneShotPreviewCallback);
		CameraManager.init(getApplicationContext(), configuration);

		autoFocusCallback = new JWAutoFocusCallback();

		// Main-thread handler for tip and focus messages sent from timers and camera callbacks.
		mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case DISPLAY_QR_CODE_MESSAGE:
					moveShowTip(MODE_QR_CODE);
					break;
				case DISPLAY_CLOUD_MESSAGE:
					moveShowTip(MODE_CLOUD);
					break;
				case DISS_LOCAL_MESSAGE:
					moveShowTip(MODE_LOCAL_OCR);
					break;
				case STOP_FOCUSING:
					stopFocusing();
					break;
				case START_FOCUSING:
					stopFocusing();
					float[] obj = (float[]) msg.obj;
					// A float[] payload is read as x, y and box size in dp; without one, the
					// fallback below is used.
					if (obj != null && obj.length > 0) {
						startFocusing(obj[0], obj[1], obj[2]);
					} else {
						// Fallback point: x is half the screen width, y is half of (screen height
						// minus 100 dp), both converted to dp, with an 80 dp box.
						startFocusing(DensityUtil.getInstance(getApplicationContext()).px2dip((DensityUtil.getInstance(getApplicationContext()).getScreenWidth() / 2)), DensityUtil.getInstance(getApplicationContext()).px2dip((DensityUtil.getInstance(getApplicationContext()).getScreenHeight() - DensityUtil.getInstance(getApplicationContext()).dip2px(100)) / 2), 80);
					}
					break;
				default:
					break;
				}
			}
		};

		takeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancelLeadAnim();
				// isShooting blocks a second capture until a shot panel button, focus callback or
				// failure clears it; the mode switch stays locked meanwhile.
				if (!isShooting) {
					stopContinuousAutoFocus();
					isShooting = true;
					mProcessSwitch.setTouchEnabled(false);
					try {
						takePicture();
					} catch (Exception e) {
						ToastUtil.showMessage(CameraActivity.this, getResources().getString(R.string.shootcardfail));
						initCamera();
						stopContinuousAutoFocus();
						setContinuousAutoFocusTimer();
						mProcessSwitch.setTouchEnabled(true);
						isShooting = false;
					}

					if (mProcessSwitch.getSwitchState() == SWITCH_LOCAL) {
						MobclickAgent.onEvent(CameraActivity.this, "ScanBeginLocal");
					}

					MobclickAgent.onEvent(CameraActivity.this, "ScanBegin");

				}
			}

		});

		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				cancelLeadAnim();
				// While reshooting or shooting a back side, cancel returns to the preview panel
				// instead of leaving.
				if (isReshoot || !isFrontSide) {
					backPreview();
				} else {
					back();
				}
			}
		});

		mFlashBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancelLeadAnim();
				// islight holds the next action: true turns the flash on. The legacy camera gets
				// it through setDesiredCameraParameters, the new manager through openFlash or
				// closeFlash.
				if (mCamera != null)
					configuration.setDesiredCameraParameters(mCamera, islight);
				else if (isUseNewCamera()) {
					if (islight) {
						mCameraManager.openFlash();
					} else {
						mCameraManager.closeFlash();
					}
				}
				// The button is selected right after a press that turned the flash on, before
				// islight flips.
				mFlashBtn.setSelected(islight);
				islight = !islight;

				MobclickAgent.onEvent(CameraActivity.this, UmengKey.FLASH_ON);

			}
		});

		// onTouch returns true for this layout, so touches on the controls layer stop there.
		mOperateLayout.setOnTouchListener(this);

		// 切换模式监听
		mProcessSwitch.setOnSwitchListener(new MySlipSwitch.OnSwitchListener() {

			@Override
			public void onSwitched(int isSwitchOn) {
				// Any mode change drops focus state and locks the switch for 1000 ms so a second
				// switch cannot arrive mid-change.
				layout_shoot_twinkle.setVisibility(View.GONE);
				mProcessSwitch.setTouchEnabled(false);
				stopContinuousAutoFocus();
				stopFocusing();

				Handler switchHandler = new Handler();
				Runnable switchRunnable = new Runnable() {
					@Override
					public void run() {
						mProcessSwitch.setTouchEnabled(true);
					}
				};
				switchHandler.postDelayed(switchRunnable, 1000);

				// userID is read again here so preference keys use the current account.
				userID = PreferenceWrapper.get("userID", "0");
				SystemUtil.printlnInfo("switch = " + isSwitchOn);

				if (isSwitchOn == SWITCH_CLOUD) {
					SystemUtil.printlnInfo("切换到云端");

					// Cloud mode: starts the guide animation, shows the card border and gallery
					// button, stops QR decoding and may warn about offline or 2G networks.
					openCardMode();

					viewfinderView.setVisibility(View.GONE);
					mShootBorderView.setVisibility(View.VISIBLE);
					takeButton.setVisibility(View.VISIBLE);
					PreferenceWrapper.put(userID, "batchcamera", SWITCH_CLOUD + "");
					PreferenceWrapper.commit();

					checkInternet();
					removeMessage();
					Message msgMessage = mHandler.obtainMessage(DISS_POP_MESSAGE);
					mHandler.sendMessageDelayed(msgMessage, DISS_DELAY);

					takeButton.setEnabled(true);
					mFlashBtn.setEnabled(true);

					stopDeCodeThread();

					mPhotoView.setVisibility(View.VISIBLE);
					stopQRPreview();
					isShooting = false;
					if (Tool.hasInternet(CameraActivity.this) && Common.is2GNetwork() && !isShowed2GDialog) {
						show2GDialog();
					}
				} else if (isSwitchOn == SWITCH_LOCAL) {

					openCardMode();
					takeButton.setVisibility(View.VISIBLE);
					viewfinderView.setVisibility(View.GONE);
					mShootBorderView.setVisibility(View.VISIBLE);
					PreferenceWrapper.put(userID, "batchcamera", SWITCH_LOCAL + "");
					PreferenceWrapper.commit();
					removeMessage();
					Message msgMessage = mHandler.obtainMessage(DISS_POP_MESSAGE);
					mHandler.sendMessageDelayed(msgMessage, DISS_DELAY);
					mPhotoView.setVisibility(View.VISIBLE);
					stopDeCodeThread();
					stopQRPreview();
					isShooting = false;

					takeButton.setEnabled(true);
					mFlashBtn.setEnabled(true);
				} else {

					MobclickAgent.onEvent(JwApplication.mContext, UmengKey.PHOTOREMIND_QR_CODE);

					PreferenceWrapper.put(userID, "batchcamera", SWITCH_QR + "");
					PreferenceWrapper.commit();

					// 二维码情况下 关闭闪光灯
					islight = true;
					if (mCamera != null && mCamera.getParameters().getFlashMode() != null && mCamera.getParameters().getFlashMode().equals("torch")) {
						configuration.setDesiredCameraParameters(mCamera, false);
					}

					closeCardMode();
					takeButton.setVisibility(View.INVISIBLE);
					viewfinderView.setVisibility(View.VISIBLE);
					mShootBorderView.setVisibility(View.GONE);

					startQRCode(true);

					takeButton.setEnabled(false);

					mFlashBtn.setSelected(false);
					mFlashBtn.setEnabled(false);

					removeMessage();
					Message msgMessage = mHandler.obtainMessage(DISS_POP_MESSAGE);
					mHandler.sendMessageDelayed(msgMessage, DISS_DELAY);
				}
			}
		});

		// "mycrad" launches lock the switch: islocal picks local, otherwise cloud, and the offline
		// switch dialog is suppressed.
		if (mFromSign != null) {
			if (mFromSign.equals("mycrad")) {
				isFromMyCard = true;
				boolean islocalfail = getIntent().getBooleanExtra("islocal", false);
				if (islocalfail) {
					mPhotoView.setVisibility(View.GONE);
					mProcessSwitch.setSwitchState(SWITCH_LOCAL);
					PreferenceWrapper.put(userID, "batchcamera", SWITCH_LOCAL + "");
				} else {

					mProcessSwitch.setSwitchState(SWITCH_CLOUD);
					PreferenceWrapper.put(userID, "batchcamera", SWITCH_CLOUD + "");
				}
				PreferenceWrapper.commit();
				mProcessSwitch.setEnabled(false);
				showCloudToLocalDialog = false;
			} else if (mFromSign.equals(CAMERA_BATCH)) {
				// Batch launches lock the switch to cloud.
				isFromMyCard = true;
				mProcessSwitch.setSwitchState(SWITCH_CLOUD);
				PreferenceWrapper.put(userID, "batchcamera", SWITCH_CLOUD + "");
				PreferenceWrapper.commit();
				mProcessSwitch.setEnabled(false);
			}
		} else {

			if (Tool.hasInternet(this) && Common.is2GNetwork() && PreferenceWrapper.get(userID, "batchcamera", SWITCH_CLOUD + "").equals(SWITCH_CLOUD + "") && !PreferenceWrapper.get("loginMode", "0").equals("5")) {
				show2GDialog();
			}
		}

		// Ordinary launches set the switch from the stored value.
		if (!isFromMyCard && !isQR) {
			int index = StringUtil.parseInt(PreferenceWrapper.get(userID, "batchcamera", SWITCH_LOCAL + ""));
			mProcessSwitch.setSwitchState(index);
		}

		boolean isFailShoot = getIntent().getBooleanExtra("is_fail_shoot", false);
		// A failed-shoot relaunch closes the switch and hides the gallery and next buttons.
		if (isFailShoot) {
			mProcessSwitch.close();
			mPhotoView.setVisibility(View.GONE);
			findViewById(R.id.shootnext).setVisibility(View.GONE);// 失败不可连续拍摄
		}

		layout_shoot_twinkle = (RelativeLayout) findViewById(R.id.layout_shoot_twinkle);
		iv_jiaocheng = (View) findViewById(R.id.iv_jiaocheng);

		iv_jiaocheng.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				mCameraSettingFloatWindow.show(arg0);
			}
		});

		if (isMyCard() && getIntent().getBooleanExtra("reshoot", false)) {
			if (mPhotoView != null) {
				mPhotoView.setVisibility(View.GONE);
			}
		}

		// Fades from fully visible to invisible; preAction sets its 1500 ms duration.
		cardAnim = new AlphaAnimation(1, 0);
		twinkleAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.twinkle_anim);

		// The tourist placeholder id maps to a sub tourist id for the first-start key below.
		if (userID.equals("000000000")) {
			userID = PreferenceWrapper.get("sub_tourist_id", "000000000");
		}

		// Guide animation: hidden for detail, my card and batch launches. When a trial account has
		// become the official one, it plays unless in cloud mode. A first visit only records the
		// flag; later visits play it unless in cloud mode.
		if ("from_card_detail".equals(getFrom()) || "mycrad".equals(getFrom()) || CAMERA_BATCH.equals(getFrom())) {
			iv_jiaocheng.setVisibility(View.GONE);
			mProcessSwitch.close();
		}else if(!TextUtils.isEmpty(Tool.mLoginIdMap.get("trial_id"))
				&& !TextUtils.isEmpty(Tool.mLoginIdMap.get("official_id"))
				&& Tool.mLoginIdMap.get("official_id").equals(PreferenceWrapper.get("userID", ""))
				&& !PreferenceWrapper.get(Tool.mLoginIdMap.get("trial_id"), "is_first_start_camera", true)) {// 体验账号切换为正式账号
			if (mProcessSwitch.getSwitchState() != SWITCH_CLOUD) {
				preAction();

			}
		} else if (PreferenceWrapper.get(userID, "is_first_start_camera", true)) {// 如果是第一次进入拍摄界面，则不显示拍摄指引动画
			PreferenceWrapper.put(userID, "is_first_start_camera", false);
			PreferenceWrapper.commit();
		} else {
			if (mProcessSwitch.getSwitchState() != SWITCH_CLOUD) {

				DebugLog.logd("test c process", "oncreate()");
				preAction();
			}

		}

		// Restores the real user id for the rest of the activity, undoing the tourist mapping
		// above.
		userID = PreferenceWrapper.get("userID", "");

		// Only the preview view for the active camera path is shown.
		if (isUseNewCamera()) {
			mTextureView.setVisibility(View.VISIBLE);
			mSurfaceView.setVisibility(View.GONE);
		}else {
			mTextureView.setVisibility(View.GONE);
			mSurfaceView.setVisibility(View.VISIBLE);
		}

		// QR-only launches hide flash, gallery, mode switch and shutter.
		if (isQR) {
			mFlashBtn.setVisibility(View.GONE);
			mPhotoView.setVisibility(View.GONE);
			mProcessSwitch.close();
			takeButton.setVisibility(View.GONE);
		}

		int status = getIntentInt("status");
		// Status 1 opens the picture chooser at once, passing along the "class" extra.
		if (status == 1) {
			PicChooseActivity.open(this, 0, status, getIntentString("class"));
		}

		findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reads the input field as a double and passes it to the new manager's exposure;
				// unparsable text is only logged.
				String data = ((EditText)findViewById(R.id.input)).getText().toString();
				if (mCameraManager != null) {
					try {
						mCameraManager.setExposure(Double.parseDouble(data));
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				}
			}
		});

	}

	private void showTipsView() {
		// Shows tips only while showtips is true and the "from" extra equals the empty string; a
		// missing extra does not match.
		if (PreferenceWrapper.get("showtips", true) && "".equals(mFromSign)) {
			findViewById(R.id.rl_mengban).setVisibility(View.VISIBLE);
		}
	}

	public void hideNavigationBar() {
		// Hides status and navigation bars; sticky immersive on KitKat and newer, low-profile flag
		// before that.
		int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
				| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
				| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
				| View.SYSTEM_UI_FLAG_FULLSCREEN; // hide status bar

		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			uiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
		} else {
			uiOptions |= View.SYSTEM_UI_FLAG_LOW_PROFILE;
		}

		getWindow().getDecorView().setSystemUiVisibility(uiOptions);
	}

	void initListener() {
		findViewById(R.id.reshoot).setOnClickListener(this);
		findViewById(R.id.shootback).setOnClickListener(this);
		findViewById(R.id.shootnext).setOnClickListener(this);
		findViewById(R.id.finish).setOnClickListener(this);
		findViewById(R.id.back).setOnClickListener(this);
		// mPhotoView is assigned here, so onCreate must call this before anything uses the gallery
		// button.
		mPhotoView = findViewById(R.id.photo);
		mPhotoView.setOnClickListener(this);
	}

	private void intiData() {
		// New-camera path only: builds the manager, sets its shutter sound from settings and
		// prepares the QR frame consumer.
		if (isUseNewCamera()) {
			mCameraManager = new CameraManagerNew(this);
			mCameraManager.hasShutter(Setting.isSound());
			mIPreViewState = new CameraManagerNew.IPreviewState() {
				private float[]	 mXYWH;

				@Override
				public void onPreview(Bitmap bm, float scale) {
					// Cut fractions come from viewfinderView on the first frame and are cached.
					// Example: a 1000x2000 frame with fractions 0.1, 0.2, 0.8, 0.4, scale 1 and 45
					// dp = 135 px gives x 100, y 265, w 800, h 800.
					if (mXYWH == null) {
						mXYWH = viewfinderView.getCutSize();
					}

					int x = (int) (bm.getWidth() * mXYWH[0]);
					int y = (int) (bm.getHeight() * mXYWH[1]) - (int) (SystemUtil.dipTOpx(45) / scale);
					int w = (int) (bm.getWidth() * mXYWH[2]);
					int h = (int) (bm.getHeight() * mXYWH[3]);

					// Frames whose cut would start above or left of the bitmap are decoded whole;
					// a cut past the edge throws, and that frame is dropped.
					if (x >= 0 && y >= 0) {
						try {
							bm = Bitmap.createBitmap(bm, x, y, w, h);
						} catch (Exception e) {
							e.printStackTrace();
							return;
						}
					}

					final String qrResult = QRCodeDecoder.syncDecodeQRCode(bm);
					SystemUtil.printlnInfo("二维码 = " + qrResult);

					// After a hit the listener stops so no further frames arrive while the UI
					// thread handles the text; unhandled text restarts it.
					if (!StringUtil.isEmpty(qrResult)) {
						mCameraManager.stopPreViewStateListener();

						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (!handleDecode(qrResult)) {
									mCameraManager.startPreViewStateListener(mIPreViewState);
								}
							}
						});
					}
				}
			};

		}
	}

	private boolean isUseNewCamera() {
		// The new camera path needs Lollipop or newer and excludes one listed device model.
		return SystemUtil.getAndroidApi() >= Build.VERSION_CODES.LOLLIPOP &&
				!"ZTE BV0701".equals(SystemUtil.getPhone());
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		// Only a first back press, not a key repeat, goes through back(); other keys return false.
		if (KeyEvent.KEYCODE_BACK == keyCode && event.getRepeatCount() == 0) {
			back();
			flag = true;
		}
		return flag;
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Each resume starts with the flash off in state and on the button.
		islight = true;
		mFlashBtn.setSelected(false);

		checkInternet();
		show2GDialog();

		if (isUseNewCamera()) {
			// Without camera permission the new path shows a toast and finishes instead of
			// opening.
			if (PermissionsChecker.isCheckCamera()) {
				openNewCarmera();
				initQR();

				mSensorManagerHelper = new SensorManagerHelper(this);
				mSensorManagerHelper.setOnShakeListener(new SensorManagerHelper.OnShakeListener() {
					@Override
					public void onShake() {
						mCameraManager.setTouchAutoFocus();
					}
				});
				// The shake listener triggers touch autofocus on the new camera.
				mSensorManagerHelper.start(200);

				hideNavigationBar();
			}else {
				com.yn.framework.remind.ToastUtil.showNormalMessage("请打开相机权限");
				finish();
			}
		}else {
			// Legacy: the first resume leaves opening to surfaceCreated; later ones reopen the
			// camera only if it was released and the surface is still valid.
			if (hasResumed && mCamera == null && holder.getSurface().isValid()) {
				mCamera = Camera.open();
				try {
					mCamera.setPreviewDisplay(holder);
				} catch (IOException e) {
					e.printStackTrace();
				}
				initCamera();
			} else {
				hasResumed = true;
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pauses the new manager, stops the QR thread and the shake sensor; the legacy camera is
		// released in onStop and surfaceDestroyed.
		if (mCameraManager != null) {
			mCameraManager.onPause();
		}
		if (mQRThread != null) {
			mQRThread.setExit();
			mQRThread = null;
		}

		if (mSensorManagerHelper != null) {
			mSensorManagerHelper.stop();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops pending tip messages and stops the legacy decoder.
		removeMessage();
		stopDeCodeThread();
	}

	private void openNewCarmera() {
		// Capture bytes from the new manager are posted to mHandler so makeImage runs on the main
		// thread with the stored view angle.
		mCameraManager.onResume(mTextureView);
		mCameraManager.setCameraStatusListener(new CameraStateErrorAlertImpl() {
			@Override
			public void onComplete(final byte[] bytes, float[] rotate) {
				super.onComplete(bytes, rotate);

				mHandler.post(new Runnable() {
					@Override
					public void run() {
						makeImage(bytes, UserSharePreferences.getCameraViewAngle());
					}
				});
			}
		});
	}

	@Override
	public void onStop() {
		super.onStop();
		// Stops the legacy preview and timer, then releases the camera; errors are only logged.
		try {
			stopCamera();

			if (null != mCamera) {
				mCamera.release();
				mCamera = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 屏幕触碰监听
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean end = true;
		// Taps are handled only on the focus area outside QR mode. Returns true for the focus
		// area, preview panel and controls layer, otherwise false; in QR mode a focus-area tap
		// returns false.
		if (v == layout_focus_area && !PreferenceWrapper.get(userID, "batchcamera", "1").equals(SWITCH_QR + "")) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Taps are throttled by getTouchEnable and ignored while a capture is under way.
				if (getTouchEnable() && !isShooting) {
					if (isUseNewCamera()) {
						Message msg = mHandler.obtainMessage(START_FOCUSING);
						mFocusX = event.getX();
						mFocusY = event.getY();
						msg.obj = new float[] { event.getX(), event.getY(), 80 };
						mHandler.sendMessage(msg);
						// New camera: the rectangle is drawn at the tap and focusing is left to
						// the manager.
						mCameraManager.setTouchAutoFocus();
					} else {
						try {
							if (mCamera != null) {
								isManualFocus = true;
								Message msg = mHandler.obtainMessage(START_FOCUSING);
								mFocusX = event.getX();
								mFocusY = event.getY();
								msg.obj = new float[] { event.getX(), event.getY(), 80 };
								mHandler.sendMessage(msg);
								// Legacy: moves the focus area to the tap, focuses with the touch
								// callback and cancels the continuous timer so it does not
								// override the tap.
								configuration.changeFocusArea(mCamera, new PointF(event.getX(), event.getY()));
								mCamera.autoFocus(mTouchFocusCallback);
								stopContinuousAutoFocus();
							}
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				}
				break;
			}
		} else if (pRelativeLayout != v && mOperateLayout != v) {
			end = false;
		}
		return end;
	}

	public void openCardMode() {
		iv_jiaocheng.setVisibility(View.VISIBLE);
		preAction();
	}

	/**
	 * 初始化硬件
	 */
	private void openDriver() {
		// Reads camera parameters into the configuration, then applies them with the flash off.
		configuration.initFromCameraParameters(mCamera);
		configuration.setDesiredCameraParameters(mCamera, false);
	}

	/**
	 * 跳转动画
	 */
	public void preAction() {
		// After 500 ms the guide overlay fades for 1500 ms; focusing stops when it starts. When it
		// ends with the mode unchanged, focus resumes; a switch to the value 1 hides the guides
		// instead.
		iv_jiaocheng.setVisibility(View.VISIBLE);
			layout_shoot_twinkle.setVisibility(View.VISIBLE);
			Runnable r = new Runnable() {
				@Override
				public void run() {
					cardAnim.setDuration(1500);
					cardAnim.setAnimationListener(new Animation.AnimationListener() {

						@Override
						public void onAnimationEnd(Animation arg0) {
							if(mCurrentSwitch == mProcessSwitch.getSwitchState()){
								twinkleAnim.setRepeatCount(2);
								layout_shoot_twinkle.setVisibility(View.VISIBLE);
								DebugLog.logd("test c process", "onAnimationEnd");

								if (isManualFocus) {
									Message msg = mHandler.obtainMessage(START_FOCUSING);

									float[] obj = { mFocusX, mFocusY, 80 };
									msg.obj = obj;
									mHandler.sendMessage(msg);
								} else {
									setContinuousAutoFocusTimer();
								}
							}else if(mProcessSwitch.getSwitchState() == MODE_QR_CODE){
								layout_shoot_twinkle.setVisibility(View.GONE);
								iv_jiaocheng.setVisibility(View.GONE);
							}
						}

						@Override
						public void onAnimationRepeat(Animation arg0) {
						}

						@Override
						public void onAnimationStart(Animation arg0) {
							mCurrentSwitch = mProcessSwitch.getSwitchState();
							stopContinuousAutoFocus();
							stopFocusing();
						}
					});
					layout_shoot_twinkle.startAnimation(cardAnim);
				}
			};

			mHandler.postDelayed(r, 500);
	}

	/**
	 * 停止预览扫码
	 */
	public void quitQRPreview() {

		try {
			// Only a repeating callback needs clearing; a one-shot callback is not re-requested. A
			// null camera throws here and is caught.
			if (!useOneShotPreviewCallback) {
				mCamera.setPreviewCallback(null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void removeMessage() {
		if (mHandler != null) {
			mHandler.removeMessages(DISS_POP_MESSAGE);
		}
	}

	/**
	 * 请求自动对焦
	 */
	public void requestAutoFocus(Handler handler, int message) {
		// No-op without a legacy camera; the callback forwards the result to the given handler and
		// message.
		if (mCamera != null) {
			autoFocusCallback.setHandler(handler, message);
			mCamera.autoFocus(autoFocusCallback);
		}
	}

	/**
	 * 请求预览帧
	 */
	public void requestPreviewFrame(Handler handler, int message) {
		if (mCamera != null) {
			previewCallback.setHandler(handler, message);
			// A one-shot callback gets one frame, so the decode handler must request each frame
			// again.
			if (useOneShotPreviewCallback) {
				mCamera.setOneShotPreviewCallback(previewCallback);
			} else {
				mCamera.setPreviewCallback(previewCallback);
			}

		}
	}

	/**
	 * 重启预览
	 */
	private void resatrtPreview() {
		// Restarts the legacy preview stopped by jpegCallback and restarts continuous focus with a
		// fresh rectangle; a failure finishes. Without a legacy camera it does nothing.
		try {
			if (mCamera != null) {
				mCamera.startPreview();
				stopContinuousAutoFocus();
				startContinuousAutoFocus(true);
			}
		} catch (Exception exception) {
			exception.printStackTrace();
			finish();
		}
	}

	/**
	 * 彩边切换
	 */
	public void restoreOriginalImage() {
		// First press switches the current side to its "_jwor" original via Common.modifyPath; the
		// next press maps it back with modifyOrPath. The flag and icon change even when the file
		// is missing, and the preview changes only when it exists.
		if (!isUseOrImage) {
			if (isFrontSide) {// 切换正面

				String path;
				if (!mFrontPath.contains("_jwor")) {
					path = Common.modifyPath(mFrontPath);
				} else {
					path = mFrontPath;
				}

				File file = new File(path);
				if (file.exists()) {
					mFrontPath = path;
					setPreviewImage(mFrontPath);
				}

			} else if (!TextUtils.isEmpty(mBackImage)) {

				if (!mBackImage.contains("_jwor")) {
					mBackImage = Common.modifyPath(mBackImage);
				}
				File file = new File(mBackImage);
				if (file.exists()) {
					setPreviewImage(mBackImage);
				}
			}

			isUseOrImage = true;
			btn_Restore.setImageResource(R.drawable.nousecaibian);
			SystemUtil.printlnInfo("被裁决了");

		} else {

			if (isFrontSide) { // 切换正面
				String newPath;
				if (mFrontPath.contains("_jwor")) {
					newPath = Common.modifyOrPath(mFrontPath);
				} else {
					newPath = mFrontPath;
				}

				File file = new File(newPath);

				if (file.exists()) {
					mFrontPath = newPath;
					setPreviewImage(mFrontPath);
				}
			} else if (!TextUtils.isEmpty(mBackImage)) {
				if (mBackImage.contains("_jwor")) {
					mBackImage = Common.modifyOrPath(mBackImage);
				}
				File file = new File(mBackImage);
				if (file.exists()) {
					setPreviewImage(mBackImage);
				}
			}
			isUseOrImage = false;

		}
	}

	/**
	 * 预览是否可以点击
	 */
	private void setIsEnable(boolean isEnable) {
		if (isEnable) {
			findViewById(R.id.reshoot).setEnabled(true);
			findViewById(R.id.shootback).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.reshoot).setEnabled(false);
			findViewById(R.id.shootback).setVisibility(View.GONE);
		}
	}

	/**
	 * 设置预览图片，按屏幕尺寸降采样
	 */
	private void setPreviewImage(String path) {

		BitmapFactory.Options opts = new BitmapFactory.Options();

		// A bounds-only decode reads the size without loading pixels.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int w = opts.outWidth;
		int h = opts.outHeight;
		int w0 = dm.widthPixels;
		int h0 = dm.heightPixels;
		// Integer ratios choose the sample size. Example: 4000x3000 on a 1080x1920 screen gives
		// max(3, 1) = 3, which the decoder rounds down to 2; ratios of 0 or 1 load full size.
		opts.inSampleSize = Math.max(w / w0, h / h0);
		// .设置好缩放比例后，加载图片进内存
		opts.inJustDecodeBounds = false;
		preBitmap = BitmapFactory.decodeFile(path, opts);

		((ImageView) findViewById(R.id.previewImage)).setImageBitmap(preBitmap);
	}

	private void show2GDialog() {
		// Warns only in cloud mode ("1") on a connected 2G network; the button just closes the
		// dialog.
		if (PreferenceWrapper.get(userID, "batchcamera", "1").equals("1") && Tool.hasInternet(this) && Common.is2GNetwork()) {
			new JwAlertDialog.Builder(this)
			.setCancelable(false)
			.setTitle(getString(R.string.network_low_tip))
			.setMessage(getString(R.string.network_2g))
			.setPositiveButton(R.string.i_know, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {

				}
			}).show();
		}
	}

	public void showCameraOpenFail() {
		// The dialog cannot be dismissed by an outside touch; its button opens the app settings
		// and finishes.
		JwAlertDialog ab = new JwAlertDialog.Builder(this).setTitle(getString(R.string.prompt)).setMessage(getString(R.string.jw_not_have_permission))
				.setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						SystemUtil.startAppDetailSettingActivity(CameraActivity.this);
						CameraActivity.this.finish();
					}
				}).create();

		ab.setCanceledOnTouchOutside(false);
		ab.show();
	}

	/**
	 * 点击下一张弹出框
	 */
	private void showDialogWhenShoot() {

		Common.returnAllCardExcepSecretaryCount(this, PreferenceWrapper.get("userID", "0"));

		Card card = new Card();
		userID = PreferenceWrapper.get("userID", "0");

		card.setUserID(userID);
		Cards.queryMycard(this, card);

		// Offline with 10 or more cards waiting for upload, a dialog ends shooting; otherwise
		// every branch starts the next card.
		if (!Tool.hasInternet(this) && Images.returnWaitUpingCard(this, userID).size() >= 10) {
			JwAlertDialog ab = new JwAlertDialog.Builder(CameraActivity.this).setMessage(getString(R.string.offlinetext))
					.setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							finish();
						}
					}).create();
			ab.setCanceledOnTouchOutside(false);
			ab.show();

		} else {

			if (PreferenceWrapper.get("loginMode", "0").equals("5")) {
				startNext();
			} else if (!isDissDialog) {
				startNext();
			} else {
				startNext();
			}
		}
	}

	private String getFrom() {
		return getIntentString("from");
	}

	/**
	 * Synchronized with startContinuousAutoFocus, which also runs on the timer thread; cancelling
	 * drops a restart that has not run yet.
	 */
	private synchronized void stopContinuousAutoFocus() {
		if (mContinuousAutoFocusTimer != null) {
			mContinuousAutoFocusTimer.cancel();
		}
		mContinuousAutoFocusTimer = null;
	}

	/**
	 * dp 转px
	 */
	private int toPX(float dp) {
		// Converts dp to px with the application context, so it also works in field initializers.
		return DensityUtil.getInstance(JwApplication.mContext).dip2px(dp);
	}

	/**
	 * 获取屏幕的高 px单位
	 *
	 * @return 屏幕的高 px单位
	 */
	private int getScreenH() {
		return DensityUtil.getInstance(JwApplication.mContext).getScreenHeight();
	}

	private int getScreenW() {
		return DensityUtil.getInstance(JwApplication.mContext).getScreenWidth();
	}

	/**
	 * Screen position, in px, of a preset continuous-focus point.
	 */
	private class Coordinate {
		private float x;
		private float y;

		public Coordinate(float x, float y) {
			this.x = x;
			this.y = y;
		}
	}

	/**
	 * Five preset points: corners of a box inset 60 dp left and top, 220 dp right and 140 dp
	 * bottom, plus its centre. Built when the activity object is constructed.
	 */
	public Coordinate[] coordinate = { new Coordinate(toPX(60.0f), toPX(60.0f)), new Coordinate(getScreenW() - toPX(220.0f), toPX(60.0f)), new Coordinate(getScreenW() - toPX(220.0f), getScreenH() - toPX(140.0f)), new Coordinate(toPX(60.0f), getScreenH() - toPX(140.0f)), new Coordinate((getScreenW() - toPX(220.0f) - toPX(60.0f)) / 2 + toPX(60.0f), (getScreenH() - toPX(140.0f) - toPX(60.0f)) / 2 + toPX(60.0f)), };
	/**
	 * Picks one preset point when the previous continuous focus failed.
	 */
	Random random = new Random();

	/**
	 * Does nothing in cloud mode ("1") or while a focus is pending. It can run on the timer
	 * thread, so drawing goes through mHandler. An exception clears the pending flag and schedules
	 * another try.
	 */
	private synchronized void startContinuousAutoFocus(boolean isShowFocusRect) {
		if (isShowFocusRect) {
			mHandler.sendEmptyMessage(STOP_FOCUSING);

		}
		if (!PreferenceWrapper.get(userID, "batchcamera", "1").equals(SWITCH_CLOUD + "") && !isfocusing) {
			try {
				if (mCamera != null) {
					isfocusing = true;

					mCamera.autoFocus(mContinulousAutoFocusCallback);

					if (isShowFocusRect) {
						// After a failed or first focus a random preset point is shown and
						// remembered; after a success the remembered point is shown again.
						if (!isFocusSuccess) {
							int i = random.nextInt(5);
							Coordinate coor = coordinate[i];

							mContinuousX = coor.x;
							mContinuousY = coor.y;

							Message mes = mHandler.obtainMessage(START_FOCUSING);
							float[] obj = { coor.x, coor.y, 80 };
							mes.obj = obj;
							mHandler.sendMessage(mes);
						} else {
							Message mes = mHandler.obtainMessage(START_FOCUSING);
							float[] obj = { mContinuousX, mContinuousY, 80 };
							mes.obj = obj;
							mHandler.sendMessage(mes);
						}
					}
				}
			} catch (Exception ex) {
				isfocusing = false;
				ex.printStackTrace();
				setContinuousAutoFocusTimer();
			}
		}
	}

	private void setContinuousAutoFocusTimer() {
		stopContinuousAutoFocus();
		// One-shot: the task cancels its own timer thread, then starts focusing on that thread.
		final Timer timer = new Timer();
		TimerTask tt = new TimerTask() {
			@Override
			public void run() {
				timer.cancel();
				startContinuousAutoFocus(true);
			}
		};
		mContinuousAutoFocusTimer = timer;
		mContinuousAutoFocusTimer.schedule(tt, CONTINUOUS_AUTOFOCUS_INTERVAL);
	}

	/**
	 * 下一张
	 */
	private void startNext() {
		// Resets to a fresh front shot and restores the reshoot and back controls.
		isFrontSide = true;
		isReshoot = false;
		mProcessSwitch.setEnabled(false);
		pRelativeLayout.setVisibility(View.GONE);
		resatrtPreview();
		setIsEnable(true);
	}

	@Override
	public void startQRCode(boolean condition) {
		mPhotoView.setVisibility(View.GONE);
		viewfinderView.start();

		// Legacy creates the decode handler once. The new camera with condition true turns off the
		// flash and starts the frame listener; otherwise it only sets the listener.
		if (qrHandler == null && !isUseNewCamera()) {
			qrHandler = new CaptureActivityHandler(CameraActivity.this, null, "");
		} else if(isUseNewCamera()){
			if (condition) {
				if (mCameraManager.isOpenFlash()) {
					mCameraManager.closeFlash();
				}
				mCameraManager.startPreViewStateListener(mIPreViewState);
			}else {
				mCameraManager.setPreviewStateListener(mIPreViewState);
			}
		}
	}

	/**
	 * 停止预览
	 */
	private void stopCamera() {
		// Stops the timer and the legacy preview without releasing the camera.
		stopContinuousAutoFocus();
		if (mCamera != null) {
			try {
				mCamera.stopPreview();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void stopDeCodeThread() {
		// Quits the decoder synchronously and clears the field so startQRCode can create a new
		// one.
		if (qrHandler != null) {
			qrHandler.quitSynchronously();
			qrHandler = null;
		}
	}

	/**
	 * 停止扫描二维码预览
	 */
	public void stopQRPreview() {
		DebugLog.logd("test card", "stopQRPreview");
		// Clears legacy frame and focus handlers so pending callbacks stop reaching the decoder,
		// and stops the new manager's frame listener.
		viewfinderView.stop();
		if (mCamera != null) {
			if (!useOneShotPreviewCallback) {
				mCamera.setPreviewCallback(null);
			}
			previewCallback.setHandler(null, 0);
			autoFocusCallback.setHandler(null, 0);
		}

		if (isUseNewCamera()) {
			SystemUtil.printlnInfo("停止回调");
			mCameraManager.stopPreViewStateListener();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder surfaceholder, int format, int w, int h) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder surfaceholder) {
		// Opens and binds the legacy camera. On failure it shows a settings dialog, releases the
		// camera and increments the stored "cameraError" count. initQR runs either way.
		try {
			mCamera = Camera.open();
			mCamera.setPreviewDisplay(holder);
			initCamera();
		} catch (Exception e) {
			showCameraOpenFail();
			if (null != mCamera) {
				mCamera.release();
				mCamera = null;
			}
			int errorCount = PreferenceWrapper.get("cameraError", 0);

			errorCount++;
			// 累计一次失败
			PreferenceWrapper.put("cameraError", errorCount);
			PreferenceWrapper.commit();
			stopContinuousAutoFocus();
		}
		initQR();
	}

	private void initQR() {
		// Applies QR-mode UI when "batchcamera" is "3", without starting the frame listener.
		if (PreferenceWrapper.get(userID, "batchcamera", "1").equals(SWITCH_QR + "")) {
			closeCardMode();
			mShootBorderView.setVisibility(View.GONE);
			viewfinderView.setVisibility(View.VISIBLE);
			startQRCode(false);
			takeButton.setEnabled(false);
			mFlashBtn.setSelected(false);
			mFlashBtn.setEnabled(false);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceholder) {
		// Stops the timer and releases the legacy camera when the surface goes away.
		try {
			stopContinuousAutoFocus();
			if (null != mCamera) {
				mCamera.stopPreview();
				mCamera.release();
				mCamera = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * take picture
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	private void takePicture() {
		if(isUseNewCamera()){
			// The new manager delivers bytes to the listener set in openNewCarmera; the legacy
			// camera delivers them to jpegCallback.
			mCameraManager.takePicture();
		}else if (mCamera != null && !isUseNewCamera()) {
			mCamera.takePicture(null, null, jpegCallback);
			// Shutter sound is set from settings only on API 17 and newer, after the capture call.
			if (SystemUtil.getAndroidApi() >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				mCamera.enableShutterSound(Setting.isSound());
			}
		}

	}

	/**
	 * 拍照回调接口实现
	 */
	private Camera.PictureCallback jpegCallback = new Camera.PictureCallback() {
		// Stops the preview so the frame stays frozen while makeImage runs, and passes the
		// camera's horizontal view angle; errors cancel and finish.
		public void onPictureTaken(byte[] data, Camera camera) {
			try {
				camera.stopPreview();
				Camera.Parameters parameters = camera.getParameters();
				float angle = parameters.getHorizontalViewAngle();
				makeImage(data, angle);
			} catch (Exception e) {
				setResult(RESULT_CANCELED);
				finish();
				e.printStackTrace();
			}
		}

	};

	private Camera.PictureCallback rawCallback = new Camera.PictureCallback() {

		public void onPictureTaken(byte[] data, Camera camera) {

		}

	};

	private Camera.ShutterCallback shutterCallback = new Camera.ShutterCallback() {
		@Override
		public void onShutter() {
		}
	};

	/**
	 * Reuses one FocusView: it is detached and re-added at the new point, with the box size
	 * converted from dp to px.
	 */
	private void startFocusing(float x, float y, float recWidth) {
		if (mFocusView != null) {
			layout_focus_area.removeView(mFocusView);
		} else {
			mFocusView = new FocusView(this);
		}

		mFocusView.setCoordinate(x, y, toPX(recWidth));
		layout_focus_area.addView(mFocusView);
	}

	private void stopFocusing() {
		if (mFocusView != null) {
			layout_focus_area.removeView(mFocusView);
			mFocusView = null;
		}
	}

	private Camera.AutoFocusCallback mContinulousAutoFocusCallback = new Camera.AutoFocusCallback() {
		// Records the result and removes the rectangle. A successful focus while shooting
		// captures. A failure resets the focus area and cancels autofocus. Outside local mode
		// ("2") the timer is rescheduled and the switch unlocked.
		public synchronized void onAutoFocus(boolean success, Camera camera) {
			DebugLog.logd("test focus", "focus: " + success);
			if (success) {
				isFocusSuccess = true;
			} else {
				isFocusSuccess = false;
			}

			isfocusing = false;
			DebugLog.loge("Camera", String.valueOf(isfocusing));
			mHandler.sendEmptyMessage(STOP_FOCUSING);
			if (isShooting && success) {
				try {
					takePicture();
				} catch (Exception e) {
					ToastUtil.showMessage(CameraActivity.this, getResources().getString(R.string.shootcardfail));
					initCamera();
					stopContinuousAutoFocus();
					startContinuousAutoFocus(true);
					mProcessSwitch.setTouchEnabled(true);
					isShooting = false;
				}
			} else {
				if (!success) {
					configuration.changeFocusArea(mCamera, null);
					mCamera.cancelAutoFocus();
					stopContinuousAutoFocus();
				}
				isShooting = false;
				if (!PreferenceWrapper.get(userID, "batchcamera", "1").equals("2")) {
					setContinuousAutoFocusTimer();
					mProcessSwitch.setTouchEnabled(true);
				}
			}
		}

	};

	private TouchAutoFocusCallback mTouchFocusCallback = new TouchAutoFocusCallback();

	/**
	 * Handles tap focus on the legacy camera: a success while shooting captures; otherwise
	 * shooting is cleared, and the switch unlocks except in cloud mode ("1").
	 */
	private class TouchAutoFocusCallback implements Camera.AutoFocusCallback {

		@Override
		public void onAutoFocus(boolean success, Camera camera) {
			isfocusing = false;
			if (isShooting && success) {
				try {
					takePicture();
				} catch (Exception e) {
					ToastUtil.showMessage(CameraActivity.this, getResources().getString(R.string.shootcardfail));
					initCamera();
					stopContinuousAutoFocus();
					setContinuousAutoFocusTimer();
					mProcessSwitch.setTouchEnabled(true);
					isShooting = false;
				}
			} else {
				isShooting = false;
				if (!PreferenceWrapper.get(userID, "batchcamera", "1").equals("1")) {
					mProcessSwitch.setTouchEnabled(true);
				}
			}
		}

	}

	/**
	 * Starts a "mycrad" capture in local mode, forwarding the caller's group_id extra.
	 */
	public static void open(YNCommonActivity activity) {
		Intent intent = new Intent(activity, CameraActivity.class);
		intent.putExtra("from", "mycrad");
		intent.putExtra("islocal", true);
		intent.putExtra("group_id", activity.getIntentString("group_id"));
		activity.startActivity(intent);
	}

	public static void openOnlyQR(Activity activity) {
		// Starts capture in QR-only mode; onCreate then hides the card-shooting controls.
		Intent intent = new Intent(activity, CameraActivity.class);
		intent.putExtra("from", "qr");
		activity.startActivity(intent);
	}
}
