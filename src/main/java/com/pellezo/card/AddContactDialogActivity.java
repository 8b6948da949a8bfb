package com.pellezo.card;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.pellezo.card.tool.Tool;
import com.pellezo.card.view.JwAlertDialog;

/**
 * @ClassName: AddContactDialogActivity
 * @Description: 进入联系人tab对话框
 */
public class AddContactDialogActivity extends BaseActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String intentAction = getIntent().getAction();
        // There are two entry modes. This action shows caller-supplied text and leads to
        // ContactAddFromContactActivity. Otherwise the "count" extra drives the dialog.
        if ("action_from_choose_send".equals(intentAction)) {
            //取出提示框的的文理提示
            String tipStr = getIntent().getStringExtra("tip");
            showDialogOfTip(tipStr);

        } else {
			int count = getIntent().getIntExtra("count", 0);
			// The dialog appears only for a positive count and a non-trial user. Otherwise the
			// activity closes without any UI.
			if (count > 0 && !Tool.isTrialUser()) {
                showDialogOfTip(count);
            } else {
                finish();
            }
        }
	}
	
	private void showDialogOfTip(int count) {
	    JwAlertDialog.Builder builder = new JwAlertDialog.Builder(this);
	    builder.setMessage(getString(R.string.tip_have_contancts_can_make_card, count));
	    builder.setPositiveButton(R.string.go_and_see, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                startActivity(new Intent(AddContactDialogActivity.this, ContactAddImportCardActivity.class));
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                finish();
            }
        });
	    builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int i){
                finish();
            }
        });
	    JwAlertDialog dialog = builder.create();
	    // Touching outside does not dismiss the dialog. Both buttons finish this activity, so it
	    // never stays open without its dialog.
	    dialog.setCanceledOnTouchOutside(false);
	    dialog.show();
	}
	
/**
 * This overload shows the given text instead of a formatted count, and "go and see" opens the
 * add-from-contacts screen.
 */
private void showDialogOfTip(String tip) {
		
	    JwAlertDialog.Builder builder = new JwAlertDialog.Builder(this);
	    builder.setMessage(tip);
	    builder.setPositiveButton(R.string.go_and_see, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                startActivity(new Intent(AddContactDialogActivity.this, ContactAddFromContactActivity.class));
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                finish();
            }
        });
	    builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int i){
                finish();
            }
        });
	    JwAlertDialog dialog = builder.create();
	    dialog.setCanceledOnTouchOutside(false);
	    dialog.show();
	}
	
}
