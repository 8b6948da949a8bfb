/*
 * Locates the device, then asks the server for contacts near that point and shows them in the
 * inherited list, with load-more paging and an option to erase the stored position. The flow is
 * driven by location callbacks: onStartLocate shows the progress dialog, onlocationSucceeded
 * stores the coordinates and fires the nearby query, and onLocatedFailed swaps in the GPS prompt
 * or the empty view. One managed progress dialog serves both the locating and searching steps;
 * mDialogParam tells onPrepareDialog which message to show. Cancelling that dialog stops locating,
 * cancels requests and closes the screen.
 */
package com.pellezo.card.activity.own;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.pellezo.card.R;
import com.pellezo.card.app.PreferenceWrapper;
import com.pellezo.card.finals.SysConstants;
import com.pellezo.card.http.model.BaseResponse;
import com.pellezo.card.http.model.PellezoResponseContacts;
import com.pellezo.card.http.model.ResponseContactBean;
import com.pellezo.card.http.service.HttpRequestCallBack;
import com.pellezo.card.http.service.HttpServiceHelper;
import com.pellezo.card.http.service.RequestHandler;
import com.pellezo.card.service.MessageService;
import com.pellezo.card.tool.DebugLog;
import com.pellezo.card.tool.ToastUtil;
import com.pellezo.card.view.JwAlertDialog;
import com.meltavex.mobile.rmsdk.locate.RenRenLocation;
import com.yn.framework.remind.RemindAlertDialog;
import com.yn.framework.system.SystemUtil;

import java.util.List;

public class NearbyActivity extends BaseFindContactActivity implements View.OnClickListener {
	/**
	 * Handle of the first nearby query, kept so cancelAllRequest can abort it when the progress
	 * dialog is cancelled.
	 */
	RequestHandler mLoadRequest;
	LinearLayout mEmptyView;
	RelativeLayout mNetWorkView;
	RequestHandler mFriendRequest;
	Button mBtnBack;
	Button mBtnRetry;
	private String userId;
	/**
	 * Coordinates from the last successful fix, stored as strings; onLoadMore reuses them so every
	 * later page queries the same point.
	 */
	private String mCurrentLat;
	private String mCurrentLon;
	int mCurrentPage;
	/**
	 * Carries the STEP value from the code that calls showDialog to onPrepareDialog, because a
	 * managed dialog is only built once and its message must be refreshed on each show.
	 */
	Bundle mDialogParam;
	private RemindAlertDialog mRemindAlerDialog;

	private List<ResponseContactBean> list;

	/**
	 * Ids for the activity's managed-dialog mechanism (showDialog, onCreateDialog,
	 * onPrepareDialog, removeDialog).
	 */
	private static final int DIALOG_PROGRESS = 100, DIALOG_CLEAR_POSITION = 101, DIALOG_CLEAR_SUCCESS = 102,
			DIALOG_SHOW_LBS_TIP = 103;
	private static final String STEP = "step";
	private static final int STEP_LOCATING = 1, STEP_SEARCHING = 2;

	@Override
	public void setContentView() {
		setContentView(R.layout.find_contacts);

		mListView = getListView();
		// Only callback position 2 starts GPS through SystemUtil; every other position does
		// nothing.
		mRemindAlerDialog = new RemindAlertDialog(this, new String[] { "否", "开启" }, "提示", "是否需要开启定位模式",
				new RemindAlertDialog.OnClickListener() {

					@Override
					public void onRemindItemClick(int ev_position, int ev_item) {
						switch (ev_position) {
						case 2:
							SystemUtil.startGPS();
							break;

						default:
							break;
						}

					}
				});
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void afterCreate(Bundle savedInstanceState) {
		mBtnBack = (Button) findViewById(R.id.btn_back);

		mNetWorkView = (RelativeLayout) findViewById(R.id.network_view);
		mBtnRetry = (Button) findViewById(R.id.btn_retry);

		mLoadMoreText.setOnClickListener(this);
		mBtnBack.setOnClickListener(this);

		// Preference key prefix for the per-user hide flag checked in onContactAddClick; defaults
		// to "0" when no user is stored.
		userId = PreferenceWrapper.get("userID", "0");
		mBtnRetry.setOnClickListener(this);

		mEmptyView = (LinearLayout) findViewById(R.id.empty_view);
		mDialogParam = new Bundle();
		// The requested permissions are only logged; a NameNotFoundException is printed and
		// ignored, so startLocate still runs.
		try {
			PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(),
					PackageManager.GET_PERMISSIONS);

			String[] permissions = packageInfo.requestedPermissions;
			for (String p : permissions) {
				DebugLog.logd(p);
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		startLocate();

	}

	@Override
	public Dialog onCreateDialog(int id) {
		Dialog dlg;
		switch (id) {

		// Shown from onContactAddClick when the user's hide flag is 0; OK just dismisses it.
		case DIALOG_SHOW_LBS_TIP: {
			dlg = new JwAlertDialog.Builder(this).setTitle(R.string.hide_mode).setMessage(R.string.hide_closed_dialog)
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dismissDialog(DIALOG_SHOW_LBS_TIP);
						}
					}).create();
			dlg.setCancelable(true);
		}
			break;
		// Not cancelable, so the only way out is the button, which finishes the activity with the
		// same slide-out animation as the back button.
		case DIALOG_CLEAR_SUCCESS:
			dlg = new JwAlertDialog.Builder(this).setTitle(R.string.prompt).setMessage(R.string.message_cleared)
					.setPositiveButton(R.string.i_know, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
							NearbyActivity.this.overridePendingTransition(R.anim.in_form_left, R.anim.out_to_right);
						}
					}).create();
			dlg.setCancelable(false);
			break;
		// Confirming runs clearLocation; the negative button has no listener and only dismisses.
		case DIALOG_CLEAR_POSITION:
			dlg = new JwAlertDialog.Builder(this).setTitle(R.string.title_clear_position)
					.setMessage(R.string.message_confirm_clear_position)
					.setNegativeButton(R.string.cancel, null).setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {

						@SuppressWarnings("deprecation")
						@Override
						public void onClick(DialogInterface dialog, int which) {
							clearLocation();
						}

					}).create();
			dlg.setCancelable(false);
			break;
		// Cancelling this dialog, for example with the back key, aborts everything and finishes
		// the activity rather than leaving the list half loaded.
		case DIALOG_PROGRESS:

			ProgressDialog dialog = new ProgressDialog(this);
			dialog.setMessage(getString(R.string.locating));
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					stopLocate();
					cancelAllRequest();
					ToastUtil.makeText(getApplicationContext(), R.string.hasconcelled, 1000)
							.show();
					NearbyActivity.this.finish();
				}
			});
			dlg = dialog;
			break;
		default:
			dlg = super.onCreateDialog(id);
			break;
		}
		return dlg;

	}

	@Override
	public void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		case DIALOG_PROGRESS:
			// Example: onStartLocate stores 1, so the message reads locating; onPreStart later
			// stores 2, so the same dialog reads near_searching. A missing STEP reads as 0 and
			// also falls to the locating message.
			if (mDialogParam.getInt(STEP) == STEP_SEARCHING) {

				((ProgressDialog) dialog).setMessage(getString(R.string.near_searching));
			} else {
				((ProgressDialog) dialog).setMessage(getString(R.string.locating));
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	private void cancelAllRequest() {
		if (mLoadRequest != null) {
			mLoadRequest.cancel();
		}

		if (mFriendRequest != null) {
			mFriendRequest.cancel();
		}
	}

	@Override
	public void onStartLocate() {
		mDialogParam.putInt(STEP, STEP_LOCATING);
		// Avoids showing a dialog on an activity that is already closing, for example after the
		// progress dialog was cancelled.
		if (!isFinishing()) {
			showDialog(DIALOG_PROGRESS);
		}
	}

	@Override
	public void onlocationSucceeded(RenRenLocation loc) {
		mCurrentLon = String.valueOf(loc.longitude);
		mCurrentLat = String.valueOf(loc.latitude);
		// A fix has arrived, so any open GPS prompt is no longer needed.
		mRemindAlerDialog.close();
		DebugLog.logd("lon : " + mCurrentLon + ", lat :" + mCurrentLat);
		HttpRequestCallBack receiver = new HttpRequestCallBack(this, false, false) {
			@Override
			public void onPreStart() {
				mDialogParam.putInt(STEP, STEP_SEARCHING);
				if (!isFinishing()) {
					showDialog(DIALOG_PROGRESS);
				}
			}

			@Override
			public void onSuccessReceive(final BaseResponse resultData) {
				// Before the list is rendered, MessageService is started with the
				// REQUEST_QUERY_UPDATE action.
				Intent intent = new Intent(NearbyActivity.this, MessageService.class);
				intent.setAction(SysConstants.REQUEST_QUERY_UPDATE);
				startService(intent);
				list = ((PellezoResponseContacts) resultData).getData();
				// Passes true for this first result, while onLoadMore passes false for later
				// pages.
				notifyLoadCompleted(list, true);
				mListView.setEmptyView(mEmptyView);
				mListView.setVisibility(View.VISIBLE);
				// A null or empty result shows the empty view and hides the list; otherwise the
				// list is shown and the empty view hidden.
				if (list == null || list.isEmpty()) {
					mEmptyView.setVisibility(View.VISIBLE);
					mListView.setVisibility(View.GONE);
				} else {
					mEmptyView.setVisibility(View.GONE);
					mListView.setVisibility(View.VISIBLE);
				}
				DebugLog.logd("nearby", "successed : " + (list == null ? 0 : list.size()));
			}

			@Override
			public void onFailureReceive(BaseResponse resultData) {
				super.onFailureReceive(resultData);
				mListView.setVisibility(View.VISIBLE);

				ToastUtil.showMessage(NearbyActivity.this, R.string.swap_all_fail, 1000);
				DebugLog.logd("nearby", "failed  : " + resultData.getMessage());
			}

			@Override
			public void onServerError(Exception e) {
				super.onServerError(e);
				mListView.setVisibility(View.VISIBLE);

				ToastUtil.showMessage(NearbyActivity.this, R.string.swap_all_fail, 1000);
			}

			@Override
			public void onIoError(Exception error) {
				super.onIoError(error);
				// An IO error during the search reuses the location-failure path, so the user sees
				// the retry view or the empty view.
				mListView.setVisibility(View.GONE);
				onLocatedFailed();
				DebugLog.logd("nearby", "io error  : ");
			}

			@Override
			public void onFinally() {

				// removeDialog rather than dismiss discards the managed dialog, so the next
				// showDialog builds it again through onCreateDialog.
				removeDialog(DIALOG_PROGRESS);
				DebugLog.logd("nearby", "finally remove");
			}
		};

		mLoadRequest = HttpServiceHelper.lbsNear(this, mUserId, mCurrentLon, mCurrentLat, receiver);

	}

	@Override
	public void onLocatedFailed() {
		// The progress dialog is removed first on every failure path.
		removeDialog(DIALOG_PROGRESS);

		// Unless the failure was flagged as a locating server error, prompt to enable GPS and show
		// the retry view; otherwise hide the load-more footer and show the list with its empty
		// view.
		if (!isLocateServerError) {

			mRemindAlerDialog.show();
			mNetWorkView.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);

		} else {
			mLoadMoreView.setVisibility(View.GONE);
			mListView.setEmptyView(mEmptyView);

			mListView.setVisibility(View.VISIBLE);
		}

	}

	@Override
	public void onLoadMore(int page) {
		HttpRequestCallBack receiver = new HttpRequestCallBack(this, false, false) {

			@Override
			public void onSuccessReceive(BaseResponse resultData) {
				mListView.setVisibility(View.VISIBLE);
				List<ResponseContactBean> list = ((PellezoResponseContacts) resultData).getData();

				notifyLoadCompleted(list, false);

			}

			@Override
			public void onFailureReceive(BaseResponse resultData) {
				super.onFailureReceive(resultData);
				mListView.setVisibility(View.VISIBLE);
				ToastUtil.showMessage(NearbyActivity.this, getString(R.string.swap_all_fail),
						1000);
			}

			@Override
			public void onIoError(Exception error) {
				super.onIoError(error);
				ToastUtil.showImageToast(getApplicationContext(), getString(R.string.network_isslow),
						R.drawable.toast_fail, 0);
			}
		};
		// Queries the requested page at the stored coordinates; results are appended by
		// notifyLoadCompleted with false.
		HttpServiceHelper.nearPage(this, mUserId, mCurrentLon, mCurrentLat, page, receiver);
	}

	private void clearLocation() {
		// On success the clear-success dialog is shown, and its button finishes the activity.
		HttpServiceHelper.erasePosition(this, mUserId, new HttpRequestCallBack(this, true, true) {

			@Override
			public void onSuccessReceive(BaseResponse resultData) {
				if (!isFinishing()) {
					showDialog(DIALOG_CLEAR_SUCCESS);
				}
			}

		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			NearbyActivity.this.overridePendingTransition(R.anim.in_form_left, R.anim.out_to_right);
			break;
		case R.id.btn_retry:
			// Retry hides the network view and restarts from the locating step, which shows the
			// progress dialog again.
			mNetWorkView.setVisibility(View.GONE);
			startLocate();
			break;
		case R.id.load_more:
			loadNextPage();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onNetWorkInvalid() {
		// Shows the progress dialog briefly, then after 1000 ms runs the failure path on the back
		// button's handler; isFinishing is checked again because the activity may have closed in
		// between.
		if (!isFinishing())
			showDialog(DIALOG_PROGRESS);
		mBtnBack.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (!isFinishing()) {
					onLocatedFailed();
				}
			}
		}, 1000);

	}

	@Override
	public void onContactAddClick(ResponseContactBean contact) {
		// Reads the per-user "ishide" flag with default -1; only the value 0 blocks adding and
		// shows the tip, while an unset flag (-1) or any other value goes on to add the contact.
		if (PreferenceWrapper.get(this.userId, "ishide", -1) == 0) {
			showDialog(DIALOG_SHOW_LBS_TIP);
		} else {
			handleContactAddAction(contact);

		}
	}
}
