package lime.taxi.key.lib;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.ObjectNode;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import lime.taxi.key.lib.dao.UserInfo;
import lime.taxi.key.lib.ngui.ClientApplication;
import lime.taxi.key.lib.ngui.frmRedirect;
import lime.taxi.key.lib.service.Session;
import lime.taxi.key.lib.webAPIv1.Config;
import stubs.dispatch.DispatchServer;

/**
 * The host's part, as Android would do it, for the tests and the start: the dispatch stand-in
 * on the app's server port, the launcher activity started, and the activities and services the app
 * starts carried out (a new activity on top, onNewIntent for a running singleTop one, CLEAR_TOP,
 * finished activities removed, started and stopped services). Intents for other apps (dialer, mail,
 * browser) are kept in {@link #external}. Nothing here does the app's work.
 */
public abstract class Host
{
	protected DispatchServer server;
	protected ClientApplication app;
	protected final List<ActivityController<? extends Activity>> stack = new ArrayList<ActivityController<? extends Activity>>();
	protected final List<Intent> external = new ArrayList<Intent>();
	protected ServiceController<? extends Service> service;
	private int startId;

	@Before
	public void startHost() throws Exception
	{
		server = new DispatchServer(18080, new File("stubs/dispatch/town.json"));
		server.start();
		app = (ClientApplication) RuntimeEnvironment.getApplication();
	}

	@After
	public void stopHost() throws Exception
	{
		Session.getInstance().getAppState().exit();
		while (!stack.isEmpty())
			remove(stack.size() - 1);
		if (service != null)
			service.destroy();
		server.stop();
		server = null;
		// the app's singletons outlive Robolectric's application: the next test starts anew
		for (Class<?> c : appClasses(new File("target/classes"), ""))
			for (Field f : c.getDeclaredFields())
				if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers()) && f.getType() == c
						&& c != ClientApplication.class) {
					f.setAccessible(true);
					f.set(null, null);
				}
		Field lbm = LocalBroadcastManager.class.getDeclaredField("mInstance");
		lbm.setAccessible(true);
		lbm.set(null, null);
	}

	private static List<Class<?>> appClasses(File dir, String pkg) throws ClassNotFoundException
	{
		List<Class<?>> res = new ArrayList<Class<?>>();
		for (File f : dir.listFiles()) {
			if (f.isDirectory())
				res.addAll(appClasses(f, pkg + f.getName() + "."));
			else if (pkg.startsWith("lime.") && f.getName().endsWith(".class") && !f.getName().contains("$"))
				res.add(Class.forName(pkg + f.getName().replace(".class", "")));
		}
		return res;
	}

	/** the stand-in served anew from its data less one entry of a table */
	protected void serveWithout(String table, int index) throws Exception
	{
		ObjectMapper mapper = new ObjectMapper();
		ObjectNode town = (ObjectNode) mapper.readTree(new File("stubs/dispatch/town.json"));
		((ArrayNode) town.get(table)).remove(index);
		File data = File.createTempFile("town", ".json");
		mapper.writeValue(data, town);
		server.stop();
		server = new DispatchServer(18080, data);
		server.start();
	}

	/**
	 * What an earlier run left behind for a registered user: the region and its address base, as
	 * the app loads them, and the phone.
	 */
	protected void registeredUser(String phone, int region)
	{
		Session session = Session.getInstance();
		// the app is not running yet: loaded as in the background
		session.setBackgroundADBLoading(true);
		for (Config config : session.getConfigList())
			if (config.getIdx() == region)
				assertTrue(session.loadAddressBase(config));
		session.setBackgroundADBLoading(false);
		session.getSettings().setAndSaveUserInfo(new UserInfo(phone, ""));
	}

	/** starts the app from its launcher icon */
	protected void launch()
	{
		startActivity(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, frmRedirect.class));
		follow();
	}

	/** runs what is due on the main thread and carries out what the app started, until it is quiet */
	protected void follow()
	{
		for (boolean busy = true; busy; ) {
			shadowOf(Looper.getMainLooper()).idle();
			busy = false;
			Intent intent;
			while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
				startActivity(intent);
				busy = true;
			}
			for (int i = stack.size() - 1; i >= 0; i--)
				if (stack.get(i).get().isFinishing()) {
					remove(i);
					busy = true;
				}
			while ((intent = shadowOf(app).getNextStartedService()) != null) {
				if (service == null)
					service = Robolectric.buildService(serviceClass(intent), intent).create();
				service.startCommand(0, ++startId);
				busy = true;
			}
			while ((intent = shadowOf(app).getNextStoppedService()) != null)
				stopService();
			if (service != null && shadowOf(service.get()).isStoppedBySelf())
				stopService();
		}
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Service> serviceClass(Intent intent)
	{
		try {
			return (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	private void stopService()
	{
		if (service != null) {
			service.destroy();
			service = null;
		}
	}

	@SuppressWarnings("unchecked")
	private void startActivity(Intent intent)
	{
		ComponentName cn = intent.getComponent();
		if (cn == null || !cn.getClassName().startsWith("lime.")) {
			external.add(intent);
			return;
		}
		int idx = -1;
		for (int i = 0; i < stack.size(); i++)
			if (stack.get(i).get().getClass().getName().equals(cn.getClassName()))
				idx = i;
		boolean singleTop = (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0;
		try {
			singleTop |= app.getPackageManager().getActivityInfo(cn, 0).launchMode == ActivityInfo.LAUNCH_SINGLE_TOP;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		if (idx >= 0 && (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
			while (stack.size() > idx + 1)
				remove(stack.size() - 1);
			if (!singleTop)
				remove(idx);
		}
		if (idx >= 0 && idx == stack.size() - 1 && singleTop) {
			stack.get(idx).newIntent(intent);
			return;
		}
		if (!stack.isEmpty())
			top().pause().stop();
		try {
			stack.add(Robolectric.buildActivity((Class<? extends Activity>) Class.forName(cn.getClassName()), intent).setup());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** takes the activity out of the stack; the one below comes back when it was on top */
	private void remove(int idx)
	{
		ActivityController<? extends Activity> c = stack.remove(idx);
		if (idx == stack.size()) {
			c.pause().stop();
			if (!stack.isEmpty())
				top().restart().resume();
		}
		c.destroy();
	}

	protected ActivityController<? extends Activity> top()
	{
		return stack.get(stack.size() - 1);
	}

	protected Activity activity()
	{
		return top().get();
	}

	/** follows the app until the condition holds; background threads run meanwhile */
	protected void waitFor(String what, Callable<Boolean> condition) throws Exception
	{
		long end = System.currentTimeMillis() + 20000;
		for (;;) {
			follow();
			if (condition.call())
				return;
			if (System.currentTimeMillis() > end)
				fail("timed out waiting for " + what + "; the screen shows: " + screenText());
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
	}

	/** a tap as a person makes it: not sooner than a moment after the screen came up */
	protected void click(int id)
	{
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		activity().findViewById(id).performClick();
		follow();
	}

	/** the texts on the screen: the top activity and a dialog shown over it */
	protected String screenText()
	{
		StringBuilder sb = new StringBuilder();
		if (!stack.isEmpty())
			texts(activity().getWindow().getDecorView(), sb);
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing())
			texts(dialog.getWindow().getDecorView(), sb.append("\n[dialog]"));
		return sb.toString();
	}

	private static void texts(View v, StringBuilder sb)
	{
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			sb.append('\n').append(((TextView) v).getText());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				texts(((ViewGroup) v).getChildAt(i), sb);
	}
}
