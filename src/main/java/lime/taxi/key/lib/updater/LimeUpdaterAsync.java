/*
 * Offers a tile-download call over bounds and a zoom range; its body is empty.
 */
package lime.taxi.key.lib.updater;

import org.osmdroid.util.GeoPoint;

public class LimeUpdaterAsync {


   public void startDownloadAllTiles(GeoPoint borderNE, GeoPoint borderSW,int minZoom,int maxZoom)
   {
   }
}
