/*
 * Opens the file named by the "filepath" extra through Tool.openFile, then closes. The finally
 * block makes sure the screen closes whether opening succeeds or throws.
 */
package com.pellezo.card;

import android.os.Bundle;

import com.pellezo.card.tool.Tool;

import java.io.File;

public class NotificationOpenFileActivity extends BaseActivity {
	private Tool tool;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.logo);
		tool=new Tool();
		try {
			@SuppressWarnings("unused")
			Bundle bundle = new Bundle();
			bundle = this.getIntent().getExtras();
			String filePath=bundle.getString("filepath");
			File file=new File(filePath);
			tool.openFile(this,file);
		} catch (Exception e) {
			e.printStackTrace();
			finish();
		} finally {
			finish();
		}

	}
}
