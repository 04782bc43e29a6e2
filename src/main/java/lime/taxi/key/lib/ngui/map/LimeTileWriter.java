/*
 * Adds a freshness test to osmdroid's tile writer that decides whether a tile must be fetched
 * again. A tile needs downloading when its cache file is missing, older than
 * LimeMapView.EXPIRE_MILLIS, or empty. An exception during the check is logged and also counts as
 * needing a download.
 */
package lime.taxi.key.lib.ngui.map;

import java.io.File;
import java.util.Date;

import lime.taxi.key.lib.utils.LimeLogger;

import org.osmdroid.tileprovider.MapTile;
import org.osmdroid.tileprovider.modules.TileWriter;
import org.osmdroid.tileprovider.tilesource.ITileSource;

public class LimeTileWriter extends TileWriter {
    private LimeLogger logger = LimeLogger.getLog();

    public LimeTileWriter() {
        super();
        Thread.setDefaultUncaughtExceptionHandler(logger);
        logger.Log(true, "LimeTileWriter create");
    }

    public boolean getNeedDownload(ITileSource pTileSource, MapTile pTile) {
		final File file = new File(TILE_PATH_BASE, pTileSource.getTileRelativeFilenameString(pTile) + ".tile");

        if (file.exists()) {
            try {
                long timelast = file.lastModified();
                long timenow = new Date().getTime();
                // For example, a file last modified 31 days ago is earlier than now minus 30 days,
                // so it is fetched again, while a file 29 days old is kept if it is non-empty.
                boolean exp = timelast < timenow - LimeMapView.EXPIRE_MILLIS;
                if (exp == true)
                    return true;
                
                return file.length() == 0 ? true : false;

            } catch (Exception ex) {
                logger.LogExeption(true, "Exception downloading MapTile: " + pTile + " : ", ex);
            }
        }
        return true;
    }
}
