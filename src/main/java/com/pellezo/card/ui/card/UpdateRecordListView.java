/*
 * Turns a list of JSON update records into a flat timeline with one changed value per row, and
 * styles the newest row differently. setAdapter parses each record and splits its company, title,
 * phone and email fields into one Model per value. It sorts the Models newest first, serialises
 * each back to a JSON string with Gson and hands those strings to the base list. setViewData then
 * styles each bound row: position 0 gets the visible top line and blue circle and text, and every
 * other row gets grey styling with the top line hidden.
 */
package com.pellezo.card.ui.card;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pellezo.card.R;
import com.pellezo.card.activity.main.MessageActivity;
import com.pellezo.card.app.JwApplication;
import com.yn.framework.data.JSON;
import com.yn.framework.review.YNListView;
import com.yn.framework.system.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class UpdateRecordListView extends YNListView {

    public UpdateRecordListView(Context context) {
        super(context);
    }

    public UpdateRecordListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * One timeline row: key is the category label, value is a single changed item, time is the
     * formatted display date and updateTime is the raw number used for sorting. Gson writes all
     * four fields into the row string.
     */
    private class Model {
        private String key;
        private String value;
        private String time;
        private long updateTime;
    }

    @Override
    public void setViewData(View view, int position, String data) {
        super.setViewData(view, position, data);
        // The base class keeps a holder in the view's tag, and its map is passed with the view to
        // each getViewById lookup.
        YNListView.Model model = (YNListView.Model) view.getTag();
        Map<Integer, View> map = model.map;
        ImageView circleView = (ImageView) getViewById(map, view, R.id.circle);
        View topView = getViewById(map, view, R.id.topLine);
        TextView updateTimeView = (TextView) getViewById(map, view, R.id.updateValue);
        // Each branch sets all three properties, so a row view that is reused for another position
        // never keeps the other branch's styling.
        if (position == 0) {
            topView.setVisibility(View.VISIBLE);
            circleView.setImageResource(R.drawable.jw_color_3366cc_circle);
            updateTimeView.setTextColor(0xff3366cc);
        } else {
            circleView.setImageResource(R.drawable.jw_color_d2d2d2_circle);
            topView.setVisibility(View.GONE);
            updateTimeView.setTextColor(0xffd2d2d2);
        }
    }

    @Override
    public void setAdapter(List<String> data) {
        // Rows from every record are collected before sorting, so the order comes from timestamps
        // and not from the input order.
        List<Model> models = new ArrayList<Model>();
        for (String d : data) {
            JSON rootJson = new JSON(d);
            // The record's updateData value is itself a JSON string, so it is parsed a second
            // time.
            JSON json = new JSON(rootJson.getString("updateData"));
            // The same extraction runs for the update and add sections, so changed values and
            // added values both become rows with identical labels.
            for (String name : new String[]{"update", "add"}) {
                String companyInfo = json.getStrings(name + ".company");
                String updateTimeString = rootJson.getString("updateTime");
                // Long.parseLong throws NumberFormatException on a missing or non-numeric
                // updateTime, which aborts the whole setAdapter call rather than skipping that
                // record.
                String time = MessageActivity.parseMessageDate(JwApplication.mContext, Long.parseLong(updateTimeString));
                long longTime = StringUtil.parseLong(updateTimeString);
                if (!StringUtil.isEmpty(companyInfo)) {
                    // A field holding A@@@B yields two rows with the same label and time; empty
                    // fields are skipped by the isEmpty check.
                    for (String company : companyInfo.split("@@@")) {
                        models.add(newModel(time, "更新了公司", company, longTime));
                    }
                }
                String titleInfo = json.getStrings(name + ".title");
                if (!StringUtil.isEmpty(titleInfo)) {
                    for (String title : titleInfo.split("@@@")) {
                        models.add(newModel(time, "更新了职位", title, longTime));
                    }
                }
                // All six phone fields share one label, so a row does not say which kind of number
                // changed.
                String[] tels = {json.getStrings(name + ".mobile"), json.getStrings(name + ".phoneIphone"),
                        json.getStrings(name + ".phoneCompany"), json.getStrings(name + ".phoneHome"),
                        json.getStrings(name + ".phoneFax"), json.getStrings(name + ".phoneOther")};
                for (String tel : tels) {
                    if (!StringUtil.isEmpty(tel)) {
                        for (String t : tel.split("@@@")) {
                            models.add(newModel(time, "更新了电话", t, longTime));
                        }
                    }
                }
                // The four email fields are likewise merged under a single label.
                String[] emails = {json.getStrings(name + ".email"), json.getStrings(name + ".emailOther"),
                        json.getStrings(name + ".emailPrivate"), json.getStrings(name + ".emailWork")};
                for (String email : emails) {
                    if (!StringUtil.isEmpty(email)) {
                        for (String t : email.split("@@@")) {
                            models.add(newModel(time, "更新邮箱", t, longTime));
                        }
                    }
                }
            }
        }
        List<String> data1 = new ArrayList<String>();
        Model[] modelArray = new Model[models.size()];
        models.toArray(modelArray);
        // newest first
        Arrays.sort(modelArray, new Comparator<Model>() {
            @Override
            public int compare(Model lhs, Model rhs) {
                // Arguments are reversed for descending order: with lhs 1000 and rhs 2000 the
                // result is positive, so 2000 comes first. Arrays.sort on objects is stable, so
                // rows from one record keep their extraction order.
                return Long.compare(rhs.updateTime, lhs.updateTime);
            }
        });
        for (Model model : modelArray) {
            // These JSON strings, not the Models, are what the base list receives and later passes
            // to setViewData.
            data1.add(new Gson().toJson(model));
        }
        super.setAdapter(data1);
    }

    private Model newModel(String time, String key, String value, long timeUpdate) {
        Model model = new Model();
        model.time = time;
        model.key = key;
        model.value = value;
        model.updateTime = timeUpdate;
        return model;
    }
}
