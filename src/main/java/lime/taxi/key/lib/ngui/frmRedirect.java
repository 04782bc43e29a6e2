/*
 * Hosts the main screen: a navigation drawer whose rows open fragments in fragment_content,
 * dialogs, or email and store intents, plus a router that maps the session's app state to a
 * screen. Each new intent resets errcode and runs doRedirect. It either forwards to frmLogo or
 * frmRegister, finishes, or swaps in the fragment that matches the state. A back-stack listener
 * calls updateActionBar, which derives the title, drawer lock and home indicator from the stack
 * depth. Background tasks report to onTaskComplete, which forwards a string map of the outcome to
 * the session.
 */
package lime.taxi.key.lib.ngui;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.MenuItem;
import android.view.View;

import java.util.HashMap;

import lime.taxi.key.lib.R;
import lime.taxi.key.lib.dao.Settings;
import lime.taxi.key.lib.service.appstates.AbstractState;
import lime.taxi.key.lib.service.appstates.AppStateManager;
import lime.taxi.key.lib.service.asynctask.BaseTask;
import lime.taxi.key.lib.service.asynctask.OnTaskCompleteListener;
import lime.taxi.key.lib.utils.LimeLogger;

/**
 * Implements OnTaskCompleteListener so finished background tasks can call back into this activity,
 * and frmRegisterPromoCode.ICallback so the promo-code fragment can report to its host.
 */
public class frmRedirect extends AbstractBaseActionBarActivity implements OnTaskCompleteListener, frmRegisterPromoCode.ICallback
{
	private LimeLogger logger = LimeLogger.getLog();
	private BackgroundTaskFragment backgroundTaskFragment;
	private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mDrawerToggle;

    /**
     * Error code taken from the latest intent's extras; it is forwarded to frmLogo or frmRegister,
     * or passed to showAlertIfNeed, in doRedirect.
     */
    private String errcode = "";
	public static final String EXT_ERRCODE = "errcode";
	public static final String WRONGVERSION = "WRONGVERSION";

	/**
	 * Added at the end of onCreate and removed in onDestroy; every push or pop of the fragment
	 * back stack re-derives the action bar from the new depth.
	 */
	private FragmentManager.OnBackStackChangedListener backStackChangeListener = new FragmentManager.OnBackStackChangedListener() {
		@Override
		public void onBackStackChanged() {
			updateActionBar();
		}
	};

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setContentView(R.layout.frmredirect);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);

		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		// Both drawer callbacks refresh the options menu and the action bar once the drawer
		// settles; opening also refreshes the bonus rows so the shown bonus sum is re-read from
		// settings each time.
		mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, 0, 0) {
			// Called when a drawer has settled in a completely closed state.
			public void onDrawerClosed(View view) {
				super.onDrawerClosed(view);
				supportInvalidateOptionsMenu();
				updateActionBar();
			}

			// Called when a drawer has settled in a completely open state.
			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);
				supportInvalidateOptionsMenu();
				updateActionBar();
				updateBonusItems();
			}
		};
		// syncState aligns the toggle indicator with the drawer's current open or closed state,
		// and the bonus rows are filled once before the user ever opens the drawer.
		mDrawerToggle.syncState();
		updateBonusItems();

// Set the drawer toggle as the DrawerListener
		mDrawerLayout.setDrawerListener(mDrawerToggle);


		// Бинд обработчиков на кнопки шторки
		findViewById(R.id.liNewOrder).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDrawerLayout.closeDrawers();

// Отобразить диалог подтвержения создания заказа
				int msgRes = R.string.app_askneworderwork_desc;
				// The confirmation text depends on the state: in COMPOSINGORDER the
				// app_asknewordernotwork_desc message is shown, in any other state
				// app_askneworderwork_desc; either way OK calls newOrder on the state manager.
				if(getSession().getAppState().getCurrentState() == getSession().getAppState().COMPOSINGORDER)
					msgRes = R.string.app_asknewordernotwork_desc;
				new AlertDialog.Builder(frmRedirect.this)
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setTitle(R.string.app_attention_title)
						.setMessage(msgRes)
						.setPositiveButton(R.string.app_ok, new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
// Переходим к созданию нового заказа
								getSession().getAppState().newOrder();
							}
						})
						.show();
			}
		});

		// The Favorites row only closes the drawer; it opens no screen.
		findViewById(R.id.liFavorites).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDrawerLayout.closeDrawers();
			}
		});

		findViewById(R.id.liHistory).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The four animations are enter and exit for the push and, in the same order, for
				// the reverse pop; the entry is named "main", which doRedirect's pop of "top" does
				// not target by name.
				getSupportFragmentManager().beginTransaction()
						.setCustomAnimations(R.anim.fragment_slide_left_enter, R.anim.fragment_slide_left_exit, R.anim.fragment_slide_right_enter, R.anim.fragment_slide_right_exit)
						.replace(R.id.fragment_content, new frmTripHistory())
						.addToBackStack("main")
						.commit();
				mDrawerLayout.closeDrawers();
			}
		});

		// Бонусы
		findViewById(R.id.liBonusInviteFriends).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getSupportFragmentManager().beginTransaction()
						.setCustomAnimations(R.anim.fragment_slide_left_enter, R.anim.fragment_slide_left_exit, R.anim.fragment_slide_right_enter, R.anim.fragment_slide_right_exit)
						.replace(R.id.fragment_content, new frmInviteFriends())
						.addToBackStack("main")
						.commit();
				mDrawerLayout.closeDrawers();
			}
		});
		findViewById(R.id.liBonusRegisterPromocode).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				frmRegisterPromoCode newFragment = frmRegisterPromoCode.newInstance(frmRegisterPromoCode.OPEN_TYPE_CASUAL);
				getSupportFragmentManager().beginTransaction()
						.setCustomAnimations(R.anim.fragment_slide_left_enter, R.anim.fragment_slide_left_exit, R.anim.fragment_slide_right_enter, R.anim.fragment_slide_right_exit)
						.replace(R.id.fragment_content, newFragment)
						.addToBackStack("main")
						.commit();
				mDrawerLayout.closeDrawers();
			}
		});

		// Информация
		findViewById(R.id.liAboutTaxi).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDrawerLayout.closeDrawers();

				// The page opens only if the current config carries an about-taxi URL; with null
				// the drawer closes and nothing else happens. Info pages are pushed under the name
				// "top", so a later state change in doRedirect pops them away.
				if (getSession().getSettings().getCurrentConfig().getUrl_abouttaxi() != null) {
					Fragment newFragment = frmBrowser.newInstance(
							getString(R.string.menu_abouttaxi),
							getSession().getSettings().getCurrentConfig().getUrl_abouttaxi()
					);
					getSupportFragmentManager().beginTransaction()
							.setCustomAnimations(R.anim.fragment_slide_left_enter, R.anim.fragment_slide_left_exit, R.anim.fragment_slide_right_enter, R.anim.fragment_slide_right_exit)
							.replace(R.id.fragment_content, newFragment)
							.addToBackStack("top")
							.commit();
				}
			}
		});
		findViewById(R.id.liAboutTarrifs).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDrawerLayout.closeDrawers();

				// Same rule as the about-taxi row: no tariff URL in the config means the tap only
				// closes the drawer.
				if (getSession().getSettings().getCurrentConfig().getUrl_abouttarrifs() != null) {
					Fragment newFragment = frmBrowser.newInstance(
							"О тарифах",
							getSession().getSettings().getCurrentConfig().getUrl_abouttarrifs()
					);
					getSupportFragmentManager().beginTransaction()
							.setCustomAnimations(R.anim.fragment_slide_left_enter, R.anim.fragment_slide_left_exit, R.anim.fragment_slide_right_enter, R.anim.fragment_slide_right_exit)
							.replace(R.id.fragment_content, newFragment)
							.addToBackStack("top")
							.commit();
				}
			}
		});
		findViewById(R.id.liAboutProggram).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getSupportFragmentManager().beginTransaction()
						.setCustomAnimations(R.anim.fragment_slide_left_enter, R.anim.fragment_slide_left_exit, R.anim.fragment_slide_right_enter, R.anim.fragment_slide_right_exit)
						.replace(R.id.fragment_content, new frmAboutProgram())
						.addToBackStack("top")
						.commit();
				mDrawerLayout.closeDrawers();
			}
		});
		findViewById(R.id.liFeedback).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(frmRedirect.this)
						.setIcon(android.R.drawable.ic_dialog_info)
						.setTitle("Оставьте отзыв")
						.setMessage("Мы очень дорожим мнением наших клиентов об оказываемых услугах! Ваш отзыв поможет нам сделать наши услуги еще лучше!\nПожалуйста, охарактеризуйте в целом ваш опыт заказа такси.")
						.setPositiveButton("Нравится", new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								// The rating is sent on a separate thread so the session call runs
								// off the main thread while the store page opens at once.
								new Thread()
								{
									@Override
									public void run()
									{
										getSession().sendFeedback("Нравится");
									}
								}.start();

								String appPackageName = getPackageName();
								// The market: URI needs an app that handles it; without one,
								// startActivity throws ActivityNotFoundException and the same
								// details page is opened as a web URL instead.
								try
								{
									startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
								}
								catch (ActivityNotFoundException anfe)
								{
									startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
								}
							}
						})
						.setNegativeButton("Не нравится", new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								new Thread()
								{
									@Override
									public void run()
									{
										getSession().sendFeedback("Не нравится");
									}
								}.start();

								// An email draft is offered only when a feedback address is
								// configured; the body is prefilled with the account name and app
								// version, and a missing mail client is silently ignored.
								if (getSession().getSettings().getCurrentConfig().getFeedback_email() != null)
								{
									Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", getSession().getSettings().getCurrentConfig().getFeedback_email(), null));
									emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Отзыв из приложения заказа такси");
									emailIntent.putExtra(Intent.EXTRA_TEXT, String.format("Отзыв от пользователя %s\nВерсия приложения: %s\n\n", getSession().getSettings().getAccountName(), getSession().getSettings().getAppVersion()));
									try
									{
										startActivity(Intent.createChooser(emailIntent, "Отправить отзыв через..."));
									}
									catch (ActivityNotFoundException ex)
									{
										// нет почтового клиента - игнорируем
									}
								}
							}
						})
						.show();

				mDrawerLayout.closeDrawers();
			}
		});

		findViewById(R.id.liClaim).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same email flow as negative feedback, but subject, body prefix and chooser title
				// come from string resources; with no configured address only the drawer closes.
				if (getSession().getSettings().getCurrentConfig().getFeedback_email() != null) {
					Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", getSession().getSettings().getCurrentConfig().getFeedback_email(), null));
					emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.menu_claim));
					emailIntent.putExtra(Intent.EXTRA_TEXT, String.format(getString(R.string.claim_bodystart) + " %s\nВерсия приложения: %s\n\n", getSession().getSettings().getAccountName(), getSession().getSettings().getAppVersion()));
					try {
						startActivity(Intent.createChooser(emailIntent, getString(R.string.claim_title)));
					} catch (ActivityNotFoundException ex){
						// нет почтового клиента - игнорируем
					}
				}
				mDrawerLayout.closeDrawers();
			}
		});

		findViewById(R.id.liPreferences).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getSupportFragmentManager().beginTransaction()
						.setCustomAnimations(R.anim.fragment_slide_left_enter, R.anim.fragment_slide_left_exit, R.anim.fragment_slide_right_enter, R.anim.fragment_slide_right_exit)
						.replace(R.id.fragment_content, new frmPrefs())
						.addToBackStack("main")
						.commit();
				mDrawerLayout.closeDrawers();
			}
		});


		findViewById(R.id.liExit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDrawerLayout.closeDrawers();
				// Exit goes through the state manager rather than finish(); doRedirect finishes
				// the activity when it sees the EXIT state.
				getSession().getAppState().exit();
			}
		});

// Подключаем фрагмент фоновых процессов
		backgroundTaskFragment = (BackgroundTaskFragment) getSupportFragmentManager().findFragmentByTag("backgroundTaskFragment");
		// Looking the fragment up by tag first means a recreated activity reuses the instance
		// already in the FragmentManager instead of adding a second one; the reference goes to the
		// session right away even though commit applies the add later.
		if (backgroundTaskFragment == null)
		{
			backgroundTaskFragment = new BackgroundTaskFragment();
			getSupportFragmentManager().beginTransaction().add(backgroundTaskFragment, "backgroundTaskFragment").commit();
		}
		getSession().setBackgroundTaskFragment(backgroundTaskFragment);

// Проверяем наличие старого обработчика работы приложения при возобновлениях
		AppStateManager appState = getSession().getAppState();
		// If the activity is recreated while the state is still EXIT, popping with a null name and
		// INCLUSIVE clears the whole back stack before restoreState restarts the state flow.
		if(appState.getCurrentState() == appState.EXIT) {
			logger.verbose("frmRedirect restored within EXIT state. Emulating standard app run...");
			getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
			getSession().getAppState().restoreState();
		}

		getSupportFragmentManager().addOnBackStackChangedListener(backStackChangeListener);
		// Called once here because the listener only fires on later back-stack changes, so the
		// initial title and drawer mode would otherwise stay unset.
		updateActionBar();
    }

	@Override
	protected void onDestroy(){
		super.onDestroy();
		getSupportFragmentManager().removeOnBackStackChangedListener(backStackChangeListener);
	}

	@Override
	protected void onNewIntent(android.content.Intent intent) {
		super.onNewIntent(intent);
		Bundle extras = intent.getExtras();
		// errcode is cleared before reading extras so a code from an earlier intent is never
		// reused when the new intent carries none.
		errcode = "";
		if (extras != null) {
			errcode = extras.getString(EXT_ERRCODE);
		}
		doRedirect();
	}

	/**
	 * Routes by the current app state: FIRSTRUN goes to frmLogo and REGISTERING to frmRegister,
	 * EXIT finishes this activity, and every other state picks a fragment for fragment_content.
	 */
	private void doRedirect() {
		AppStateManager stMan = getSession().getAppState();
		AbstractState state = stMan.getCurrentState();

		logger.Log(true, "call redirectToForm, stateInfo = " + state + ", errcode=" + errcode);
		if (state == stMan.FIRSTRUN) {
			Intent intent = new Intent(this, frmLogo.class);
			// CLEAR_TOP with SINGLE_TOP brings an existing instance of the target activity forward
			// and clears activities above it instead of stacking a new copy; errcode travels along
			// in the extras.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.putExtra(EXT_ERRCODE, errcode);
			startActivity(intent);
		} else if (state == stMan.REGISTERING) {
			Intent intent = new Intent(this, frmRegister.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.putExtra(EXT_ERRCODE, errcode);
			startActivity(intent);
		} else if(state == stMan.EXIT) {
			finish();
		} else {
			ClientApplication.getInstance().showAlertIfNeed(this, errcode);

			// проверяем state и показываем соответствующий фрагмент, если нужно
			Fragment newFragment = null;
			Fragment oldFragment = getSupportFragmentManager().findFragmentById(R.id.fragment_content);

			// Each test creates a fragment only when the matching one is not already shown. For
			// example, in SEARCHINGAUTO with frmSearchingForAuto on screen newFragment stays null
			// and nothing changes; ORDERCREATINGONSERVER and SEARCHINGAUTO share one fragment, so
			// moving between them keeps it. A state not listed leaves the content untouched.
			if (state == stMan.COMPOSINGORDER && (oldFragment == null || oldFragment.getClass() != frmMain.class))
				newFragment = new frmMain();
			if ((state == stMan.ORDERCREATINGONSERVER || state == stMan.SEARCHINGAUTO) && (oldFragment == null || oldFragment.getClass() != frmSearchingForAuto.class))
				newFragment = new frmSearchingForAuto();
			if (state == stMan.AUTOCONFIRM && (oldFragment == null || oldFragment.getClass() != frmAutoConfirm.class))
				newFragment = new frmAutoConfirm();
			if ((state == stMan.AUTOARRIVING || state == stMan.AUTOARRIVED) && (oldFragment == null || oldFragment.getClass() != frmAutoArrive.class))
				newFragment = new frmAutoArrive();
			if (state == stMan.PROGRESSTRIP && (oldFragment == null || oldFragment.getClass() != frmProgressTrip.class))
				newFragment = new frmProgressTrip();
			if (state == stMan.CHECKTRIP && (oldFragment == null || oldFragment.getClass() != frmCheckTrip.class))
				newFragment = new frmCheckTrip();
			if (state == stMan.CANCELEDORDER && (oldFragment == null || oldFragment.getClass() != frmCanceledOrder.class))
				newFragment = new frmCanceledOrder();

			logger.verbose("oldFragment=" + oldFragment + ", newFragment=" + newFragment);
			if (newFragment != null) {
				// Popping back through the last "top" entry first removes the previous state
				// fragment and any info pages above it, so state screens replace each other rather
				// than pile up; the very first fragment (no oldFragment) is added without
				// animation.
				getSupportFragmentManager().popBackStack("top", FragmentManager.POP_BACK_STACK_INCLUSIVE);
				if (oldFragment == null)
					getSupportFragmentManager().beginTransaction().replace(R.id.fragment_content, newFragment).addToBackStack("top").commit();
				else
					getSupportFragmentManager().beginTransaction()
							.setCustomAnimations(R.anim.fragment_slide_left_enter, R.anim.fragment_slide_left_exit, R.anim.fragment_slide_right_enter, R.anim.fragment_slide_right_exit)
							.replace(R.id.fragment_content, newFragment)
							.addToBackStack("top")
							.commit();
			}
		}
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Pass the event to ActionBarDrawerToggle, if it returns
		// true, then it has handled the app icon touch event
		if (mDrawerToggle.isDrawerIndicatorEnabled() && mDrawerToggle.onOptionsItemSelected(item)) {
			return true;
		} else if (item.getItemId() == android.R.id.home && getSupportFragmentManager().getBackStackEntryCount() > 1 && getSupportFragmentManager().popBackStackImmediate())
			return true;

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		// Above the bottom entry, back simply pops; on the bottom state fragment, an
		// AbstractBaseFragment may consume back itself, and otherwise the app state is switched to
		// exit.
		if (getSupportFragmentManager().getBackStackEntryCount() > 1)
			getSupportFragmentManager().popBackStack();
		else {
			boolean handled = false;
			Fragment frag = getSupportFragmentManager().findFragmentById(R.id.fragment_content);
			if (frag instanceof AbstractBaseFragment) {
				handled = ((AbstractBaseFragment) frag).onBackPressed();
			}
			if (!handled)
				getSession().getAppState().exit();
		}
	}

	/**
	 * Derives the action bar from stack depth. With one entry (the state fragment) the drawer is
	 * unlocked, the drawer indicator is shown and the title is config_app_name. After opening
	 * history there are two entries: a back arrow, the drawer locked closed, and the title from
	 * the top fragment's getTitle if it is an AbstractBaseFragment.
	 */
	public void updateActionBar() {
		ActionBar ab = getSupportActionBar();

		String title = getString(R.string.config_app_name);
		FragmentManager fm = getSupportFragmentManager();

		StringBuilder stack = new StringBuilder();
		// Builds a " > "-joined list of all back-stack entries purely for the verbose log.
		for (int i=0; i<fm.getBackStackEntryCount(); i++)
			stack.append(" > " + fm.getBackStackEntryAt(i).toString());
		logger.verbose("frmRedirect backstack: " + stack.toString());

		boolean showBackButton = false;
		if (fm.getBackStackEntryCount() > 1) {
			showBackButton = true;
			Fragment topFragment = fm.findFragmentById(R.id.fragment_content);
			if (topFragment instanceof AbstractBaseFragment) {
				title = ((AbstractBaseFragment) topFragment).getTitle();
			}
		}

		if (showBackButton) {
			mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		} else {
			mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
		}
		mDrawerToggle.setDrawerIndicatorEnabled(!showBackButton);

		ab.setTitle(title);
	}

	/**
	 * Bonus rows and the divider are visible only when the config enables bonuses; invite and
	 * promo rows additionally need the referral bonus flag, so bonus on and referral off shows
	 * just the balance row and the divider.
	 */
	public void updateBonusItems() {
		ListItemWidget bonusItem = (ListItemWidget) mDrawerLayout.findViewById(R.id.liBonusAccount);
		ListItemWidget bonusInviteItem = (ListItemWidget) mDrawerLayout.findViewById(R.id.liBonusInviteFriends);
		ListItemWidget bonusEnterPromoItem = (ListItemWidget) mDrawerLayout.findViewById(R.id.liBonusRegisterPromocode);
		View vDividerBonus = mDrawerLayout.findViewById(R.id.vDividerBonus);

		if (getSession().getSettings().getCurrentConfig().getBonusEnabled()) {
			// The balance line formats the client's bonus sum through Settings.prettyDoubleFmt
			// before inserting it into the label.
			bonusItem.setFirstLine(String.format("Бонусов %s", Settings.prettyDoubleFmt(getSession().getSettings().getClientInfo().getBonusSum())));
			bonusItem.setVisibility(View.VISIBLE);

			if (getSession().getSettings().getCurrentConfig().getRefBonusEnabled()) {
				bonusInviteItem.setVisibility(View.VISIBLE);
				bonusEnterPromoItem.setVisibility(View.VISIBLE);
			} else {
				bonusInviteItem.setVisibility(View.GONE);
				bonusEnterPromoItem.setVisibility(View.GONE);
			}
			vDividerBonus.setVisibility(View.VISIBLE);
		} else {
			bonusItem.setVisibility(View.GONE);
			bonusInviteItem.setVisibility(View.GONE);
			bonusEnterPromoItem.setVisibility(View.GONE);
			vDividerBonus.setVisibility(View.GONE);
		}
	}

	@Override
	public void onTaskComplete(BaseTask task)
	{
		logger.Log(true, "call onTaskComplete in frmRedirect on task=" + task);
		// Defaults of false and an empty message are what gets reported when the task was
		// cancelled or get() threw; for a cancelled task the session receives taskResult "false"
		// and taskResultMsg "".
		Boolean result = false;
		String resultMsg = "";
		if (!task.isCancelled())
		{
			try
			{
				result = task.get();
				resultMsg = task.getmResultMessage();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		// Передаем результат в обработчик сессии
		HashMap<String, String> params = new HashMap<String, String>();
		// The simple class name lets the session tell which task finished, since all tasks report
		// through this one method.
		params.put("taskClassName", task.getClass().getSimpleName());
		params.put("taskResult", Boolean.toString(result));
		params.put("taskResultMsg", resultMsg);
		getSession().notifyTaskComplete(params);
	}

	@Override
	public void onPromoCodeEntered(String promoCode) {

	}

	@Override
	public void onPromoCodeSkip() {

	}
}
