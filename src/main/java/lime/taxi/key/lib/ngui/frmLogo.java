/*
 * Start-screen activity that takes an optional "errcode" extra, passes it to the application's
 * alert check on each resume, and on OK either applies the one config found by the first-run
 * background read or opens the district chooser.
 */
package lime.taxi.key.lib.ngui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.List;

import lime.taxi.key.lib.R;
import lime.taxi.key.lib.service.Updater;
import lime.taxi.key.lib.webAPIv1.Config;

public class frmLogo extends AbstractBaseActivity {
	
	Button okButton;
	public TextView tvVersion;
	private String version;
	Updater u;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.frmlogo);
		
		okButton = (Button)findViewById(R.id.OkButton);
		okButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onOkButtonClick(v);				
			}
		});	
		
		Bundle extras = getIntent().getExtras();
		// Defaults to an empty string so the alert check gets a non-null value when the intent has
		// no extras; if extras exist without the key, getString yields null.
		errcode = "";
		if (extras != null) {
			errcode = extras.getString("errcode");					
		}				
		
	}

	/**
	 * This initializer runs at construction, before onCreate assigns the extra, and onResume reads
	 * the field only after onCreate has run.
	 */
	private String errcode = null;
	public void onOkButtonClick(View view) {
		logger.trace();
		
		List<Config> confList = getSession().getAppState().FIRSTRUN.getBackgroundReadedConfigList();
		logger.verbose("confList="+confList);
		// Exactly one config is applied at once; null, empty or several open frmDistrict with
		// autoSelectIfOne set.
		if(confList!=null && confList.size()==1){
			logger.verbose("one config");
			getSession().getAppState().districtChanged(confList.get(0));
		}else{
			logger.verbose("not one config");
			Intent act = new Intent(getBaseContext() ,frmDistrict.class);
			act.putExtra("autoSelectIfOne",true);
			startActivity(act);
		}
	}
	
	@Override
	protected void onResume() {		
		super.onResume();
				
		ClientApplication.getInstance().showAlertIfNeed(this,errcode);
	}
	
	@Override
	public void onBackPressed() {
		// super is not called, so Back does not finish the activity by default; leaving is handed
		// to the app state's exit.
		getSession().getAppState().exit();
	}
}
