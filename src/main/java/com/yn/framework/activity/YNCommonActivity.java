package com.yn.framework.activity;

import android.app.Application;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yn.framework.R;
import com.yn.framework.interfaceview.YNOperationRemindView;
import com.yn.framework.remind.RemindAlertDialog;
import com.yn.framework.thread.YNAsyncTask;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the screens. onCreate(bundle, layout[, title[, right button text]]) builds the screen: the
 * title bar (mBarView, only with a title) above the frame that holds the layout (mShowView); it
 * calls initIntentSave first, then initTopBarView (with a bar), initData, initView and setViewData. Screens that call
 * the plain onCreate set their own content and call these themselves.
 * <p>
 * Work off the main thread: with isDoBackgroundRun the screen runs doBackground once created, and
 * again on each startThreadRun(params); handlerMessage gets the result and progress gets what
 * publishProgress sends, both on the main thread. Every resume after the first calls
 * notRunStartResume.
 */
public class YNCommonActivity extends FragmentActivity implements View.OnClickListener, YNOperationRemindView,
        RemindAlertDialog.OnClickListener, RemindAlertDialog.OnKeyListener {

    /**
     * Called when the user taps the load-failure view to try again.
     */
    public interface OnErrorReLoadListener {
        void onErrorReLoad();
    }

    protected BarView mBarView;
    /**
     * The frame (R.layout.y_activity_framework_not_with_bar_view, or the one given to
     * initFramework) whose R.id.content holds mShowView; with a title bar it sits below mBarView.
     */
    protected ViewGroup mYNFrameWork;
    /**
     * The screen's own layout, as inflated by initFramework.
     */
    protected View mShowView;

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private ProgressDialog mProgressDialog;
    private RemindAlertDialog mRemindAlertDialog;
    private boolean mRemindOneButton;
    private TextView mLoadFailView;
    private TextView mDataNullView;
    private OnErrorReLoadListener mOnErrorReLoadListener;
    private final List<YNAsyncTask<Object, Object, Object>> mRuns = new ArrayList<YNAsyncTask<Object, Object, Object>>();
    private boolean mIsResumed;
    private boolean mHasResumed;

    protected void onCreate(Bundle savedInstanceState, int layoutId) {
        onCreate(savedInstanceState, layoutId, 0, 0);
    }

    protected void onCreate(Bundle savedInstanceState, int layoutId, int titleId) {
        onCreate(savedInstanceState, layoutId, titleId, 0);
    }

    /**
     * titleId 0 leaves out the title bar, rightTextId 0 its right button.
     */
    protected void onCreate(Bundle savedInstanceState, int layoutId, int titleId, int rightTextId) {
        onCreate(savedInstanceState, layoutId, titleId == 0 ? null : getString(titleId),
                rightTextId == 0 ? null : getString(rightTextId));
    }

    /**
     * An empty title leaves out the title bar, an empty rightText its right button.
     */
    protected void onCreate(Bundle savedInstanceState, int layoutId, String title, String rightText) {
        super.onCreate(savedInstanceState);
        initIntentSave(savedInstanceState);
        mYNFrameWork = (ViewGroup) getLayoutInflater().inflate(R.layout.y_activity_framework_not_with_bar_view, null);
        if (!TextUtils.isEmpty(title)) {
            mBarView = new BarView(this);
            mBarView.setTitle(title);
            if (!TextUtils.isEmpty(rightText)) {
                mBarView.setRightTextView(rightText);
            }
            LinearLayout root = new LinearLayout(this);
            root.setOrientation(LinearLayout.VERTICAL);
            root.addView(mBarView, LinearLayout.LayoutParams.MATCH_PARENT, mBarView.getBarHeight());
            root.addView(mYNFrameWork, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
            setContentView(root);
        } else {
            setContentView(mYNFrameWork);
        }
        // The layout is inflated into a window that already holds the frame, so views that look up
        // R.id.content while being inflated find it.
        addShowView(layoutId);
        if (mBarView != null) {
            initTopBarView();
        }
        // initData comes first: screens read the intent and make their controllers there, and
        // initView then uses them (e.g. NewPeopleActivity, GroupDetailActivity).
        initData();
        initView();
        setViewData();
    }

    /**
     * Inflates frameworkLayoutId as mYNFrameWork and layoutId into its R.id.content as mShowView;
     * the caller sets mYNFrameWork as content.
     */
    protected void initFramework(int layoutId, int frameworkLayoutId) {
        mYNFrameWork = (ViewGroup) getLayoutInflater().inflate(frameworkLayoutId, null);
        addShowView(layoutId);
    }

    private void addShowView(int layoutId) {
        ViewGroup holder = (ViewGroup) mYNFrameWork.findViewById(R.id.content);
        mShowView = getLayoutInflater().inflate(layoutId, holder, false);
        holder.addView(mShowView);
    }

    /**
     * First step of onCreate(bundle, layout...): read what the intent brought.
     */
    protected void initIntentSave(Bundle savedInstanceState) {
    }

    /**
     * Adjusts mBarView after it got its title and right text.
     */
    protected void initTopBarView() {
    }

    protected void initView() {
    }

    protected void initData() {
    }

    protected void setViewData() {
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (isDoBackgroundRun()) {
            startThreadRun();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mIsResumed = true;
        if (mHasResumed) {
            notRunStartResume();
        }
        mHasResumed = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        mIsResumed = false;
    }

    /**
     * Called on each resume except the first, i.e. when the screen comes back.
     */
    protected void notRunStartResume() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (isFinishActivityStopRun()) {
            for (YNAsyncTask<Object, Object, Object> run : new ArrayList<YNAsyncTask<Object, Object, Object>>(mRuns)) {
                run.cancel(true);
            }
        }
        closeProgressDialog();
    }

    /**
     * Whether doBackground runs once the screen is created.
     */
    protected boolean isDoBackgroundRun() {
        return false;
    }

    /**
     * Whether runs go one after another on one thread instead of side by side.
     */
    protected boolean isSingleThread() {
        return false;
    }

    /**
     * Whether runs still going are cancelled, and their results dropped, once the screen finishes.
     */
    protected boolean isFinishActivityStopRun() {
        return false;
    }

    /**
     * Runs doBackground(params) off the main thread and hands its result to handlerMessage.
     */
    public void startThreadRun(Object... params) {
        YNAsyncTask<Object, Object, Object> run = new YNAsyncTask<Object, Object, Object>(getClass().getName()) {
            @Override
            protected Object doInBackground(Object... params) {
                return doBackground(params);
            }

            @Override
            protected void onPostExecute(Object result) {
                mRuns.remove(this);
                if (!(isFinishActivityStopRun() && isFinishing())) {
                    handlerMessage(result);
                }
            }

            @Override
            protected void onCancelled(Object result) {
                mRuns.remove(this);
            }
        };
        mRuns.add(run);
        if (isSingleThread()) {
            run.executeSerial(params);
        } else {
            run.executeOnExecutor(params);
        }
    }

    /**
     * Work of a run, off the main thread; the result goes to handlerMessage.
     */
    protected Object doBackground(Object... params) {
        return null;
    }

    /**
     * Result of a run, on the main thread.
     */
    protected void handlerMessage(Object obj) {
    }

    /**
     * Hands values to progress on the main thread; may be called from a run.
     */
    protected void publishProgress(final Object... values) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                progress(values);
            }
        });
    }

    protected void progress(Object... params) {
    }

    public Handler getMainHandler() {
        return mMainHandler;
    }

    /**
     * Whether this screen is the resumed one in front.
     */
    public boolean isTopActivity() {
        return mIsResumed;
    }

    @Override
    public YNCommonActivity getContext() {
        return this;
    }

    /**
     * The string extra under key, "" when there is none.
     */
    public String getIntentString(String key) {
        String value = getIntent().getStringExtra(key);
        return value == null ? "" : value;
    }

    /**
     * The int extra under key, -1 when there is none.
     */
    public int getIntentInt(String key) {
        return getIntent().getIntExtra(key, -1);
    }

    /**
     * The int extra "1", the kind of screen the opener asked for.
     */
    public int getKeyType() {
        return getIntentInt("1");
    }

    public String getKeyIdString() {
        return getIntentString("id");
    }

    public String getKeyTitle() {
        return getIntentString("KEY_TITLE");
    }

    public String getKeyString(String key) {
        return getIntentString(key);
    }

    protected void setOnClickListenerIds(int... ids) {
        for (int id : ids) {
            findViewById(id).setOnClickListener(this);
        }
    }

    protected void setOnClickListenerViews(View... views) {
        for (View view : views) {
            view.setOnClickListener(this);
        }
    }

    /**
     * Clicks of the views given to setOnClickListenerIds and setOnClickListenerViews.
     */
    @Override
    public void onClick(View v) {
    }

    /**
     * The bar's left button, and the back key with v null: leaves the screen.
     */
    public void onLeftButtonClick(View v) {
        super.onBackPressed();
    }

    public void onRightButtonClick(View v) {
    }

    @Override
    public void onBackPressed() {
        onLeftButtonClick(null);
    }

    protected void showRemindBox(String[] buttons, String message, String title) {
        showRemindBox(buttons, message, title, 0);
    }

    /**
     * Shows a prompt with one or two buttons; a click calls onRemindItemClick with type, which by
     * default goes on to onRemindBoxLeftButtonClick or onRemindBoxRightButtonClick (the only button
     * of a one-button prompt counts as the left one, as its users handle it).
     */
    protected void showRemindBox(String[] buttons, String message, String title, int type) {
        mRemindOneButton = buttons.length == 1;
        if (mRemindAlertDialog != null) {
            mRemindAlertDialog.close();
        }
        mRemindAlertDialog = new RemindAlertDialog(this, buttons, title, message, this);
        mRemindAlertDialog.setType(type);
        mRemindAlertDialog.setOnKeyListener(this);
        mRemindAlertDialog.show();
    }

    protected void showRemindBox(int[] buttons, int message, int title) {
        showRemindBox(buttons, message, title, 0);
    }

    protected void showRemindBox(int[] buttons, int message, int title, int type) {
        String[] texts = new String[buttons.length];
        for (int i = 0; i < buttons.length; i++) {
            texts[i] = getString(buttons[i]);
        }
        showRemindBox(texts, getString(message), getString(title), type);
    }

    @Override
    public void onRemindItemClick(int position, int type) {
        if (position == 0 || mRemindOneButton) {
            onRemindBoxLeftButtonClick(type);
        } else if (position == 2) {
            onRemindBoxRightButtonClick(type);
        }
    }

    protected void onRemindBoxLeftButtonClick(int type) {
    }

    protected void onRemindBoxRightButtonClick(int type) {
    }

    /**
     * Keys pressed while the prompt of showRemindBox is shown; action is the KeyEvent action. True
     * when handled.
     */
    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, int action, KeyEvent event) {
        return false;
    }

    @Override
    public void showProgressDialog() {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setMessage(getString(R.string.yn_load));
        }
        if (!isFinishing()) {
            mProgressDialog.show();
        }
    }

    @Override
    public void closeProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    public boolean isProgressShow() {
        return mProgressDialog != null && mProgressDialog.isShowing();
    }

    public Application getApplications() {
        return getApplication();
    }

    /**
     * Covers the layout with a failure text; a tap on it closes it and calls the
     * OnErrorReLoadListener.
     */
    @Override
    public void showLoadFailDialog() {
        if (mLoadFailView == null) {
            mLoadFailView = cover(R.string.networkfail);
            mLoadFailView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    closeLoadFailDialog();
                    if (mOnErrorReLoadListener != null) {
                        mOnErrorReLoadListener.onErrorReLoad();
                    }
                }
            });
        }
        mLoadFailView.setVisibility(View.VISIBLE);
    }

    @Override
    public void closeLoadFailDialog() {
        if (mLoadFailView != null) {
            mLoadFailView.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean isShowLoadFailDialog() {
        return mLoadFailView != null && mLoadFailView.getVisibility() == View.VISIBLE;
    }

    /**
     * Covers the layout with a text saying there is nothing to show.
     */
    @Override
    public void showLoadDataNullView() {
        if (mDataNullView == null) {
            mDataNullView = cover(R.string.yn_load_data_null);
        }
        mDataNullView.setVisibility(View.VISIBLE);
    }

    @Override
    public void closeLoadDataNullView() {
        if (mDataNullView != null) {
            mDataNullView.setVisibility(View.GONE);
        }
    }

    @Override
    public void setOnErrorReLoadListener(OnErrorReLoadListener onErrorReLoadListener) {
        mOnErrorReLoadListener = onErrorReLoadListener;
    }

    /**
     * A text over the layout (over the whole content for screens without initFramework).
     */
    private TextView cover(int textId) {
        TextView view = new TextView(this);
        view.setText(textId);
        view.setGravity(Gravity.CENTER);
        view.setTextColor(0xff999999);
        view.setBackgroundColor(Color.WHITE);
        ViewGroup parent = (ViewGroup) (mYNFrameWork != null ? mYNFrameWork.findViewById(R.id.content)
                : findViewById(android.R.id.content));
        parent.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        return view;
    }
}
