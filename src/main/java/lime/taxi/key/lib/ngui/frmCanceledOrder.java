/*
 * Shows why the current order was cancelled, using the reason from the session's display data, and
 * hides the comment view. Both the OK button and the back key start a new order, so this screen
 * has a single way out.
 */
package lime.taxi.key.lib.ngui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import lime.taxi.key.lib.R;

public class frmCanceledOrder extends AbstractBaseFragment {

  TextView tvReason;
  TextView tvComment;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View res = inflater.inflate(R.layout.frmcancelorder, container, false);

    tvReason = (TextView) res.findViewById(R.id.tvReason);
    tvComment = (TextView) res.findViewById(R.id.tvComment);

    // INVISIBLE rather than GONE keeps the comment's space in the layout.
    tvComment.setVisibility(View.INVISIBLE);

    tvReason.setText(getSession().getAppState().getDisplayDataIfCorrectState().getCancel_reason());

    Button btnOk = (Button) res.findViewById(R.id.btnOk);

    btnOk.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        getSession().getAppState().newOrder();
      }
    });

    return res;
  }

  @Override
  public boolean onBackPressed() {
    getSession().getAppState().newOrder();
    return true;
  }
}
