package com.pellezo.card;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pellezo.card.entity.RecommendCard;
import com.pellezo.card.entity.Refer;
import com.pellezo.card.http.model.BaseResponse;
import com.pellezo.card.http.model.RecommendCardResponse;
import com.pellezo.card.http.service.HttpRequestCallBack;
import com.pellezo.card.http.service.HttpServiceHelper;

import java.util.List;

/**
 * @ClassName: AddContactFinishActivity
 * @Description: 联系人添加完成界面
 */
public class AddContactFinishActivity extends BaseCommonListActivity {
	private TextView mTitle;
	private TextView mHeaderText;
	private TextView tvRecommend;
	private String mTitileStr;
	private String mHeaderStr;
	private String mCardId;
	private String mStartCardId;

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_add_contact_finish);
		mTitle = (TextView) findViewById(R.id.topGroupTV);
		mListView = (ListView) findViewById(R.id.listView);
		View headerView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.add_contact_finish_header, null);
		mHeaderText = (TextView) headerView.findViewById(R.id.tvAddFinish);
		tvRecommend = (TextView) headerView.findViewById(R.id.tvRecommend);
		mListView.addHeaderView(headerView);
		Bundle bundle = getIntent().getExtras();
		// The intent must carry extras. A missing bundle throws a NullPointerException here, and
		// "cardId" is what loadData and loadMore request recommendations with.
		mCardId = bundle.getString("cardId");
		mTitileStr = bundle.getString("title");
		mHeaderStr = bundle.getString("text");
		mTitle.setText(mTitileStr);
		mHeaderText.setText(mHeaderStr);
	}

	@Override
	protected void afterCreat() {
		mRefer = Refer.SaveSuccessViewCtrl;
	}

	@Override
	protected void loadData() {
		// The first page is requested with an empty start card ID, page 1 and 25 items per page.
		HttpServiceHelper.smartRecommend(getApplicationContext(), mUserId,
				mCardId, "", 2, 1, 25,
				new HttpRequestCallBack<BaseResponse>(getApplicationContext(),
						false, false) {

					@Override
					public void onSuccessReceive(BaseResponse resultData) {
						// The total page count is fixed at 4 rather than taken from the response.
						mTotalPage = 4;
						List<RecommendCard> list = null;
						if (resultData != null
								&& resultData instanceof RecommendCardResponse
								&& ((RecommendCardResponse) resultData)
										.getData() != null) {
							list = ((RecommendCardResponse) resultData)
									.getData().getList();
						}
						if (list != null && list.size() > 0) {
							tvRecommend.setVisibility(View.VISIBLE);
							totalList.addAll(list);
							// The first page passes the new list as both arguments, while loadMore
							// passes the accumulated totalList.
							notifyLoadCompleted(list, list, true);
							// The last card's ID becomes the start ID for the next loadMore
							// request, so the pages continue from where the previous one ended.
							RecommendCard card = list.get(list.size() - 1);
							if (card != null) {
								mStartCardId = card.getCardId();
							}
						} else {
							// The "recommend" label is hidden when the first page returns nothing.
							tvRecommend.setVisibility(View.GONE);
						}

					}
				});
	}

	@Override
	protected void loadMore(final int page) {
		HttpServiceHelper.smartRecommend(getApplicationContext(), mUserId,
				mCardId, mStartCardId, 2, page, 25,
				new HttpRequestCallBack<BaseResponse>(getApplicationContext(),
						false, false) {

					@Override
					public void onSuccessReceive(BaseResponse resultData) {
						mTotalPage = 4;
						List<RecommendCard> list = null;
						if (resultData != null
								&& resultData instanceof RecommendCardResponse
								&& ((RecommendCardResponse) resultData)
										.getData() != null) {
							list = ((RecommendCardResponse) resultData)
									.getData().getList();
						}
						if (list != null && list.size() > 0) {
							// The loading flag is cleared only when a non-empty page arrives.
							mLoading = false;
							totalList.addAll(list);
							notifyLoadCompleted(list, totalList, false);
							RecommendCard card = list.get(list.size() - 1);
							if (card != null) {
								mStartCardId = card.getCardId();
							}
						}

					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.disimage_cancel:
			finish();
			break;
		default:
			break;
		}

	}

}
