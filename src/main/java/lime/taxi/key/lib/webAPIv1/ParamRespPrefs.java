/*
 * Response bean carrying the served regions as Config entries; the list stays null until set.
 */
package lime.taxi.key.lib.webAPIv1;

import java.util.List;

/**
 * Answer of "getprefs": the regions served.
 */
public class ParamRespPrefs
{
	private List<Config> configList;

	public ParamRespPrefs()
	{
	}

	public List<Config> getConfigList() {
		return configList;
	}

	public void setConfigList(List<Config> configList) {
		this.configList = configList;
	}
}
