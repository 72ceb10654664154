/*
 * Runs the clients' map screen, MapsActivity2, in two modes. Started bare, it shows one marker per
 * located client, with an icon that tells whether the client has an order. Started with a client's
 * extras, it lets that client be placed by long press or at the GPS position and then saved.
 * Markers are read from the map's overlays, and saved coordinates are read back from the client
 * table through selectCoords.
 */
package net.quavato.vdapp;

import static net.quavato.vdapp.TestData.fix;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.Overlay;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The clients' map and a client's location set from it. */
@RunWith(RobolectricTestRunner.class)
public class MapTest {

    private final Application context = RuntimeEnvironment.getApplication();

    @Before
    public void clientes() {
        // The catalogue provides client 1, which has a location, and client 2, which has none.
        TestData.catalogue(context);
    }

    @Test
    public void locatedClientsAreMarkedAndToldApartByPendingOrders() {
        VDDatabaseClienteAdapter clientes = new VDDatabaseClienteAdapter(context).open();
        // Client 3 gets a location so that it is marked, and an order so that it is drawn with the
        // pending-order icon.
        clientes.updateSync("3", "DESPENSA NORTE", "0", "MITRE 300", "4444-3333", "CF", "1", "1", "1", "0", "0", "-34.5900", "-58.4000");
        clientes.close();
        VDDatabasePedidoAdapter pedidos = new VDDatabasePedidoAdapter(context).open();
        pedidos.insert("12000041", "3", "3", "41", "$120.50", "", "2024/03/07 14:05:09", "", "", "0");
        pedidos.close();

        // as the main screen's map button starts it
        MapsActivity2 screen = Robolectric.buildActivity(MapsActivity2.class, new Intent(context, MapsActivity2.class)).setup().get();
        List<Marker> marcas = marcas(screen);
        // Client 2 has no location and gets no marker, so only clients 1 and 3 are marked, in that
        // order.
        assertEquals(2, marcas.size());
        assertEquals("1 - ALMACEN DON PEPE", marcas.get(0).getTitle());
        assertEquals(-34.6037, marcas.get(0).getPosition().getLatitude(), 1e-9);
        // Client 1 has no order, so it gets the no-order icon.
        assertEquals(R.drawable.mapa_cliente_sin_pedido, shadowOf(marcas.get(0).getIcon()).getCreatedFromResId());
        assertEquals("3 - DESPENSA NORTE", marcas.get(1).getTitle());
        assertEquals(R.drawable.mapa_cliente_con_pedido, shadowOf(marcas.get(1).getIcon()).getCreatedFromResId());
    }

    @Test
    public void clientWithoutLocationIsPlacedByLongPressAndSaved() {
        // A GPS position is set before the screen starts.
        fix(-34.62, -58.44);
        MapsActivity2 screen = Robolectric.buildActivity(MapsActivity2.class, paraCliente("2", "KIOSCO LA ESQUINA")).setup().get();
        // Nothing can be saved until the client has a marker.
        assertFalse(screen.findViewById(R.id.mapaBotonGuardar).isEnabled());

        MapView map = screen.findViewById(R.id.mapaMapView);
        // The press goes to the centre of the map view.
        float x = map.getWidth() / 2f, y = map.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        map.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Two seconds of looper time between down and up turn the touch into a long press, which
        // drops one marker.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        map.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        assertEquals(1, marcas(screen).size());

        screen.findViewById(R.id.mapaBotonGuardar).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // The saved point matches the GPS position to within 0.001. The test therefore expects the
        // map to open centred there, so the centre press lands on it.
        double[] guardado = coordenadas("2");
        assertEquals(-34.62, guardado[0], 1e-3);
        assertEquals(-58.44, guardado[1], 1e-3);
    }

    @Test
    public void miPosicionPlacesTheClientAtTheGpsFixOnlyWhenThereIsOne() {
        MapsActivity2 screen = Robolectric.buildActivity(MapsActivity2.class, paraCliente("2", "KIOSCO LA ESQUINA")).setup().get();
        // With no GPS position yet, Mi posición places nothing and saving stays disabled.
        screen.findViewById(R.id.mapaBotonMiPosicion).performClick();
        assertTrue(marcas(screen).isEmpty());
        assertFalse(screen.findViewById(R.id.mapaBotonGuardar).isEnabled());

        fix(-34.6101, -58.4202);
        screen.findViewById(R.id.mapaBotonMiPosicion).performClick();
        screen.findViewById(R.id.mapaBotonGuardar).performClick();
        // Once a position exists, the client is saved exactly at it, to within 1e-9.
        double[] guardado = coordenadas("2");
        assertEquals(-34.6101, guardado[0], 1e-9);
        assertEquals(-58.4202, guardado[1], 1e-9);
    }

    /** The extras the client-info screen puts for a client with no location. */
    private Intent paraCliente(String id, String nombre) {
        // Coordinates of "0.0" mark a client that has no location.
        return new Intent(context, MapsActivity2.class).putExtra("lat", "0.0").putExtra("lng", "0.0")
                .putExtra("nombre", nombre).putExtra("clienteid", id);
    }

    private static List<Marker> marcas(MapsActivity2 screen) {
        List<Marker> marcas = new ArrayList<Marker>();
        // Other overlays are skipped; only markers are collected, in overlay order.
        for (Overlay o : ((MapView) screen.findViewById(R.id.mapaMapView)).getOverlays()) {
            if (o instanceof Marker) marcas.add((Marker) o);
        }
        return marcas;
    }

    private double[] coordenadas(String clienteId) {
        VDDatabaseClienteAdapter clientes = new VDDatabaseClienteAdapter(context).open();
        Cursor c = clientes.selectCoords();
        double[] resp = null;
        // Columns 1 and 2 hold latitude and longitude, and column 3 holds the client id. The
        // result is null when the client has no row, and when several rows match the last one
        // wins.
        for (boolean ok = c.moveToFirst(); ok; ok = c.moveToNext()) {
            if (clienteId.equals(c.getString(3))) resp = new double[] {c.getDouble(1), c.getDouble(2)};
        }
        c.close();
        clientes.close();
        return resp;
    }
}
