/*
 * Builds an osmdroid provider array that tries the filesystem cache first for each tile and
 * downloads the tile when the cache cannot supply it. The two shorter constructors default to the
 * MAPNIK source, and they build the receiver and network check from the context. Downloaded tiles
 * are saved through a LimeTileWriter.
 */
package lime.taxi.key.lib.ngui.map;

import android.content.Context;

import org.osmdroid.tileprovider.IRegisterReceiver;
import org.osmdroid.tileprovider.MapTileProviderArray;
import org.osmdroid.tileprovider.modules.INetworkAvailablityCheck;
import org.osmdroid.tileprovider.modules.MapTileDownloader;
import org.osmdroid.tileprovider.modules.MapTileFilesystemProvider;
import org.osmdroid.tileprovider.modules.NetworkAvailabliltyCheck;
import org.osmdroid.tileprovider.modules.TileWriter;
import org.osmdroid.tileprovider.tilesource.ITileSource;
import org.osmdroid.tileprovider.tilesource.TileSourceFactory;
import org.osmdroid.tileprovider.util.SimpleRegisterReceiver;

public class LimeMapTileProvider extends MapTileProviderArray
{
    public LimeMapTileProvider(final Context pContext) {
        this(pContext, TileSourceFactory.MAPNIK);
    }

    public LimeMapTileProvider(final Context pContext, final ITileSource pTileSource) {
        this(new SimpleRegisterReceiver(pContext), new NetworkAvailabliltyCheck(pContext), pTileSource);
    }

    public LimeMapTileProvider(IRegisterReceiver pRegisterReceiver, INetworkAvailablityCheck aNetworkAvailablityCheck, ITileSource pTileSource) {
        super(pTileSource, pRegisterReceiver);

        TileWriter tileWriter = new LimeTileWriter();
        MapTileFilesystemProvider fileSystemProvider = new MapTileFilesystemProvider(pRegisterReceiver, pTileSource);
        // Added before the downloader because the array asks its providers in list order, so
        // cached tiles are used before any network request is made.
        mTileProviderList.add(fileSystemProvider);

        MapTileDownloader downloaderProvider = new MapTileDownloader(pTileSource, tileWriter, aNetworkAvailablityCheck);
        mTileProviderList.add(downloaderProvider);
    }
}
