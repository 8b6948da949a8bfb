package com.yn.framework.controller;

import com.yn.framework.activity.YNCommonActivity;
import com.yn.framework.review.manager.YNController;

/**
 * Base of the controllers of a screen: the screen's activity and its requests (see YNController).
 */
public class BaseController extends YNController {

    public BaseController(YNCommonActivity activity) {
        super(activity);
    }
}
