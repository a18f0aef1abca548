package com.sz.fspmobile.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Resolves resource IDs by reflection on the application's generated R class, optionally prefixing
 * names with the namespace, and caches found IDs keyed by name and type.
 */
public class ResourceHelper 
{
	// used for retrieving id value ==========================================
	private String resPrefix = null;
	private Class<?> resClass = null;
	private Map<String, Integer> cache = null;
	private int defaultWidth = 480;
	private int defaultHeight = 800;
	private int screenWidth = 480;
	private int screenHeight = 800;
	/**
	 * Stays "H" when the display density is none of the four values mapped in setWindowResolution.
	 */
	private String density = "H"; 
	// =======================================================================
	
	public static final String RES_ID = "id";
	public static final String RES_STRING = "string";
	public static final String RES_ARRAY = "array";
	public static final String RES_LAYOUT = "layout";
	public static final String RES_DRAWABLE = "drawable";
	public static final String RES_ANIM = "anim";
	public static final String RES_RAW = "raw";
	public static final String RES_MENU = "menu";
	public static final String RES_XML = "xml";
	// =======================================================================
	
	public ResourceHelper(String appNamespace, Context context) 
	{
		// set application namespace.
		if (appNamespace == null || appNamespace.trim().equals(""))
			this.resPrefix = "";
		else
			this.resPrefix = appNamespace.replace('.', '_').replace('-', '_');
		
		// access R class.
		try
        {
            // The R class must sit in the package returned by getPackageName(); if it can't be
            // loaded, construction fails with a RuntimeException.
            resClass = Class.forName(context.getPackageName() + ".R");
        }
        catch (Throwable t)
        {
            throw new RuntimeException("Exception finding R class", t);
        }
		
		// An access-ordered LinkedHashMap reorders itself even on get(), so reads as well as
		// writes need the synchronized wrapper.
		cache = Collections.synchronizedMap(new Cache());
		
		// read screen resolution and the configured default window size
		WindowManager mgr = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		// The screen size is read before the defaults are parsed; isDefaultWindow compares the
		// two.
		setWindowResolution(mgr);
		// Looked up by exact name with no namespace prefix; a miss returns -1 and keeps 480x800.
		int wId = getStringId("fsp_defaultWidth");
		int hId = getStringId("fsp_defaultHeight");
		
		if (wId >= 0)
		{
			String str = context.getResources().getString(wId);
			if (str != null && !str.equals(""))
			{
				try 
				{
					// An empty or non-numeric value is ignored and the field keeps its built-in
					// default.
					defaultWidth = Integer.parseInt(str);
				}
				catch (NumberFormatException ex) {}
			}
		}
		
		if (hId >= 0)
		{
			String str = context.getResources().getString(hId);
			if (str != null && !str.equals(""))
			{
				try 
				{
					defaultHeight = Integer.parseInt(str);
				}
				catch (NumberFormatException ex) {}
			}
		}
	}
	
	/*
	 * Automatically retrieves the layout ID in the current application namespace space.
	 * 
	 *   @param layout
	 *           The layout name.
	 *           
	 *   @return
	 *           Returns the layout ID, or -1 if not found.
	 */
	public int getLayoutId(String layout)
	{
		return getResourceId(layout, RES_LAYOUT);
	}
	
	/*
	 * Automatically retrieves the layout ID in the current application namespace space.
	 * 
	 *   @param layout
	 *           The layout name.
	 *           
	 *   @param appendResPrefix
	 *           Whether to append the application namespace to the beginning of the
	 *           resource name before searching. Set false if the code already includes
	 *           the namespace.
	 *           
	 *   @return
	 *           Returns the layout ID, or -1 if not found.
	 */
	public int getLayoutId(String layout, boolean appendResPrefix)
	{
		return getResourceId(layout, ResourceHelper.RES_LAYOUT, appendResPrefix);
	}
	
	/*
	 * Automatically retrieves the item ID in the current application namespace space.
	 * 
	 *   @param item
	 *           The item name.
	 *           
	 *   @return
	 *           Returns the item ID, or -1 if not found.
	 */
	public int getItemId(String item)
	{
		// Item IDs are never prefixed and, by the check in getResourceId, never cached.
		return getResourceId(item, ResourceHelper.RES_ID, false);
	}
	
	/*
	 * Automatically retrieves the menu ID in the current application namespace space.
	 * 
	 *   @param menu
	 *           The menu name.
	 *           
	 *   @return
	 *           Returns the menu ID, or -1 if not found.
	 */
	public int getMenuId(String menu)
	{
		return getResourceId(menu, ResourceHelper.RES_MENU);
	}
	
	/*
	 * Automatically retrieves the raw ID in the current application namespace space.
	 * 
	 *   @param rawId
	 *           The raw ID name.
	 *           
	 *   @return
	 *           Returns the raw ID, or -1 if not found.
	 */
	public int getRawId(String rawId)
	{
		return getResourceId(rawId, ResourceHelper.RES_RAW);
	}

	/*
	 * Automatically retrieves the xml ID in the current application namespace space.
	 * 
	 *   @param xmlId
	 *           The xml ID name.
	 *           
	 *   @return
	 *           Returns the xml ID, or -1 if not found.
	 */
	public int getXmlId(String xmlId)
	{
		return getXmlId(xmlId, null);
	}

	/*
	 * Automatically retrieves the xml ID in the current application namespace space
	 * with a specific language.
	 * 
	 *   @param xmlId
	 *           The xml ID name.
	 *           
	 *   @param lang
	 *           The language used to search the xml resource, e.g., en or zh.
	 *           
	 *   @return
	 *           Returns the xml ID, or -1 if not found.
	 */
	public int getXmlId(String xmlId, String lang)
	{
		int id = -1;
		
		if (lang != null)
		{
			// Tries the language-specific name first, e.g. "help_en", then falls back to "help".
			id = getResourceId(xmlId + "_" + lang, ResourceHelper.RES_XML);
		}
		
		if (id == -1)
			id = getResourceId(xmlId, ResourceHelper.RES_XML);
		
		return id;
	}
	
	/*
	 * Automatically retrieves the drawable ID in the current application namespace space.
	 * 
	 *   @param drawable
	 *           The drawable ID name.
	 *           
	 *   @return
	 *           Returns the drawable ID, or -1 if not found.
	 */
	public int getDrawableId(String drawable)
	{
		return getResourceId(drawable, ResourceHelper.RES_DRAWABLE);
	}

	/*
	 * Automatically retrieves the drawable ID in the current application namespace space.
	 * 
	 *   @param drawable
	 *           The drawable ID name.
	 *           
	 *   @param appendPrefix
	 *           Whether to append the application namespace name prefix.
	 *           
	 *   @return
	 *           Returns the drawable ID, or -1 if not found.
	 */
	public int getDrawableId(String drawable, boolean appendPrefix)
	{
		return getResourceId(drawable, ResourceHelper.RES_DRAWABLE, appendPrefix);
	}
	
	/*
	 * Automatically retrieves the drawable by the current window size in the 
	 * current application namespace space.
	 * 
	 *   @param drawable
	 *           The drawable name used to search the correlated drawable.
	 *           
	 *   @return
	 *           Returns the drawable ID corresponding in size to the current window 
	 *           size, or -1 if not found.
	 */
	public int getDrawableIdByWindow(String drawable)
	{
		boolean isDefault = this.isDefaultWindow();
		String otherId = drawable;
		// check resource under special window size
		if (!isDefault)
		{
			// For example, "bg" on a 720x1280 screen that isn't the default size is first tried as
			// "bg_720_1280", then as plain "bg".
			otherId = new StringBuffer(otherId).append("_").append(screenWidth)
				.append("_").append(screenHeight).toString();
		}

		int resId = getResourceId(otherId, RES_DRAWABLE);
		// check resource again using default window size.
		if (resId == -1)
		{
			resId = getResourceId(drawable, RES_DRAWABLE);
		}

		return resId;
	}
	
	/*
	 * Automatically retrieves the string ID in the current application namespace space.
	 * 
	 *   @param stringResName
	 *           The string resource name.
	 *           
	 *   @param lang
	 *           The language used to search string value, e.g., en or zh.
	 *           
	 *   @return
	 *           Returns the string ID, or -1 if not found.
	 */
	public int getStringId(String stringResName, String lang)
	{
		return getStringId(stringResName, false, lang);
	}
	
	/*
	 * Automatically retrieves the string ID in the current application namespace space.
	 * 
	 *   @param stringResName
	 *           The string resource name.
	 *           
	 *   @return
	 *           Returns the string ID, or -1 if not found.
	 */
	public int getStringId(String stringResName)
	{
		// Unlike getResourceId(name, type), string lookups skip the namespace prefix by default.
		return getResourceId(stringResName, ResourceHelper.RES_STRING, false);
	}
	
	/*
	 * Automatically retrieves the string ID in the current application namespace space.
	 * 
	 *   @param stringResName
	 *           The string resource name.
	 *           
	 *   @param appendPrefix
	 *           Whether to append the application namespace name prefix.
	 *           
	 *   @return
	 *           Returns the string ID, or -1 if not found.
	 */
	public int getStringId(String stringResName, boolean appendPrefix)
	{
		return getResourceId(stringResName, ResourceHelper.RES_STRING, appendPrefix);
	}
	
	/*
	 * Automatically retrieves the string ID in the current application namespace space
	 * with a specific language.
	 * 
	 *   @param stringResName
	 *           The string resource name.
	 *           
	 *   @param appendPrefix
	 *           Whether to append the application namespace name prefix.
	 *           
	 *   @param lang
	 *           The language used to search string value, e.g., en or zh.
	 *           
	 *   @return
	 *           Returns the string ID, or -1 if not found.
	 */
	public int getStringId(String stringResName, boolean appendPrefix, String lang)
	{
		int id = -1;
		
		if (lang != null && !lang.equals(""))
		{
			id = getResourceId(stringResName + "_" + lang, 
                           ResourceHelper.RES_STRING, appendPrefix);
		}
		
		if (id < 0)
			id = getResourceId(stringResName, ResourceHelper.RES_STRING, appendPrefix);
		
		return id;
	}
	
	/*
	 * Automatically retrieves the array ID in the current application namespace space.
	 * 
	 *   @param stringResName
	 *           The array resource name.
	 *           
	 *   @return
	 *           Returns the array ID, or -1 if not found.
	 */
	public int getArrayId(String stringResName)
	{
		return getResourceId(stringResName, ResourceHelper.RES_ARRAY);
	}
	
	public int getArrayId(String stringResName, boolean appendPrefix)
	{
		return getResourceId(stringResName, ResourceHelper.RES_ARRAY, appendPrefix);
	}
	
	/*
	 * Automatically retrieves the resource ID in the current application namespace space.
	 * 
	 *   @param name
	 *           The resource name.
	 *           
	 *   @param resType
	 *           The resource type, e.g., layout, menu, string, drawable, etc.
	 *           
	 *   @return
	 *           Returns the resource ID, or -1 if not found.
	 */
	public int getResourceId(String name, String resType)
	{
		return getResourceId(name, resType, true);
	}
	
	/*
	 * Automatically retrieves the resource ID in the current application namespace space.
	 * 
	 *   @param name
	 *           The resource name.
	 *           
	 *   @param resType
	 *           The resource type, e.g., layout, menu, string, drawable, etc.
	 *   
	 *   @param appendResPrefix
	 *           Whether to append the application namespace to the beginning of the
	 *           resource name before searching. Set false if the code already includes
	 *           the namespace.
	 *           
	 *   @return
	 *           Returns the resource ID, or -1 if not found.
	 */
	public int getResourceId(String name, String resType, boolean appendResPrefix)
	{
		// A blank name or type returns -1 before the cache is touched.
		if (name == null || name.trim().equals("")) return -1;
		if (resType == null || resType.trim().equals("")) return -1;
		
		// prepend the application namespace if requested
		if (!resPrefix.equals("") && !name.startsWith(resPrefix) && appendResPrefix)
		{
			StringBuilder buf = new StringBuilder(resPrefix);
			buf.append('_');
			buf.append(name);
			name = buf.toString();
		}

		int result = -1;
		// The key uses the name after prefixing, e.g. "com_app_logo|drawable", so prefixed and
		// unprefixed lookups are cached separately.
		StringBuilder cacheKey = new StringBuilder(name);
		
		cacheKey.append('|');
		cacheKey.append(resType);
		
		Integer cacheHit = cache.get(cacheKey.toString());

		// check cache
		if (cacheHit != null && cacheHit.intValue() >= 0)
		{
			return cacheHit;
		}
		
		// access resource ID.
		try
        {
			// retrieve resource class from the name of the given resource type.
			Class<?> clazz = getResourceClass(resType);
			// return if no result can be found.
			if (clazz == null) return result;
			
			// access resource ID.
            Field fld = clazz.getDeclaredField(name);
            if (fld != null)
            {
                // R fields are static, so the object passed to getInt is ignored.
                result = fld.getInt(clazz);
                // Entries of type "id" are never cached.
                if (!resType.equals(RES_ID))
                {
                	cache.put(cacheKey.toString(), result);
                }
            }
        } 
        catch (SecurityException se) {}
        catch (NoSuchFieldException nsfe) {}
        catch (IllegalArgumentException iae) {}
        catch (IllegalAccessException iae) {}
        
		return result;
	}
	
	/**
	 * Scans R's public nested classes on each call. Returns null when none matches, and callers
	 * turn that into -1.
	 */
	public Class<?> getResourceClass(String defType)
	{
		for (Class<?> clazz : resClass.getClasses())
		{
			if (defType.equals(clazz.getSimpleName()))
				return clazz;
		}
		
		return null;
	}
	
	/*
	 * Disposes the retrieved resources from cache.
	 */
	public void dispose()
	{
		// After this, cache is null, so any later getResourceId call throws NullPointerException.
		if (cache != null)
		{
			cache.clear();
			cache = null;
		}
	}
	
	@SuppressWarnings("deprecation")
	private void setWindowResolution(WindowManager mgr)
	{
		int width = 0;
		int height = 0;
		Display dsp = mgr.getDefaultDisplay();
		
		// retrieve window resolution
		width = dsp.getWidth();
		height = dsp.getHeight();
		// ROTATION_90 and ROTATION_270 swap width and height; other rotations keep the reported values.
		if (dsp.getOrientation() == Surface.ROTATION_90 || dsp.getOrientation() == Surface.ROTATION_270) 
		{
			height = dsp.getWidth();
			width = dsp.getHeight();
		}
		
		DisplayMetrics displayMetrics = new DisplayMetrics();
		dsp.getMetrics(displayMetrics);
		
		this.screenWidth = width;
		this.screenHeight = height;
		
		// map the display density to a type letter
		if (displayMetrics.density == 2.0f) {
			this.density = "X"; // extra high
		} else if (displayMetrics.density == 1.5) {
			this.density = "H"; // high
		} else if (displayMetrics.density == 1.0) {
			this.density = "M"; // medium
		} else if (displayMetrics.density == 0.75) {
			this.density = "L"; // low
		} 
	}
	
	/**
	 * Both dimensions must match exactly. With a 480x800 default, an 800x480 screen does not count
	 * as default.
	 */
	public boolean isDefaultWindow()
	{
		return (screenWidth == defaultWidth && screenHeight == defaultHeight);
	}
	
	/**
	 * Non-positive sizes fall back to the configured defaults.
	 */
	public int getScreenWidth() { return screenWidth <= 0 ? defaultWidth : screenWidth; } 
	public int getScreenHeight() { return screenHeight <= 0 ? defaultHeight : screenHeight; }
	public String getDensityType() { return density; }
	
	// ==========================================================================
	private static final int CACHE_SIZE = 100;
	
	// ==========================================================================
	// Internal classes
	
	public class Cache extends LinkedHashMap<String, Integer>
	{
		public Cache()
		{
			// Capacity 100, load factor 1.1 and access order true make this an LRU map.
			// removeEldestEntry drops the least recently used entry once the size passes 100.
			super(CACHE_SIZE, 1.1f, true);
		}

		@Override
        protected boolean removeEldestEntry(Map.Entry<String, Integer> eldest)
        {
            return size() > CACHE_SIZE;
        }
	}
}
