/*
 * Robolectric tests that start three background jobs and then check what each left on disk or on
 * the test server. Each test first calls registeredUser. It then runs its job in one of two ways:
 * directly through AddressBaseDownloader, or by sending the PendingIntent that the shadow
 * AlarmManager holds for a receiver class. The helpers find that scheduled intent, make one
 * network type the connected and active one, and locate osmdroid's cache file for a tile. The tile
 * test swaps osmdroid's static HTTP client factory for one that routes through a proxy, and puts
 * the original back once no thread is still running LoadTiles code.
 */
package lime.taxi.key.lib.updater;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.apache.http.HttpHost;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.http.HttpClientFactory;
import org.osmdroid.tileprovider.MapTile;
import org.osmdroid.tileprovider.constants.OpenStreetMapTileProviderConstants;
import org.osmdroid.tileprovider.tilesource.TileSourceFactory;
import org.osmdroid.util.TileSystem;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.Map;
import java.util.zip.ZipInputStream;

import lime.taxi.key.lib.Host;
import lime.taxi.key.lib.dao.Settings;
import lime.taxi.key.lib.ngui.map.LimeMapView;
import lime.taxi.key.lib.service.AddressBaseDownloader;
import lime.taxi.key.lib.service.Session;
import lime.taxi.key.lib.utils.LimeLogger;
import lime.taxi.key.lib.webAPIv1.Config;

/**
 * What runs without a screen: the address base refresh, the log upload on the hourly alarm and
 * the map tiles on the daily alarm.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundJobsTest extends Host
{
	private Settings settings()
	{
		return Session.getInstance().getSettings();
	}

	/** the alarm set for the receiver, null when there is none */
	private PendingIntent alarm(Class<?> receiver)
	{
		// The match is on the component class name in the intent saved by each shadow
		// PendingIntent. The first match wins, so a second alarm for the same receiver is never
		// returned.
		for (ShadowAlarmManager.ScheduledAlarm a : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms())
			if (shadowOf(a.operation).getSavedIntent().getComponent().getClassName().equals(receiver.getName()))
				return a.operation;
		return null;
	}

	/** the network of the type connected, the other not; named as Android names them (Robolectric's are not) */
	private void connect(int type)
	{
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Every network is visited, so the type not asked for is explicitly marked disconnected
		// instead of being left as Robolectric set it up.
		for (NetworkInfo ni : cm.getAllNetworkInfo()) {
			ReflectionHelpers.setField(ni, "mTypeName", ni.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
			shadowOf(ni).setConnectionStatus(ni.getType() == type);
			if (ni.getType() == type)
				shadowOf(cm).setActiveNetworkInfo(ni);
		}
	}

	/**
	 * The file key identifies the underlying file rather than its path. Replacing the database at
	 * the same path therefore changes it, while leaving the file alone keeps it.
	 */
	private static Object fileKey(File f) throws Exception
	{
		return Files.readAttributes(f.toPath(), BasicFileAttributes.class).fileKey();
	}

	@Test
	public void addressBaseIsLoadedOnlyWhenItsHashChangedOnTheServer() throws Exception
	{
		registeredUser("89120000001", 1);
		File workDb = app.getDatabasePath(Settings.ADDRESS_DB_NAME);
		Object loaded = fileKey(workDb);
		new AddressBaseDownloader().startDownload();
		// With the hash unchanged on the server, the download must leave the very same database
		// file in place.
		assertEquals("the same hash: nothing loaded", loaded, fileKey(workDb));

		// After the rebuild, the hash in the session's first config must differ from the one
		// stored in settings; the next two lines read and check exactly that.
		server.rebuildAddressBase(1);
		String hash = Session.getInstance().getConfigList().get(0).getAddressBase_md5hash();
		assertNotEquals(hash, settings().getCurrentConfig().getAddressBase_md5hash());
		new AddressBaseDownloader().startDownload();
		assertEquals(hash, settings().getCurrentConfig().getAddressBase_md5hash());
		assertNotEquals("the new base swapped in", loaded, fileKey(workDb));
		// Proves the swapped-in base can be read: the suggestion for the prefix ЛЕН, with first
		// argument 1, must start with Ленина.
		assertEquals("Ленина", settings().getAddressEngine().addressSuggest(1, "ЛЕН").get(0).getFirstLine());
	}

	@Test
	public void hourlyAlarmUploadsTheZippedLogAndIsCancelled() throws Exception
	{
		registeredUser("89120000001", 1);
		// This marker is searched for later inside the zipped upload.
		LimeLogger.getLog().error("log upload marker");
		// The upload is expected to go ahead on a mobile connection, not only on wifi.
		connect(ConnectivityManager.TYPE_MOBILE);
		// Fires the alarm by hand; if registration scheduled no alarm for LimeSendLogReceiver,
		// alarm returns null and this line throws.
		alarm(LimeSendLogReceiver.class).send();
		waitFor("the log uploaded", () -> !server.getUploads().isEmpty());
		assertNull("the alarm is cancelled", alarm(LimeSendLogReceiver.class));

		Map.Entry<String, byte[]> upload = server.getUploads().entrySet().iterator().next();
		// Expected name: the phone number, an underscore, any text, an underscore, then digits and
		// .zip.
		assertTrue(upload.getKey(), upload.getKey().matches("89120000001_.*_\\d+\\.zip"));
		ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(upload.getValue()));
		// The first entry must carry the same name ending in .log; readAllBytes then reads only
		// that entry.
		assertEquals(upload.getKey().replace(".zip", ".log"), zip.getNextEntry().getName());
		assertTrue(new String(zip.readAllBytes(), "UTF-8").contains("log upload marker"));
	}

	private static boolean loadingTiles()
	{
		// Looks through every live thread's stack for a LoadTiles frame, which shows whether a
		// tile download is still in progress.
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values())
			for (StackTraceElement e : stack)
				if (e.getClassName().equals(LoadTiles.class.getName()))
					return true;
		return false;
	}

	/** the cache file of the tile holding the point */
	private static File tile(int z, double lat, double lon)
	{
		// Latitude and longitude become global pixel coordinates at zoom z, and the pixel is then
		// turned into a tile index.
		Point p = TileSystem.LatLongToPixelXY(lat, lon, z, null);
		p = TileSystem.PixelXYToTileXY(p.x, p.y, null);
		return new File(OpenStreetMapTileProviderConstants.TILE_PATH_BASE,
				TileSourceFactory.MAPNIK.getTileRelativeFilenameString(new MapTile(z, p.x, p.y)) + ".tile");
	}

	@Test
	public void dailyAlarmOnWifiWritesTheRegionsTilesToTheCache() throws Exception
	{
		registeredUser("89120000001", 1);
		connect(ConnectivityManager.TYPE_WIFI);
		final Config r = settings().getCurrentConfig();
		// Centre of the region's bounding box, averaged from its north-east and south-west
		// corners.
		final double lat = (r.getBound_latne() + r.getBound_latsw()) / 2, lon = (r.getBound_lonne() + r.getBound_lonsw()) / 2;
		// the tile server is the stand-in's: osmdroid's HTTP client goes through it as a proxy
		Field factory = HttpClientFactory.class.getDeclaredField("mFactoryInstance");
		factory.setAccessible(true);
		Object osmClients = factory.get(null);
		HttpClientFactory.setFactoryInstance(() -> {
			DefaultHttpClient client = new DefaultHttpClient();
			// Every tile request from osmdroid goes through a proxy at localhost:18080, so the
			// tiles come from the local server.
			client.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, new HttpHost("localhost", 18080));
			return client;
		});
		try {
			alarm(LimeUpdateMapReceiver.class).send();
			// Only the centre tile at the highest zoom is awaited; the loop below then checks
			// every other zoom.
			waitFor("the tiles loaded", () -> tile(LimeMapView.MAX_ZOOM_LEVEL, lat, lon).exists());
		} finally {
			// The original factory is restored only after no thread runs LoadTiles, so any
			// download still running keeps using the proxy.
			while (loadingTiles())
				Thread.sleep(50);
			factory.set(null, osmClients);
		}
		// For each zoom from MIN_ZOOM_LEVEL to MAX_ZOOM_LEVEL, both the centre tile and the
		// north-east corner tile must exist with non-zero length.
		for (int z = LimeMapView.MIN_ZOOM_LEVEL; z <= LimeMapView.MAX_ZOOM_LEVEL; z++)
			assertTrue("zoom " + z, tile(z, lat, lon).length() > 0 && tile(z, r.getBound_latne(), r.getBound_lonne()).length() > 0);
	}
}
