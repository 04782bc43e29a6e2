/*
 * Activity that lets the user pick a region configuration from radio buttons. onBackGroundRun
 * loads the list, preferring one already read during first run and otherwise taking the session's
 * list. onBackGroundAfter then closes the screen if nothing loaded, selects the only entry when
 * the autoSelectIfOne extra is true, or fills the radio group. Each button's tag holds its Config,
 * which is passed to the app state's districtChanged.
 */
package lime.taxi.key.lib.ngui;

import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import java.util.List;

import lime.taxi.key.lib.R;
import lime.taxi.key.lib.webAPIv1.Config;

public class frmDistrict extends AbstractMetodActivity {

  private RadioGroup rgDistrict;

  private List<Config> confList = null;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.frmdistrict);

    rgDistrict = (RadioGroup) findViewById(R.id.rgDistrict);
    // Emptied here so the group shows no choices until the configs have loaded.
    rgDistrict.removeAllViews();
    rgDistrict.clearCheck();

    findViewById(R.id.btnOK).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        onOkButtonClick(v);
      }
    });
  }

  public void onOkButtonClick(View view) {
    // -1 means no button is checked; the checked button's tag is the Config it was built from.
    if (rgDistrict.getCheckedRadioButtonId() != -1) {
      Config config = (Config) ((RadioButton) rgDistrict
          .findViewById(
              rgDistrict.getCheckedRadioButtonId())).getTag();
      doSelectConfig(config);
    } else {
      Toast.makeText(this, "Выберите регион", Toast.LENGTH_SHORT).show();
    }
  }

  private void doSelectConfig(Config config) {
    logger.Log(true, "choose configid=" + config.getIdx());
    getSession().getAppState().districtChanged(config);
  }

  @Override
  public void onBackPressed() {
    finish();
  }

  @Override
  protected void onBackGroundRun() {
    logger.trace();
    confList = getSession().getAppState().FIRSTRUN.getBackgroundReadedConfigList();
    // A null first-run list falls back to the session's list; if that is also null or empty,
    // onBackGroundAfter closes the screen.
    if (confList == null) {
      confList = getSession().getConfigList();
    }
  }

  @Override
  protected void onBackGroundAfter() {
    boolean autoSelectIfOne = false;
    // autoSelectIfOne stays false when the intent has no extras or lacks the key.
    if (getIntent().getExtras() != null) {
      autoSelectIfOne = getIntent().getExtras().getBoolean("autoSelectIfOne", false);
    }
    if ((confList == null) || (confList.size() == 0)) {
      Toast
          .makeText(
              this,
              "Не удалось подключиться к серверу, попробуйте позже",
              Toast.LENGTH_SHORT).show();
      // если не удалось загрузить список регионов - закрываем!!!!
      finish();
    } else if (confList.size() == 1 && autoSelectIfOne) {
      Config config = confList.get(0);
      doSelectConfig(config);
    } else {
      updateDistrictList();
    }

  }

  @Override
  protected void onPreExecute() {
  }

  private void updateDistrictList() {
    // Clearing first makes repeated calls rebuild the group instead of appending duplicate
    // buttons.
    rgDistrict.removeAllViews();
    rgDistrict.clearCheck();
    if (confList != null) {
      for (Config d : confList) {
        RadioButton rb = (RadioButton) getLayoutInflater().inflate(R.layout.radiobutton, rgDistrict,
            false);
        rb.setText(d.getName());
        rb.setTag(d);
        rgDistrict.addView(rb);
      }
    }
  }

}
