/*
 * Reuses PerfectInformationActivity unchanged under this activity name.
 */
package com.pellezo.card;

import com.pellezo.card.activity.own.PerfectInformationActivity;

public class MycardEditDetailActivity extends PerfectInformationActivity {
}
