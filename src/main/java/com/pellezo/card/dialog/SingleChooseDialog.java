/*
 * Shows a single-choice list with a title and optional positive and negative buttons, in a dialog
 * without a window title. The setters only store values. onCreate, which runs when the dialog is
 * first shown, copies them into the views, so the setters must be called before showing. Tapping
 * an item reports its position and dismisses; a button reports 1 or 2 and dismisses.
 */
package com.pellezo.card.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.pellezo.card.R;

public class SingleChooseDialog extends Dialog implements View.OnClickListener,
        AdapterView.OnItemClickListener {
    private String[] choiceItems;
    private TextView titleView;
    private ListView listView;
    private Button positiveBtn, nagetiveBtn;
    private DialogInterface.OnClickListener singelClickListener, positiveClickListener,
            nagetiveClickListener;
    /**
     * -1 marks a resource id that was never set; the title then keeps its layout text and the
     * button is hidden. mCheckedItem starts at 0, so the first item is checked unless another is
     * chosen.
     */
    private int mCheckedItem = 0, pBtnResId = -1, nBtnResId = -1, titleResId = -1;

    public SingleChooseDialog(Context context) {
        super(context, R.style.dialog_no_board);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_choices);
        titleView = (TextView) findViewById(R.id.title);
        listView = (ListView) findViewById(R.id.list);
        positiveBtn = (Button) findViewById(R.id.btn_positive);
        nagetiveBtn = (Button) findViewById(R.id.btn_nagetive);
        if (titleResId != -1) {
            titleView.setText(titleResId);
        }
        // With no items the list gets no adapter and stays empty, so onItemClick cannot fire.
        if (choiceItems != null && choiceItems.length > 0) {
            listView.setAdapter(new ArrayAdapter<String>(getContext(),
                    R.layout.item_single_choice, choiceItems));
            listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            listView.setItemChecked(mCheckedItem, true);
        }
        listView.setOnItemClickListener(this);
        if (pBtnResId != -1) {
            positiveBtn.setVisibility(View.VISIBLE);
            positiveBtn.setText(pBtnResId);
            positiveBtn.setOnClickListener(this);
        } else {
            positiveBtn.setVisibility(View.GONE);
        }
        if (nBtnResId != -1) {
            nagetiveBtn.setVisibility(View.VISIBLE);
            nagetiveBtn.setText(nBtnResId);
            nagetiveBtn.setOnClickListener(this);
        } else {
            nagetiveBtn.setVisibility(View.GONE);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // In single-choice mode the tap has already checked the row, so the checked position
        // equals position here. The listener from setSingleChoiceItems is called without a null
        // check.
        singelClickListener.onClick(this, listView.getCheckedItemPosition());
        this.dismiss();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_positive:
                if (positiveClickListener != null) {
                    // which is the fixed value 1 for the positive button and 2 for the negative,
                    // not a list position.
                    positiveClickListener.onClick(this, 1);
                }
                this.dismiss();
                break;
            case R.id.btn_nagetive:
                if (nagetiveClickListener != null) {
                    nagetiveClickListener.onClick(this, 2);
                }
                this.dismiss();
                break;
            default:
                break;
        }
    }

    @Override
    public void setTitle(int titleId) {
        titleResId = titleId;
    }

    public void setSingleCheckedItem(int checkedItem) {
        this.mCheckedItem = checkedItem;
        // before onCreate the list does not exist yet; mCheckedItem is applied there
        if (listView != null) {
            listView.setItemChecked(checkedItem, true);
            listView.setSelection(checkedItem);
        }
    }

    public void setSingleChoiceItems(String[] choiceItemIds,
                                     DialogInterface.OnClickListener listener){
        this.singelClickListener = listener;
        this.choiceItems = choiceItemIds;
    }

    public void setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
        this.pBtnResId = textId;
        this.positiveClickListener = listener;
    }

    public void setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
        this.nBtnResId = textId;
        this.nagetiveClickListener = listener;
    }
}
