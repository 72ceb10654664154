/*
 * Shows clients on an osmdroid map in two modes, chosen by whether a clienteid extra is present.
 * The all-clients mode reads every located client, adds a marker for each and fits the view to
 * them. The single-client mode centres on the stored point, the GPS fix or a wide view. It then
 * lets a long press, the position button or a drag place one marker. Saving writes that marker's
 * position to the client and returns RESULT_OK.
 */
package net.quavato.vdapp;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;

import org.osmdroid.config.Configuration;
import org.osmdroid.events.MapEventsReceiver;
import org.osmdroid.util.BoundingBox;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.MapEventsOverlay;
import org.osmdroid.views.overlay.Marker;

import java.util.ArrayList;
import java.util.List;

/**
 * Mapa de clientes. Sin extras muestra todos los clientes ubicados, verdes los que tienen pedidos
 * pendientes y rojos los que no. Con los extras lat, lng, nombre y clienteid muestra ese cliente:
 * una pulsacion larga en el mapa o "Mi posicion" lo ubica y "Guardar ubicacion" lo guarda.
 */
public class MapsActivity2 extends Activity {

	//region Variables
	private MapView mapa;
	private Button btnMiPosicion;
	private Button btnGuardar;
	private String clienteID;
	private String nombre;
	/**
	 * Null until the client is first placed; Guardar is only enabled after that, so
	 * guardarUbicacion always finds a marker.
	 */
	private Marker marcaCliente = null;
	//endregion

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Loaded before setContentView, so the MapView built from the layout picks up these
		// settings.
		Configuration.getInstance().load(getApplicationContext(), PreferenceManager.getDefaultSharedPreferences(getApplicationContext()));
		Configuration.getInstance().setUserAgentValue(getPackageName());
		setContentView(R.layout.mapa);

		mapa = (MapView) findViewById(R.id.mapaMapView);
		mapa.setMultiTouchControls(true);
		btnMiPosicion = (Button) findViewById(R.id.mapaBotonMiPosicion);
		btnGuardar = (Button) findViewById(R.id.mapaBotonGuardar);

		Intent intent = getIntent();
		clienteID = intent.getStringExtra("clienteid");
		// No clienteid means the all-clients mode, where nothing can be moved or saved.
		if (clienteID == null) {
			btnMiPosicion.setVisibility(View.GONE);
			btnGuardar.setVisibility(View.GONE);
			mostrarClientes();
		} else {
			nombre = intent.getStringExtra("nombre");
			mostrarCliente(Double.valueOf(intent.getStringExtra("lat")), Double.valueOf(intent.getStringExtra("lng")));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The map gets each resume and pause so it can start and stop its own work with the
		// activity.
		mapa.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapa.onPause();
	}

	/**
	 * The icon and snippet depend only on conPedido; the centre anchor puts the icon's middle on
	 * the point.
	 */
	private Marker agregarMarca(GeoPoint punto, String titulo, boolean conPedido) {
		Marker marca = new Marker(mapa);
		marca.setPosition(punto);
		marca.setTitle(titulo);
		marca.setSnippet(conPedido ? "Con pedidos pendientes" : "Sin pedidos pendientes");
		marca.setIcon(getResources().getDrawable(conPedido ? R.drawable.mapa_cliente_con_pedido : R.drawable.mapa_cliente_sin_pedido));
		marca.setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_CENTER);
		mapa.getOverlays().add(marca);
		return marca;
	}

	//region Todos los clientes
	private void mostrarClientes() {
		final List<GeoPoint> puntos = new ArrayList<GeoPoint>();
		VDDatabaseClienteAdapter clienteDB = new VDDatabaseClienteAdapter(this).open();
		Cursor mCursor = clienteDB.selectCoords();
		// The loop only runs when the query returned rows; with none, puntos stays empty and the
		// view is left as it was.
		if (mCursor != null && mCursor.getCount() > 0) {
			do {
				// 0 RazonSocial, 1 Lat, 2 Lng, 3 ClienteID, 4 cantidad de pedidos
				GeoPoint punto = new GeoPoint(Double.valueOf(mCursor.getString(1)), Double.valueOf(mCursor.getString(2)));
				// The title is "ClienteID - RazonSocial", and any pending-order count above 0
				// gives the with-orders icon.
				agregarMarca(punto, mCursor.getString(3) + " - " + mCursor.getString(0), mCursor.getInt(4) > 0);
				puntos.add(punto);
			} while (mCursor.moveToNext());
		}
		if (mCursor != null) mCursor.close();
		clienteDB.close();

		if (puntos.isEmpty()) return;
		// A single client is shown at zoom 16 on its own point; this is also the starting view for
		// several.
		mapa.getController().setZoom(16.0);
		mapa.getController().setCenter(puntos.get(0));
		// With two or more points, the fit waits for the first layout, when the map has its size.
		// It uses a 60 pixel border so edge markers stay in view.
		if (puntos.size() > 1) {
			mapa.addOnFirstLayoutListener(new MapView.OnFirstLayoutListener() {
				public void onFirstLayout(View v, int left, int top, int right, int bottom) {
					mapa.zoomToBoundingBox(BoundingBox.fromGeoPoints(puntos), false, 60);
				}
			});
		}
	}
	//endregion

	//region Un cliente
	private void mostrarCliente(double lat, double lng) {
		mapa.getController().setZoom(17.0);
		// A 0 in either coordinate counts as not yet located; lat -34.6 with lng 0 would take the
		// GPS path.
		if (lat != 0 && lng != 0) {
			ubicarCliente(new GeoPoint(lat, lng));
		} else {
			// With no stored point, the map centres on the phone's fix and places no marker.
			VDGpsService gps = new VDGpsService(this);
			if (gps.canGetLocation()) {
				mapa.getController().setCenter(new GeoPoint(gps.getLatitude(), gps.getLongitude()));
			} else {
				// Without a fix, zoom 5 gives a wide view around the map's default centre.
				mapa.getController().setZoom(5.0);
			}
			// GPS is released right after one reading.
			gps.stopUsingGPS();
		}
		// nada que guardar hasta que el usuario ubique al cliente
		btnGuardar.setEnabled(false);

		mapa.getOverlays().add(new MapEventsOverlay(new MapEventsReceiver() {
			// Single taps are not handled; returning false lets other overlays receive them.
			public boolean singleTapConfirmedHelper(GeoPoint p) {
				return false;
			}

			// A long press places or moves the client, and returning true consumes the event.
			public boolean longPressHelper(GeoPoint p) {
				ubicarCliente(p);
				return true;
			}
		}));

		btnMiPosicion.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				VDGpsService gps = new VDGpsService(MapsActivity2.this);
				if (gps.canGetLocation()) {
					ubicarCliente(new GeoPoint(gps.getLatitude(), gps.getLongitude()));
				} else {
					functions.messageBoxCool("GPS", "No se pudo obtener su posicion.", getApplicationContext(), MapsActivity2.this, 2);
				}
				gps.stopUsingGPS();
			}
		});

		btnGuardar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				guardarUbicacion();
			}
		});
	}

	/** Pone (o mueve) la marca del cliente en el punto y la centra; queda por guardar. */
	private void ubicarCliente(GeoPoint punto) {
		// The marker is created once, with its look read from the database; later calls only move
		// it.
		if (marcaCliente == null) {
			VDDatabaseClienteAdapter clienteDB = new VDDatabaseClienteAdapter(this).open();
			// Here selectCoords with an int returns the flag that chooses the with-orders or
			// without-orders icon.
			boolean conPedido = clienteDB.selectCoords(Integer.valueOf(clienteID));
			clienteDB.close();
			marcaCliente = agregarMarca(punto, nombre, conPedido);
			// A drag moves the marker without calling ubicarCliente, and guardarUbicacion still
			// reads the dragged position.
			marcaCliente.setDraggable(true);
		}
		marcaCliente.setPosition(punto);
		mapa.getController().setCenter(punto);
		mapa.invalidate();
		// Enabled only once a marker exists, so saving cannot run without one.
		btnGuardar.setEnabled(true);
	}

	private void guardarUbicacion() {
		// Reads the marker's current position, so a later drag is what gets saved.
		GeoPoint punto = marcaCliente.getPosition();
		VDDatabaseClienteAdapter clienteDB = new VDDatabaseClienteAdapter(this).open();
		// The coordinates are stored as strings, the form the constructor reads back through
		// Double.valueOf.
		clienteDB.updateCoords(clienteID, String.valueOf(punto.getLatitude()), String.valueOf(punto.getLongitude()));
		clienteDB.close();
		functions.messageBoxCool("Ubicacion guardada", nombre, getApplicationContext(), this, 1);
		// RESULT_OK tells the caller the client's coordinates changed.
		setResult(Activity.RESULT_OK);
		finish();
	}
	//endregion
}
