package com.yn.framework.feedmission;

import com.yn.framework.http.HttpExecute;
import com.yn.framework.system.Arrays;
import com.yn.framework.system.ContextManager;

import java.util.List;

/**
 * Builds NetworkTasks from the request arrays (R.array.jw_*). The format of those arrays is
 * described at the top of res/values/arrays_jw.xml; in short, the items are:
 * 0 host index, 1 path, 2 method (GET or POST), 3 parameter names joined by ",", 4 success method,
 * 5 failure method, 6 kind of request (BackTask.callInterface), 7 key of the rows in the answer.
 * Items 4 to 7 may be empty or left out.
 */
public class BaseFeedMission {

    private static final int HOST = 0;
    private static final int PATH = 1;
    private static final int METHOD = 2;
    private static final int PARAMS = 3;
    private static final int SUCCESS = 4;
    private static final int FAIL = 5;
    private static final int KIND = 6;
    private static final int ROWS = 7;

    public static HttpExecute.NetworkTask getBackTask(int arrayId, String... params) {
        return getBackTask("", arrayId, -1, params);
    }

    /**
     * The request of array arrayId with params[i] under its i-th parameter name (a missing or null
     * value goes as ""). A non-empty successMethod replaces the array's success method, and a
     * callInterface of 0 or more replaces its kind.
     */
    public static HttpExecute.NetworkTask getBackTask(String successMethod, int arrayId, int callInterface,
                                                      String[] params) {
        String[] items = ContextManager.getContext().getResources().getStringArray(arrayId);
        HttpExecute.NetworkTask task = new HttpExecute.NetworkTask();
        task.httpId = arrayId;
        task.hostIndex = Integer.parseInt(item(items, HOST));
        task.url = item(items, PATH);
        task.isPost = !"GET".equalsIgnoreCase(item(items, METHOD));
        String names = item(items, PARAMS);
        if (names.length() != 0) {
            List<String> list = Arrays.array(names);
            for (int i = 0; i < list.size(); i++) {
                String value = params != null && i < params.length ? params[i] : null;
                task.params.put(list.get(i).trim(), value == null ? "" : value);
            }
        }
        task.backTask.successMethod = successMethod != null && successMethod.length() != 0
                ? successMethod : item(items, SUCCESS);
        task.backTask.failMethod = item(items, FAIL);
        String kind = item(items, KIND);
        task.backTask.callInterface = callInterface >= 0 ? callInterface
                : kind.length() == 0 ? 0 : Integer.parseInt(kind);
        return task;
    }

    /**
     * Key under which the answer of array arrayId holds a list's rows; "" when the answer itself is
     * the list.
     */
    public static String getRowsKey(int arrayId) {
        return item(ContextManager.getContext().getResources().getStringArray(arrayId), ROWS);
    }

    private static String item(String[] items, int index) {
        return index < items.length && items[index] != null ? items[index].trim() : "";
    }
}
