/*
 * Launches other apps' activities from string requests such as "browser?address" or
 * "dialer?number". A single shared instance is built on the first call to getSharedInstance with a
 * non-null context. It first fills a name-to-ComponentName map with every launcher activity on the
 * device, keyed by its label, then adds entries from the fsp_ext_apis XML resource, which replace
 * launcher entries of the same name. runExtApi splits a request at the first "?", turns the
 * built-in action names into system intents and looks any other name up in the map. dispose clears
 * the map, the logger and the shared instance, so the next getSharedInstance call rebuilds them.
 */
package com.sz.fspmobile.api.base;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.XmlResourceParser;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.sz.fspmobile.R;
import com.sz.fspmobile.log.Logger;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ExtApiHelper 
{
    public static final String ACTION_BROWSER = "browser";
    public static final String ACTION_DIALER = "dialer";
    public static final String ACTION_SMS = "sms";
    public static final String ACTION_CONTACTS = "contact";
    public static final String ACTION_CAMERA = "camera";
    public static final String ACTION_EMAIL = "email";
    
    private static final String LOG_TAG = "ExtApiHelper";
    /**
     * Stays null until getSharedInstance is called with a non-null context, and dispose resets it.
     */
    private static ExtApiHelper sharedInstance = null;
    /**
     * Maps an app name to the activity that runs for it. loadPackageInfo creates it, so
     * loadPackageInfo must run before loadApis puts entries into it.
     */
    private HashMap<String, ComponentName> apis = null;
    private Logger logger = null;
    
    /**
     * Constructor
     */
    private ExtApiHelper()
    {
    }
    
    /**
     * Factory method
     */
    public static ExtApiHelper getSharedInstance(Context context)
    {
        // With a null context nothing can be loaded, so the current instance is returned as is.
        // That is null before the first real call or after dispose.
        if( context == null )
        {
            return sharedInstance;
        }
        if( sharedInstance == null )
        {
            sharedInstance = new ExtApiHelper();
            // The logger is set before the loaders run because both write to it for each entry.
            sharedInstance.logger = Logger.getLogger();
            sharedInstance.logger.write("FMAPI00001");
            // Order matters: loadPackageInfo creates the map, and loadApis then lets configured
            // entries replace launcher entries with the same label.
            sharedInstance.loadPackageInfo(context);
            sharedInstance.loadApis(context);
        }
        return sharedInstance;
    }
    
    /**
     * Loading all external APIs from resource
     */
    private void loadApis(Context context)
    {
        XmlResourceParser xp = context.getResources().getXml(R.xml.fsp_ext_apis);
        // Starting at -1, which is neither START_TAG nor END_DOCUMENT, makes the first pass only
        // advance the parser to the first event.
        int eventType = -1;
        while (eventType != XmlPullParser.END_DOCUMENT)
        {
            if( eventType == XmlPullParser.START_TAG )
            {
               // elements
               if( xp.getName().equals("api") )
               {
                   // Each api element gives the map key (name) and the package and activity class
                   // to start for it.
                   String appName = xp.getAttributeValue(null, "name");
                   String appActivity = xp.getAttributeValue(null, "class");
                   String appPackageName = xp.getAttributeValue(null, "package");
               
                   apis.put(appName, new ComponentName(appPackageName, appActivity));
                   logger.write("FMAPI00004", new Object[]{appName, appActivity});
               }
             }
            try
            {
                // A parse or read error is logged instead of thrown, and eventType keeps its
                // previous value.
                eventType = xp.next();
            }
            catch (XmlPullParserException e)
            {
                logger.writeException(LOG_TAG, e);
            }
            catch (IOException ioe)
            {
                logger.writeException(LOG_TAG, ioe);
            }
        } // while
        xp.close();
    }
    
    /**
     * Loading all installed launcher apps into the apis map
     */
    private void loadPackageInfo(Context context)
    {
        apis = new HashMap<String, ComponentName>();
        PackageManager packageManager = context.getPackageManager();
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        
        // ACTION_MAIN with CATEGORY_LAUNCHER matches the activities that appear in the home
        // launcher.
        List<ResolveInfo> appsList = packageManager.queryIntentActivities(mainIntent, 0);
        for( int i=0 ;i<appsList.size(); i++ )
        {
            ResolveInfo info = appsList.get(i);
            ActivityInfo activityInfo = info.activityInfo;
            String appActivity = activityInfo.name;
            String appPackageName = activityInfo.packageName;
            // The key is the label the user sees, so when two apps share a label only the one
            // listed last stays in the map.
            String appName = info.loadLabel(packageManager).toString();
            apis.put(appName, new ComponentName(appPackageName, appActivity));
            logger.write("FMAPI00004", new Object[]{appName, appActivity});
        }
    }
    
    /**
     * Run external API with arguments
     */
    public boolean runExtApi(Context context, String apiName, Bundle extrData)
    {
        String extStr = null;
        // Example: "sms?0101234" gives apiName "sms" and extStr "0101234". A request without "?"
        // leaves extStr null.
        int pp = apiName.indexOf("?");
        if( pp!=-1 )
        {
            extStr = apiName.substring(pp+1);
            apiName = apiName.substring(0, pp);
        }
        
        Intent intent = new Intent();
        if( extrData!=null )
        {
            // The caller's extras are added first, so every branch below sends them along.
            intent.putExtras(extrData);
        }
            
        // start activity
        if( apiName.equals(ACTION_BROWSER) )
        {
            // browser
            intent.setAction(Intent.ACTION_VIEW);
            if( extStr==null || extStr.equals("") )
            {
                extStr = "http://www.google.com";
            }
            else
            {
                if( extStr.toLowerCase().startsWith("http://")==false && extStr.toLowerCase().startsWith("https://")==false )
                {
                    extStr = "http://" + extStr;
                }
            }
            Uri fromUri = Uri.parse(extStr);
            intent.setData(fromUri);
            
            // Chrome
            intent.setPackage("com.android.chrome");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // The first attempt is limited to one browser package. If it cannot handle the view,
            // the package is cleared and the system picks any handler. An exception from that
            // retry is not caught by the Throwable clause below and reaches the caller.
            try 
            {
                context.startActivity(intent);
                return true;
            } 
            catch (ActivityNotFoundException ex) 
            {
                // Chrome is not installed
                intent.setPackage(null);
                context.startActivity(intent);
                return true;
            } 
            catch (Throwable e)
            {
                logger.write("FMAPI00006", apiName, e);
            }
            return false;
        }
        else if( apiName.equals(ACTION_DIALER) )
        {
            intent.setAction(Intent.ACTION_DIAL);
            if( extStr != null && !extStr.equals("") )
            {
                intent.setData(Uri.parse("tel:" + extStr));
            }
        }
        else if( apiName.equals(ACTION_SMS) )
        {
            intent.setAction(Intent.ACTION_VIEW);
            // With no number, the messaging app opens by its MIME type. Otherwise setData below
            // also clears that type, leaving a plain SENDTO to the smsto: address.
            intent.setType("vnd.android-dir/mms-sms");

            if( extStr != null && !extStr.equals("") )
            {
                intent.setAction(Intent.ACTION_SENDTO);
                intent.setData(Uri.parse("smsto:" + extStr));
            }
        }
        else if( apiName.equals(ACTION_CONTACTS) )
        {
            intent.setAction(Intent.ACTION_VIEW);
            // Views the contacts list through its content URI; extStr is not used.
            intent.setData(Uri.parse("content://contacts/people"));
        }
        else if( apiName.equals(ACTION_CAMERA) )
        {
            // The capture intent carries only the caller's extras; extStr is ignored.
            intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
        }
        else
        {
            // Any other name is looked up in the map built at load time. Matching is exact,
            // including case.
            ComponentName compName = apis.get(apiName);
            if( compName==null )
            {
                logger.write("FMAPI00005", apiName);
                return false;
            }
            intent.setComponent(compName);
            if( extStr!=null )
            {
                // "name?key=value&..." hands its values on as the activity's extras
                Uri query = Uri.parse("?" + extStr);
                for( String key : query.getQueryParameterNames() )
                {
                    intent.putExtra(key, query.getQueryParameter(key));
                }
            }
        }

        // NEW_TASK lets the activity start from a context that is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try 
        {
            context.startActivity(intent);
            return true;
        } 
        catch (Throwable e)
        {
            // Any failure, including no matching activity, is logged and reported as false.
            logger.write("FMAPI00006", apiName, e);
        }
        
        return false;
    }
    
    /**
     * destructor
     */
    public void dispose()
    {
        // The null check lets dispose run again on an instance that is already disposed.
        if( logger!=null )
        {
            logger.write("FMAPI00002");
        }
        
        apis = null;
        logger = null;
        // Clearing the shared instance makes the next getSharedInstance call with a context rescan
        // the apps and reload the XML.
        sharedInstance = null;
    }
}
