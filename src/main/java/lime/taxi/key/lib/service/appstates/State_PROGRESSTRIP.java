/*
 * Trip-in-progress state that collects incoming points into a live track; each entry replaces the
 * track with an empty list, so points from an earlier trip are dropped.
 */
package lime.taxi.key.lib.service.appstates;

import java.util.ArrayList;
import java.util.List;

import lime.taxi.key.lib.webAPIv1.Point;

import org.osmdroid.util.GeoPoint;

public class State_PROGRESSTRIP extends AbstractStateExecutingOrderOnServer {

	
	List<GeoPoint> liveTrack = new ArrayList<GeoPoint>();
	
	public State_PROGRESSTRIP(AppStateManager appState) {
		super(appState);
	}

	@Override
	public void enterState() {
		super.enterState();
		liveTrack = new ArrayList<GeoPoint>();
	}

	public List<GeoPoint> getLiveTrack() {
		return liveTrack;
	}

	@Override
	public String getStateDescription() {
		return "Начало поездки, запущен таксометр";
	}

	@Override
	public void addPoint(Point point) {
		// Null points are skipped; each other point becomes a GeoPoint from its lat and lon.
		if(point!=null)
			liveTrack.add(new GeoPoint(point.getLat(), point.getLon()) );
	}

	@Override
	public void newOrder() {
		appStateManager.COMPOSINGORDER.switchTo();
	}
	
}
