/*
 * Shows the export-finished screen. It appends the export email address saved in preferences to
 * the success text, and returns to PreActivity both when the finish button is tapped and when back
 * is pressed.
 */
package com.pellezo.card;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pellezo.card.app.PreferenceWrapper;

/**
 * 导出完成界面
 */
public class ExportCardsFinishActivity extends BaseActivity {
    private Button mFinish;
    private TextView mEmailAdressTextView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.exportcardsfinish);
        mEmailAdressTextView = (TextView) findViewById(R.id.exportsuccesstext1);
        mFinish = (Button) findViewById(R.id.btn_finish);
        // "0" is the default that marks "no address saved". In that case the text view keeps its
        // layout text unchanged.
        String eamil = PreferenceWrapper.get("exportcardemail", "0");
        if (!eamil.equals("0")) {
            mEmailAdressTextView.append(eamil);
        }
        mFinish.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(ExportCardsFinishActivity.this,
                        PreActivity.class));
                finish();
            }
        });

    }

    /**
     * Back starts PreActivity and closes this screen instead of returning to earlier export steps.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            startActivity(new Intent(this, PreActivity.class));
            finish();
        }
        // Returns false for every key, including back after the redirect has already been started.
        return false;
    }
}
