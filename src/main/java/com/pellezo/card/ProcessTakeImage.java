/*
 * Decides whether the user may go on to the capture screen (ImageActivity) or must first be asked
 * to complete their own card. startTakeImage is the entry point: it checks external storage, and
 * then startTakePhotoStepTwo applies the network, login-mode and card-count rules. Every allowed
 * path ends in startCamera. The user id is read from preferences once, at construction, and is
 * used for both the pending-upload lookup and the card query. Some dialogs offer only a completion
 * button, so in those cases the camera is not opened from here.
 */
package com.pellezo.card;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.text.TextUtils;

import com.pellezo.card.activity.main.MyContactDetailActivityNew;
import com.pellezo.card.activity.main.NavigatTabActivity;
import com.pellezo.card.app.JwApplication;
import com.pellezo.card.app.PreferenceWrapper;
import com.pellezo.card.entity.Card;
import com.pellezo.card.entity.dao.Cards;
import com.pellezo.card.entity.dao.Images;
import com.pellezo.card.tool.Common;
import com.pellezo.card.tool.ToastUtil;
import com.pellezo.card.tool.Tool;
import com.pellezo.card.view.JwAlertDialog;

public class ProcessTakeImage
{
    /**
     * The activity used as the context for dialogs, toasts and the launched screens.
     */
    private Activity mContext;

    private String mUserId;

    public ProcessTakeImage(Activity context)
    {
        mContext = context;
        // Defaults to "0" when no user id is stored. A later change of the stored id is not seen
        // by an existing instance.
        mUserId = PreferenceWrapper.get("userID", "0");
    }

    public void startTakeImage()
    {
        String sDStateString = Environment.getExternalStorageState();
        // Without mounted external storage, only a toast is shown and the capture flow stops here.
        if (!sDStateString.equals(Environment.MEDIA_MOUNTED))
        {
            ToastUtil.showMessage(mContext, R.string.nosdcard, 1500);
        }
        else
        {
            startTakePhotoStepTwo();
        }
    }

    private void startTakePhotoStepTwo()
    {

        // Offline capture is allowed only while fewer than 10 cards wait for upload. For example,
        // with no network and 10 queued cards the method falls through, and nothing is shown or
        // opened.
        if (Tool.hasInternet(mContext)
                || Images.returnWaitUpingCard(mContext, mUserId).size() < 10)
        {
            {
                // Login mode "5" skips every card-completion prompt and opens the camera directly.
                if (PreferenceWrapper.get("loginMode", "0")
                        .equals("5"))
                {
                    startCamera();

                }
                else
                {
                    // Loads the user's own card (cardtype=1), for example with the selection
                    // "userid=42 AND cardtype=1", and stores it as the application's current card
                    // before the completeness check.
                    Card card = Cards.queryCard(mContext, "userid=" + mUserId
                            + " AND cardtype=1");
                    JwApplication.setMyCard(card);
                    // The count returned by Common decides which prompt, if any, appears below.
                    int collectCount = Common
                            .returnAllCardExcepSecretaryCount(mContext, mUserId);
                    if (!Tool.isMycardComplete())
                    {
                        // With an incomplete card, reminders appear at exactly 6, 9 and 12
                        // collected cards and let the user skip to the camera. Counts of 15 and
                        // above get a dialog with no camera button. Every other count goes
                        // straight to the camera.
                        if (collectCount == 6 || collectCount == 9
                                || collectCount == 12)
                        {
                            // Every "6" in the message text is replaced with the real count, so
                            // with 9 cards each "6" reads "9". The own card's missing columns and
                            // a closing hint follow.
                            new JwAlertDialog.Builder(mContext)
                                    .setTitle(mContext.getString(R.string.fixcard))
                                    .setMessage(
                                            mContext.getString(R.string.fixcard1)
                                                    .replace("6",
                                                            String.valueOf(collectCount))
                                                    + Tool.returnMyCardColumn(mContext)
                                                    + ","
                                                    + mContext
                                                    .getString(R.string.fixcard_1))
                                    .setNegativeButton(
                                            mContext.getString(R.string.nexttime),
                                            new DialogInterface.OnClickListener()
                                            {
                                                @Override
                                                public void onClick(
                                                        DialogInterface dialog,
                                                        int whichButton)
                                                {
                                                    // Next time skips the reminder and continues to the
                                                    // camera.
                                                    startCamera();
                                                }
                                            })
                                    .setPositiveButton(
                                            mContext.getString(R.string.complete_info),
                                            new DialogInterface.OnClickListener()
                                            {
                                                @Override
                                                public void onClick(
                                                        DialogInterface dialog,
                                                        int whichButton)
                                                {
                                                    try
                                                    {
                                                        // Any exception from switching to the edit tab is
                                                        // only printed, which leaves the user on the current
                                                        // screen.
                                                        NavigatTabActivity
                                                                .changeToEditMyCard();
                                                    }
                                                    catch (Exception e)
                                                    {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }).show();
                        }
                        else if (collectCount >= 15)
                        {
                            // Same message scheme as above, with "15" replaced by the count; 20
                            // cards turns "15" into "20". Only the completion button is offered.
                            new JwAlertDialog.Builder(mContext)
                                    .setTitle(mContext.getString(R.string.fixcard))
                                    .setMessage(
                                            mContext.getString(
                                                    R.string.fixcard4)
                                                    .replace("15",
                                                            String.valueOf(collectCount))
                                                    + Tool.returnMyCardColumn(mContext)
                                                    + ","
                                                    + mContext
                                                    .getString(R.string.fixcard_1))
                                    .setPositiveButton(
                                            mContext.getString(R.string.complete_info),
                                            new DialogInterface.OnClickListener()
                                            {
                                                @Override
                                                public void onClick(
                                                        DialogInterface dialog,
                                                        int whichButton)
                                                {
                                                    try
                                                    {
                                                        NavigatTabActivity
                                                                .changeToEditMyCard();
                                                    }
                                                    catch (Exception e)
                                                    {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }).show();
                        }
                        else
                        {
                            startCamera();
                        }

                    }
                    else
                    {
                        // A complete card still needs a photo. When neither a remote nor a local
                        // photo path is set and 25 or more cards are collected, the user is sent
                        // to upload one instead of to the camera.
                        if (TextUtils.isEmpty(card.photoRemotePath)
                                && TextUtils.isEmpty(card.photoLocalPath))
                        {
                            if (collectCount >= 25)
                            {
                                // Unlike the earlier prompts, no missing-column list is appended;
                                // only "25" is replaced by the count.
                                new JwAlertDialog.Builder(mContext)
                                        .setTitle(mContext.getString(R.string.fixcard))
                                        .setMessage(
                                                mContext.getString(
                                                        R.string.fixcard8)
                                                        .replace(
                                                                "25",
                                                                String.valueOf(collectCount))
                                                        + ","
                                                        + mContext
                                                        .getString(R.string.fixcard_1))
                                        .setPositiveButton(
                                                mContext.getString(R.string.uploadphoto),
                                                new DialogInterface.OnClickListener()
                                                {
                                                    @Override
                                                    public void onClick(
                                                            DialogInterface dialog,
                                                            int whichButton)
                                                    {
                                                        try
                                                        {
                                                            // Upload opens MyContactDetailActivityNew, and a
                                                            // failure to start it is only printed.
                                                            Intent locIntent = new Intent(
                                                                    mContext,
                                                                    MyContactDetailActivityNew.class);
                                                            mContext.startActivity(locIntent);
                                                        }
                                                        catch (Exception e)
                                                        {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                }).show();
                            }
                            else
                            {
                                startCamera();
                            }
                        }
                        else
                        {
                            // A card with a photo on either path always reaches the camera.
                            startCamera();
                        }
                    }
                }
            }
        }
    }

    /**
     * The single exit to the capture screen, used by every allowed branch above.
     */
    private void startCamera()
    {
        Intent intent = new Intent(mContext, ImageActivity.class);
        mContext.startActivity(intent);
    }
}
