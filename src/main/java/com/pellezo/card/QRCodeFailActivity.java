/*
 * Shows the raw text of a QR scan passed in the "barcode_result" extra, re-decoding its bytes so
 * that non-Latin text becomes readable. An empty result closes the screen at once.
 */
package com.pellezo.card;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.pellezo.card.qrcode.decoding.QRCodeCharacter;

public class QRCodeFailActivity extends BaseActivity {

    private TextView resuTextView;
    public static final String QRCODE_RESULT = "barcode_result";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qrcodefail);
        resuTextView = (TextView) findViewById(R.id.resultText);

        // getExtras() is dereferenced directly, so this screen must be started with extras.
        String resultString = getIntent().getExtras().getString(QRCODE_RESULT);

        if (!TextUtils.isEmpty(resultString)) {
            try {
                // The ISO-8859-1 bytes are reread as UTF-8. If that text passes
                // isUnicodeCharacter, or the original has special characters, the original string
                // is shown. Otherwise the same bytes are shown decoded as GBK, and any decoding
                // error falls back to the original string.
                String UTF_Str = new String(
                        resultString.getBytes("ISO-8859-1"), "UTF-8");
                boolean is_cN = QRCodeCharacter.isUnicodeCharacter(UTF_Str);

                boolean isSpecial = QRCodeCharacter
                        .isSpecialCharacter(resultString);
                if (isSpecial) {
                    is_cN = true;
                }
                if (!is_cN) {
                    String GB_Str = new String(
                            resultString.getBytes("ISO-8859-1"), "GBK");
                    resuTextView.setText(GB_Str);
                } else {
                    resuTextView.setText(resultString);
                }
            } catch (Exception e) {
                resuTextView.setText(resultString);
            }
        } else {
            finish();
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.qrcode_cancel:
                finish();
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
