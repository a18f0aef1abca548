/*
 * Holds string-keyed values of any type and reads them back as strings, ints or booleans by way of
 * String.valueOf; the int and boolean getters build on the string getters.
 */
package com.sz.fspmobile.util;

import java.util.HashMap;
import java.util.Map;

public class ValueHashMap extends HashMap<String, Object> 
{
	public ValueHashMap()
	{
	}
	
	public ValueHashMap(int capacity)
	{
		super(capacity);
	}
	
	public ValueHashMap(int capacity, float loadFactor)
	{
		super(capacity, loadFactor);
	}
	
	public ValueHashMap(Map<String, Object> map)
	{
		super(map);
	}
	
	public final String getString(String key)
	{
		Object obj = get(key);
		
		if (obj == null)
			return null;
		else
			return String.valueOf(obj);
	}

	public final String getString(String key, Object defValue)
	{
		Object obj = get(key);
		
		if (obj == null)
			obj = defValue;
		
		if (obj == null)
			return null;
		else
			return String.valueOf(obj);
	}
	
	public final int getInt(String key)
	{
		String str = getString(key);
		// Throws NumberFormatException when the key is missing (null string) or the text is not an
		// integer, for example "12a".
		return Integer.valueOf(str);
	}
	
	public final int getInt(String key, int defValue)
	{
		String str = getString(key, defValue);
		// The default is boxed and used only when the key is absent; a stored non-numeric value
		// still throws.
		return Integer.valueOf(str);
	}
	
	public final boolean getBoolean(String key)
	{
		String str = getString(key);
		
		if (str == null)
			return false;
		else
			return Boolean.valueOf(str);
	}
	
	public final boolean getBoolean(String key, boolean defValue)
	{
		String str = getString(key);
		
		if (str == null)
			return defValue;
		else
			return Boolean.valueOf(str);
	}
}
