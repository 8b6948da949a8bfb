package com.meltavex.mobile.rmsdk.oauth.beanrequest;

import com.meltavex.mobile.rmsdk.core.exception.RRException;
import com.meltavex.mobile.rmsdk.core.json.JsonCreator;
import com.meltavex.mobile.rmsdk.core.json.JsonProperty;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.lang.annotation.Annotation;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the API's JSON answers: objects through the JsonCreator constructor of the wanted class, each
 * parameter from the key its JsonProperty names (missing keys give 0, false or null), arrays and Lists
 * element by element, and error answers.
 */
public class JsonUtils {

    /**
     * The error an answer carries (an object with "error_code"), or null when it is no error.
     */
    public static RRFailureResponse parseError(String response) {
        try {
            Object value = new JSONTokener(response).nextValue();
            if (value instanceof JSONObject && ((JSONObject) value).has("error_code")) {
                JSONObject error = (JSONObject) value;
                return new RRFailureResponse(error.optInt("error_code"), error.optString("error_msg"));
            }
        } catch (JSONException e) {
            return new RRFailureResponse(-3, "The answer is no JSON: " + e.getMessage());
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    public static <T> T parse(String response, Type type) throws RRException {
        try {
            return (T) convert(new JSONTokener(response).nextValue(), type);
        } catch (JSONException e) {
            throw new RRException(-3, "The answer can't be read: " + e.getMessage(), null);
        }
    }

    private static Object convert(Object json, Type type) throws JSONException, RRException {
        Class<?> raw = rawClass(type);
        if (json == null || json == JSONObject.NULL) {
            return defaultValue(raw);
        }
        if (raw == String.class) {
            return String.valueOf(json);
        }
        if (raw == int.class || raw == Integer.class) {
            return number(json).intValue();
        }
        if (raw == long.class || raw == Long.class) {
            return number(json).longValue();
        }
        if (raw == double.class || raw == Double.class) {
            return number(json).doubleValue();
        }
        if (raw == float.class || raw == Float.class) {
            return number(json).floatValue();
        }
        if (raw == boolean.class || raw == Boolean.class) {
            return json instanceof Boolean ? json : Boolean.parseBoolean(String.valueOf(json));
        }
        if (raw.isArray() || List.class.isAssignableFrom(raw)) {
            JSONArray array = (JSONArray) json;
            Type elementType = elementType(type);
            List<Object> list = new ArrayList<Object>();
            for (int i = 0; i < array.length(); i++) {
                list.add(convert(array.get(i), elementType));
            }
            if (!raw.isArray()) {
                return list;
            }
            Object result = Array.newInstance(rawClass(elementType), list.size());
            for (int i = 0; i < list.size(); i++) {
                Array.set(result, i, list.get(i));
            }
            return result;
        }
        return create(raw, (JSONObject) json);
    }

    private static Object create(Class<?> raw, JSONObject json) throws JSONException, RRException {
        for (Constructor<?> constructor : raw.getDeclaredConstructors()) {
            if (!constructor.isAnnotationPresent(JsonCreator.class)) {
                continue;
            }
            Type[] types = constructor.getGenericParameterTypes();
            Annotation[][] annotations = constructor.getParameterAnnotations();
            Object[] args = new Object[types.length];
            for (int i = 0; i < types.length; i++) {
                String key = null;
                for (Annotation annotation : annotations[i]) {
                    if (annotation instanceof JsonProperty) {
                        key = ((JsonProperty) annotation).value();
                    }
                }
                args[i] = convert(key == null ? null : json.opt(key), types[i]);
            }
            try {
                constructor.setAccessible(true);
                return constructor.newInstance(args);
            } catch (Exception e) {
                throw new RRException(-3, "Can't build " + raw.getName() + ": " + e, null);
            }
        }
        throw new RRException(-3, raw.getName() + " has no JsonCreator constructor", null);
    }

    private static Number number(Object json) {
        return json instanceof Number ? (Number) json : Double.valueOf(String.valueOf(json));
    }

    private static Object defaultValue(Class<?> raw) {
        if (raw == boolean.class) {
            return false;
        }
        if (raw == int.class) {
            return 0;
        }
        if (raw == long.class) {
            return 0L;
        }
        if (raw == double.class) {
            return 0d;
        }
        return raw == float.class ? 0f : null;
    }

    private static Class<?> rawClass(Type type) {
        if (type instanceof Class) {
            return (Class<?>) type;
        }
        if (type instanceof ParameterizedType) {
            return (Class<?>) ((ParameterizedType) type).getRawType();
        }
        return Array.newInstance(rawClass(((GenericArrayType) type).getGenericComponentType()), 0).getClass();
    }

    private static Type elementType(Type type) {
        if (type instanceof Class) {
            return ((Class<?>) type).getComponentType();
        }
        if (type instanceof GenericArrayType) {
            return ((GenericArrayType) type).getGenericComponentType();
        }
        return ((ParameterizedType) type).getActualTypeArguments()[0];
    }
}
