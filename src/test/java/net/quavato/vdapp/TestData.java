package net.quavato.vdapp;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Data the tests start from, written through the app's own adapters the way a sync writes it:
 * a configured seller and a small catalogue (families, a brand, products with prices and stock,
 * clients). Screens' own extra data (combos, sales) is added by their tests.
 */
final class TestData {

    /**
     * Laid out like SoapObject.toString() of the GetUserData reply, the text the app reads its
     * user from; vid 12 is the seller the other tests expect.
     */
    static final String SELLER_CONFIG = "GetUserDataResponse{GetUserDataResult=<uid>7</uid><nom>ana</nom>"
            + "<nco>Ana Perez</nco><vid>12</vid><ppe>3</ppe><npe>40</npe><pcb>3</pcb><ncb>9</ncb><tid>1</tid>"
            + "<cli>0</cli><cwk>0</cwk><wke>WK12</wke><ecl>False</ecl><rli>True</rli>; }";

    private TestData() {
    }

    /** Saves the given config as the app's user, as SettingsActivity does. */
    static void user(Context context, String config) throws Exception {
        // MODE_PRIVATE overwrites the file, so a second call keeps only the last config.
        try (FileOutputStream out = context.openFileOutput("VDConfig.VDC", Context.MODE_PRIVATE)) {
            out.write(config.getBytes("UTF-8"));
        }
    }

    /**
     * Families BEBIDAS (1) with its child GASEOSAS (2), and ALMACEN (3); products 101 and 102 in
     * GASEOSAS and 103 in ALMACEN with list-1 prices 120, 60 and 90 and lists 2 to 4 as 10, 20
     * and 30 percent over it; clients 1 (list 1, located) and 2 (list 2, no location).
     */
    static void catalogue(Context context) {
        VDDatabaseProductoMarcaAdapter marcas = new VDDatabaseProductoMarcaAdapter(context).open();
        marcas.updateSync("1", "MARCA UNO");
        marcas.close();

        VDDatabaseProductoFamiliaAdapter familias = new VDDatabaseProductoFamiliaAdapter(context).open();
        // A family's path lists its ancestors' ids padded to four digits, so GASEOSAS
        // (_0001_0002_) sits under BEBIDAS (_0001_).
        familias.updateSync("1", "_0001_", "BEBIDAS");
        familias.updateSync("2", "_0001_0002_", "GASEOSAS");
        familias.updateSync("3", "_0003_", "ALMACEN");
        familias.close();

        VDDatabaseProductoAdapter productos = new VDDatabaseProductoAdapter(context).open();
        // The second value is the brand (1) and the third the family: GASEOSAS (2) for 101 and
        // 102, ALMACEN (3) for 103.
        productos.updateSync("101", "1", "2", "COLA 2L (C6)", "COLA", "retornable", "false", "6", "1", "false", "", "", "0");
        productos.updateSync("102", "1", "2", "AGUA 1.5L (C12)", "AGUA", "", "false", "12", "1", "false", "", "", "0");
        productos.updateSync("103", "1", "3", "YERBA 1KG (C10)", "YERBA", "", "false", "10", "1", "false", "", "", "0");
        productos.close();

        VDDatabaseProductoListaPrecioAdapter listas = new VDDatabaseProductoListaPrecioAdapter(context).open();
        VDDatabaseProductoListaPrecioItemAdapter precios = new VDDatabaseProductoListaPrecioItemAdapter(context).open();
        String[] productoIds = {"101", "102", "103"};
        // Row lista - 1 holds list lista's values: prices for list 1 and percentages over it for
        // lists 2 to 4.
        String[][] valores = {{"120", "60", "90"}, {"10", "10", "10"}, {"20", "20", "20"}, {"30", "30", "30"}};
        for (int lista = 1; lista <= 4; lista++) {
            // List 1 is named FINAL and lists 2 to 4 LISTA 1 to LISTA 3.
            listas.updateSync(String.valueOf(lista), "2020-01-01", "2099-12-31", lista == 1 ? "FINAL" : "LISTA " + (lista - 1));
            for (int p = 0; p < productoIds.length; p++) {
                // Item ids are lista * 100 + index, so each list and product pair gets its own id:
                // list 3 and product 102 give 301.
                precios.updateSync(String.valueOf(lista * 100 + p), String.valueOf(lista), productoIds[p], valores[lista - 1][p]);
            }
        }
        precios.close();
        listas.close();

        VDDatabaseProductoStockAdapter stock = new VDDatabaseProductoStockAdapter(context).open();
        stock.updateSync("101", "50", "5", "10", "0");
        stock.updateSync("102", "30", "5", "10", "0");
        stock.updateSync("103", "0", "5", "10", "0");
        stock.close();

        VDDatabaseClienteListaPrecioAdapter clienteListas = new VDDatabaseClienteListaPrecioAdapter(context).open();
        clienteListas.updateSync("1", "GENERAL", "0");
        clienteListas.updateSync("2", "LISTA 1", "10");
        clienteListas.close();

        VDDatabaseClienteAdapter clientes = new VDDatabaseClienteAdapter(context).open();
        // Client 1 has coordinates; client 2 has 0, 0, which stands for no location here.
        clientes.updateSync("1", "ALMACEN DON PEPE", "20123456786", "SAN MARTIN 100", "4444-1111", "RI", "1", "1", "1", "0", "0", "-34.6037", "-58.3816");
        clientes.updateSync("2", "KIOSCO LA ESQUINA", "0", "BELGRANO 200", "4444-2222", "CF", "2", "2", "1", "0", "0", "0", "0");
        clientes.close();
    }

    /** Lets background tasks (AsyncTask, network) finish and their results reach the main thread. */
    static void await(BooleanSupplier done) throws InterruptedException {
        // Up to 1000 rounds of 10 ms, about ten seconds; if the condition still fails after that,
        // the final assert fails the test.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            // Runs the results the background thread posted to the main thread, such as toasts and
            // onPostExecute.
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** The text a TextView of the screen shows. */
    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The text a TextView inside a view (a list row, a toast) shows. */
    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** The titles of the app's messages shown so far, oldest first. */
    static List<String> toasts() {
        List<String> titulos = new ArrayList<>();
        for (Toast toast : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
            // Toasts without a view are skipped, since they have no title to read.
            if (toast.getView() != null) {
                titulos.add(text(toast.getView(), R.id.title));
            }
        }
        return titulos;
    }

    /** Types the text into a field of the screen. */
    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /** A row of a list as its adapter builds it, with its views and listeners. */
    static View row(ListView lv, int position) {
        // A null convertView makes the adapter build a new row, with the listeners of this
        // position.
        return lv.getAdapter().getView(position, null, lv);
    }

    /** A tap on a row of a list. */
    static void clickRow(ListView lv, int position) {
        // The position also serves as the row id.
        lv.performItemClick(row(lv, position), position, position);
    }

    /** A tap on a view inside a row of a list. */
    static void clickInRow(ListView lv, int position, int idView) {
        row(lv, position).findViewById(idView).performClick();
    }

    /** "Si" in the confirmation shown last, and what it starts on the main thread. */
    static void confirmar() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs what the click posted to the main thread before the caller checks its result.
        ShadowLooper.idleMainLooper();
    }

    /** The device's last GPS fix, with the location permission granted. */
    static void fix(double lat, double lng) {
        Application app = RuntimeEnvironment.getApplication();
        // Without the permission the app can't read the last known location.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        shadowOf(app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    /** Order 12000041 of the seller for a client, as PedidosActivity creates it and the client choice saves it. */
    static void pedido(Context context, String clienteid) {
        VDDatabasePedidoAdapter pedidos = new VDDatabasePedidoAdapter(context).open();
        String fecha = functions.getDateTime();
        pedidos.insert("12000041", clienteid, "3", "41", "0", "", fecha, fecha, fecha, "0");
        pedidos.close();
    }

    /** A loose line of the seller's (12) order for a product, priced and saved as the order screens save it. */
    static void linea(Context context, int pedidoid, int productoid, int clienteid, int cantidad, double precio) {
        // 12 is the seller number, the vid of SELLER_CONFIG.
        PedidoItemClass linea = new PedidoItemClass(pedidoid, productoid, 0, new ProductoClass(productoid, context, clienteid), 12, context, clienteid);
        linea.setCantidad(cantidad);
        linea.setPrecio(precio);
        linea.getTotalItem(); // works out the subtotal that save() stores
        linea.save();
    }

    /** An existing order opened in PedidoActivity, as the orders list opens it. */
    static Activity abrirPedido(Context context, String pedidoid) {
        // The same extras the orders list passes; pedidoid names the order to open.
        Intent i = new Intent(context, PedidoActivity.class).putExtra("alta", "0").putExtra("pedidoid", pedidoid);
        return Robolectric.buildActivity(PedidoActivity.class, i).setup().get();
    }
}
