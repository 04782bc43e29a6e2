/*
 * Holds the taxi client's app-wide settings for one Android context: several settings objects are
 * kept in memory and mirrored as JSON strings in the private "settings" shared preferences through
 * one read helper and one write helper. The constructor loads the persisted values, then creates
 * the address engine and picks an account name. The setAndSave methods update the field first and
 * then write it. For config, client info, prefsAdd and user info, a null argument is swapped for a
 * shared static sentinel object, which is stored as JSON null so that reading it back yields null
 * and the sentinel again.
 */
package lime.taxi.key.lib.dao;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;

import lime.taxi.key.lib.R;
import lime.taxi.key.lib.ngui.ClientApplication;
import lime.taxi.key.lib.ngui.address.AddressEngine;
import lime.taxi.key.lib.utils.CryptoUtils;
import lime.taxi.key.lib.utils.LimeLogger;
import lime.taxi.key.lib.utils.phones.PhoneNumberBase;
import lime.taxi.key.lib.utils.phones.PhoneNumberBelarus;
import lime.taxi.key.lib.utils.phones.PhoneNumberRus;
import lime.taxi.key.lib.webAPIv1.Config;
import lime.taxi.key.lib.webAPIv1.EstimCostList;
import lime.taxi.key.lib.webAPIv1.ParamReqAuthRec;
import lime.taxi.key.lib.webAPIv1.ParamRespAddressData;
import lime.taxi.key.lib.webAPIv1.ParamRespClientInfo;
import lime.taxi.key.lib.webAPIv1.ParamRespOrderInfo;
import lime.taxi.key.lib.webAPIv1.ParamRespPrefsAdd;

import org.codehaus.jackson.map.ObjectMapper;

public class Settings
{
	public static final String OTHER_DB_NAME="limetaxiclientdb";

	public static final int OTHER_DB_VERSION = 4;
	public static final int ADDRESS_DB_VERSION = 5;
	/**
	 * Pin code wait of 15 s; the order and new-app timeouts below are 20 min each (20*60*1000 ms).
	 */
	public static long TIMEOUT_PINCODE=15L*1000;
	public static long TIMEOUT_ORDER=20L*60*1000;
	public static long TIMEOUT_NEWAPP=20L*60*1000;
	
	public static double CLOSEST_RANGE_KM=0.5;  // ищем адреса с точностью до этого предела
	public static double CLOSEST_RANGE_SEARCH_KM=0.15;  // изначальный радиус поиска эл-ов
	public static double MAX_RANGE_SEARCH_KM=5.0;  // ищем адреса в этом диапозоне
	public static int MIN_CLOSEST_SEARCH_COUNT=30;  // если набираем эл-ов больше этого числа, то дальше не ищем
	
	public static String ADDRESS_DB_NAME_LOAD="limetaxiclientdb_adr_load";
	public static String ADDRESS_DB_NAME="limetaxiclientdb_adr";	
	

	public static final int LAUNCHMODE_NOMAP=0;
	public static final int LAUNCHMODE_MAP=1;
	public static final String LAUNCHMODE_NOMAP_DESCR="Начинать с формы заказа";
	public static final String LAUNCHMODE_MAP_DESCR="Начинать с карты";
	
	

	private static final String PREF_userInfo = "userInfo";
	private static final String PREF_lastSavedOrderData = "lastSavedOrderData";

	private static final String PREF_clientInfo = "clientInfo";
	private static final String PREF_currentConfig = "currentConfig"; 
	private static final String PREF_estimCostList = "estimCostList";
	private static final String PREF_prefsAdd = "prefsAdd";
	private static final String PREF_lastSavedTrack = "lastSavedTrack";
	private static final String PREF_launchMode = "launchMode";
	

	/**
	 * Sentinels are compared by reference in the setters, so they must be the exact shared
	 * instances and never copies.
	 */
	public final static Config NullConfig=new Config(); // нулевой конфиг - для использования при отсутсвии
	public final static UserInfo NullUserInfo=new UserInfo("8",""); 
	public final static ParamRespClientInfo NullClientInfo=new ParamRespClientInfo();
	public final static ParamRespPrefsAdd NullPrefsAdd=new ParamRespPrefsAdd();
	
	
	private boolean terminateFlag=false;
	private LimeLogger logger=LimeLogger.getLog();

	private Context context; 
	
	ObjectMapper jsonMapper=new ObjectMapper();
	
	private Config currentConfig=NullConfig;
	private UserInfo userInfo=NullUserInfo;
	
	private EstimCostList costList=new EstimCostList();
	
	private ParamRespClientInfo clientInfo=NullClientInfo;
	private String accountName="(не указано)";
	private int launchMode=LAUNCHMODE_NOMAP;
	private AddressEngine addressEngine;
	
    ParamRespPrefsAdd prefsAdd=NullPrefsAdd;
	
    /**
     * Steps run in order: HTTP keep-alive is turned off, the logger becomes the default
     * uncaught-exception handler, and stored settings are read before the address engine is
     * created.
     */
    public Settings(Context context_)
    {
    	this.context=context_;
    	logger.verbose("Create new Prefs");
    	
    	System.setProperty("http.keepAlive", "false");
    	    	
    	Thread.setDefaultUncaughtExceptionHandler(logger);
    	
    	logger.setDebugVerboseLog(true);
    	
    	Environment.getExternalStorageState();
    	
    	readAllSettingsFromPersistent();
    	addressEngine=new AddressEngine();
    	
    	// The first Google-type account is preferred, then the first account of any type; its name
    	// is trimmed and lower-cased, and if there is none the default placeholder stays.
    	AccountManager manager = AccountManager.get(context);
    	Account[] accounts = manager.getAccountsByType("com.google");
    	if(accounts.length>0){
    		accountName=accounts[0].name.trim().toLowerCase();
    	} else {
    		accounts=manager.getAccounts();
    		if(accounts.length>0)
    			accountName=accounts[0].name.trim().toLowerCase();
    	}
    	logger.Log(false,"accountName="+accountName);
    }
    
    public String getAccountName(){
    	return accountName;
    }
    public String getServerURL()
    {
    	return context.getResources().getString(R.string.config_app_serverurl);
    }
    public String getVersionProtocolSuffix()
    {
    	return context.getResources().getString(R.string.app_versionprotocolsuffix);	
    }
    
    public Context getContext()
    {
    	return context;
    }
       
    /**
     * The config is saved before the address base is parsed, and the MD5 of the raw data is taken
     * before the parse. Only when the parse succeeds is that hash put on the config and the config
     * saved again; on failure the config stays saved with whatever hash it already carried.
     */
    public boolean setAndSaveAddressBaseAndConfig(Config conf, ParamRespAddressData addrBase)
    {
    	setAndSaveCurrentConfig(conf);
    	String hash=CryptoUtils.calculateHashMD5(addrBase.getData());
    	boolean res=getAddressEngine().parseAndSaveAddressBase(addrBase.getData()); // именно до изменения БД
    	if(res){
    		conf.setAddressBase_md5hash(hash);
    		setAndSaveCurrentConfig(conf);
    	}
    	return res;
    }
    
    public Config getCurrentConfig()
    {
    	return currentConfig;
    }
    public void setAndSaveCurrentConfig(Config config) 
    {
    	if(config==null)
    		config=NullConfig;
    	currentConfig=config;
    	
    	// The live field keeps the sentinel so callers never get null, while storage gets null.
    	Config configF=config;
    	if(configF==NullConfig)
	    	configF=null; // заменяем на null дабы в БД не зависил нулевой объект
	    writeObjectToSharedPreferences(PREF_currentConfig, configF);
    }
    
    public ParamRespClientInfo getClientInfo()
    {
    	return clientInfo;
    }
    public void setAndSaveClientInfo(ParamRespClientInfo info) 
    {
    	if(info==null) info=NullClientInfo;
    	clientInfo=info;    	
    	ParamRespClientInfo info1=info;
    	if(info1==NullClientInfo)
	    	info1=null; // заменяем на null дабы в БД не зависил нулевой объект
	    writeObjectToSharedPreferences(PREF_clientInfo, info1);
    }
    
    public ParamRespPrefsAdd getPrefsAdd()
    {
    	return prefsAdd;
    }
    
    public void setAndSavePrefsAdd(ParamRespPrefsAdd pp) 
    {
    	if(pp==null)
    		pp=NullPrefsAdd;
    	prefsAdd=pp;
    	
    	ParamRespPrefsAdd prefsAddF=pp;
    	if(prefsAddF==NullPrefsAdd)
	    	prefsAddF=null; // заменяем на null дабы в БД не зависил нулевой объект
	    writeObjectToSharedPreferences(PREF_prefsAdd, prefsAddF);
    }
    

    /**
     * Unlike the other setters this one has no sentinel, so the list is stored as given.
     */
    public void setAndSaveEstimCostList(EstimCostList list) 
    {	
    	costList=list;
    	writeObjectToSharedPreferences(PREF_estimCostList, costList);
    }
    
    /**
     * Loads config, user info, cost list and launch mode only; client info and prefsAdd keep
     * whatever the fields already hold. A missing or unparsable key gives null, which is replaced
     * by the matching default.
     */
    public void readAllSettingsFromPersistent()
    {
    	logger.trace();
    	currentConfig=readObjectFromSharedPreferences(PREF_currentConfig, Config.class);
    	if(currentConfig==null)
    		currentConfig=NullConfig;
    	userInfo=readObjectFromSharedPreferences(PREF_userInfo, UserInfo.class);
    	if(userInfo==null)
    		userInfo=NullUserInfo;
    	costList=readObjectFromSharedPreferences(PREF_estimCostList, EstimCostList.class);
    	if(costList==null)
    		costList=new EstimCostList();    	
    	Integer lm=readObjectFromSharedPreferences(PREF_launchMode, Integer.class);
    	if(lm==null)
    		launchMode=LAUNCHMODE_NOMAP;
    	else
    		launchMode=lm;
    }
    
    /**
     * A missing key or a JSON parse failure both return null (the failure is only logged), so
     * every caller must supply its own fallback.
     */
    public <T> T readObjectFromSharedPreferences(String settName, Class<T> clazz )
    {
		SharedPreferences storage = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
		String json=storage.getString(settName, null);
		logger.verbose("reading setting "+settName);
		T res=null;
		if(json!=null)
			try {
				res=jsonMapper.readValue(json, clazz);
			} catch (Exception e) {
				logger.warning("error parsing json",e);
			}
		return res;
    }
    
    /**
     * Returns false if serialization throws, and true once the JSON string has been committed
     * synchronously under the given key.
     */
    public boolean writeObjectToSharedPreferences(String settName, Object data )
    {
    	boolean res=false;
    	logger.verbose("writting setting "+settName);
		String json=null;
    	try {
			 json=jsonMapper.writeValueAsString(data);
		} catch (Exception e) {
			logger.warning("error searialization to json",e);
			return res;
		}
		logger.verbose("writting setting json for "+settName);
		if(json!=null){
			 SharedPreferences storage = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
			 SharedPreferences.Editor edit=storage.edit();
			 edit.putString(settName, json);
			 edit.commit();
			 res=true;
		}	    					
    	return res;    	
    }
  
    public ParamRespOrderInfo getLastSavedOrderData()
    {
    	logger.trace();
    	return readObjectFromSharedPreferences(PREF_lastSavedOrderData,  ParamRespOrderInfo.class);
    }
    public boolean saveLastOrderData(ParamRespOrderInfo ord)
    {
    	logger.trace();
    	return writeObjectToSharedPreferences(PREF_lastSavedOrderData, ord);
    }
	
    public AddressEngine getAddressEngine(){
    	return addressEngine;
    }
    
    public EstimCostList getEstimCostList()
    {
    	return costList;
    }
    
    
    public ParamReqAuthRec getAuthRec()
	{
		// Built fresh on each call from the current user info and config, so with the null user it
		// carries phone "8" and an empty pin.
		return new ParamReqAuthRec(userInfo.getPhone(),userInfo.getPinCode(), getCurrentConfig().getIdx());
	}
    
    public UserInfo getUserInfo()
    {
    	return userInfo;
    }
    public void setAndSaveUserInfo(UserInfo user) 
    {	
    	if(user==null)
    		user=NullUserInfo;
    	userInfo=user;
    	writeObjectToSharedPreferences(PREF_userInfo, user==NullUserInfo?null:user);
    }

	/**
	 * Produces, for example, "Android/2.1(21)" from version name 2.1 and code 21, or
	 * "Android/(n/a)" if the package cannot be found.
	 */
	public String getAppVersion()
	{
	    ClientApplication client_ = ClientApplication.getInstance();
	    StringBuilder res=new StringBuilder();
	    String versionStr="(n/a)";
	    res.append("Android");
		try {
			PackageInfo pinfo=client_.getPackageManager().getPackageInfo(client_.getPackageName(), 0);
			int versionNumber = pinfo.versionCode;
			String versionName = pinfo.versionName;
			
			versionStr=versionName+"("+versionNumber+")";
			} catch (PackageManager.NameNotFoundException e) 
				{
				}
		res.append("/");
		res.append(versionStr);
		return res.toString();
			
	}  

    /**
     * Any value other than the map mode gives the order-form description.
     */
    public String getLaunchModeDescr()  
    {
    	return launchMode==LAUNCHMODE_MAP?LAUNCHMODE_MAP_DESCR:LAUNCHMODE_NOMAP_DESCR;
    }
    
    public int getLaunchMode()
    {
    	return launchMode;
    }
    public void setAndSaveLaunchMode(int _launchMode)
    { 		
		launchMode= _launchMode;
		// The int is boxed and stored as a JSON number, which is read back as an Integer on load.
		writeObjectToSharedPreferences(PREF_launchMode, launchMode);
   }
    		
	
	// Utils
    public static String prettyDoubleFmt(double value)
 	{
		// Whole values print without decimals (3.0 gives "3"), others with two places (2.5 gives
		// "2.50"), using the default locale's decimal separator.
		if(value == (long)value)
         return String.format("%d", (long)value);
		else  return String.format("%.2f", value);
     }
    
    public PhoneNumberBase getPhoneNumberHelper()
    {
    	PhoneNumberBase res=null;
    	String phoneLocaleStr=context.getResources().getString(R.string.config_app_phonelocale);

    	// Throws NumberFormatException if the locale resource is not an integer.
    	int phoneLocale=Integer.parseInt(phoneLocaleStr);
    	
    	// 1 selects the Russian helper and 2 the Belarusian one; any other number returns null.
    	switch(phoneLocale)
    	{
    	case 1: // Россия
    			res=PhoneNumberRus.getInstance();    	
    			break;

    	case 2: // Беларусь
    			res=PhoneNumberBelarus.getInstance();    	
    			break;
    	}
    	return res;
    }
	
}
