/*
 * Activity for editing the order comment: it prefills from the composing order data, and OK stores
 * the text and returns to frmMain.
 */
package lime.taxi.key.lib.ngui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import lime.taxi.key.lib.R;
import lime.taxi.key.lib.dao.ComposingOrderData;

public class frmOrderComment extends AbstractMetodActivity {
	
	EditText etComment;
	private ComposingOrderData composingData;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.frmordercomment);
		
		etComment = (EditText)findViewById(R.id.etComment);
		etComment.requestFocus();
		
		composingData = getSession().getAppState().COMPOSINGORDER.getComposingOrderData(); 			
	
		// An empty or null comment leaves the field blank.
		if (composingData.getComment()!=null && !composingData.getComment().equals("")){
			etComment.setText(composingData.getComment());			
		}
	}

	/**
	 * All three background hooks are empty, so this screen does no background work.
	 */
	@Override
	protected void onBackGroundRun() {}

	@Override
	protected void onBackGroundAfter() {}

	@Override
	protected void onPreExecute() {}

	public void onOkButtonClick(View view) {		
		// Stores the text as typed, so an empty field replaces an earlier comment.
		composingData.setComment(etComment.getText().toString());	
		
		Intent act = new Intent(getBaseContext() ,frmMain.class);
		// CLEAR_TOP with SINGLE_TOP reuses a running frmMain and closes the activities above it;
		// finish also closes this one.
		act.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(act);
		finish();		
	}		
}
