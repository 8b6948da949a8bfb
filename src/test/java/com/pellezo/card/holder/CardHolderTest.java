package com.pellezo.card.holder;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.pellezo.card.MainActivity;
import com.pellezo.card.R;
import com.pellezo.card.entity.Card;
import com.pellezo.card.service.MessageService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;

/** The card holder (home list): the user's cards from the server, sorted by name with a letter index. */
public class CardHolderTest extends CardsTestCase {

    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof Card) {
                names.add(((Card) item).getAllName());
            }
        }
        return names;
    }

    @Test
    public void firstLoginFillsHolderFromServerSortedByName() throws Exception {
        Intent main = login("13810000001");
        for (String name : new String[]{"Zhou", "Li", "Chen", "Ma", "Wang", "Bai"}) {
            serverHasCard(name, "Xi", name + " Ltd");
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.mainLV);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return names(list).size() == 6;
            }
        });
        assertEquals(Arrays.asList("BaiXi", "ChenXi", "LiXi", "MaXi", "WangXi", "ZhouXi"), names(list));
        // the letter bar is set up by a second task that the list's load starts
        final View letters = activity.findViewById(R.id.MyLetterListView01);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return letters.getVisibility() == View.VISIBLE;
            }
        });
    }

    @Test
    public void updatePollingBringsCardsAddedElsewhere() throws Exception {
        Intent main = login("13810000002");
        serverHasCard("Han", "Mei", "Acme");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.mainLV);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return names(list).contains("HanMei");
            }
        });
        serverHasCard("Guo", "Jing", "Globex");
        // the alarm MessageService.startUpdateCardPolling sets starts the service with this action
        Intent poll = new Intent(RuntimeEnvironment.getApplication(), MessageService.class);
        poll.setAction(MessageService.ACTION_QUERY_UPDATE);
        RuntimeEnvironment.getApplication().startService(poll);
        runServices();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return names(list).contains("GuoJing");
            }
        });
    }
}
