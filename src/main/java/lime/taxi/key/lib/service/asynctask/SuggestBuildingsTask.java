/*
 * Looks up house number suggestions for a street in the background step, using the settings'
 * address engine. The result is kept for getResultBuildingSuggesList. The background step always
 * returns true, and the list stays null until that step has run.
 */
package lime.taxi.key.lib.service.asynctask;

import android.content.res.Resources;

import java.util.List;

import lime.taxi.key.lib.ngui.address.suggest.HouseNumberSuggest;
import lime.taxi.key.lib.service.Session;

public class SuggestBuildingsTask extends BaseTask {

	private List<HouseNumberSuggest> resultBuildingSuggesList;
	private String text;
	private Integer ulicaidx;
	
	public SuggestBuildingsTask(Resources resources, String text, Integer ulicaid) {
		super(resources);
		Thread.setDefaultUncaughtExceptionHandler(logger);
		
		//если есть нуль впереди, убиваем
		if(text!=null)
			this.text=text.replaceFirst("^0+(?!$)", "");
		else
			this.text=null;
		
		
		this.ulicaidx=ulicaid;
		mProgressMessage = "Идет поиск, подождите пожалуйста";
	}

	@Override
	protected Boolean doInBackground(Void... arg0) {
		Thread.setDefaultUncaughtExceptionHandler(logger);
		
		resultBuildingSuggesList = Session.getInstance().getSettings().getAddressEngine().houseSuggest(ulicaidx, text);		
		
		return true;
	}
	
	public List<HouseNumberSuggest> getResultBuildingSuggesList(){
		return resultBuildingSuggesList;
	}

}
