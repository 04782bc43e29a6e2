/*
 * Looks up street and place suggestions for a city search id in the background step, using the
 * settings' address engine. The result is kept for getResultAddressSuggesList. The background step
 * always returns true, and the list stays null until that step has run. The text is passed on
 * unchanged.
 */
package lime.taxi.key.lib.service.asynctask;

import android.content.res.Resources;

import java.util.List;

import lime.taxi.key.lib.ngui.address.IAddressListItem;
import lime.taxi.key.lib.ngui.address.suggest.SuggestPart;
import lime.taxi.key.lib.service.Session;

public class SuggestUlicaPlacesTask extends BaseTask {

	private List<IAddressListItem> resultAddressSuggesList;
	private List<SuggestPart> resultHouseSuggesList;
	private String text;
	private Integer citysearchid;
	
	public SuggestUlicaPlacesTask(Resources resources, String text, Integer citysearchid) {
		super(resources);
		Thread.setDefaultUncaughtExceptionHandler(logger);
		this.text=text;
		this.citysearchid=citysearchid;
		mProgressMessage = "Идет поиск, подождите пожалуйста";
	}

	@Override
	protected Boolean doInBackground(Void... arg0) {
		Thread.setDefaultUncaughtExceptionHandler(logger);
		resultAddressSuggesList = Session.getInstance().getSettings().getAddressEngine().addressSuggest(citysearchid, text);		
		return true;
	}

	public List<IAddressListItem> getResultAddressSuggesList(){
		return resultAddressSuggesList;
	}
	
}
