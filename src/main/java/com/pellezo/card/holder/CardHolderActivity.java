/*
 * Shows the current user's cards in a pinned-header list with fast scroll, built in code rather
 * than inflated. It starts a loader that queries a fixed list of card columns. The user id is read
 * from preferences, defaulting to "0", and is shared by the adapter and the loader.
 */
package com.pellezo.card.holder;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import com.pellezo.card.app.PreferenceWrapper;
import com.pellezo.card.holder.loader.CardHolderLoader;
import com.pellezo.common.list.widget.PinnedHeaderListView;

public class CardHolderActivity extends FragmentActivity implements LoaderManager.LoaderCallbacks<Cursor>{
    private CardHolderAdapter adapter;
    private String userid;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before the adapter and loader are created, since both take it.
        userid = PreferenceWrapper.get("userID", "0");
        PinnedHeaderListView listview = new PinnedHeaderListView(this);
        listview.setFastScrollEnabled(true);
        listview.setDividerHeight(0);
        setContentView(listview);
        // The adapter needs the list view so it can attach its floating title controller.
        adapter = new CardHolderAdapter(this, userid, listview);
        listview.setAdapter(adapter);
        // Loader id 0 with no arguments; onCreateLoader reads neither and builds the same loader
        // each time.
        getSupportLoaderManager().initLoader(0, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        CardHolderLoader loader = new CardHolderLoader(this,userid,true);
        // These column names decide which card fields the loaded cursor carries.
        String[] projection = new String[]{
                "cardid",
                "firstname",
                "lastname",
                "enfirstname",// 英文名
                "enmiddlename",// 英文中间名
                "enlastname",// 英文姓
                "company",
                "position",// 职位
                "store",// 是否收藏
                "targetid",
                "cardtype",
                "photoLocalPath",// 附件-本地
                "photoRemotePath",// 附件-远程
                "isnew",// 是否是新名片
                "isupdate",// 是否更新
        };
        loader.setProjection(projection);
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {

    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }
}
