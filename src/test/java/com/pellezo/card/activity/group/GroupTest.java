package com.pellezo.card.activity.group;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.pellezo.card.AddRemarkActivity;
import com.pellezo.card.AddToGroupActivityNew;
import com.pellezo.card.R;
import com.pellezo.card.activity.card.CardDetailNewActivity;
import com.pellezo.card.activity.newcard.GroupCardActivity;
import com.pellezo.card.entity.Card;
import com.pellezo.card.entity.Group;
import com.pellezo.card.holder.CardsTestCase;
import com.pellezo.card.http.PellezoCardApi;
import com.pellezo.card.ui.home.GroupManagerListView;
import com.pellezo.card.ui.home.SelectGroupListView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Groups on the group manager: create, rename, delete, and cards put into a group. */
public class GroupTest extends CardsTestCase {
    private GroupManageActivity mManager;

    @Before
    public void openGroupManager() throws Exception {
        login("13810000031");
        // the home screen's group button: GroupManageActivity.open(activity, -1)
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupManageActivity.class);
        intent.putExtra("type", -1);
        mManager = Robolectric.buildActivity(GroupManageActivity.class, intent).setup().get();
    }

    private void newGroup(String name) {
        // the list header's row (the layout's own rows are hidden in management mode)
        mManager.findViewById(R.id.group_LV).findViewById(R.id.addGroup).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.addGroupEditText)).setText(name);
        dialog.findViewById(R.id.addb1).performClick();
    }

    /** Position of the group in the manager's list (as its click callbacks count, after the header). */
    private int position(String name) {
        GroupManagerListView list = (GroupManagerListView) mManager.findViewById(R.id.group_LV);
        for (int i = 0; i < list.getSize(); i++) {
            if (name.equals(list.getItem(i).getGroupName())) {
                return i + 1;
            }
        }
        throw new AssertionError("no group " + name);
    }

    private Group group(String name) {
        return ((GroupManagerListView) mManager.findViewById(R.id.group_LV)).getItem(position(name) - 1);
    }

    private static String serverGroups() throws Exception {
        return PellezoCardApi.obtainGroup(userId()).getJson();
    }

    @Test
    public void newGroupIsListedAndUploaded() throws Exception {
        newGroup("Family");
        waitShows(mManager, "Family");
        assertTrue(serverGroups().contains("\"Family\""));
    }

    @Test
    public void ungroupedCardsShowOnceWithTheirCount() {
        typeCard("Sun", "Li", "13900005555", "Acme");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupManageActivity.class);
        intent.putExtra("type", -1);
        GroupManageActivity manager = Robolectric.buildActivity(GroupManageActivity.class, intent).setup().get();
        waitShows(manager, manager.getString(R.string.jw_not_group_card, 1));
        assertFalse(shows(manager, manager.getString(R.string.jw_not_group_card, 0)));
    }

    @Test
    public void headerCountsStillShowAfterACancelledSort() {
        ActivityController<GroupManageActivity> screen = Robolectric.buildActivity(GroupManageActivity.class,
                mManager.getIntent()).setup();
        mManager = screen.get();
        newGroup("Club");
        waitShows(mManager, "Club");
        mManager.onRightButtonClick(null); // sort
        mManager.onLeftButtonClick(null); // back out of sorting
        typeCard("Qian", "Er", "13900006666", "Acme");
        screen.pause().resume();
        waitShows(mManager, mManager.getString(R.string.jw_not_group_card, 1));
    }

    @Test
    public void groupNameMustBeNewAndNotEmpty() throws Exception {
        newGroup("Golf");
        waitShows(mManager, "Golf");
        newGroup("");
        ShadowLooper.idleMainLooper();
        assertEquals(mManager.getString(R.string.groupisnull), ShadowToast.getTextOfLatestToast());
        newGroup("Golf");
        assertTrue(findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "分组已存在") != null);
        assertEquals(1, serverGroups().split("\"Golf\"", -1).length - 1);
    }

    @Test
    public void renamedGroupIsRenamedOnServer() throws Exception {
        newGroup("Team");
        waitShows(mManager, "Team");
        mManager.onItemLongClick(position("Team"));
        clickMenu("重命名");
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.addGroupEditText)).setText("Clients");
        dialog.findViewById(R.id.addb1).performClick();
        waitShows(mManager, "Clients");
        assertTrue(serverGroups().contains("\"Clients\""));
        assertFalse(serverGroups().contains("\"Team\""));
    }

    @Test
    public void cardAddedToGroupIsListedThereAndKeepsItsDetails() throws Exception {
        Card card = typeCard("Zhang", "San", "13900003333", "Acme");
        runServices();
        card = storedCard(card);
        addRemark(card, "likes tea");
        newGroup("Partners");
        waitShows(mManager, "Partners");
        String groupId = group("Partners").getGroupID();

        mManager.onItemClick(position("Partners"));
        Intent groupIntent = Shadows.shadowOf(mManager).getNextStartedActivity();
        ActivityController<GroupCardActivity> groupScreen = Robolectric.buildActivity(GroupCardActivity.class, groupIntent).setup();
        groupScreen.get().onRightButtonClick(null);
        clickMenu("从名片夹中添加");
        Intent addIntent = Shadows.shadowOf(groupScreen.get()).getNextStartedActivity();
        final AddToGroupActivityNew add = Robolectric.buildActivity(AddToGroupActivityNew.class, addIntent).setup().get();
        waitShows(add, "ZhangSan");
        clickText(add, "ZhangSan");
        add.onRightButtonClick(null);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return add.isFinishing();
            }
        });
        groupScreen.pause().resume();
        waitShows(groupScreen.get(), "ZhangSan");
        runServices();
        Card stored = storedCard(card);
        assertEquals(groupId, stored.getGroupID());
        assertEquals("likes tea", stored.getRemark());
        JSONObject onServer = serverCard(card.cardID);
        assertEquals(groupId, onServer.getString("groupId"));
        assertEquals("likes tea", onServer.getString("desc"));
    }

    @Test
    public void deletedGroupLeavesItsCardsUngrouped() throws Exception {
        Card card = typeCard("Wu", "Di", "13900004444", "Acme");
        runServices();
        newGroup("Vendors");
        waitShows(mManager, "Vendors");
        String groupId = group("Vendors").getGroupID();
        // the card detail's group row opens the group chooser
        Intent detailIntent = new Intent(RuntimeEnvironment.getApplication(), CardDetailNewActivity.class);
        detailIntent.putExtra("cardId", storedCard(card).cardID);
        CardDetailNewActivity detail = Robolectric.buildActivity(CardDetailNewActivity.class, detailIntent).setup().get();
        waitShows(detail, "Acme");
        detail.findViewById(R.id.layout_group).performClick();
        Intent chooseIntent = Shadows.shadowOf(detail).getNextStartedActivity();
        final SelectGroupActivity choose = Robolectric.buildActivity(SelectGroupActivity.class, chooseIntent).setup().get();
        final SelectGroupListView groups = (SelectGroupListView) choose.findViewById(R.id.group_LV);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return indexOf(groups, "Vendors") >= 0;
            }
        });
        choose.onItemClick(indexOf(groups, "Vendors"));
        choose.onRightButtonClick(null);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return choose.isFinishing();
            }
        });
        runServices();
        assertEquals(groupId, storedCard(card).getGroupID());
        assertEquals(groupId, serverCard(storedCard(card).cardID).getString("groupId"));

        mManager.onItemLongClick(position("Vendors"));
        clickMenu("删除");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !shows(mManager, "Vendors");
            }
        });
        runServices();
        assertEquals("1", storedCard(card).getGroupID());
        assertFalse(serverGroups().contains("\"Vendors\""));
        assertFalse(groupId.equals(serverCard(storedCard(card).cardID).getString("groupId")));
    }

    private static int indexOf(SelectGroupListView list, String name) {
        for (int i = 0; i < list.getSize(); i++) {
            if (name.equals(list.getItem(i).getGroupName())) {
                return i;
            }
        }
        return -1;
    }

    /** The remark screen as the card detail opens it. */
    private static void addRemark(Card card, String text) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddRemarkActivity.class);
        intent.putExtra("intent_card", card);
        intent.putExtra(CardDetailNewActivity.FROM_CARD_DETAIL, true);
        final AddRemarkActivity remark = Robolectric.buildActivity(AddRemarkActivity.class, intent).setup().get();
        ((TextView) remark.findViewById(R.id.addremark_ET)).setText(text);
        remark.findViewById(R.id.addremark_finish).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return remark.isFinishing();
            }
        });
        runServices();
    }
}
