/*
 * Reflection helpers for classes that hold int constants named "JSON_" plus a name. getValue looks
 * up a constant by its name and getName finds the name for a value. getFields walks an object's
 * qualifying fields and recurses into nested objects and lists, building map keys from class
 * names, "$" and list indexes. Reflection errors are printed and swallowed, not rethrown.
 */
package com.sydevia.utils;

import com.alibaba.fastjson.annotation.JSONField;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FieldUtils
{	
	public static int getValue(Class<?> c, String name){
		if (c==null) {
			return 0;
		}
		String fieldName = "JSON_" + name;
		int value =	0;
		Field field = null;
		try {
			field = c.getDeclaredField(fieldName);
			if (field!=null) {
				try {
					// The object argument is ignored for static fields, so only a static,
					// accessible int field yields its value. Any other field throws an exception
					// here, which is printed, and 0 is kept.
					value = field.getInt(fieldName);
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				}
			}
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		}	
		// The result is 0 for a null class, a missing field or an unreadable one, so it cannot be
		// told apart from a constant equal to 0.
		return value;
	}
	
	public static String getName(Class<?> c, int value){
		if (c==null) {
			return null;
		}
		Field[] fields = c.getDeclaredFields();
		for (int i = 0; i < fields.length; i++) {
			Field field = fields[i];
			try {
				// The first matching field is used, and the prefix is stripped. Example: JSON_TEXT
				// = 3 gives "TEXT" for 3. Fields that are not readable static ints throw here and
				// are skipped. getDeclaredFields guarantees no order, so duplicate values can
				// match either field.
				if (field.getInt(field.getName())==value) {
					return field.getName().replace("JSON_", "");
				}
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	
	public static boolean getFields(HashMap<String, Object> map, Class<?> c, Object o, String filedName){
		if(o instanceof List || o instanceof ArrayList){
			dealWithListFeilds(map, filedName, (List<?>) o);
		}else{
			Field[] fields = c.getDeclaredFields();
			for(Field f : fields){
				try {
					// The equality test passes only fields whose sole modifier is public; a public
					// static or public final field fails it unless it has @JSONField.
					if(f.getModifiers() == Modifier.PUBLIC || f.getAnnotation(JSONField.class) != null) {
						f.setAccessible(true);
						Object fo = f.get(o);
						if (fo == null) {
							continue;
						}
						String type = f.getGenericType().toString();
						System.out.println("type:" + type);
						// getGenericType().toString() yields forms such as "class com.x.Y" or
						// "java.util.List<com.x.Y>". A nested object recurses with the runtime
						// class and a prefix extended by the owner's simple name and "$".
						if(type.startsWith("class com.") || type.startsWith("interface com.")){
							getFields(map, fo.getClass(), fo, filedName + c.getSimpleName() + "$");
						}else if(type.startsWith("java.util.List<com.")){
							dealWithListFeilds(map, filedName + c.getSimpleName(), (List<?>) fo);
						}else{
							String key  = filedName  + c.getSimpleName();
							if(!map.containsKey(o)){
								map.put(key, o);
							}
						}
					}
				} catch (IllegalAccessException e) {
					e.printStackTrace();
					// The first access error ends this call with false and skips the rest of the
					// fields. The recursive calls above discard their results.
					return false;
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
					return false;
				}
			}
		}
		return true;
	}
	
	/**
	 * Only methods declared by c itself are found, not inherited ones. The result is null for a
	 * null class or a missing method.
	 */
	public static Method getDeclaredMethod(Class<?> c, String name, Class<?>... parameterTypes)
	{
		if (c==null) {
			return null;
		}
		Method method =	null;
		try {
			method = c.getDeclaredMethod(name, parameterTypes);
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}	
		return method;
	}
	
	
	private static void dealWithListFeilds(HashMap<String, Object> map, 	String filedName, List<?> o){
		if(o == null){
			return;
		}
		if(!o.isEmpty()){
			int index = 0;
			for(Object t : o ){
				// Example: prefix "Order" gives "Order$0$", then "Order$1$", for successive
				// elements. A null element throws NullPointerException at getClass.
				String filedNext = filedName +"$"+ index +"$";
				getFields(map, t.getClass(), t, filedNext);
				index ++;
			}
		}
	}	
	
}
