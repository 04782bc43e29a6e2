/*
 * Builds the settings screen from the session's Settings and shows the user's phone and the
 * current district name in two list rows. Both rows read from one Settings object fetched when the
 * view is created. Tapping the phone row passes the current config to the app state's
 * districtChanged. Tapping the district row opens frmDistrict.
 */
package lime.taxi.key.lib.ngui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import lime.taxi.key.lib.R;
import lime.taxi.key.lib.dao.Settings;
import lime.taxi.key.lib.service.Session;

public class frmPrefs extends AbstractBaseFragment
{
	private Settings prefs;
	
	private ListItemWidget etpPhone;
	private ListItemWidget edtDistrict;
	private ListItemWidget edtLaunchMode;
	
	final int REQUESTCODE_CONFIRMPIN=1;
	
	public frmPrefs()
	{
		super();
	}
	
	
    @Override
	public View onCreateView(LayoutInflater inflater, 
			@Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) 
    {
 	           View res=inflater.inflate(R.layout.frmprefs, container,false);
 	           
 	           // The click listeners below read prefs only when tapped, so it must be set here
 	           // first; it is fetched again each time the view is created.
 	           prefs=Session.getInstance().getSettings();
	           
	           etpPhone=(ListItemWidget)res.findViewById(R.id.liPrefPhone);
	           etpPhone.setFirstLine(prefs.getUserInfo().getPhone());
	           
	           etpPhone.setOnClickListener(new View.OnClickListener()
	           {
					public void onClick(View arg0) 
					{
						Session.getInstance().getAppState().districtChanged(
								prefs.getCurrentConfig());
					}
				});
	           
	           edtDistrict=(ListItemWidget)res.findViewById(R.id.liPrefDistrict);
	           edtDistrict.setOnClickListener(new View.OnClickListener()
	           {
					public void onClick(View arg0) 
					{
						Intent intent = new Intent(getActivity(), frmDistrict.class);
						startActivity(intent);
					}
	           });
	           // The name is read only when the view is created, and nothing in this class
	           // refreshes it after a choice in frmDistrict.
	           edtDistrict.setFirstLine(prefs.getCurrentConfig().getName());

	           return res;
    }
    
    @Override
	public String getTitle()
	{
		return "Настройки";
	}


}
