/*
 * Downloads map tiles around the centre of the current config's bounding box, one zoom level at a
 * time from minimum to maximum. On each level it walks outward from the centre tile in a square
 * spiral, adding up the byte counts returned for each tile. It stops after a level once the
 * running total passes the download limit. loadTiles creates the downloader that loadOneTile uses.
 */
package lime.taxi.key.lib.updater;

import android.graphics.Point;

import lime.taxi.key.lib.dao.Settings;
import lime.taxi.key.lib.ngui.map.LimeMapView;
import lime.taxi.key.lib.ngui.map.LimeSyncMapTileDownloader;
import lime.taxi.key.lib.ngui.map.LimeTileWriter;
import lime.taxi.key.lib.utils.LimeLogger;
import lime.taxi.key.lib.webAPIv1.Config;

import org.osmdroid.tileprovider.MapTile;
import org.osmdroid.tileprovider.tilesource.TileSourceFactory;
import org.osmdroid.util.TileSystem;

public class LoadTiles {
    Settings prefs;
    LimeSyncMapTileDownloader tileDownloader;
    private LimeLogger logger;
    double centerLat;
    double centerLon;

    public LoadTiles(Settings prefs) {
        this.prefs=prefs;
        logger = LimeLogger.getLog();
        Thread.setDefaultUncaughtExceptionHandler(logger);
    }

    public void loadTiles() {
        Config config = prefs.getCurrentConfig();
        // NullConfig is compared by reference, and without a config nothing is downloaded.
        if (config != Settings.NullConfig) {
            centerLat = (config.getBound_latne()+config.getBound_latsw())/2;
            centerLon = (config.getBound_lonne()+config.getBound_lonsw())/2;
            tileDownloader = new LimeSyncMapTileDownloader(prefs.getContext(), TileSourceFactory.MAPNIK, new LimeTileWriter());
            int size=0;
            try {
                int startZoom = LimeMapView.MIN_ZOOM_LEVEL;
                Point pt=new Point();
                Point ptTile=new Point();
                for (int z = startZoom; z <= LimeMapView.MAX_ZOOM_LEVEL; z++) {//Уровень
                    logger.Log(true,"z="+z);

                    // The centre is first projected to pixel coordinates at zoom z and then
                    // converted to tile indices.
                    TileSystem.LatLongToPixelXY(centerLat,centerLon,z ,pt);
                    TileSystem.PixelXYToTileXY(pt.x,pt.y,ptTile);
                    int x=ptTile.x;
                    int y=ptTile.y;
                    int turtleDelta=0;// number of spiral turns

                    logger.Log(true,"center x="+x+", y="+y);


                    TileSystem.LatLongToPixelXY(config.getBound_latne(), config.getBound_lonne() ,z ,pt);
                    TileSystem.PixelXYToTileXY(pt.x, pt.y ,ptTile);
                    int xNE=ptTile.x;
                    int yNE=ptTile.y;
                    // The number of spiral rings is the larger tile distance to the NE corner.
                    // With a centre at (10,20) and NE at (13,18), that is max(3,2)=3 rings, and it
                    // is at least 1.
                    if (Math.abs(xNE-x)>=Math.abs(yNE-y)) turtleDelta=Math.abs(xNE-x);
                    else turtleDelta=Math.abs(yNE-y);
                    if (turtleDelta==0) turtleDelta=1;

                    // The spiral starts from the right-hand neighbour of the centre tile. Ring j
                    // goes up 2j+1, left 2j+2, down 2j+2 and right 2j+3 tiles, which is 8j+8 tiles
                    // per ring. For 3 rings that makes 2+8+16+24=50 tiles on the level.
                    size+=loadOneTile(z, x, y);x++;size+=loadOneTile(z, x, y);
                    for (int j = 0; j < turtleDelta; j++) {//от центра x,y формируем спираль
                        //1 шаг
                        for (int i=1;i<=(j*2+1);i++) {y--;size+=loadOneTile(z, x, y);}//вверх
                        //2 шаг
                        for (int i=1;i<=(j*2+2);i++) {x--;size+=loadOneTile(z, x, y);}//влево
                        //3 шаг
                        for (int i=1;i<=(j*2+2);i++) {y++;size+=loadOneTile(z, x, y);}//вниз
                        //4 шаг
                        for (int i=1;i<=(j*2+3);i++) {x++;size+=loadOneTile(z, x, y);}//вправо
                    }
                    logger.Log(true, "======================== size=" + size);
                    // size is cumulative over all levels and is checked only after a whole level
                    // ends. Integer division truncates it, so 5,500,000 bytes counts as 5 MB.
                    if ((size/1024/1024)>LimeMapView.DOWNLOAD_LIMIT_MB) {
                        break;
                    }
                 }
            } catch (Exception e) {
                // Any exception here ends the remaining levels, not just the current one.
                logger.LogExeption(true, "Ошибка в цикле загрузки: ", e);
            }

        }
    }

    /**
     * Returns the downloader's byte count, or 0 on any exception, including when loadTiles has not
     * yet created the downloader, so failed tiles count as empty.
     */
    public int loadOneTile(int z,int x,int y){
        int size=0;
        MapTile tile;
        try {
            tile = new MapTile(z, x, y);
                size = tileDownloader.loadTileSync(tile);
        } catch (Exception e) {
        }
        return size;
    }
}
