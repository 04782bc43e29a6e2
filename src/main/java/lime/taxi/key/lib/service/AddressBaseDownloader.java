/*
 * Decides whether the address base for the current district configuration must be fetched. It asks
 * the server for its preferences and compares the stored MD5 hash with the server's hash for the
 * same config index. A download runs through the session with its background-loading flag raised
 * for the duration.
 */
package lime.taxi.key.lib.service;

import lime.taxi.key.lib.dao.Settings;
import lime.taxi.key.lib.utils.LimeLogger;
import lime.taxi.key.lib.webAPIv1.Config;
import lime.taxi.key.lib.webAPIv1.ParamRespPrefs;

public class AddressBaseDownloader
{
	LimeLogger logger = LimeLogger.getLog();
	Session session = Session.getInstance();
	
	public void startDownload() 
	{
		Config currentConfig = session.getSettings().getCurrentConfig();
		// Compared by reference with Settings.NullConfig; in that case nothing is requested from
		// the server.
		if(currentConfig == Settings.NullConfig )
		{
			logger.verbose("config=null, no need to download adb");
		}
		else
		{
			logger.Log(true, "try getprefs");
			ParamRespPrefs respPrefs = session.getRestApi().getPrefs();
			logger.Log(true, "try found currentconfig="+currentConfig);
			
			// download unless the server reports the same hash for the current config
			boolean hashNotMatch = true;
			// A missing list, or a config index absent from it, leaves hashNotMatch true, so the
			// base is downloaded.
			if(respPrefs.getConfigList()!=null)
			{
				for (Config config:respPrefs.getConfigList())
				{
					if(config.getIdx()==currentConfig.getIdx())
					{
						logger.Log(true, "founded currentconfig md5="+currentConfig.getAddressBase_md5hash()+", server md5="+config.getAddressBase_md5hash());
						hashNotMatch = !config.getAddressBase_md5hash().equals(currentConfig.getAddressBase_md5hash());
						break;
					}
				}
			}
			
			if(hashNotMatch)
			{
				logger.Log(true, "start download adb");
				try
				{
					// The flag is cleared in finally, so a load that throws does not leave it set.
					session.setBackgroundADBLoading(true);
					session.loadAddressBase(currentConfig);
				}
				finally
				{
					session.setBackgroundADBLoading(false);
				}
				
			}
			else
			{
				logger.verbose("md5 same. No need to download adb");
			}
		}
		
	}

}
