package com.pellezo.card.activity.home;

import android.content.Intent;
import android.util.Base64;
import android.widget.TextView;

import com.pellezo.card.R;
import com.pellezo.card.activity.card.CardDetailNewActivity;
import com.pellezo.card.entity.Card;
import com.pellezo.card.holder.CardsTestCase;
import com.pellezo.card.widget.JwSearchBar;
import com.yn.framework.data.UserSharePreferences;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** What the home screen offers on the whole holder: search, export by e-mail, batch delete. */
public class HolderOperationsTest extends CardsTestCase {
    private Card mZhao;
    private Card mQian;

    @Before
    public void twoCards() throws Exception {
        login("13810000041");
        mZhao = typeCard("Zhao", "Lei", "13900004444", "Acme");
        mQian = typeCard("Qian", "Fang", "13900005555", "Globex");
        runServices();
        mZhao = storedCard(mZhao);
        mQian = storedCard(mQian);
    }

    @Test
    public void searchListsMatchingCardsAndOpensOne() {
        SearchCardActivity search = Robolectric.buildActivity(SearchCardActivity.class).setup().get();
        ((JwSearchBar) search.findViewById(R.id.main_search_bar)).getEditText().setText("Glob");
        pass(200);
        waitShows(search, "QianFang");
        assertFalse(shows(search, "ZhaoLei"));
        clickText(search, "QianFang");
        Intent detail = Shadows.shadowOf(search).getNextStartedActivity();
        assertEquals(CardDetailNewActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(mQian.cardID, detail.getStringExtra("cardId"));
    }

    /** Export screen: select all, export, the excel choice; returns the e-mail screen it opens. */
    private CardExportEmailActivity openExportMail() {
        return exportMail(Robolectric.buildActivity(CardExportActivity.class).setup().get());
    }

    private CardExportEmailActivity exportMail(final CardExportActivity export) {
        pass(100);
        // the list loads in the background; its search bar is enabled once it is there
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return export.findViewById(R.id.main_search_bar).isEnabled();
            }
        });
        export.onRightButtonClick(null);
        pass(100);
        // "select all" fetches the cards in the background first
        waitShows(export, export.getString(R.string.jw_cancel_all_select));
        export.findViewById(R.id.export).performClick();
        pass(100);
        clickMenu("导出为excel文件");
        Intent intent = Shadows.shadowOf(export).getNextStartedActivity();
        return Robolectric.buildActivity(CardExportEmailActivity.class, intent).setup().get();
    }

    private static File mailTo(String address) {
        File[] files = server.getOutbox().listFiles();
        for (File file : files == null ? new File[0] : files) {
            if (file.getName().endsWith("-mail-" + address + ".eml")) {
                return file;
            }
        }
        return null;
    }

    @Test
    public void exportedCardsArriveByMail() throws Exception {
        final CardExportEmailActivity mail = openExportMail();
        ((TextView) mail.findViewById(R.id.email)).setText("boss@example.com");
        mail.onRightButtonClick(null);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return mail.isFinishing();
            }
        });
        File sent = mailTo("boss@example.com");
        assertNotNull(sent);
        String text = new String(Files.readAllBytes(sent.toPath()), StandardCharsets.UTF_8);
        String attachment = text.substring(text.indexOf("base64") + 6, text.lastIndexOf("--pellezo")).trim();
        String csv = new String(Base64.decode(attachment, Base64.DEFAULT), StandardCharsets.UTF_8);
        assertTrue(csv, csv.contains("ZhaoLei") && csv.contains("QianFang"));
    }

    @Test
    public void exportSentAgainAfterAFailedSendHasTheChosenCards() throws Exception {
        CardExportActivity export = Robolectric.buildActivity(CardExportActivity.class).setup().get();
        pass(100);
        waitShows(export, "ZhaoLei");
        clickText(export, "ZhaoLei");
        export.findViewById(R.id.export).performClick();
        pass(100);
        clickMenu("导出为excel文件");
        final CardExportEmailActivity mail = Robolectric.buildActivity(CardExportEmailActivity.class,
                Shadows.shadowOf(export).getNextStartedActivity()).setup().get();
        ((TextView) mail.findViewById(R.id.email)).setText("office@example.com");
        // the first send fails: the session has run out
        String token = UserSharePreferences.getToken();
        UserSharePreferences.saveToken("");
        mail.onRightButtonClick(null);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "Please log in first".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertFalse(mail.isFinishing());
        UserSharePreferences.saveToken(token);
        mail.onRightButtonClick(null);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return mail.isFinishing();
            }
        });
        String text = new String(Files.readAllBytes(mailTo("office@example.com").toPath()), StandardCharsets.UTF_8);
        String attachment = text.substring(text.indexOf("base64") + 6, text.lastIndexOf("--pellezo")).trim();
        String csv = new String(Base64.decode(attachment, Base64.DEFAULT), StandardCharsets.UTF_8);
        assertTrue(csv, csv.contains("ZhaoLei") && !csv.contains("QianFang"));
    }

    @Test
    public void exportWorksAfterASecondExportScreenWasClosed() {
        ActivityController<CardExportActivity> first = Robolectric.buildActivity(CardExportActivity.class).setup();
        first.pause().stop();
        ActivityController<CardExportActivity> second = Robolectric.buildActivity(CardExportActivity.class).setup();
        pass(100);
        second.pause().stop().destroy();
        first.restart().start().resume();
        assertNotNull(exportMail(first.get()));
    }

    @Test
    public void exportNeedsAnEmailAddress() {
        CardExportEmailActivity mail = openExportMail();
        ((TextView) mail.findViewById(R.id.email)).setText("boss.example.com");
        mail.onRightButtonClick(null);
        ShadowLooper.idleMainLooper();
        assertEquals("请输入正确的邮件地址", ShadowToast.getTextOfLatestToast());
        assertFalse(mail.isFinishing());
        assertNull(mailTo("boss.example.com"));
    }

    @Test
    public void batchDeleteRemovesTheSelectedCards() throws Exception {
        BatchCardActivity batch = Robolectric.buildActivity(BatchCardActivity.class).setup().get();
        pass(100);
        batch.findViewById(R.id.btn_more).performClick();
        pass(100);
        clickMenu("删除所选名片");
        clickDialog("OK");
        // the delete marks the cards one by one in the background, then starts the sync that removes them
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                runServices();
                return storedCard(mZhao) == null && storedCard(mQian) == null;
            }
        });
        assertNull(storedCard(mZhao));
        assertNull(storedCard(mQian));
        assertNull(serverCard(mZhao.cardID));
        assertNull(serverCard(mQian.cardID));
    }
}
