package com.pellezo.card;

/**
 * The in-app browser that card details, messages and the about screen open on a web address (the
 * "url" extra: a Weibo page, a company search, a link). It is the general web screen of the app,
 * CommonWebViewActivity, under the name those callers use.
 */
public class BrowserExActivity extends CommonWebViewActivity {
}
