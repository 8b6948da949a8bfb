package com.pellezo.card.camera;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.ViewGroup;

import com.pellezo.card.ImageActivity;
import com.pellezo.card.LocalOcrFailActivity;
import com.pellezo.card.R;
import com.pellezo.card.activity.card.EditNewCardActivity;
import com.pellezo.card.activity.home.AddCardTypeChooseActivity;
import com.pellezo.card.camera.camera2.CameraManager;
import com.pellezo.card.entity.Card;
import com.pellezo.card.holder.CardsTestCase;
import com.pellezo.card.ocr.CardLocalOcrActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * A card shot in single-shot mode on the camera screen: the on-device engine (its stand-in) finds
 * nothing, the app shows its recognition-failed screen, and the card is entered by hand there.
 */
public class LocalRecognitionTest extends CardsTestCase {

    @Test
    public void unrecognisedShotIsEnteredByHand() throws Exception {
        login("13810000072");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        AddCardTypeChooseActivity choose = Robolectric.buildActivity(AddCardTypeChooseActivity.class).setup().get();
        ((ViewGroup) choose.findViewById(R.id.layout)).getChildAt(0).performClick();
        ImageActivity start = Robolectric.buildActivity(ImageActivity.class,
                Shadows.shadowOf(choose).getNextStartedActivity()).setup().get();
        Intent open = Shadows.shadowOf(start).getNextStartedActivity();
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, open).setup().get();

        // the shot as the camera delivers it: JPEG bytes to the listener the screen registered
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        Bitmap.createBitmap(64, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        Field listener = CameraManager.class.getDeclaredField("mStatusListener");
        listener.setAccessible(true);
        ((CameraManager.CameraStatusListener) listener.get(CameraManager.getInstance(camera)))
                .onComplete(jpeg.toByteArray(), null);
        ShadowLooper.idleMainLooper();
        assertTrue(camera.isFinishing());
        Shadows.shadowOf(start).receiveResult(open, Shadows.shadowOf(camera).getResultCode(),
                Shadows.shadowOf(camera).getResultIntent());

        CardLocalOcrActivity recognition = Robolectric.buildActivity(CardLocalOcrActivity.class,
                Shadows.shadowOf(start).getNextStartedActivity()).setup().get();
        Intent failed = nextStarted(recognition);
        assertEquals(LocalOcrFailActivity.class.getName(), failed.getComponent().getClassName());
        // the recognition thread's answer, after the screen's minimum time, opens no second one
        Field thread = CardLocalOcrActivity.class.getDeclaredField("thread");
        thread.setAccessible(true);
        ((Thread) thread.get(recognition)).join();
        pass(3000);
        assertNull(Shadows.shadowOf(recognition).getNextStartedActivity());
        LocalOcrFailActivity fail = Robolectric.buildActivity(LocalOcrFailActivity.class, failed).setup().get();
        fail.findViewById(R.id.bt_manual_input).performClick();
        Card card = typeCard(Robolectric.buildActivity(EditNewCardActivity.class,
                Shadows.shadowOf(fail).getNextStartedActivity()).setup().get(), "Lin", "Tao", "13900008888", "Acme");
        assertEquals("LinTao", card.getAllName());
        assertEquals("Acme", card.company);
    }

    @Test
    public void unrecognisedAlbumPictureForACardClosesTheScreen() throws Exception {
        login("13810000073");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File picture = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "card.jpg");
        picture.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(picture);
        Bitmap.createBitmap(64, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        // as the album opens it for the one picture chosen from the camera of a card's detail
        Intent open = new Intent(RuntimeEnvironment.getApplication(), CardLocalOcrActivity.class);
        open.putExtra("cardType", "0");
        open.putExtra("localpath", picture.getAbsolutePath());
        open.putExtra("from", "from_card_detail");
        CardLocalOcrActivity recognition = Robolectric.buildActivity(CardLocalOcrActivity.class, open).setup().get();
        assertTrue(recognition.isFinishing());
    }
}
