package com.pellezo.card.util;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.pellezo.card.entity.Card;

import java.lang.reflect.Type;

public class GsonFactory {

	/**
	 * Gson that convert empty string to null. Used when perform
	 * contact uploading.
	 * 
	 * @return the instance of Gson
	 */
	public static Gson createGsonForContactUpload() {
		GsonBuilder builder = new GsonBuilder();
		builder.registerTypeAdapter(String.class, new JsonSerializer<String>() {
			@Override
			public JsonElement serialize(String src, Type typeOfSrc,
					JsonSerializationContext context) {
				// Null and empty strings both become JSON null, which Gson omits by default unless
				// serializeNulls is set.
				return src == null || src.isEmpty() ? null : new JsonPrimitive(src);
			}

		});

		return builder.create();
	}

	/**
	 * Gson that convert empty string to null, and only serializes the
	 * name, contextId, mobile, email and deleted fields. Used when perform
	 * contact matching.
	 * 
	 * @return the instance of Gson
	 */
	public static Gson createGsonForContactMatch() {
		GsonBuilder builder = new GsonBuilder();
		builder.registerTypeAdapter(String.class, new JsonSerializer<String>() {
			@Override
			public JsonElement serialize(String src, Type typeOfSrc,
					JsonSerializationContext context) {
				// Null and empty strings both become JSON null, so the match request carries no
				// empty values.
				return src == null || src.isEmpty() ? null : new JsonPrimitive(src);
			}

		});

		builder.addSerializationExclusionStrategy(new ExclusionStrategy() {

			@Override
			public boolean shouldSkipClass(Class<?> classToSkip) {
				return false;
			}

			@Override
			public boolean shouldSkipField(FieldAttributes f) {
				String fieldName = f.getName();
				// Fields are kept by name only, so same-named fields in nested objects are kept
				// too.
				return !(fieldName.equals("name")
						|| fieldName.equals("contextId")
						|| fieldName.equals("mobile")
						|| fieldName.equals("email") || fieldName
							.equals("deleted"));
			}

		});

		return builder.create();
	}

	/**
	 * Gson that serializes Card objects with their upload JSON form. Used
	 * when importing cards from a local contact.
	 * 
	 * @return the instance of Gson
	 */
	public static Gson createGsonForImportCardFromContact() {
		GsonBuilder builder = new GsonBuilder();
		builder.registerTypeAdapter(Card.class, new JsonSerializer<Card>() {
			@Override
			public JsonElement serialize(Card src, Type typeOfSrc,
					JsonSerializationContext context) {
				// Each Card is written in the form toUploadJsonObject builds, not field by field.
				return src == null ? null : src.toUploadJsonObject();
			}
		});

		return builder.create();
	}
}
