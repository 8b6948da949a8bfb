/*
 * Switches the app's UI language between simplified Chinese and English and saves the choice under
 * the "locale" preference key. The constructor caches the Resources, their Configuration and the
 * display metrics. init reads the saved language, defaulting to the current one, and applies it.
 * setLocale only edits the config and saves the choice, so updateConfiguration must follow for the
 * resources to use it.
 */
package com.pellezo.card.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.pellezo.card.app.JwApplication;
import com.pellezo.card.app.PreferenceWrapper;

import java.util.Locale;

public class Globalization {
	private Configuration config;
	private DisplayMetrics dm;
	private Resources resources;
	private String locale;

	public Configuration getConfig() {
		return config;
	}

	
	public Globalization(Context context) {
		          resources = context.getResources();

            config = resources.getConfiguration();
            
            dm = resources.getDisplayMetrics();
	}
	
	/**
	 * 初始化设置
	 */
	public void init(){
		// 获取保存的语言，默认为系统语言
		locale = PreferenceWrapper.get("locale",
				config.locale.getLanguage());
		// 初始化语言环境
		if (Locale.SIMPLIFIED_CHINESE.getLanguage().equals(locale)) {
			config.locale = Locale.SIMPLIFIED_CHINESE;
		} else if (Locale.ENGLISH.getLanguage().equals(locale)) {
			config.locale = Locale.ENGLISH;
		}
		updateConfiguration();
	}

	/**
	 * 设置语言并保存
	 * 
	 * @param locale
	 */
	public void setLocale(Locale locale){
		config.locale = locale;
		PreferenceWrapper.put("locale", locale.getLanguage());
		PreferenceWrapper.commit();
		// It never calls updateConfiguration itself.
		JwApplication.isChangeLanguage = true;
	}
	

	/**
	 * <p>
	 * 更新用户选择语言
	 * </p>
	 */
	public void updateConfiguration() {
		resources.updateConfiguration(config, dm);
	}

	/**
	 * <p>
	 * 获取当前位置
	 * <p>
	 * 英文0 中文1
	 * </p>
	 */
	public int position() {
		// English and unknown or unsaved languages give 0 and Chinese gives 1; for example, a
		// saved "fr" falls through and returns 0.
		int position = 0;
		String localeString = PreferenceWrapper.get(
				"locale", config.locale.getLanguage());
		if (!TextUtils.isEmpty(localeString)) {
			if (Locale.ENGLISH.getLanguage().equals(localeString)) {
				position = 0;
			} else if (Locale.SIMPLIFIED_CHINESE.getLanguage().equals(localeString)) {
				position = 1;
			}
		}
		return position;
	}

}
