/*
 * Runs SQL typed into an EditText against the database opened by DaoBase; the EditText starts with
 * the clipboard text. onSqlClick sends statements containing "select" through rawQuery and keeps
 * the Cursor in mCursor. The Adapter then shows a header row of column names, followed by one row
 * per record, with each cell as a TextView. Other statements run through execSql and only report
 * success or the error text. The held cursor is closed before each new query and when the activity
 * is destroyed.
 */
package com.pellezo.card.activity.sql;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Locale;

import com.pellezo.card.R;
import com.pellezo.card.dao.DaoBase;
import com.yn.framework.activity.YNCommonActivity;
import com.yn.framework.data.SQLGETetWritableData;
import com.yn.framework.system.SystemUtil;
import com.yn.framework.system.TimeUtil;

public class SqlActivity extends YNCommonActivity {

    private ListView mListView;
    Adapter mAdapter;
    Cursor mCursor;
    TextView mTextView;



    /**
     * The helper is bound to an empty table name. This screen calls only its rawQuery and execSql
     * methods.
     */
    private SQLGETetWritableData mData = new SQLGETetWritableData(this, DaoBase.getInstance(this)) {
        @Override
        protected String getTableName() {
            return "";
        }
    };

    /**
     * 在这里完成通常情况下需要的view初始化
     *
     * @param saveInstanceState
     */
    @Override
    protected void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState, R.layout.activity_sql, R.string.save_card_success);
        BitmapFactory.decodeResource(getResources(), R.drawable.jw_logo_1);
        mTextView = findViewById(R.id.info);
        EditText sql = findViewById(R.id.sql);
        // A statement copied elsewhere can be run directly, because the SQL box starts with the
        // clipboard text.
        sql.setText(SystemUtil.getTextFromClip());
    }

    /**
     * &#064;overwrite
     * 在这里完成初始化数据,注意:setContentView必须在super.onCreate后调用
     */
    @Override
    protected void initData() {
        super.initData();
        mAdapter = new Adapter();
    }

    /**
     * &#064;overwrite
     * 初始化view 这里可以进行加载所有和页面初始化相关的view
     */
    @Override
    protected void initView() {
        super.initView();
        mListView = findViewById(R.id.listView);
    }

    /**
     * &#064;overwrite
     * 在这里为view加载数据和设置view控件的一些相关属性,这个应该代表一个条目）
     */
    @Override
    protected void setViewData() {
        super.setViewData();
        mListView.setAdapter(mAdapter);
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void onSqlClick(View view) {
        // Created before the statement runs. Its getDifferenceBetweenTime() value appears, in ms,
        // in the query success text.
        TimeUtil timeUtil = new TimeUtil();
        String sql = ((EditText) findViewById(R.id.sql)).getText().toString();
        // The match ignores case. Text containing "select" in any case goes to rawQuery
        // and fills the list. Anything else runs through execSql and shows no
        // rows.
        if (sql.toLowerCase(Locale.ROOT).contains("select")) {
            try {
                // The old cursor is closed and cleared first. If rawQuery then throws, the adapter
                // sees null and shows no rows, not stale ones.
                if (mCursor != null) {
                    mCursor.close();
                    mCursor = null;
                }
                mCursor = mData.rawQuery(sql);
                mTextView.setText("执行成功，查询消耗的时间:" + timeUtil.getDifferenceBetweenTime() + "ms");
                mAdapter.notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
                mTextView.setText(e.getLocalizedMessage());
                // Redraws the list while mCursor is null, which gives zero rows.
                mAdapter.notifyDataSetChanged();
            }
        } else {
            try {
                mData.execSql(sql);
                mTextView.setText("执行成功");
            } catch (Exception e) {
                e.printStackTrace();
                mTextView.setText("执行失败" + e.getMessage());
            }
        }
        // Hides the keyboard after either branch, whether it succeeded or failed.
        SystemUtil.closeInputMethodManager(findViewById(R.id.sql));
    }

    public void onText(View view) {
        TextActivity.open(this);
    }

    public static void open(Context context) {
        context.startActivity(new Intent(context, SqlActivity.class));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the cursor kept from the last query.
        if (mCursor != null) {
            mCursor.close();
        }
    }

    /**
     * 适配器
     */
    class Adapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Adds one row for the column header. A cursor with 3 records gives 4 rows, and no
            // cursor gives none.
            return mCursor == null ? 0 : mCursor.getCount() + 1;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewGroup viewGroup = (ViewGroup) (convertView == null ? LayoutInflater.from(SqlActivity.this).inflate(R.layout.item_sql, null) : convertView);
            String[] str ;
            // Position 0 is the header. Because of that offset, position 3 reads cursor record 2.
            if (position == 0){
                str = mCursor.getColumnNames();
            }
            else {
                mCursor.moveToPosition(position - 1);
                str = new String[mCursor.getColumnCount()];
                for (int i = 0;i<str.length;i++){
                    str[i] = mCursor.getString(i);
                }
            }
            // Recycled rows keep their cells, so cells that already exist are filled and made
            // visible first.
            for (int i = 0; i < str.length && i < viewGroup.getChildCount(); i++) {
                ViewGroup group = (ViewGroup) viewGroup.getChildAt(i);
                TextView textView = (TextView) group.getChildAt(0);
                textView.setText(str[i]);
                group.setVisibility(View.VISIBLE);
            }
            // Runs only when the result has more columns than the row has cells. It inflates and
            // appends one cell per missing column.
            for (int i = viewGroup.getChildCount(); i < str.length; i++) {
                ViewGroup group = (ViewGroup) LayoutInflater.from(SqlActivity.this).inflate(R.layout.sql_text, null);
                TextView textView = group.findViewById(R.id.text);
                viewGroup.addView(group);
                textView.setText(str[i]);
            }
            // Hides any surplus cells. For example, a recycled row with 5 cells showing a 3-column
            // result fills cells 0 to 2 and hides 3 and 4.
            for (int i = str.length; i < viewGroup.getChildCount(); i++) {
                viewGroup.getChildAt(i).setVisibility(View.GONE);
            }
            return viewGroup;
        }
    }
}
