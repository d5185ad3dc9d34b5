/*
 * Tests of the client map screen, opened by selecting a client row and pressing the map button.
 * gps() puts a last known GPS fix on Robolectric's LocationManager shadow before the map opens;
 * without a fix, the route starts from another point. Each test waits for the arrival label to be
 * filled. It then reads the marker and polyline from the map behind MapaCliente.fm, together with
 * the address, distance and time labels.
 */
package com.fenmenia.forcavenda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class MapaTest {

	clientes list;

	@Before
	public void start() throws Exception {
		Seed.standIns();
		menu m = Seed.openMenu();
		m.findViewById(R.id.clientes).performClick();
		list = Seed.open(m, clientes.class);
	}

	/**
	 * Must run before map(), so the fix is already in place when the screen looks for a location.
	 */
	static void gps(double lat, double lng) {
		Location fix = new Location("gps");
		fix.setLatitude(lat);
		fix.setLongitude(lng);
		Shadows.shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation("gps", fix);
	}

	/**
	 * Row 1 has a stored position; for row 0 the test expects the postal code to be geocoded.
	 */
	MapaCliente map(int row) {
		Seed.row(list.findViewById(R.id.cliGrClientes), row);
		list.findViewById(R.id.cliBtMapa).performClick();
		return Seed.open(list, MapaCliente.class);
	}

	/**
	 * Reads the map through the static MapaCliente.fm, so it reflects the map screen opened last.
	 */
	static GoogleMap shown() {
		return MapaCliente.fm.getMap();
	}

	@Test
	public void storedClientPositionAndGpsFixGiveMarkerAndRoute() throws Exception {
		gps(-22.9100, -47.0650);
		MapaCliente screen = map(1);
		// The test waits on the arrival label before reading any map state.
		Seed.until(() -> Seed.text(screen, R.id.auxLocalChegada).length() > 0);
		assertEquals(new LatLng(-22.9056, -47.0608), shown().getMarkers().get(0).getPosition());
		assertEquals("De Centro, Campinas - SP", Seed.text(screen, R.id.auxLocalPartida));
		assertEquals("Até Rua A, Centro, Campinas - SP", Seed.text(screen, R.id.auxLocalChegada));
		// Only the form of the distance and time texts is checked, with the digits left open.
		assertTrue(Seed.text(screen, R.id.auxLocalDistancia).matches("Distancia entre os pontos : 0\\.\\d km"));
		assertTrue(Seed.text(screen, R.id.auxDisTemp).matches("Tempo sem transito, entre os pontos  : \\d+ mins"));
		// The route's points contain the GPS fix itself, as the first step's start location.
		assertTrue(shown().getPolylines().get(0).getPoints().contains(new LatLng(-22.91, -47.065)));

		View panel = screen.findViewById(R.id.pnContMaisInfoMapa);
		// The info button toggles the panel: the first press shows it, the second hides it with
		// GONE.
		screen.findViewById(R.id.btnControlaMaisInfo).performClick();
		assertEquals(View.VISIBLE, panel.getVisibility());
		screen.findViewById(R.id.btnControlaMaisInfo).performClick();
		assertEquals(View.GONE, panel.getVisibility());
		screen.findViewById(R.id.btVoltar).performClick();
		assertTrue(screen.isFinishing());
	}

	@Test
	public void withoutGpsTheRouteStartsAtTheStoreAndThePostalCodeIsGeocoded() throws Exception {
		MapaCliente screen = map(0);
		Seed.until(() -> Seed.text(screen, R.id.auxLocalChegada).length() > 0);
		// With no GPS fix, the marker lands on the same point that the first test used as its fix.
		assertEquals(new LatLng(-22.91, -47.065), shown().getMarkers().get(0).getPosition());
		assertEquals("De Centro, Campinas - SP", Seed.text(screen, R.id.auxLocalPartida));
	}

	@Test
	public void unknownPostalCodeLeavesTheLocationUnavailable() throws Exception {
		// An unknown postal code for client 12, which is row 0, gives the unavailable alert
		// instead of a route.
		menu.csmobile.executeSQL("update mxclicfi set cficepcli = '99999-999' where cficodcli = 12");
		map(0);
		assertEquals("Localização indisponível.", Seed.alert());
	}
}
