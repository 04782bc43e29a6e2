/*
 * Fetches a single map tile synchronously on the calling thread. loadTileSync wraps the tile in a
 * request state and passes it to an inner loader. The loader checks the cache age, network
 * availability and the tile URL before it makes an HTTP GET. The response body is buffered in
 * memory, written to the cache and decoded once, and the method returns the byte count, or 0 for
 * any skip or non-fatal failure. An unknown host or low memory is rethrown as
 * CantContinueException, so a caller looping over tiles can stop.
 */
package lime.taxi.key.lib.ngui.map;

import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.UnknownHostException;

import lime.taxi.key.lib.utils.LimeLogger;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.osmdroid.http.HttpClientFactory;
import org.osmdroid.tileprovider.MapTile;
import org.osmdroid.tileprovider.MapTileRequestState;
import org.osmdroid.tileprovider.modules.INetworkAvailablityCheck;
import org.osmdroid.tileprovider.modules.MapTileDownloader;
import org.osmdroid.tileprovider.modules.MapTileModuleProviderBase;
import org.osmdroid.tileprovider.modules.NetworkAvailabliltyCheck;
import org.osmdroid.tileprovider.tilesource.BitmapTileSourceBase;
import org.osmdroid.tileprovider.tilesource.ITileSource;
import org.osmdroid.tileprovider.tilesource.OnlineTileSourceBase;
import org.osmdroid.tileprovider.util.StreamUtils;

public class LimeSyncMapTileDownloader extends MapTileDownloader {
    private LimeLogger logger = LimeLogger.getLog();

	private TileLoader tileLoader;
    /**
     * The inner loader reads these fields instead of the superclass ones. The superclass is built
     * here without any network check.
     */
    protected final INetworkAvailablityCheck mNetworkAvailablityCheckLime;
    protected LimeTileWriter mFilesystemCacheLime;
    
	public LimeSyncMapTileDownloader(final Context ctx, final ITileSource pTileSource, final LimeTileWriter pFilesystemCache) {
		super(pTileSource, pFilesystemCache);
		logger = LimeLogger.getLog();
        Thread.setDefaultUncaughtExceptionHandler(logger);
		
        // this.new ties the loader to this downloader, which lets it reach getTileSource and the
        // Lime fields.
        tileLoader = this.new TileLoader();
        mNetworkAvailablityCheckLime = new NetworkAvailabliltyCheck(ctx);
        mFilesystemCacheLime = pFilesystemCache;
    }
	
	
	public int loadTileSync(final MapTile tile) throws CantContinueException{
		// The request lists only this module. No callback is passed because the result comes back
		// as the return value.
		MapTileRequestState rs = new MapTileRequestState(tile,new MapTileModuleProviderBase[]{ this },null);
		return tileLoader.loadTileSync(rs);
	}		

	protected class TileLoader extends MapTileDownloader.TileLoader {
        public static final boolean DEBUGMODE = false;
        public static final boolean DEBUG_TILE_PROVIDERS = true;

        protected TileLoader() {
            super();
        }
		
		public int loadTileSync(MapTileRequestState aState) throws CantContinueException{
	        // The cast requires an online tile source. Any other kind throws ClassCastException
	        // here, before the try block.
	        final OnlineTileSourceBase tileSource = (OnlineTileSourceBase) getTileSource();
	        if (tileSource == null) {
	            return 0;
	        }

	        InputStream in = null;
	        OutputStream out = null;
	        HttpClient client = null;
	        final MapTile tile = aState.getMapTile();

	        try {
	            // A cached file that exists, is non-empty and is still within the expiry window
	            // needs no fetch, so 0 is returned.
	            if(mFilesystemCacheLime.getNeedDownload(tileSource, tile) == false){
	            	return 0;
	            }

	            if (mNetworkAvailablityCheckLime != null
	                    && !mNetworkAvailablityCheckLime.getNetworkAvailable()) {
	            	return 0;
	            }

	            final String tileURLString = tileSource.getTileURLString(tile);

	            if (TextUtils.isEmpty(tileURLString)) {
	                return 0;
	            }

	            client = HttpClientFactory.createHttpClient();

	            final HttpUriRequest head = new HttpGet(tileURLString);
	            final HttpResponse response = client.execute(head);

                final StatusLine line = response.getStatusLine();
                // Any status other than 200 is logged and treated as a skip returning 0, not as an
                // exception.
                if (line.getStatusCode() != HttpStatus.SC_OK) {
            		logger.Log(true, "Problem downloading MapTile: " + tile + " HTTP response: " + line);
            		return 0;
                }
                final HttpEntity entity = response.getEntity();
                if (entity == null) {
            		logger.Log(true, "No content downloading MapTile: " + tile);
            		return 0;
            	}
                in = entity.getContent();

                // The whole body is held in memory so the same bytes can be written to the cache
                // first and then decoded.
                final ByteArrayOutputStream dataStream = new ByteArrayOutputStream();
                out = new BufferedOutputStream(dataStream,StreamUtils.IO_BUFFER_SIZE);
                StreamUtils.copy(in, out);
                out.flush();
                final byte[] data = dataStream.toByteArray();
                final ByteArrayInputStream byteStream = new ByteArrayInputStream(data);

                // Save the data to the filesystem cache
                if (mFilesystemCacheLime != null) {
                    mFilesystemCacheLime.saveFile(tileSource, tile, byteStream);
                    // reset moves the stream back to its start, so getDrawable reads the full tile
                    // even though saveFile has already consumed it.
                    byteStream.reset();
                }

                // The decoded drawable is not kept. Only a decoding failure such as
                // LowMemoryException changes the outcome. For example, a 15,000-byte tile that
                // decodes normally returns 15000.
                tileSource.getDrawable(byteStream);
                return data.length;
	        } catch (final UnknownHostException e) {
        		logger.LogExeption(false, "UnknownHostException downloading MapTile: " + tile + " : ", e);
        		// Fatal cases are rethrown so a caller working through many tiles can stop instead
        		// of failing on each tile in turn.
        		throw new CantContinueException(e);
	        } catch (final BitmapTileSourceBase.LowMemoryException e) {
        		logger.LogExeption(false, "LowMemoryException downloading MapTile: " + tile + " : ", e);
        		throw new CantContinueException(e);
	        } catch (final FileNotFoundException e) {
        		// A missing tile, other I/O errors and any other Throwable are only logged, and
        		// control falls through to return 0.
        		logger.LogExeption(false, "Tile not found: " + tile + " : ", e);
	        } catch (final IOException e) {
        		logger.LogExeption(false, "IOException downloading MapTile: " + tile + " : ", e);
	        } catch (final Throwable e) {
	        	logger.LogExeption(false, "Error downloading MapTile: " + tile, e);
	        } finally {
	            // Runs on every exit, including the early returns; the shutdown releases the
	            // tile's connection, read or not.
	            StreamUtils.closeStream(in);
	            StreamUtils.closeStream(out);
	            if (client != null) client.getConnectionManager().shutdown();
	        }
	        // Reached only after a logged non-fatal exception.
	        return 0;
		}
	}
}
