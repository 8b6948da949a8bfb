/*
 * Shows a fixed list of four regions with their calling codes and returns the tapped one to the
 * caller. onCreate builds countryList from two parallel arrays, names and codes, and
 * CountryAdapter renders that list. On a tap, the picked code goes back under "num" and the name
 * under "name" with RESULT_OK. The back button finishes without a result.
 */
package com.pellezo.card;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择手机号所在地
 * 
 */
public class SelectCityActivity extends BaseActivity {

	private ListView countryListView;

	private Button countryBackButton;

	/**
	 * Parallel to countrynum: index i of each describes the same region, and both are read by
	 * position on a tap.
	 */
	private String[] countryname;

	private String[] countrynum;

	// 国家/地区列表的适配器
	private CountryAdapter myAdapter;

	private List<Country> countryList;

	private Country country;

	public static final int DIALOG_EDIT_GROUP = 0x02;

	public static final int DIALOG_NEW_GROUP = 0x01;

	public void a(String show) {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.selectcountry);
		myAdapter = new CountryAdapter(this);
		countryname = new String[] { getString(R.string.china),
				getString(R.string.hongkong), getString(R.string.Macao),
				getString(R.string.taiwan) };
		countrynum = new String[] { "+86", "+852", "+853", "+886" };
		// The list exists before setAdapter and is filled right after in the same onCreate call,
		// before any layout pass asks the adapter for rows.
		countryList = new ArrayList<Country>();
		countryListView = (ListView) findViewById(R.id.country_LV);
		countryBackButton = (Button) findViewById(R.id.countryBackButton);
		countryListView.setAdapter(myAdapter);
		// Rows are added in array order, so list position i matches index i of both arrays used by
		// the click handler.
		for (int i = 0; i < countrynum.length; i++) {
			country = new Country();
			country.setName(countryname[i]);
			country.setNumber(countrynum[i]);
			countryList.add(country);
		}
		countryBackButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Finishing without setResult hands the caller RESULT_CANCELED.
				finish();

			}
		});
		countryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent data = new Intent();
				// Codes keep their leading "+", for example "+852"; RegisterUseMobileActivity
				// strips it in getUsername.
				data.putExtra("num", countrynum[position]);
				data.putExtra("name", countryname[position]);
				setResult(RESULT_OK, data);
				finish();

			}
		});

	}

	public void error(String show) {

	}

	/**
	 * 国家/地区条目
	 */
	class Country {

		public String number;

		public String name;

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getNumber() {
			return number;
		}

		public void setNumber(String number) {
			this.number = number;
		}
	}

	/**
	 * Description:国家/地区列表适配器
	 * 
	 */
	public class CountryAdapter extends BaseAdapter {

		private LayoutInflater mInflater;

		public CountryAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		/**
		 * Count and items come from countryList, so the row count is the number of entries added
		 * in onCreate, four here.
		 */
		public int getCount() {
			return countryList.size();
		}

		public Object getItem(int position) {
			return countryList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row view carries its holder as a tag, so the TextView lookups run only
			// when a row is first inflated.
			ViewHolder holder = new ViewHolder();
			if (convertView == null) {
				holder = new ViewHolder();
				// Inflated with a null parent, so the item layout's root layout params are not
				// applied.
				convertView = mInflater.inflate(
						R.layout.countrylistviewitem, null);
				holder.countryName = (TextView) convertView
						.findViewById(R.id.countryName);
				holder.countryNumber = (TextView) convertView
						.findViewById(R.id.countryNumber);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.countryName.setText(countryList.get(position).getName());
			holder.countryNumber.setText(countryList.get(position).getNumber());
			return convertView;
		}
	}

	/**
	 * holder类
	 * 
	 */
	class ViewHolder {
		public TextView countryName;

		public TextView countryNumber;
	}

}
