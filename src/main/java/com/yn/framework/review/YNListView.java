package com.yn.framework.review;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.yn.framework.R;
import com.yn.framework.activity.YNCommonActivity;
import com.yn.framework.feedmission.BaseFeedMission;
import com.yn.framework.http.HttpExecute;
import com.yn.framework.review.manager.OnYNBackListener;
import com.yn.framework.review.manager.YNController;
import com.yn.framework.view.YJNListView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * List of the rows that its request (httpId) answers, each row a JSON text shown in itemLayout: a
 * TextView whose android:tag names a key of the row shows that value (see res/values/arrays_jw.xml).
 * footerLayout, if given, stays below the rows (getOtherFooterView). With isLoadMore the request
 * carries a "page" parameter (1, 2, ...) and the next page is asked for when the last row shows,
 * until a page brings no rows.
 */
public class YNListView extends YJNListView<String> {

    /**
     * What the base binding keeps in the tag of a row view: its views by id (see getViewById) and
     * the TextViews tagged with a row key.
     */
    public static class Model {
        public Map<Integer, View> map = new HashMap<Integer, View>();
        List<TextView> texts = new ArrayList<TextView>();
    }

    private int mHttpId;
    private int mItemLayoutId;
    private View mOtherFooterView;
    private String[] mHttpValues;
    private int mPage;
    private boolean mIsLoading;
    private boolean mHasMore;
    private List<String> mRows = new ArrayList<String>();

    public YNListView(Context context) {
        this(context, null);
    }

    public YNListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.YNView);
        mHttpId = a.getResourceId(R.styleable.YNView_httpId, 0);
        mItemLayoutId = a.getResourceId(R.styleable.YNView_itemLayout, 0);
        int footerLayoutId = a.getResourceId(R.styleable.YNView_footerLayout, 0);
        a.recycle();
        if (footerLayoutId != 0) {
            mOtherFooterView = LayoutInflater.from(context).inflate(footerLayoutId, this, false);
            addFooterView(mOtherFooterView);
        }
        setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (isLoadMore() && mHasMore && !mIsLoading && getSize() > 0
                        && firstVisibleItem + visibleItemCount >= totalItemCount) {
                    mPage++;
                    send();
                }
            }
        });
    }

    /**
     * Whether the rows come in pages (see the class comment).
     */
    protected boolean isLoadMore() {
        return true;
    }

    /**
     * The footerLayout view, or null.
     */
    public View getOtherFooterView() {
        return mOtherFooterView;
    }

    /**
     * Loads the rows again from the first page, with the given request values.
     */
    public void startHttp(String[] values) {
        mHttpValues = values;
        mPage = 1;
        send();
    }

    private void send() {
        if (mHttpId == 0) {
            return;
        }
        mIsLoading = true;
        HttpExecute.NetworkTask task = BaseFeedMission.getBackTask(mHttpId, mHttpValues);
        if (isLoadMore()) {
            task.params.put("page", String.valueOf(mPage));
        }
        task.backTask.view = this;
        task.backTask.onBackListener = new OnYNBackListener() {
            @Override
            public void onHttpSuccess(View v, int position, Object data) {
                mIsLoading = false;
                List<String> rows = rows(String.valueOf(data));
                if (mPage == 1) {
                    mRows = rows;
                } else {
                    mRows.addAll(rows);
                }
                mHasMore = !rows.isEmpty();
                setAdapter(mRows);
            }

            @Override
            public void onHttpFail(View v, int position, Object data) {
                mIsLoading = false;
                mHasMore = false;
            }
        };
        Context context = getContext();
        new YNController(context instanceof YNCommonActivity ? (YNCommonActivity) context : null).sendMessage(task);
    }

    /**
     * The rows of an answer: the array under the request's rows key, or the answer itself.
     */
    private List<String> rows(String data) {
        List<String> rows = new ArrayList<String>();
        try {
            String key = BaseFeedMission.getRowsKey(mHttpId);
            JSONArray array = key.length() == 0 ? new JSONArray(data) : new JSONObject(data).optJSONArray(key);
            for (int i = 0; array != null && i < array.length(); i++) {
                rows.add(array.get(i).toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return rows;
    }

    @Override
    public View createView(int position, String data) {
        return getView(mItemLayoutId, MATCH_PARENT, WRAP_CONTENT);
    }

    /**
     * Shows each value of the row in the TextView tagged with its key.
     */
    @Override
    public void setViewData(View view, int position, String data) {
        Model model = (Model) view.getTag();
        if (model == null) {
            model = new Model();
            collectTexts(view, model.texts);
            view.setTag(model);
        }
        JSONObject row;
        try {
            row = new JSONObject(data);
        } catch (JSONException e) {
            row = new JSONObject();
        }
        for (TextView text : model.texts) {
            text.setText(row.optString((String) text.getTag()));
        }
    }

    private static void collectTexts(View view, List<TextView> texts) {
        if (view instanceof TextView && view.getTag() instanceof String) {
            texts.add((TextView) view);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }

    /**
     * The view with that id in the row, looked up once and then kept in map.
     */
    protected View getViewById(Map<Integer, View> map, View row, int id) {
        View view = map.get(id);
        if (view == null) {
            view = row.findViewById(id);
            map.put(id, view);
        }
        return view;
    }

    @Override
    public int getItemCount() {
        return 0;
    }
}
