package com.pellezo.card.camera;

import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.ListView;
import android.widget.TextView;

import com.pellezo.card.CheckImageActivity;
import com.pellezo.card.DealDisposeActivity;
import com.pellezo.card.R;
import com.pellezo.card.activity.card.EditNewCardActivity;
import com.pellezo.card.activity.home.AddCardTypeChooseActivity;
import com.pellezo.card.controller.camera.CameraController;
import com.pellezo.card.entity.Card;
import com.pellezo.card.entity.dao.Cards;
import com.pellezo.card.entity.dao.Images;
import com.pellezo.card.holder.CardsTestCase;
import com.pellezo.card.model.camera.CloudCardModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A card photographed for cloud recognition (the part after the camera): uploaded, not recognised by
 * the server's stand-in, listed as failed with the server's reason, then entered by hand.
 */
public class CloudRecognitionTest extends CardsTestCase {

    @Test
    public void unrecognisedPictureIsCompletedByHand() throws Exception {
        login("13810000071");
        File picture = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "card.jpg");
        picture.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(picture);
        Bitmap.createBitmap(64, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        // what the camera screen does with its shots
        AddCardTypeChooseActivity camera = Robolectric.buildActivity(AddCardTypeChooseActivity.class).setup().get();
        CloudCardModel shot = new CloudCardModel();
        shot.frontUrl = picture.getAbsolutePath();
        new CameraController(camera).startUpLoadCloudCard(Collections.singletonList(shot), "");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                runServices();
                return !Images.returnDealFailCard(RuntimeEnvironment.getApplication(), userId()).isEmpty();
            }
        });
        assertTrue(camera.isFinishing());

        DealDisposeActivity failures = Robolectric.buildActivity(DealDisposeActivity.class).setup().get();
        failures.findViewById(R.id.tab_fail).performClick();
        final ListView list = (ListView) failures.findViewById(R.id.lv);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getCount() == 1;
            }
        });
        list.performItemClick(null, 0, 0);
        Intent check = Shadows.shadowOf(failures).getNextStartedActivity();
        CheckImageActivity reason = Robolectric.buildActivity(CheckImageActivity.class, check).setup().get();
        assertTrue(((TextView) reason.findViewById(R.id.erromsg)).getText().toString()
                .contains("Please enter the card by hand"));
        reason.findViewById(R.id.bt_manual_input).performClick();
        Intent byHand = Shadows.shadowOf(reason).getNextStartedActivity();
        EditNewCardActivity edit = Robolectric.buildActivity(EditNewCardActivity.class, byHand).setup().get();
        typeCard(edit, "Gao", "Feng", "13900007777", "Acme");
        runServices();
        assertTrue(Images.returnDealFailCard(edit, userId()).isEmpty());
        List<Card> cards = Cards.returnAllCard(edit, userId());
        Card card = null;
        for (Card each : cards) {
            if ("GaoFeng".equals(each.getAllName())) {
                card = each;
            }
        }
        assertEquals("Acme", serverCard(card.cardID).getString("company"));
    }
}
