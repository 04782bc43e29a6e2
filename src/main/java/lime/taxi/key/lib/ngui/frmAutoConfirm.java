/*
 * Shows the car found for the current order (colour and model, plate split into number and region,
 * waiting time, driver name and photo) and lets the user confirm or cancel it. Values are read
 * from the session's display data each time they are needed rather than kept in fields. The driver
 * photo is refreshed when the view is created and again on each local "AutoImageLoaded" broadcast;
 * the receiver is registered in onCreateView and unregistered in onDestroy. Confirm and cancel
 * each start an async task, and onTaskComplete turns the task name and result into a toast or
 * dialog and the next app state.
 */
package lime.taxi.key.lib.ngui;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import lime.taxi.key.lib.R;
import lime.taxi.key.lib.service.asynctask.ApproveOrderTask;
import lime.taxi.key.lib.service.asynctask.CancelOrderTask;
import lime.taxi.key.lib.utils.SoundUtil;
import lime.taxi.key.lib.webAPIv1.ParamRespOrderInfo;

public class frmAutoConfirm extends AbstractBaseFragment {

  private TextView tvAutoName;
  private TextView tvNumber;
  private TextView tvRegion;
  private ImageView ivOrder;
  private TextView tvVoditelName;
  private TextView tvWaiting;

  /**
   * The isAdded check skips the refresh when the fragment is detached, because updateVoditelImage
   * needs the fragment's session and resources.
   */
  private BroadcastReceiver mAutoImageLoadedReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      if (isAdded()) {
        updateVoditelImage();
      }
    }
  };

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View res = inflater.inflate(R.layout.frmautoconfirm, container, false);

    ViewStub stub = (ViewStub) res.findViewById(R.id.stub_autonum);

    ParamRespOrderInfo oi = getSession().getAppState().getDisplayDataIfCorrectState();

    // A plate of exactly 8 characters is split into a 6-character number and a 2-character region,
    // e.g. "A123BC77" gives "A123BC" and "77"; any other length keeps the whole plate and leaves
    // the region empty.
    String num = oi.getAutoinfo().getAuto_number();
    String reg = "";
    // If the plate is null, length() throws; the exception is logged and the region stays empty.
    try {
      if (num.length() == 8) {
        reg = num.substring(6);
        num = num.substring(0, 6);
      }
    } catch (Exception e) {
      logger.LogExeption(false, "Ошибка при преобразовании номера авто ",e);
    }
    // tvRegion is looked up inside whichever layout is inflated and is null-checked below, so a
    // layout variant without that view still works.
    if (!("".equals(reg))) {
      stub.setLayoutResource(R.layout.autonum);
    } else {
      stub.setLayoutResource(R.layout.autonum_noreg);
    }
    // inflate() replaces the stub with the chosen layout and returns its root, which is where
    // tvNumber and tvRegion are found.
    View inflatedAutoNum = stub.inflate();

    tvAutoName = (TextView) res.findViewById(R.id.tvAutoName);
    tvWaiting = (TextView) res.findViewById(R.id.tvWaiting);
    ivOrder = (ImageView) res.findViewById(R.id.ivOrder);
    tvVoditelName = (TextView) res.findViewById(R.id.tvVoditelName);

    tvNumber = (TextView) inflatedAutoNum.findViewById(R.id.tvNumber);
    tvRegion = (TextView) inflatedAutoNum.findViewById(R.id.tvRegion);

    tvAutoName.setText(
        oi.getAutoinfo().getAuto_color() + " " + oi.getAutoinfo().getAuto_model());
    tvNumber.setText(num);
    if (tvRegion != null) {
      tvRegion.setText(reg);
    }
    tvWaiting.setText(
        String.format(getString(R.string.waiting_info), oi.getAutoinfo().getWaiting()));
    if (oi.getAutoinfo().getVoditelname() == null || oi.getAutoinfo().getVoditelname().equals("")) {
      tvVoditelName.setVisibility(View.GONE);
    } else {
      tvVoditelName.setVisibility(View.VISIBLE);
      tvVoditelName.setText(oi.getAutoinfo().getVoditelname());
    }
    // Registered before the first updateVoditelImage call, so a photo that finishes loading after
    // that call still triggers a refresh.
    localBroadcastManager
        .registerReceiver(mAutoImageLoadedReceiver, new IntentFilter("AutoImageLoaded"));
    updateVoditelImage();

    res.findViewById(R.id.btnCancelOrder).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        onCancelClick(v);
      }
    });
    res.findViewById(R.id.btnConfirmOrder).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        onConfirmClick(v);
      }
    });
    return res;
  }

  /**
   * Looks up the photo in the session by the order's refId. Without a photo the image view is
   * hidden and the name uses the plain text colour; with a photo the name switches to the primary
   * colour.
   */
  private void updateVoditelImage() {
    ParamRespOrderInfo si = getSession().getAppState().getDisplayDataIfCorrectState();
    Bitmap img = getSession().getImageFromHash(si.getRefId());
    if (img == null) {
      tvVoditelName.setTextColor(getResources().getColor(R.color.theme_text));
      ivOrder.setVisibility(View.GONE);
    } else {
      tvVoditelName.setTextColor(getResources().getColor(R.color.theme_text_primary));
      ivOrder.setImageBitmap(img);
      ivOrder.setVisibility(View.VISIBLE);
    }
  }

  @Override
  public String getTitle() {
    return "Найдено такси";
  }

  @Override
  public void onDestroy() {
    localBroadcastManager.unregisterReceiver(mAutoImageLoadedReceiver);
    super.onDestroy();
  }

  @Override
  public void onPause() {
    super.onPause();
  }

  /**
   * Back is consumed and opens the same cancel confirmation as the cancel button, so leaving this
   * screen always asks first.
   */
  @Override
  public boolean onBackPressed() {
    onCancelClick(null);
    return true;
  }

  /**
   * Any task name other than ApproveOrderTask's simple name is treated as the cancel task. A
   * failed approve only shows a retry toast and keeps the state; a failed cancel shows an error
   * dialog, and both closing and dismissing it still move to a new order.
   */
  @Override
  protected void onTaskComplete(String taskClassName, boolean result, String resultMsg) {
    if (result) {
      if (ApproveOrderTask.class.getSimpleName().equals(taskClassName)) {
        Toast.makeText(getActivity(), "Заказ успешно подтвержден", Toast.LENGTH_SHORT).show();
        getSession().getAppState().confirmAuto();
      } else {
        Toast.makeText(getActivity(), "Ваш заказ снят", Toast.LENGTH_SHORT).show();
        getSession().getAppState().newOrder();
      }
    } else {
      if (ApproveOrderTask.class.getSimpleName().equals(taskClassName)) {
        Toast.makeText(getActivity(),
            "Ошибка связи с сервером, попробуйте еще раз",
            Toast.LENGTH_SHORT).show();
      } else {
        new AlertDialog.Builder(getActivity())
            .setIcon(android.R.drawable.ic_dialog_alert)
            .setTitle(R.string.app_connerror_title)
            .setMessage(R.string.app_connerror_cancel_desc)
            .setOnCancelListener(new DialogInterface.OnCancelListener() {
              @Override
              public void onCancel(DialogInterface arg0) {
                getSession().getAppState().newOrder();
              }
            })
            .setNegativeButton(R.string.app_close, new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int which) {
                getSession().getAppState().newOrder();
              }
            })
            .show();
      }
    }
  }

  /**
   * Only the positive button stops the alert sound and starts CancelOrderTask; "no" just dismisses
   * the dialog.
   */
  public void onCancelClick(View view) {
    new AlertDialog.Builder(getActivity())
        .setIcon(android.R.drawable.ic_dialog_alert)
        .setTitle(R.string.cancel_confirm)
        .setMessage(R.string.cancel_confirmcancel)
        .setPositiveButton(R.string.app_yes, new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int which) {
            SoundUtil.cancelPlaySound();
            // A state change may have replaced this screen while the dialog was open.
            getAsyncTaskManager().setupTask(new CancelOrderTask(ClientApplication.getInstance().getResources(),
                getSession().getAppState().getDisplayDataIfCorrectState().getRefId()));
          }
        })
        .setNegativeButton(R.string.app_no, null)
        .show();
  }

  /**
   * Confirms without a dialog; the result comes back through onTaskComplete.
   */
  public void onConfirmClick(View view) {
    SoundUtil.cancelPlaySound();
    getAsyncTaskManager().setupTask(new ApproveOrderTask(getResources(),
        getSession().getAppState().getDisplayDataIfCorrectState().getRefId()));
  }

}
