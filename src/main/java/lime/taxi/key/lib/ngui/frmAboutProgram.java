/*
 * Fills the "about" screen. Tapping the phone row opens the dialer with the number already
 * entered, tapping the link row opens it in a viewer, and tapping the email row opens an app
 * chooser for a message with a fixed subject. The version text comes from the session settings.
 */
package lime.taxi.key.lib.ngui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import lime.taxi.key.lib.R;
import lime.taxi.key.lib.service.Session;

public class frmAboutProgram extends AbstractBaseFragment {

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View res = inflater.inflate(R.layout.frmaboutprogram, container, false);

        res.findViewById(R.id.liPhone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ACTION_DIAL only fills in the number in the dialer. The user still has to place
                // the call.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + getString(R.string.limetaxi_about_phone)) );
                startActivity(intent);
            }
        });

        res.findViewById(R.id.liUrl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.limetaxi_about_url)) );
                startActivity(browserIntent);
            }
        });

        res.findViewById(R.id.liEmail).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A mailto URI built with fromParts carries the address as its scheme-specific
                // part, so ACTION_SENDTO is offered only to email apps.
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", getString(R.string.limetaxi_about_email), null));
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Вопрос по покупке программы Лайм.Такси");
                // If no app can take the chooser intent, the exception is caught and the tap does
                // nothing.
                try {
                    startActivity(Intent.createChooser(emailIntent, "Отправить отзыв через..."));
                } catch (ActivityNotFoundException ex) {

                }
            }
        });

        // Reads the version on each view creation, so it reflects whatever the session settings
        // report at that moment.
        String versionStr = Session.getInstance().getSettings().getAppVersion();

        TextView tv = (TextView) res.findViewById(R.id.tvVersion);
        tv.setText(versionStr);

		return res;
	}

    @Override
	public String getTitle() {
		return "О программе";
	}

}
