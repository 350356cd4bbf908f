/*
 * Static helpers for the device and app environment: picking the first Google account, building a
 * device identifier, currency symbols, network state, dip-to-pixel conversion, the app's picture
 * folder and a timestamp string. The methods are independent of one another and read platform
 * services, settings or storage state directly. The only shared state is mainFolderName.
 */
package es.ixvaro.bubbles.utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.TypedValue;

import es.ixvaro.bubbles.log.LogManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Currency;
import java.util.Date;
import java.util.UUID;

public class Utils {

	/**
	 * Name of the subfolder created under the public Pictures directory.
	 */
	private static final String mainFolderName = "BubbleMe";
    
    /**
     * 
     * Funcion utilizada para obtener una cuenta de usuario en el dispositivo
     * @param accountManager
     * @return Account usuario del dispositivo
     */
    public static Account getAccount(AccountManager accountManager) {
        // Only accounts of type com.google are considered; the first one returned is used.
        Account[] accounts = accountManager.getAccountsByType("com.google");
        Account account;
        if (accounts.length > 0) {
            account = accounts[0];
        } else {
            account = null;
        }
        return account;
    }
    
    /**
     * Obtiene el ID unico basado en:android_id, Mac Wifi, IMEI;
     * Si el id es 9774d56d682e549c, o no se obtiene ninguno, se genera un identificador aleatorio
     * 
     * @param app
     * @return String el identificador unico
     */
    public static String getDeviceId(Context app)
	{
    	LogManager.logD(Utils.class.getSimpleName(), "getDeviceId", "getDeviceId");
    	String uid = null;
    	if (app!=null)
    	{
    		LogManager.logD(Utils.class.getSimpleName(), "getDeviceId", "Recuperamos del tel\u00c3\u00a9fono el id unico");
	    	
	    	// Sources are tried in order, each only when the previous one gave null or empty: the
	    	// secure ANDROID_ID, the same key in system settings, the Wi-Fi MAC when Wi-Fi is
	    	// enabled, then the telephony device id.
	    	uid = Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID);
	    	
	    	if(uid == null || uid.equalsIgnoreCase(""))
	    	{
	    		uid = android.provider.Settings.System.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID); 
	    	}
	    	if(uid == null || uid.equalsIgnoreCase(""))
	    	{
	    		Object oAux = app.getSystemService(Context.WIFI_SERVICE);
	         	if (oAux!=null)
	         	{
		         	WifiManager wm = (WifiManager) oAux;
		            
		            if ( wm.getWifiState() == WifiManager.WIFI_STATE_ENABLED )
		            {
		            	WifiInfo wifiInfo = wm.getConnectionInfo();
		            	
		            	uid = wifiInfo.getMacAddress();
		            }
	         	}
	    	}
	    	
	    	if(uid == null || uid.equalsIgnoreCase(""))
	    	{
	    		Object oAux = app.getSystemService(Context.TELEPHONY_SERVICE);
	         	if (oAux!=null)
		    	{
		    		TelephonyManager    myTelephonyManager  = (TelephonyManager) oAux;
		    		
		    		String imei = myTelephonyManager.getDeviceId();
		    		
		    		uid = imei;
		    	}
	    	}
	    	// One fixed ANDROID_ID value is treated as unusable and replaced with a random UUID,
	    	// like the case where no id is found.
	    	if((uid!=null)&&(uid.equalsIgnoreCase("9774d56d682e549c")))
	    	{
	    		LogManager.logD(Utils.class.getSimpleName(), "getDeviceId", "Bug 2.2 DeviceID(9774d56d682e549c) AFFECTED");
	    		uid = UUID.randomUUID().toString();
	    	}
	    	else if(uid!=null && !uid.equalsIgnoreCase(""))
	    	{
	    		// A found id becomes a name-based (MD5) UUID, so the same source value maps to the
	    		// same string and the raw value is not returned.
	    		uid=UUID.nameUUIDFromBytes(uid.getBytes()).toString();
	    	}
	    	else
	    	{
	    		// Random UUIDs are not stored here, so these cases give a different id on each
	    		// call.
	    		uid = UUID.randomUUID().toString();
	    	}
	    	LogManager.logD(Utils.class.getSimpleName(), "getDeviceId", "ID - " + uid);
    	}
    	// Null only when app is null.
    	return uid;
	}
    
    public static String getCurrencySymbol(String currencyCode)
    {
    	// Throws for a code that is not a known ISO 4217 currency. The symbol depends on the
    	// default locale, so USD may come back as $ or US$.
    	Currency currency = Currency.getInstance(currencyCode); 
        return currency.getSymbol(); 
    }
	
    public static boolean isDeviceConnected(Context context){
        ConnectivityManager cm =
                (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
         
        NetworkInfo nInfo = cm.getActiveNetworkInfo();
 
        boolean isConnected = false;
        
        // Counts as connected only when an active network exists and is both available and
        // connected; no active network counts as offline.
        if (nInfo != null && nInfo.isAvailable() && nInfo.isConnected())
        	isConnected = true;
        else
        {
        	LogManager.logD(Utils.class.getSimpleName(), "isDeviceConnected", "Internet Connection Not Present");
        	isConnected = false;
        }
 
        return isConnected;
    }
	
	public static int convertDIPtoPX(Context context, int dip)
    {
    	// Scales by the display density and rounds to the nearest pixel, e.g. 16 dip at density
    	// 2.0 gives 32 px.
    	return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
    	                                                          dip,
    	                                                          context.getResources().getDisplayMetrics()));
    }

	public static String getApplicationBubbledImagesFolder() {
		LogManager.logD(Utils.class.getSimpleName(), "getApplicationBubbledImagesFolder", "");
		String applicationImagesFolder = "";
		// When external storage isn't mounted, the prefix stays empty and the path becomes
		// /BubbleMe/ from the filesystem root.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
	        applicationImagesFolder += Environment.getExternalStoragePublicDirectory( Environment.DIRECTORY_PICTURES );
	    }
		applicationImagesFolder += "/"+mainFolderName+"/";
        File f = new File(applicationImagesFolder);
        if (!f.exists()) {
        	// mkdirs also creates missing parents, and the path is returned whether or not it
        	// succeeds.
        	f.mkdirs();
        	LogManager.logD(Utils.class.getSimpleName(), "getApplicationBubbledImagesFolder", "File object creado");
        }
        return applicationImagesFolder;
        
	}
	
	/**
	 * Formats the current time in the default time zone and locale as digits joined by hyphens,
	 * ordered from year down to second.
	 */
	public static String getActualTime() {
		String salida= null;
		try {
			 // HH is the hour 0-23. Returns null only if formatting throws.
			 SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss"); 
			 Date now = new Date(); 
			 salida = sdf.format(now);
		} catch(Exception e) {

		}
	
		return salida;
		
	}
}
