/*
 * Keeps one process-wide registry, read from the fsp_apis XML resource, that maps API names to
 * class names, and creates API objects from it on demand. getSharedInstance builds and loads the
 * registry on the first call that passes a non-null Context. getApi resolves a name to a Class,
 * caches it and returns a new instance wired to the given Activity and WebView. dispose drops the
 * registry so that the next call with a Context reads the XML again.
 */
package com.sz.fspmobile.api.base;

import android.app.Activity;
import android.content.Context;
import android.content.res.XmlResourceParser;
import android.webkit.WebView;

import com.sz.fspmobile.R;
import com.sz.fspmobile.api.spec.FSPApi;
import com.sz.fspmobile.log.Logger;

import java.io.IOException;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ApiHelper {
	private final static String LOG_TAG = "ApiHelper";
	
	private static ApiHelper sharedInstance = null;
	
	private Logger logger;
	private HashMap<String, String> apis = null;
	private HashMap<String, Class> apiObjets = null;
	
	private ApiHelper() {
		
	}
	
	public static ApiHelper getSharedInstance(Context context) {
		// A null context never creates the instance, so this returns null until some caller has
		// passed a Context.
		if(context == null) return sharedInstance;
		if(sharedInstance == null) {
			sharedInstance = new ApiHelper();
			sharedInstance.logger = Logger.getLogger();
			sharedInstance.logger.write("FMAPI00001");
			
			sharedInstance.apiObjets  = new HashMap<String, Class>();
			sharedInstance.apis = new HashMap<String, String>();
			
			sharedInstance.loadApis(context);
		}
		
		return sharedInstance;
	}
	
	private void addApi(String apiName, String apiClass) {
		apis.put(apiName, apiClass);
		logger.write("FMAPI00003", new Object[]{apiName, apiClass});
	}
	
	/**
	 * Registers every <api> start tag by its name and class attributes, and a name listed twice
	 * keeps the later class. tagType starts at -1 so that the first pass only advances the parser.
	 * Parse errors are logged and the loop carries on.
	 */
	private void loadApis(Context context) {
		XmlResourceParser xp = context.getResources().getXml(R.xml.fsp_apis);

		int tagType = -1;
		while(tagType != XmlPullParser.END_DOCUMENT) {
			if(tagType == XmlPullParser.START_TAG && xp.getName().equals("api")) {
				String name = xp.getAttributeValue(null, "name");
				String clazz = xp.getAttributeValue(null, "class");
				
				addApi(name, clazz);
			}
			
			try {
				tagType = xp.next();
			} catch (XmlPullParserException e) {
				logger.writeException(LOG_TAG, e);
			} catch (IOException ioe) {
				logger.writeException(LOG_TAG, ioe);
			}
		}
		xp.close();
	}
	
	private boolean isFSPApi(Class c) {
		if(c == null) return false;
		return FSPApi.class.isAssignableFrom(c) || BaseFSPApi.class.isAssignableFrom(c);
	}
	
	/**
	 * Only the Class is cached per name, and each call creates a new object with newInstance. A
	 * name missing from the registry, or mapped to an empty class, returns null instead of
	 * throwing. A class that neither implements FSPApi nor extends BaseFSPApi is rejected with
	 * IllegalAccessException and is never cached.
	 */
	public FSPApi getApi(String apiName, Activity activity, WebView webView) throws ClassNotFoundException, IllegalAccessException, InstantiationException {
		Class api = null;
		String apiClass = null;
		if(apiObjets.containsKey(apiName)) {
			api = apiObjets.get(apiName);
		} else {
			apiClass = apis.get(apiName);
			if(apiClass == null || apiClass.equals("")) {
				logger.write("FMAPI00005", apiName);
				return null;
			}
			
			try {
				api = Class.forName(apiClass);
			} catch(ClassNotFoundException e) {
				logger.write("FMAPI00007", new Object[] { apiName, apiClass });
				throw e;
			}
			
			if(!isFSPApi(api)) {
				logger.write("FMAPI00008", new Object[] { apiName, apiClass });
				throw new IllegalAccessException(logger.getMessage("FMAPI00008", new Object[] { apiName, apiClass }));
			}
			
			apiObjets.put(apiName, api);
		}
		
		try {
			FSPApi apiObj = (FSPApi)api.newInstance();
			apiObj.setContext(activity);
			apiObj.setWebView(webView);
			return apiObj;
		} catch (IllegalAccessException e) {
			logger.write("FMAPI00008", new Object[] { apiName, apiClass }, e);
			throw e;
		} catch (InstantiationException e) {
			logger.write("FMAPI00007", new Object[] { apiName, apiClass }, e);
			throw e;
		}
	}
	
	/**
	 * After this, getSharedInstance(null) returns null, and a call with a Context rebuilds the
	 * registry from the XML.
	 */
	public void dispose() {
		if(logger != null) logger.write("FMAPI00002");
		
		apis = null;
		apiObjets = null;
		logger = null;
		
		sharedInstance = null;
	}
}
