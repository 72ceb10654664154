package net.quavato.vdapp;

import static net.quavato.vdapp.TestData.text;
import static net.quavato.vdapp.TestData.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

/** Client sign-up against the server stand-in: the form, its position and map, the key and its QR codes. */
@RunWith(RobolectricTestRunner.class)
public class ClienteAltaTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private static boolean hasBitmap(Activity a, int id) {
        return ((BitmapDrawable) ((ImageView) a.findViewById(id)).getDrawable()).getBitmap() != null;
    }

    @Test
    public void signUpStoresTheClientOnTheServerAndShowsItsKey() throws Exception {
        StubServer.start();
        StubServer.reset();
        TestData.user(context, TestData.SELLER_CONFIG);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(-34.61);
        fix.setLongitude(-58.42);
        fix.setAccuracy(12.6f);
        shadowOf(context.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);

        ClienteAltaActivity alta = Robolectric.buildActivity(ClienteAltaActivity.class).setup().get();
        TestData.await(() -> alta.findViewById(R.id.clienteAltaBotonGuardar).isEnabled());
        assertEquals("CONECTADO!", text(alta, R.id.txtError));

        type(alta, R.id.txtNombre, "ALMACEN NUEVO");
        EditText cuit = alta.findViewById(R.id.txtCUIT);
        cuit.setText("20123456787");
        type(alta, R.id.txtDomicilio, "MITRE 300");
        type(alta, R.id.txtTelefono, "4444-3333");
        type(alta, R.id.txtEmail, "ventas@nuevo.com");
        ((RadioButton) alta.findViewById(R.id.radioButtonLista2)).setChecked(true);
        alta.findViewById(R.id.clienteAltaBotonGuardar).performClick();
        assertNotNull(cuit.getError());
        cuit.setText("20123456786");

        alta.findViewById(R.id.clienteAltaBotonCompratirKey).performClick();
        assertEquals("Lat=-34.61 Lng=-58.42", text(alta, R.id.txtLatLng));
        assertEquals("13mts", text(alta, R.id.txtAccuracy));
        Dialog cargando = ShadowDialog.getLatestDialog();
        TestData.await(() -> !cargando.isShowing());
        assertTrue(hasBitmap(alta, R.id.imgLocation));

        alta.findViewById(R.id.clienteAltaBotonGuardar).performClick();
        TestData.await(() -> shadowOf(alta).peekNextStartedActivity() != null);
        assertEquals(1, StubServer.clients().size());
        Map<String, String> cliente = StubServer.clients().get(0);
        assertEquals("ALMACEN NUEVO|20123456786|MITRE 300|4444-3333|ventas@nuevo.com|3|-34.61|-58.42|12",
                String.join("|", cliente.get("RazonSocial"), cliente.get("CUIT"), cliente.get("Domicilio"), cliente.get("Telefono"),
                        cliente.get("Email"), cliente.get("ListaID"), cliente.get("lat"), cliente.get("lng"), cliente.get("VendedorID")));

        Intent next = shadowOf(alta).getNextStartedActivity();
        assertEquals(ClienteAltaOkActivity.class.getName(), next.getComponent().getClassName());
        ClienteAltaOkActivity ok = Robolectric.buildActivity(ClienteAltaOkActivity.class, next).setup().get();
        assertEquals("ALMACEN NUEVO", text(ok, R.id.txtCliente));
        assertEquals(cliente.get("llave"), text(ok, R.id.txtLlave));
        assertTrue(hasBitmap(ok, R.id.imgLlave) && hasBitmap(ok, R.id.imgDownload));
    }
}
