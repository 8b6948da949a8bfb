/*
 * Declares an activity that adds nothing to the base common activity.
 */
package com.pellezo.card.activity.photo;

import com.yn.framework.activity.YNCommonActivity;

public class FilePhotoActivity extends YNCommonActivity {

}
