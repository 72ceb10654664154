/*
 * Two Robolectric tests run against StubServer, starting and resetting it first so records from an
 * earlier test are not counted. The first grants location permission and sets a last known GPS fix
 * before building the sign-up screen. It fills the form, checks that a CUIT with a wrong check
 * digit is refused, then saves and compares the server's record and the key screen that follows.
 * The second creates a client through SyncServiceVD, logs in with the returned key, syncs, and
 * orders one product through the picker. It then checks the order and subtotal the server
 * receives.
 */
package net.quavato.vdapp;

import static net.quavato.vdapp.TestData.text;
import static net.quavato.vdapp.TestData.toasts;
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

    /**
     * The casts throw unless the view holds a BitmapDrawable, so a passing check also proves an
     * image was set.
     */
    private static boolean hasBitmap(Activity a, int id) {
        return ((BitmapDrawable) ((ImageView) a.findViewById(id)).getDrawable()).getBitmap() != null;
    }

    @Test
    public void signUpStoresTheClientOnTheServerAndShowsItsKey() throws Exception {
        StubServer.start();
        StubServer.reset();
        TestData.user(context, TestData.SELLER_CONFIG);
        // Permission and fix are set before the activity is built, because VDGpsService reads the
        // last known fix once, when it is constructed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(-34.61);
        fix.setLongitude(-58.42);
        fix.setAccuracy(12.6f);
        shadowOf(context.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);

        ClienteAltaActivity alta = Robolectric.buildActivity(ClienteAltaActivity.class).setup().get();
        // Saving is only possible once the connection check ends, and that check writes its
        // message to txtError.
        TestData.await(() -> alta.findViewById(R.id.clienteAltaBotonGuardar).isEnabled());
        assertEquals("CONECTADO!", text(alta, R.id.txtError));

        // The apostrophe, ampersand, hash, slash and angle brackets here and in the address must
        // reach the server unchanged, as the exact comparison below checks.
        type(alta, R.id.txtNombre, "D'ANGELO & HIJOS #1");
        EditText cuit = alta.findViewById(R.id.txtCUIT);
        // With the CUIT weights 5,4,3,2,7,6,5,4,3,2, the first ten digits sum to 148. 148 mod 11
        // is 5, and 11 − 5 gives check digit 6, so ...787 is refused and ...786 is accepted.
        cuit.setText("20123456787");
        type(alta, R.id.txtDomicilio, "MITRE 300 1/2 <PB>");
        type(alta, R.id.txtTelefono, "4444-3333");
        type(alta, R.id.txtEmail, "ventas@nuevo.com");
        ((RadioButton) alta.findViewById(R.id.radioButtonLista2)).setChecked(true);
        // This first save only marks the CUIT field with an error.
        alta.findViewById(R.id.clienteAltaBotonGuardar).performClick();
        assertNotNull(cuit.getError());
        cuit.setText("20123456786");

        // The key button shows the fix taken from the location: an accuracy of 12.6 is rounded to
        // "13mts". A loading dialog stays open while the map image is produced.
        alta.findViewById(R.id.clienteAltaBotonCompratirKey).performClick();
        assertEquals("Lat=-34.61 Lng=-58.42", text(alta, R.id.txtLatLng));
        assertEquals("13mts", text(alta, R.id.txtAccuracy));
        // The dialog is captured right after the click, so the wait watches this dialog and no
        // later one.
        Dialog cargando = ShadowDialog.getLatestDialog();
        TestData.await(() -> !cargando.isShowing());
        assertTrue(hasBitmap(alta, R.id.imgLocation));

        alta.findViewById(R.id.clienteAltaBotonGuardar).performClick();
        // Saving runs in the background, so the test waits for the next screen to start before
        // reading the server.
        TestData.await(() -> shadowOf(alta).peekNextStartedActivity() != null);
        assertEquals(1, StubServer.clients().size());
        Map<String, String> cliente = StubServer.clients().get(0);
        // The checked second-list radio reaches the server as ListaID 3, and lat/lng keep the
        // values of the fix.
        assertEquals("D'ANGELO & HIJOS #1|20123456786|MITRE 300 1/2 <PB>|4444-3333|ventas@nuevo.com|3|-34.61|-58.42|12",
                String.join("|", cliente.get("RazonSocial"), cliente.get("CUIT"), cliente.get("Domicilio"), cliente.get("Telefono"),
                        cliente.get("Email"), cliente.get("ListaID"), cliente.get("lat"), cliente.get("lng"), cliente.get("VendedorID")));

        Intent next = shadowOf(alta).getNextStartedActivity();
        assertEquals(ClienteAltaOkActivity.class.getName(), next.getComponent().getClassName());
        ClienteAltaOkActivity ok = Robolectric.buildActivity(ClienteAltaOkActivity.class, next).setup().get();
        assertEquals("D'ANGELO & HIJOS #1", text(ok, R.id.txtCliente));
        // The key screen shows the llave the server stored for this client.
        assertEquals(cliente.get("llave"), text(ok, R.id.txtLlave));
        assertTrue(hasBitmap(ok, R.id.imgLlave) && hasBitmap(ok, R.id.imgDownload));
    }

    @Test
    public void theSignedUpClientsKeyMakesAClientUserWhoseOrderIsForItselfAtItsPrices() throws Exception {
        StubServer.start();
        StubServer.reset();
        // The client is created directly through SyncServiceVD, and the KEY tag of the reply is
        // the key the user types.
        String alta = new SyncServiceVD().putNuevoClienteWeb("<CLI><NOM>FERRETERIA EL CLAVO</NOM><CUI>0</CUI><DOM>SARMIENTO 50</DOM>"
                + "<LIS>2</LIS><TEL>4444-5555</TEL><LAT>0</LAT><LNG>0</LNG><VEN>12</VEN><EMA></EMA></CLI>");
        Activity settings = Start.follow(Start.launch());
        type(settings, R.id.editTextLlave, functions.extractTag(alta, "KEY"));
        settings.findViewById(R.id.buttonGuardar).performClick();
        // The wait continues until the key has produced a valid user.
        TestData.await(() -> new AndroidUser(context).Valid);

        Activity main = Start.launch();
        shadowOf(main).clickMenuItem(R.id.MnuOpcSyncFull);
        TestData.await(() -> toasts().contains("ACTUALIZACION COMPLETA!"));
        main.findViewById(R.id.buttonPedidos).performClick();
        Activity pedidos = Start.follow(main);
        pedidos.findViewById(R.id.pedidosBotonNuevoPedido).performClick();
        Activity pedido = Start.follow(pedidos);
        // A client user's new order opens on that client without a client being picked.
        assertEquals("12000001 FERRETERIA EL CLAVO SARMIENTO 50 L1", String.join(" ", text(pedido, R.id.pedidoTxtClienteID),
                text(pedido, R.id.pedidoTxtRazonSocial), text(pedido, R.id.pedidoTxtDomicilio), text(pedido, R.id.txtListaPrecio)));

        pedido.findViewById(R.id.pedidoBotonAgregar).performClick();
        Activity picker = Start.follow(pedido);
        type(picker, R.id.buscarProductoTxtBuscar, "cola");
        picker.findViewById(R.id.buscarProductoBotonBuscar).performClick();
        TestData.clickRow(picker.findViewById(R.id.buscarProductoListView), 0);
        Activity producto = Start.follow(picker);
        // 2 units at 132.0 give the 264.0 subtotal checked on the server at the end.
        assertEquals("132.0", text(producto, R.id.pedidoProductoPrecioTextView));
        type(producto, R.id.pedidoProductoEditTextCantidad, "2");
        producto.findViewById(R.id.pedidoProductoBotonGuardar).performClick();
        TestData.abrirPedido(context, "12000001").findViewById(R.id.pedidoBotonGuardar).performClick();

        // Only toasts shown after this point count, so the earlier sync's message cannot satisfy
        // the wait.
        int antes = toasts().size();
        Start.launch().findViewById(R.id.buttonSync).performClick();
        TestData.await(() -> toasts().subList(antes, toasts().size()).contains("ACTUALIZACION COMPLETA!"));
        assertTrue(toasts().subList(antes, toasts().size()).contains("ENVIO CORRECTO!"));
        assertEquals("12000001", StubServer.orders().get(0).get("cli"));
        assertEquals("264.0", StubServer.items().get(0).get("sub"));
    }
}
