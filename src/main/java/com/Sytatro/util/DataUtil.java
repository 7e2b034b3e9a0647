/*
 * Validates phone and name strings, launches APK installs, checks installed packages, and stores
 * User and LoginBind public fields in SharedPreferences as strings. The larger part converts
 * objects to and from org.json trees and Parcels by reflecting over public fields. Each field is
 * dispatched on its type: primitives and String are handled directly, lists and arrays element by
 * element, and other types by recursing into the same routines. writeToParcel and read must walk
 * the same class's fields in the same order, because read consumes exactly the sequence
 * writeToParcel produced. Reflective hashCode, equals and clone walk declared fields and skip
 * those whose AnnotationTest info says so.
 */
package com.Sytatro.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.Sytatro.annotation.AnnotationTest;
import com.Sytatro.annotation.JsonMaping;
import com.Sytatro.model.LoginBind;
import com.Sytatro.model.User;

import java.io.File;
import java.io.Serializable;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 数据校验、JSON转换、Parcel序列化等基于反射的工具方法
 */
public class DataUtil {
	/**
	 * Matches a whole string of 2 to 5 characters, each in the code-point range U+4E00 to U+FA29;
	 * Latin letters, digits or spaces anywhere make it fail.
	 */
	private static final Pattern realname_reg = Pattern.compile("^[\u4e00-\ufa29]{2,5}$");
	/**
	 * Exactly 11 digits with a leading 1, e.g. "12345678901" matches, while a 10-digit string or
	 * one with a "+" prefix does not.
	 */
	private static final Pattern phone_reg = Pattern.compile("^1[0-9]{10}$");
	public static boolean isPhoneNum(String phone){
		// Blank input is rejected first, but the untrimmed string is what the pattern checks, so
		// surrounding spaces still make the match fail.
		if(phone==null||phone.trim().length()==0){
			return false;
		}
		return phone_reg.matcher(phone).matches();
	}
	public static boolean isRealName(String user_nam){
		if(user_nam==null||user_nam.trim().length()==0){
			return false;
		}
		return realname_reg.matcher(user_nam).matches();
	}

	/**
	 * 安装apk文件
	 * @param context
	 * @param apkFilePath
	 */
	public static void installApk(Context context,String apkFilePath) {

		// 通过Intent安装APK文件
		File apkfile = new File(apkFilePath);
		// A missing file makes the call a silent no-op; nothing reports the failure to the caller.
		if (apkfile.exists()) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// NEW_TASK is required when starting an activity from a Context that is not an
			// Activity, which this method accepts.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// The URI is built from the raw path and paired with the APK MIME type so the system
			// package installer handles the intent.
			intent.setDataAndType(Uri.parse("file://" + apkfile.toString()), "application/vnd.android.package-archive");
			context.startActivity(intent);
		}
	}
	
	/**
	 * check是否安装了应用
	 * @param context
	 * @param packageName
	 * @return
	 */
	public static boolean isInstall(Context context,String packageName)
	{
	   PackageInfo packageInfo;  
	   try {  
	        // Flags 0 asks for basic package info only; an absent package throws
	        // NameNotFoundException, which is the not-installed signal.
	        packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);  
	    } catch (PackageManager.NameNotFoundException e) {  
	        packageInfo = null;  
	        e.printStackTrace();  
	    }  
	   if(packageInfo ==null){  
	       System.out.println("没有安装");  
	       return false;
	   }else{  
	       System.out.println("已经安装");  
	       return true;
	   }  
	}

	/**
	 * Stores every public field that getFields returns, inherited and static ones included, as a
	 * string preference keyed by the field name; null values are stored as "" so getUser reads
	 * them back as empty text.
	 */
	public static void saveUser(SharedPreferences sp, User user) {
		SharedPreferences.Editor editor = sp.edit();
		Field[] myFields = User.class.getFields();
		for (Field field : myFields) {
			String name = field.getName();
			// These Parcelable interface constants are public static fields and are not user data,
			// so they are not stored; CREATOR is not filtered here, but getUser skips it when
			// reading back.
			if ("CONTENTS_FILE_DESCRIPTOR".equals(name)
					|| "PARCELABLE_WRITE_RETURN_VALUE".equals(name)) {
				continue;
			}
			try {
				Object value = field.get(user);
				if(value != null){
					// toString means non-String fields are stored in their text form.
					editor.putString(name, value.toString());
				}
				else{
					editor.putString(name, "");
				}
			} catch (Exception e) {
				ErrorHelper.printError(e);
			}
		}
		// commit writes synchronously before returning; a field whose read threw is simply absent
		// from the saved set.
		editor.commit();
	}

	/**
	 * Same storage scheme as saveUser, applied to LoginBind's public fields.
	 */
	public static void saveLoginBind(SharedPreferences sp, LoginBind loginBind) {
		SharedPreferences.Editor editor = sp.edit();
		Field[] myFields = LoginBind.class.getFields();
		for (Field field : myFields) {
			String name = field.getName();
			if ("CONTENTS_FILE_DESCRIPTOR".equals(name)
					|| "PARCELABLE_WRITE_RETURN_VALUE".equals(name)) {
				continue;
			}
			try {
				Object value = field.get(loginBind);
				if(value != null){
					editor.putString(name, value.toString());
				}
				else{
					editor.putString(name, "");
				}
			} catch (Exception e) {
				ErrorHelper.printError(e);
			}
		}
		editor.commit();
	}

	/**
	 * Rebuilds a User by setting each public field from the preference with the same name,
	 * defaulting to "" when absent. Field.set with a String only succeeds on String fields; any
	 * other field type throws, is logged, and keeps its default value.
	 */
	public static User getUser(SharedPreferences sp) {
		User user = new User();
		Field[] myFields = User.class.getFields();
		for (Field field : myFields) {
			try {
				String name = field.getName();
				// CREATOR is skipped on read along with the two constants, since these are not
				// values written by the user data.
				if ("CONTENTS_FILE_DESCRIPTOR".equals(name)
						|| "PARCELABLE_WRITE_RETURN_VALUE".equals(name)
						|| "CREATOR".equals(name)) {
					continue;
				}
				field.set(user, sp.getString(name, ""));
			} catch (Exception e) {
				ErrorHelper.printError(e);
			}
		}
		return user;
	}
	public static User getUser(Context context) {
		// Reads the "userInfo" preferences file; saveUser takes its SharedPreferences from the
		// caller, so saved data appears here only if the caller used this same file name.
		SharedPreferences sp = context.getSharedPreferences("userInfo",
				Context.MODE_PRIVATE);
		return getUser(sp);
	}
	public static boolean IsNullOrEmpty(String str) {
		// Whitespace-only text and the exact, untrimmed string "null" count as empty: " " and
		// "null" return true, while " null" returns false.
		return str == null || "".equals(str.trim()) || "null".equals(str);
	}
	public static boolean IsNullOrEmpty(Object str) {
		// Picked for non-String static types and checks only for null; a String argument goes to
		// the overload above.
		return str == null;
	}
	public static int tryParseInt(String str, int defValue) {
		try {
			// Any failure, null or non-numeric input included, leaves defValue unchanged, e.g.
			// tryParseInt("12a", 0) returns 0.
			defValue = Integer.parseInt(str);
		} catch (Exception e) {
			
		}
		return defValue;
	}
	public static double tryParseDouble(String str, double defValue) {
		try {
			// Double.parseDouble trims whitespace and accepts forms like "1e3"; null input throws
			// and falls back to defValue.
			defValue = Double.parseDouble(str);
		} catch (Exception e) {
			
		}
		return defValue;
	}
	public static float tryParseFloat(String str, float defValue) {
		try {
			defValue = Float.parseFloat(str);
		} catch (Exception e) {
			
		}
		return defValue;
	}
	public static String getPercent(int x, int total) {
		String result = "";// 接受百分比的值
		double x_double = x * 1.0;
		double t_double = total * 1.0;
		// Both operands are widened to double so this is not integer division: 1 of 3 gives
		// 0.333..., formatted by "0%" as "33%". A total of 0 yields Infinity or NaN instead of an
		// exception.
		double tempresult = x_double / t_double;
		// 百分比格式，不保留小数
		DecimalFormat df1 = new DecimalFormat("0%");
		result = df1.format(tempresult);
		return result;
	}
	/**
	 * Returns the text between a fixed start marker and end marker in an error response body, or
	 * null when either marker is missing.
	 */
	public static String toError(String xml) {
		String startStr = "异常消息为“";
		String endStr = "”。有关详细信息，请参见";
		int index = xml.indexOf(startStr);
		// start is computed before the index check; when the start marker is absent index is -1,
		// but the condition below is tested before any substring call.
		int start = index + startStr.length();
		// The end marker is searched only after the start marker, so an earlier occurrence of the
		// end text is ignored.
		int end = xml.indexOf(endStr, start);
		if (index != -1 && end != -1)
			return xml.substring(start, end);
		else
			return null;
	}
	/**
	 * Keeps field names as declared or as given by JsonMaping.
	 */
	public static JSONObject toJSONObject(Object obj) throws Exception {
		return toJSONObject(obj, false);
	}
	/**
	 * Serialises the public fields from getFields into a new JSONObject, keyed by the JsonMaping
	 * name when present and otherwise the Java name, optionally lower-cased. Null input returns
	 * null; for a nested field that is null, put receives null and org.json drops the key.
	 */
	public static JSONObject toJSONObject(Object obj, boolean lowerCase)
			throws Exception {
		if (obj == null) {
			return null;
		}
		JSONObject jSONObject = new JSONObject();
		String name ;
		Field[] aField = obj.getClass().getFields();
		int count = aField.length;
		for (int i = 0; i < count; i++) {
			Field tField = aField[i];
			JsonMaping jMaping = tField.getAnnotation(JsonMaping.class);
			if (jMaping != null) {
				name = jMaping.field();
			} else {
				name = tField.getName();
			}
			// Lower-casing happens before the skip check below, which uses equalsIgnoreCase so the
			// constants are still recognised.
			if (lowerCase) {
				name = name.toLowerCase();
			}
			// The check compares the mapped name, so a JsonMaping name decides whether a field is
			// skipped.
			if ("CREATOR".equalsIgnoreCase(name)
					|| "PARCELABLE_WRITE_RETURN_VALUE".equalsIgnoreCase(name)
					|| "CONTENTS_FILE_DESCRIPTOR".equalsIgnoreCase(name)) {
				continue;
			}
			// Boxed numbers and booleans are written as their values, like the primitives.
			if (aField[i].getType().isPrimitive()
					|| Number.class.isAssignableFrom(tField.getType())
					|| Boolean.class == tField.getType()
					|| "String".equals(tField.getType().getSimpleName())) {
				// Field.get boxes primitives, and put stores numbers, booleans and strings as JSON
				// values.
				jSONObject.put(name, tField.get(obj));
			} else if (List.class.isAssignableFrom(tField.getType())) {
				Type type = tField.getGenericType();
				if (type instanceof ParameterizedType) {
					ParameterizedType pt = (ParameterizedType) type;
					// The list's type argument must be a plain class; a nested generic such as
					// List<List<X>> is not a Class and the cast throws out of this method.
					Class<?> genericClazz = (Class<?>) pt
							.getActualTypeArguments()[0]; // 得到泛型里的class类型对象
					jSONObject
							.put(name,
									toJSONArray((List<?>) tField.get(obj),
											genericClazz));
				} else {
					// A raw List carries no element type, so toJSONArray infers it from the first
					// element.
					jSONObject.put(name,
							toJSONArray((List<?>) tField.get(obj), null));
				}
			} else if (tField.getType().isArray()) {
				// A null array is written as an empty one.
				int len = tField.get(obj) == null ? -1 : Array.getLength(tField.get(obj));
				if (len >= 0) {
					Class<?> cls = tField.getType().getComponentType();
					String type = cls.getSimpleName();
					// boolean arrays go through toJSONArray(boolean[]), which puts each value;
					// other primitive arrays use the JSONArray array constructor, and object
					// arrays pass their component class on.
					if ("boolean".equals(type)) {
						jSONObject.put(name,
								toJSONArray((boolean[]) tField.get(obj)));
					} else if (cls.isPrimitive()) {
						jSONObject.put(name, new JSONArray(tField.get(obj)));
					} else
						jSONObject.put(name,
								toJSONArray((Object[]) tField.get(obj), cls));
				} else {
					jSONObject.put(name, new JSONArray());
				}
			} else {
				// Any other type is treated as a nested object and serialised recursively through
				// its own public fields.
				jSONObject.put(name, toJSONObject(tField.get(obj)));
			}
		}
		return jSONObject;
	}
	/**
	 * Null or empty lists give an empty array. The element handling is chosen once, from
	 * genericClazz or else the first element's runtime class, and applied to all elements, so a
	 * raw list ["a", 1] is treated as strings and both values are put unchanged.
	 */
	public static JSONArray toJSONArray(List<?> obj, Class<?> genericClazz)
			throws Exception {
		JSONArray jsonArray = new JSONArray();
		if (obj == null) {
			return jsonArray;
		}
		int count = obj.size();
		if (count == 0) {
			return jsonArray;
		}
		Class<?> cls = genericClazz;
		if (cls == null) {
			cls = obj.get(0).getClass();
		}
		// Only primitive classes and String are put directly; list elements recurse as arrays, and
		// everything else becomes a nested JSONObject.
		if (cls.isPrimitive() || "String".equals(cls.getSimpleName())) {
			for (int i = 0; i < count; i++) {
				jsonArray.put(obj.get(i));
			}
		} else if (List.class.isAssignableFrom(cls)) {
			for (int i = 0; i < count; i++) {
				// Inner lists get no element type, so each infers its own from its first element.
				jsonArray.put(toJSONArray((List<?>) obj.get(i), null));
			}
		} else {
			for (int i = 0; i < count; i++) {
				jsonArray.put(toJSONObject(obj.get(i)));
			}
		}
		return jsonArray;
	}
	/**
	 * Same rules as the List overload, with the component class normally supplied by toJSONObject.
	 */
	public static JSONArray toJSONArray(Object[] obj, Class<?> genericClazz)
			throws Exception {
		JSONArray jsonArray = new JSONArray();
		if (obj == null) {
			return jsonArray;
		}
		int count = obj.length;
		if (count == 0) {
			return jsonArray;
		}
		Class<?> cls = genericClazz;
		if (cls == null) {
			cls = obj[0].getClass();
		}
		if (cls.isPrimitive() || "String".equals(cls.getSimpleName())) {
			for (int i = 0; i < count; i++) {
				jsonArray.put(obj[i]);
			}
		} else if (List.class.isAssignableFrom(cls)) {
			for (int i = 0; i < count; i++) {
				jsonArray.put(toJSONArray((List<?>) obj[i], null));
			}
		} else {
			for (int i = 0; i < count; i++) {
				jsonArray.put(toJSONObject(obj[i]));
			}
		}
		return jsonArray;
	}
	/**
	 * Each value is put as a JSON boolean; null and empty input both give an empty array.
	 */
	public static JSONArray toJSONArray(boolean[] obj) throws Exception {
		JSONArray jsonArray = new JSONArray();
		if (obj == null) {
			return jsonArray;
		}
		int count = obj.length;
		if (count == 0) {
			return jsonArray;
		}
		for (int i = 0; i < count; i++) {
			jsonArray.put(obj[i]);
		}
		return jsonArray;
	}
	/**
	 * Builds only the five listed keys by hand and omits any value IsNullOrEmpty reports as empty.
	 * As an overload, it is chosen only when the static argument type is User; a User passed as
	 * Object goes through the reflective version.
	 */
	public static JSONObject toJSONObject(User user) throws Exception {
		JSONObject jSONObject = new JSONObject();
		if(!IsNullOrEmpty(user.mobile))
		jSONObject.put("mobile", user.mobile);
		if(!IsNullOrEmpty(user.passwd))
		jSONObject.put("passwd", user.passwd);
		if(!IsNullOrEmpty(user.vfcode))
		jSONObject.put("vfcode", user.vfcode);
		if(!IsNullOrEmpty(user.user_id))
		jSONObject.put("user_id", user.user_id);
		if(!IsNullOrEmpty(user.token))
		jSONObject.put("token", user.token);
		
		return jSONObject;
	}
	/**
	 * Fills obj in place from jSONObject and returns that same instance. A JSON-key-to-field-name
	 * map is built first, so keys with no matching public field are ignored and fields without a
	 * key keep their current values.
	 */
	public static Object resolving(JSONObject jSONObject, Object obj)
			throws Exception {
		JSONArray names = jSONObject.names();
		Field[] myFields = obj.getClass().getFields();
		HashMap<String, String> fieldName = new HashMap<String, String>();
		for (Field field : myFields) {
			JsonMaping jMaping = field.getAnnotation(JsonMaping.class);
			if (jMaping != null) {
				// If two fields map to the same key, the one later in getFields order wins.
				fieldName.put(jMaping.field(), field.getName());
			} else {
				fieldName.put(field.getName(), field.getName());
			}
		}
		// names() returns null for an empty JSONObject, so the loop count falls back to 0.
		int count = names == null ? 0 : names.length();
		for (int i = 0; i < count; i++) {
			String name = names.getString(i);
			if (fieldName.get(name) == null) {
				continue;
			}
			Field field = obj.getClass().getField(fieldName.get(name));
			String type = field.getType().getSimpleName();
			// Getters are chosen by name: a String field calls getString, an int field getInt.
			// JSONObject has no getFloat, so float is read as double and narrowed.
			if ("String".equals(type) || field.getType().isPrimitive()) {
				if ("float".equals(type)) {
					field.set(obj, (float) jSONObject.getDouble(name));
				} else {
					Method getMethod = jSONObject.getClass().getMethod(
							"get" + firstUpperCase(type), String.class);
					field.set(obj, getMethod.invoke(jSONObject, name));
				}
			} else if (List.class.isAssignableFrom(field.getType())) {
				Type Gtype = field.getGenericType();
				// A List field without a type argument is left untouched.
				if (field.getGenericType() instanceof ParameterizedType) {
					ParameterizedType pt = (ParameterizedType) Gtype;
					Type genericClazz = pt.getActualTypeArguments()[0];
					// The element Type is routed to the private resolving(JSONArray, Type)
					// overload.
					field.set(obj, resolving(jSONObject.getJSONArray(name),
							genericClazz));
				}
			} else if (field.getType().isArray()) {
				Class<?> cls = field.getType().getComponentType();
				field.set(obj, resolvingArr(jSONObject.getJSONArray(name), cls));
			} else {
				// The instance is created through the no-arg constructor before the null test, so
				// the field's type must be instantiable even when the JSON value is null; a JSON
				// null then sets the field to null.
				Object mmObj = Class.forName(field.getType().getName())
						.newInstance();
				if (!jSONObject.isNull(name)) {
					field.set(obj,
							resolving(jSONObject.getJSONObject(name), mmObj));
				} else {
					field.set(obj, null);
				}

			}
		}
		fieldName.clear();
		return obj;
	}
	@SuppressWarnings("rawtypes")
	private static List<?> resolving(JSONArray jsonArray, Type type)
			throws Exception {
		// The element type must be a Class for this cast to succeed.
		if (List.class.isAssignableFrom((Class<?>) type)
				&& type instanceof ParameterizedType) {
			ParameterizedType pt = (ParameterizedType) type;
			Type genericClazz = pt.getActualTypeArguments()[0];
			return resolving(jsonArray, genericClazz);
		}
		// The explicit cast to Class makes Java select the public Class overload rather than
		// recurse into this one.
		Class<?> oClass = (Class<?>) type;
		return resolving(jsonArray, oClass);
	}
	/**
	 * Returns a new ArrayList. For primitive classes and String the raw JSON values are copied
	 * with get, so numbers keep whatever boxed type org.json parsed. Other classes need a public
	 * no-arg constructor, and each element must be a JSON object, parsed recursively into a fresh
	 * instance.
	 */
	@SuppressWarnings({ "rawtypes" })
	public static ArrayList<?> resolving(JSONArray jsonArray, Class<?> cls)
			throws Exception {
		ArrayList list = new ArrayList();
		int count = jsonArray.length();
		if (cls.isPrimitive() || "String".equals(cls.getSimpleName())) {
			for (int i = 0; i < count; i++) {
				list.add(jsonArray.get(i));
			}
			return list;
		}
		for (int i = 0; i < count; i++) {
			Object mmObj = Class.forName(cls.getName()).newInstance();
			list.add(resolving(jsonArray.getJSONObject(i), mmObj));
		}
		return list;
	}
	public static Object resolvingArr(JSONArray jsonArray, Class<?> cls)
			throws Exception {
		// Allocates a typed array of the JSON length; Array.set unwraps boxed values for primitive
		// components, so a JSON 1.5 stored into an int[] throws IllegalArgumentException.
		Object list = Array.newInstance(cls, jsonArray.length());
		int count = jsonArray.length();
		if (cls.isPrimitive() || "String".equals(cls.getSimpleName())) {
			for (int i = 0; i < count; i++) {
				Array.set(list, i, jsonArray.get(i));
			}
			return list;
		}
		for (int i = 0; i < count; i++) {
			Object mmObj = Class.forName(cls.getName()).newInstance();
			Array.set(list, i, resolving(jsonArray.getJSONObject(i), mmObj));
		}
		return list;
	}
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static void putCREATOR(Object obj, Parcel parcel) {
		Class cls = obj.getClass();
		try { // 取出Parcel.mCreators的类对象
			Class parcelClass = Parcel.class;
			Field f = parcelClass.getDeclaredField("mCreators");
			f.setAccessible(true);
			// 取出私有的mCreators对象
			HashMap<ClassLoader, HashMap<String, Parcelable.Creator>> mCreators;

			mCreators = (HashMap<ClassLoader, HashMap<String, Parcelable.Creator>>) f
					.get(parcel);
			ClassLoader loader = cls.getClassLoader();
			HashMap<String, Parcelable.Creator> map = mCreators.get(loader);
			// The per-loader map is created on first use and stored back into the cache.
			if (map == null) {
				map = new HashMap<String, Parcelable.Creator>();
				mCreators.put(loader, map);
			}
			String name = cls.getName();
			Parcelable.Creator CREATOR = map.get(name);
			// CREATOR is read only on the first call for a class name; later calls reuse the
			// cached entry.
			if (CREATOR == null) {
				// getDeclaredField means CREATOR must be declared on obj's own class, not
				// inherited.
				f = cls.getDeclaredField("CREATOR");
				f.setAccessible(true);
				CREATOR = (Parcelable.Creator) f.get(obj); // 反射获得对象的CREATOR
				map.put(name, CREATOR); // 注册到mCreators中
			}
		} catch (Exception e) {
			ErrorHelper.printError(e);
		}
	}

	/**
	 * Writes public fields in getFields order with a fixed encoding per type: boolean as a
	 * one-element boolean array, other primitives and String via write<Type>, arrays as a length
	 * followed by the data, lists and maps via writeList and writeMap, Parcelable fields
	 * recursively inline, and Serializable via writeSerializable.
	 */
	public static void writeToParcel(Object obj, Parcel dest, int flags) {
		putCREATOR(obj, dest);
		Field[] aField = obj.getClass().getFields();
		int count = aField.length;
		for (int i = 0; i < count; i++) {
			Field field = aField[i];
			String name = field.getName();
			if ("CREATOR".equals(name)
					|| "PARCELABLE_WRITE_RETURN_VALUE".equals(name)
					|| "CONTENTS_FILE_DESCRIPTOR".equals(name)
					|| field.getType() == Class.class) {// 跳过CREATOR、PARCELABLE_WRITE_RETURN_VALUE、CONTENTS_FILE_DESCRIPTOR及Class类型的字段
				continue;
			}
			String type = field.getType().getSimpleName();
			if (field.getType().isPrimitive() || "String".equals(type)) {//如果是原子类型
				if ("boolean".equals(type)) {
					// A boolean is wrapped in a one-element array so it pairs with
					// readBooleanArray in read.
					boolean[] is = new boolean[1];
					try {
						is[0] = field.getBoolean(obj);
					} catch (Exception e) {
						ErrorHelper.printError(e);
					}
					dest.writeBooleanArray(is);
				} else {
					try {
						// The lookup uses the field's declared type, e.g. an int field finds
						// writeInt(int) and a String field writeString(String).
						Method wMethod = dest.getClass().getMethod(
								"write" + firstUpperCase(type),
								field.getType());
						// invoke unboxes the Field.get value to match the primitive parameter.
						wMethod.invoke(dest, field.get(obj));
					} catch (Exception e) {
						ErrorHelper.printError(e);
					}
				}
			} else if (field.getType().isArray()) {
				try {
					// A null array is written as length -1, which read skips.
					int len = field.get(obj) == null ? -1 : Array.getLength(field.get(obj));
					if (len != -1) {
						// The length goes ahead of the data so read can size its array before
						// calling the matching read<Type>Array.
						dest.writeInt(len);
						Class<?> cls = field.getType().getComponentType();
						type = cls.getSimpleName();
						if (cls.isPrimitive() || "String".equals(type)) {
							try {
								// e.g. an int[] field finds writeIntArray(int[]) and a String[]
								// field finds writeStringArray(String[]).
								Method wMethod = dest.getClass().getMethod(
										"write" + firstUpperCase(type)
												+ "Array",
										Array.newInstance(cls, len).getClass());
								wMethod.invoke(dest, field.get(obj));
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else if (Parcelable.class.isAssignableFrom(cls)) {
							// writeTypedArray's parameter erases to Parcelable[], hence the lookup
							// by that array class. Component types that are neither primitive,
							// String nor Parcelable get only the length written, and read likewise
							// consumes only the length.
							Method method = dest.getClass().getMethod(
									"writeTypedArray",
									Array.newInstance(Parcelable.class, len)
											.getClass(),int.class);
							method.invoke(dest, field.get(obj),flags);
						}
					} else {
						// -1 tells read that the array was null, so it reads nothing further for
						// this field.
						dest.writeInt(-1);
					}
				} catch (Exception e) {
					ErrorHelper.printError(e);
				}
			} else if (List.class.isAssignableFrom(field.getType())) {
				try {
					dest.writeList((List<?>) field.get(obj));
				} catch (Exception e) {
					ErrorHelper.printError(e);
				}
			} else if (Map.class.isAssignableFrom(field.getType())) {
				try {
					dest.writeMap((Map<?, ?>) field.get(obj));
				} catch (Exception e) {
					ErrorHelper.printError(e);
				}
			} else if (Parcelable.class.isAssignableFrom(field.getType())) {
				try {
					// A null Parcelable field is replaced by a fresh default instance before
					// writing, so read always finds a nested record to consume and ends up with a
					// non-null object.
					if (field.get(obj) != null) {
						// Nesting recurses through this utility rather than the object's own
						// writeToParcel, registering the nested CREATOR as well.
						writeToParcel(field.get(obj), dest,flags);
					} else {
						Object oo = Class.forName(field.getType().getName())
								.newInstance();
						writeToParcel(oo, dest,flags);
					}
				} catch (Exception e) {
					ErrorHelper.printError(e);
				}
			} else if (Serializable.class.isAssignableFrom(field.getType())) {
				try {
					dest.writeSerializable((java.io.Serializable) field
							.get(obj));
				} catch (Exception e) {
					ErrorHelper.printError(e);
				}
			}
		}
	}

	/**
	 * Mirrors writeToParcel: walks the same public fields in the same order, consumes what was
	 * written for each, and assigns into obj. A field whose read throws is logged and keeps its
	 * previous value.
	 */
	public static void read(Object obj, Parcel in) {
		Field[] aField = obj.getClass().getFields();
		int count = aField.length;
		for (int i = 0; i < count; i++) {
			Field field = aField[i];
			String name = field.getName();
			if ("CREATOR".equals(name)
					|| "PARCELABLE_WRITE_RETURN_VALUE".equals(name)
					|| "CONTENTS_FILE_DESCRIPTOR".equals(name)
					|| field.getType() == Class.class) {// 跳过CREATOR、PARCELABLE_WRITE_RETURN_VALUE、CONTENTS_FILE_DESCRIPTOR及Class类型的字段
				continue;
			}
			String type = field.getType().getSimpleName();
			if (field.getType().isPrimitive() || "String".equals(type)) {// 如果是原子类型
				if ("boolean".equals(type)) {// 兼容boolean
					boolean[] is = new boolean[1];
					// readBooleanArray fills the given array, which must match the written length
					// of one.
					in.readBooleanArray(is);
					try {
						field.set(obj, is[0]);
					} catch (Exception e) {
						ErrorHelper.printError(e);
					}
				} else {
					try {
						Method readMethod = in.getClass().getMethod(
								"read" + firstUpperCase(type));
						field.set(obj, readMethod.invoke(in));
					} catch (Exception e) {
						ErrorHelper.printError(e);
					}
				}
			} else if (field.getType().isArray()) {// 兼容数组的读取
				int len = in.readInt();
				// A -1 length marks a null array, and the field keeps its current value.
				if (len == -1) {
					continue;
				}
				Class<?> cls = field.getType().getComponentType();
				type = cls.getSimpleName();
				if (cls.isPrimitive() || "String".equals(type)) {
					try {
						Method readMethod = in.getClass().getMethod(
								"read" + firstUpperCase(type) + "Array",
								Array.newInstance(cls, len).getClass());
						Object array = Array.newInstance(cls, len);
						readMethod.invoke(in, array);
						field.set(obj, array);
					} catch (Exception e) {
						ErrorHelper.printError(e);
					}
				} else if (Parcelable.class.isAssignableFrom(cls)) {
					try {
						Method method = in.getClass().getMethod(
								"readTypedArray",
								Array.newInstance(Object.class, len)
										.getClass(), Parcelable.Creator.class);
						Object array = Array.newInstance(cls, len);
						Field creator = cls.getField("CREATOR");
						// readTypedArray's array parameter erases to Object[]; CREATOR is a static
						// field, so the argument to get is ignored.
						method.invoke(in, array, creator.get(cls));
						field.set(obj, array);
					} catch (Exception e) {
						ErrorHelper.printError(e);
					}
				}
			} else if (List.class.isAssignableFrom(field.getType())) {// 获取List对象的泛型类型
				try {
					Type type1 = field.getGenericType();
					if (field.getGenericType() instanceof ParameterizedType) {
						ParameterizedType pt = (ParameterizedType) type1;
						// The element class's loader is passed to readList so custom element
						// classes can be unmarshalled; for maps the value type at index 1 supplies
						// it.
						Class<?> genericClazz = (Class<?>) pt
								.getActualTypeArguments()[0];
						Method method = in.getClass().getMethod("readList",
								List.class, ClassLoader.class);
						List list = new ArrayList();
						method.invoke(in, list, genericClazz.getClassLoader());
						field.set(obj, list);
					}
				} catch (Exception e) {
					ErrorHelper.printError(e);
				}
			} else if (Map.class.isAssignableFrom(field.getType())) {// 获取MAP对象的泛型类型，同List
				try {
					Type type1 = field.getGenericType();
					if (field.getGenericType() instanceof ParameterizedType) {
						ParameterizedType pt = (ParameterizedType) type1;
						Class<?> genericClazz = (Class<?>) pt
								.getActualTypeArguments()[1];
						Method method = in.getClass().getMethod("readMap",
								Map.class, ClassLoader.class);
						Map map = new HashMap();
						method.invoke(in, map, genericClazz.getClassLoader());
						field.set(obj, map);
					}
				} catch (Exception e) {
					ErrorHelper.printError(e);
				}
			} else if (Parcelable.class.isAssignableFrom(field.getType())) {// 如果是实现了Parcelable接口的类
				try {
					// An existing nested object is filled in place; otherwise a fresh one is built
					// and assigned, matching the default instance writeToParcel writes for null.
					if (field.get(obj) != null) {
						read(field.get(obj), in);
					} else {
						Object oo = Class.forName(field.getType().getName())
								.newInstance();
						read(oo, in);// 此处为了让类的属性值不为null
						field.set(obj, oo);
					}
				} catch (Exception e) {
					ErrorHelper.printError(e);
				}
			} else if (Serializable.class.isAssignableFrom(field.getType())) {
				try {
					field.set(obj, in.readSerializable());
				} catch (Exception e) {
					ErrorHelper.printError(e);
				}
			}
		}
	}

	// ================================hashCode和equals==================
	/**
	 * 获取对象的hashCode，按对象自身声明的属性计算
	 * 
	 * @param obj
	 *            需计算的对象
	 * @return 对象的hashCode
	 */
	public static int hashCode(Object obj) {
		// Sums the hashes of the object's own declared fields, static ones included but not
		// inherited ones, skipping AnnotationTest "hashCode" fields, nulls and empty strings;
		// array fields add each element's hash. Overflow wraps, and order does not matter, so
		// fields holding "a" and "b" give the same sum as "b" and "a".
		int code = 0;
		// An empty string is treated like null and hashes to 0.
		if (obj == null || "".equals(obj)) {
			return code;
		}
		Field[] fields = obj.getClass().getDeclaredFields();
		int count = fields.length;
		for (int i = 0; i < count; i++) {
			Field field = fields[i];
			// setAccessible lets private fields be read.
			field.setAccessible(true);
			AnnotationTest annotation = field.getAnnotation(AnnotationTest.class);// 获取给定属性的注解
			if (annotation != null && annotation.info().contains("hashCode")) {// 注解标明hashCode的不列入计算
				continue;
			}
			Object oObj = null;// 过滤
			try {
				oObj = field.get(obj);
				if (oObj == null || "".equals(oObj)) {
					continue;
				}
			} catch (Exception e) {
				ErrorHelper.printError(e);
			}
			if (!field.getType().isArray()) {
				try {
					code += getHashCode(oObj);
				} catch (Exception e) {
					ErrorHelper.printError(e);
				}
				continue;
			}
			try {
				int len = Array.getLength(oObj);
				for (int j = 0; j < len; j++) {
					code += getHashCode(Array.get(oObj, j));
				}
			} catch (Exception e) {
				ErrorHelper.printError(e);
			}
		}
		return code;
	}

	private static int getHashCode(Object obj) {
		// Null and "" both contribute 0, so they never change the sum.
		return obj == null || "".equals(obj) ? 0 : obj.hashCode();
	}

	/**
	 * 比较两个对象是否相等。相等的定义是：两个对象同类，对象自身声明的所有属性的值都相同 该方法只能比较两个相同类型的对象的值，当使用场合需要时，可增加判读是否能判定的条件判断
	 * 
	 * @param myObj
	 * @param oObj
	 * @return
	 */
	public static boolean equals(Object myObj, Object oObj) {
		// Any null argument returns false, so equals(null, null) is false; classes with different
		// names are unequal.
		if (myObj == null || oObj == null) {
			return false;
		}
		if (!myObj.getClass().getName().equals(oObj.getClass().getName())) {
			return false;
		}

		// The classes share a name, so their declared fields pair up by index.
		Field[] myFields = myObj.getClass().getDeclaredFields();
		Field[] oFields = oObj.getClass().getDeclaredFields();
		int count = myFields.length;
		for (int i = 0; i < count; i++) {
			Field myfield = myFields[i];
			myfield.setAccessible(true);
			Field ofield = oFields[i];
			ofield.setAccessible(true);
			// 判断是否为参加比较取hashcode的参数
			AnnotationTest annotation = myfield
					.getAnnotation(AnnotationTest.class);
			if (annotation != null && annotation.info().contains("hashCode")) {
				continue;
			}
			// 分非数组和数组两种情况比较
			Object myValue = null;
			Object oValue = null;
			try {
				myValue = myfield.get(myObj);
				oValue = ofield.get(oObj);
			} catch (Exception e) {
				ErrorHelper.printError(e);
			}
			// Identical references, both null included, count as equal for this field.
			if (myValue == oValue) {
				continue;
			}

			if (myValue == null || oValue == null) {
				return false;
			}
			if (!myfield.getType().isArray()) {
				try {
					// Non-array values use their own equals, so nested objects compare by whatever
					// equals they define.
					if (!myValue.equals(oValue)) {
						return false;
					}
				} catch (Exception e) {
					ErrorHelper.printError(e);
				}
				continue;
			}
			try {
				int len = Array.getLength(myValue);
				if (len != Array.getLength(oValue)) {
					return false;
				}
				for (int j = 0; j < len; j++) {
					Object myItem = Array.get(myValue, j);
					Object oItem = Array.get(oValue, j);

					// 完成一次比较有可能不匹配，进入递归，该递归传入单个Object，如果有较大的数组，该递归可能消耗大量时间
					if (myItem == oItem || equals(myItem, oItem)) {
						continue;
					}
					return false;
				}

			} catch (Exception e) {
				ErrorHelper.printError(e);
			}
		}
		return true;
	}

	/**
	 * Creates an instance via the no-arg constructor and copies the object's own declared fields;
	 * lists are routed to cloneList. Any exception, including a null obj, makes the result null.
	 */
	public static Object clone(Object obj) {
		Object oclone = null;
		try {
			if (List.class.isAssignableFrom(obj.getClass())) {
				return cloneList((List<?>) obj);
			}
			oclone = Class.forName(obj.getClass().getName()).newInstance();
			Field[] myFields = obj.getClass().getDeclaredFields();
			for (Field field : myFields) {
				field.setAccessible(true);
				AnnotationTest annotation = field
						.getAnnotation(AnnotationTest.class);
				if (annotation != null && annotation.info().contains("clone")) {
					continue;
				}
				Object oField = field.get(obj);
				// Modifiers must equal exactly PUBLIC or PRIVATE, so a private final field
				// (modifier value 18, not 2) or any static or protected field keeps the
				// constructor's value; null values are skipped too.
				if (!((field.getModifiers() == Modifier.PUBLIC || field
						.getModifiers() == Modifier.PRIVATE)
						&& oField != null)) {
					continue;
				}
				String type = field.getType().getSimpleName();
				// Primitives and String are copied by value, lists are cloned element by element,
				// and other values go through their public clone method.
				if (field.getType().isPrimitive() || "String".equals(type)) {
					field.set(oclone, oField);
				} else if (List.class.isAssignableFrom(field.getType())) {
					field.set(oclone, cloneList((List<?>) oField));
				} else {
					field.set(oclone, invokeClone(oField));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			oclone = null;
		}
		return oclone;
	}

	/**
	 * A null list stays null and null elements are kept. String elements are shared as-is; others
	 * go through invokeClone, and an element whose clone call fails becomes null in the copy.
	 */
	private static Object cloneList(List<?> oList) {
		List<Object> mList = null;
		if (oList == null) {
			return mList;
		}
		mList = new ArrayList<Object>();
		for (Object oitem : oList) {
			if (oitem == null) {
				mList.add(null);
				continue;
			}
			String type = oitem.getClass().getSimpleName();
			if (oitem.getClass().isPrimitive() || "String".equals(type)) {
				mList.add(oitem);
			} else {
				mList.add(invokeClone(oitem));
			}
		}
		return mList;
	}

	private static Object invokeClone(Object obj) {
		Object oReturn = null;
		if (obj == null) {
			return null;
		}
		try {
			// getMethod finds only public methods, so the class must expose a public clone;
			// otherwise null is returned and the trace is printed.
			Method method = obj.getClass().getMethod("clone");
			oReturn = method.invoke(obj);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return oReturn;
	}

	// 用于反射时拼接方法名
	public static String firstUpperCase(String str) {
		// Needs a non-empty string, since an empty one throws; "int" becomes "Int", forming names
		// like getInt, writeInt and readIntArray.
		return str.substring(0, 1).toUpperCase() + str.substring(1);
	}

	public static String firstLowerCase(String str) {
		return str.substring(0, 1).toLowerCase() + str.substring(1);
	}

	// ============== 动画算法==================================
	public static float easeIn(float t, float b, float c, float d) {
		// Returns b + c*(t/d)^3: b at t=0, b+c at t=d, and b+c/8 at t=d/2.
		t = t / d;
		return c * t * t * t + b;
	}

	public static float easeI(float t, float b, float c, float d) {
		// Returns b + c*(1 - cos(t/d * pi/2)): b at t=0, b+c at t=d, and about b+0.293c at t=d/2.
		return -c * (float) Math.cos(t / d * (Math.PI / 2)) + c + b;
	}

	public static boolean isBlank(String blank) {
		return blank == null || blank.trim().length() == 0;
	}
	// 转换为普通货币
	public static String toNormalMoney(String numText) {
		// Abbreviates by character count, truncating with integer division: "950" gets "元"
		// appended, "4500" gives "4千", "123456" gives "12万" and "1234567890" gives "12亿". Text of
		// 4 or more characters must be a plain digit string for parseLong.
		if (isBlank(numText)) {
			return "";
		} else {
			// 这里需要进行转换金额 千 万 亿
			if (numText.length() < 4) {
				numText = numText + "元";
			} else if (numText.length() == 4) {
				numText = Long.parseLong(numText) / 1000 + "千";
			} else if (numText.length() > 4 && numText.length() < 9) {
				numText = Long.parseLong(numText) / 10000 + "万";
			} else if (numText.length() > 4 && numText.length() >= 9) {
				numText = Long.parseLong(numText) / 100000000 + "亿";
			}
		}
		return numText;
	}
	// 转换为普通货币
	public static String toNormalDoubleMoney(String numText) {
		if (isBlank(numText)) {
			return "";
		} else {
			// Only the part before the decimal point decides the unit, so "9999.5" becomes
			// "9999.5元". The division is floating point, and "150000" gives "15.0万" because double
			// formatting keeps the ".0".
			String temp = numText.split("\\.")[0];
			// 这里需要进行转换金额 万 亿
			if (temp.length() <= 4) {// 一万以内的都以元为单位
				numText = numText + "元";
			} else if (temp.length() > 4 && temp.length() < 9) {
				numText = Double.parseDouble(numText.trim()) / 10000 + "万";
			} else if (temp.length() >= 9) {
				numText = Double.parseDouble(numText.trim()) / 100000000 + "亿";
			}
		}
		return numText;
	}
}
