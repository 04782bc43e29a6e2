/*
 * Builds the invite-friends screen: shows the configured referral info text and the client's own
 * referral code, then lays out a row of round share buttons. It asks the package manager which
 * installed apps accept a plain-text ACTION_SEND and marks the matching entries of a fixed list of
 * preferred apps as present. It then adds an SMS button, up to two present apps, a mail button
 * when at most one app was added, and a generic share button. Every button sends the same message,
 * built by getFormatterRefInviteBody. SocialNetwork both describes a button and, for detected
 * apps, handles its click.
 */
package lime.taxi.key.lib.ngui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import lime.taxi.key.lib.R;
import lime.taxi.key.lib.ngui.utils.ICircleButton;
import lime.taxi.key.lib.service.Session;
import lime.taxi.key.lib.utils.LimeLogger;


public class frmInviteFriends   extends AbstractMetodFragment {


	LinearLayout llImages1;
	private LimeLogger logger = LimeLogger.getLog();
	Session session = Session.getInstance();

	public frmInviteFriends() {
		super();
	}


    /**
     * Fills the configured body template with the referral code passed four times, so the template
     * can use it in up to four format specifiers. A template that consumes more than four
     * arguments would make String.format throw.
     */
    private String getFormatterRefInviteBody() {
        return String
				.format(getSession().getSettings().getCurrentConfig()
						.getRefBonusInviteInfoBody(), session.getSettings()
						.getClientInfo().getRefInviterCode(), session
						.getSettings().getClientInfo().getRefInviterCode(),
						session.getSettings().getClientInfo()
								.getRefInviterCode(), session.getSettings()
								.getClientInfo().getRefInviterCode());
    }
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View res = inflater.inflate(R.layout.frminvitefriends, container, false);

		
		TextView tvInfo =  (TextView) res.findViewById(R.id.tvInfoInvite);
		tvInfo.setText(Html.fromHtml(session.getSettings().getCurrentConfig().getRefBonusInviterInfo()));
		TextView tvPromo =  (TextView) res.findViewById(R.id.tvPromoCode);
		tvPromo.setText(session.getSettings().getClientInfo().getRefInviterCode());

		llImages1 = (LinearLayout) res.findViewById(R.id.llImages1);

		
		// The order of this list sets button priority: only the first present entries, in this
		// order, get buttons. Each entry holds a package-name prefix that is matched against
		// installed apps.
		favoriteNetworks.add(new SocialNetwork("com.vkontakte.android", "ВКонтакте", null));
		favoriteNetworks.add(new SocialNetwork("com.viber.voip", "Viber", null));
		favoriteNetworks.add(new SocialNetwork("com.whatsapp", "WhatsApp", null));
		favoriteNetworks.add(new SocialNetwork("com.twitter.android", "Twitter", null));
		favoriteNetworks.add(new SocialNetwork("com.facebook.orca", "Messenger", null));
		favoriteNetworks.add(new SocialNetwork("com.facebook.katana", "Facebook", null));
		favoriteNetworks.add(new SocialNetwork("com.google.android.apps.plus", "Google+", null));
		favoriteNetworks.add(new SocialNetwork("com.skype.raider", "Skype", null));

		

		// probe intent used only to find installed apps that can share plain text
		Intent testIntent = new Intent(android.content.Intent.ACTION_SEND);
		testIntent.putExtra(android.content.Intent.EXTRA_TEXT, "This is a Test.");
		testIntent.putExtra(Intent.EXTRA_SUBJECT, "test");
		testIntent.setType("text/plain");

		// MATCH_DEFAULT_ONLY limits the results to activities that declare the default category.
		PackageManager packManager = getActivity().getPackageManager();
		List<ResolveInfo> resolvedInfoList = packManager.queryIntentActivities(testIntent, PackageManager.MATCH_DEFAULT_ONLY);

		for (ResolveInfo resolveInfo : resolvedInfoList) {
			logger.Log(true, "package for send text=" + resolveInfo.activityInfo.packageName);
			for (SocialNetwork sn : favoriteNetworks)
				if (resolveInfo.activityInfo.packageName.startsWith(sn.packageNameTemplate)) {
					sn.present = true;
					sn.packageName = resolveInfo.activityInfo.packageName;
					sn.activityName = resolveInfo.activityInfo.name;
					sn.icon = resolveInfo.loadIcon(packManager);
					break;
				}
		}
		
		// cntApps starts at 1, which counts the SMS button. The app loop stops once it reaches 3,
		// so at most two apps are added.
		int cntApps = 1;
		// leftMargin is in dp and is converted for each button by dpToPx.
		int leftMargin = 32;
				
        android.content.res.Resources resources = getActivity().getResources();
		CircleButtonWidget item = CircleButtonWidget.newInstance(getActivity(), new SocialNetwork(null, "СМС", resources.getDrawable(R.drawable.sms)));
		item.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				// ACTION_SENDTO with an sms: URI targets messaging apps, and the body goes in the
				// sms_body extra.
				Intent smsIntent = new Intent(android.content.Intent.ACTION_SENDTO, Uri.parse("sms:"));
				smsIntent.putExtra("sms_body", getFormatterRefInviteBody());
				try {
					// Without a messaging app (a tablet) the click does nothing, as for mail.
					startActivity(smsIntent);
				} catch (android.content.ActivityNotFoundException ex) {
				}
			}
		});
		llImages1.addView(item);

		for (SocialNetwork sn : favoriteNetworks)
			if (sn.present)
				if (cntApps < 3) {
					item = CircleButtonWidget.newInstance(getActivity(), sn);
					item.setOnClickListener(sn);
					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
					layoutParams.setMargins(dpToPx(leftMargin), 0,0,0);
					item.setLayoutParams(layoutParams);
					llImages1.addView(item);
					cntApps++;
				} else
					break;
		
		// Mail is offered only when at most one app button was added (cntApps 1 or 2). For
		// example, with two present apps cntApps is 3 and no mail button appears.
		if (cntApps <= 2) {
			item = CircleButtonWidget.newInstance(getActivity(), new SocialNetwork(null, "Почта", resources.getDrawable(R.drawable.email)));
			item.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View v) {
					Intent emailIntent = new Intent(android.content.Intent.ACTION_SENDTO,    Uri.parse("mailto:"));

					emailIntent.putExtra(Intent.EXTRA_SUBJECT, getSession().getSettings().getCurrentConfig().getRefBonusInviteInfoSubj());
					
					emailIntent.putExtra(android.content.Intent.EXTRA_TEXT,  getFormatterRefInviteBody());

					try {
						// The chooser lists the apps that handle mailto: and lets the user pick
						// one.
						startActivity(Intent.createChooser(emailIntent, "Пригласить друзей через..."));
					} catch (android.content.ActivityNotFoundException ex) {
					}
				}
			});
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
			layoutParams.setMargins(dpToPx(leftMargin), 0,0,0);
			item.setLayoutParams(layoutParams);
			llImages1.addView(item);
			cntApps++;
		}

		
		
		// Shared by the last button and by the invite title area; both open the system chooser for
		// any plain-text sender.
		final View.OnClickListener shareListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
				shareIntent.putExtra(Intent.EXTRA_SUBJECT, getSession().getSettings().getCurrentConfig().getRefBonusInviteInfoSubj());
				shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, getFormatterRefInviteBody());
				shareIntent.setType("text/plain");
				startActivity(Intent.createChooser(shareIntent, "Пригласить друзей"));
			}};
				
		item = CircleButtonWidget.newInstance(getActivity(), new SocialNetwork(null, "Другое", resources.getDrawable(android.R.drawable.ic_menu_share)));
		item.setOnClickListener(shareListener);

		LinearLayout llInvite = (LinearLayout) res.findViewById(R.id.llInviteTitle);
		llInvite.setOnClickListener(shareListener);

		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
		layoutParams.setMargins(dpToPx(leftMargin), 0,0,0);
		item.setLayoutParams(layoutParams);
		llImages1.addView(item);
		cntApps++;


		
		return res;

	}

	@Override
	public String getTitle() {
		return "Пригласить друзей";
	}
	
	
	@Override
	protected void onBackGroundRun() {

	}

	@Override
	protected void onBackGroundAfter() {

	}

	@Override
	protected void onPreExecute() {

	}

	
	List<SocialNetwork> favoriteNetworks = new ArrayList<SocialNetwork>(); 
	
	
	
	/**
	 * Used both for detected apps and for the fixed SMS, mail and share buttons. The fixed ones
	 * pass a null template and their own icon, and get separate click listeners instead of this
	 * class's onClick.
	 */
	public class SocialNetwork  implements View.OnClickListener, ICircleButton {
		String title;
		String packageNameTemplate;
		String packageName;
		String activityName;
		Drawable icon;
		boolean present;

		
		public SocialNetwork(String packageNameTemplate, String title, Drawable drawable) {
			this.packageNameTemplate = packageNameTemplate;
			this.title = title;
			this.icon = drawable;
			present = false;
		}

		@Override
		public void onClick(View v) {
			List<Intent> targetedShareIntents = new ArrayList<Intent>();
			Intent targetedShareIntent = new Intent(android.content.Intent.ACTION_SEND);
			targetedShareIntent.setType("text/plain");

			targetedShareIntent.putExtra(Intent.EXTRA_SUBJECT, getSession().getSettings().getCurrentConfig().getRefBonusInviteInfoSubj());
			targetedShareIntent.putExtra(android.content.Intent.EXTRA_TEXT, getFormatterRefInviteBody());
			// setClassName sends the intent straight to the activity found during detection,
			// without a chooser. packageName and activityName are set only for present entries,
			// and only those get this listener.
			targetedShareIntent.setClassName(packageName, activityName);


			startActivity(targetedShareIntent);
		}

		@Override
		public String getTitle() {
			return title;
		}

		@Override
		public Drawable getIcon() {
			return icon;
		}
	}

	/**
	 * Converts density-independent pixels with the current display metrics. For example, 32 dp on
	 * a display with density 2.0 gives 64 px, truncated to int.
	 */
	private int dpToPx(float dp) {
		return (int) TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	}

}
