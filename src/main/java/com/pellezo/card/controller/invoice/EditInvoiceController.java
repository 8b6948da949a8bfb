/*
 * Checks the tax number and title name entered on the add/edit invoice-title page, and sends the
 * add, update and delete requests. Each request goes through a new YNController that uses the
 * activity as its context. A long press on a list item calls showListMenu, which stores the item's
 * id and shows a menu with one entry. Choosing that entry sends the delete request for the id most
 * recently passed in.
 */
package com.pellezo.card.controller.invoice;

import com.pellezo.card.R;
import com.pellezo.card.dialog.ListMenuFloatWindow;
import com.yn.framework.activity.YNCommonActivity;
import com.yn.framework.review.manager.YNController;

/**
 * 添加/编辑发票抬头页面Controller
 */
public class EditInvoiceController {

    private YNController mYnController;
    private String mInvoiceId;
    private YNCommonActivity mContext;


    /**
     * 点击列表时的弹窗
     */
    private ListMenuFloatWindow mLongClickFloatWindow;

    public EditInvoiceController(YNCommonActivity context) {
        this.mContext = context;
    }

    /**
     * 验证纳税人识别号
     *
     * @param taxNum
     * @return
     */
    public boolean checkTaxValidate(String taxNum) {
        // A tax number passes when it is empty or has at least 15 characters. For example, 14
        // characters fail and 15 pass. A null argument throws.
        if (taxNum.length() >= 15 || taxNum.length() == 0) {
            return true;
        }
        return false;
    }

    /**
     * 验证抬头名称
     *
     * @param invoiceName
     * @return
     */

    public boolean checkNameValidate(String invoiceName) {

        // Only a non-empty name passes. The length is not trimmed, so a name made only of spaces
        // still passes.
        if (invoiceName.length() > 0) {
            return true;
        }
        return false;
    }

    /**
     * 添加发票抬头
     *
     * @param param
     */
    public void addInvoice(String... param) {
        // Each call replaces mYnController with a new instance. The varargs are passed on in order
        // as the parameters of the request that the array resource names.
        mYnController = new YNController(mContext);
        mYnController.sendMessage(R.array.jw_add_invoice, param);
    }

    /**
     * 编辑发票抬头
     *
     * @param param
     */
    public void updateInvoice(String... param) {

        mYnController = new YNController(mContext);

        mYnController.sendMessage(R.array.jw_update_invoice, param);
    }

    public void deleteInvoice(String... param) {
        mYnController = new YNController(mContext);

        mYnController.sendMessage(R.array.jw_delete_invoice, param);
    }

    /**
     * 长按弹窗
     *
     * @param invoiceId
     */
    public void showListMenu(String invoiceId) {
        mInvoiceId = invoiceId;
        if (mLongClickFloatWindow == null) {
            // The window and its listener are built once and then reused. The listener reads
            // mInvoiceId at click time, so it deletes the id from the latest showListMenu call,
            // not the first.
            mLongClickFloatWindow = new ListMenuFloatWindow(mContext, new ListMenuFloatWindow.OnItemListener() {
                @Override
                public void onItemClick(String str) {
                    switch (str) {
                        // This must match the literal shown as the menu entry below; if one
                        // changes without the other, deletion stops working.
                        case "删除":
                            deleteInvoice(mInvoiceId);
                            break;
                    }
                }
            });
        }

        mLongClickFloatWindow.show(new String[]{"删除"});
    }
}
