/*
 * Walks the order and price look-up screens end to end under Robolectric, on the seller config and
 * catalogue seeded before each test. Each screen is built from the intent the previous one
 * started, and results are passed back by hand with back, so every step of a flow is explicit.
 * Totals are checked both on screen and in the order tables, whose cursors are read by column
 * number. For client 2 the expected figures imply unit prices of 132 for COLA, 66 for AGUA and 99
 * for YERBA, and these feed the worked totals below.
 */
package net.quavato.vdapp;

import static net.quavato.vdapp.TestData.abrirPedido;
import static net.quavato.vdapp.TestData.clickInRow;
import static net.quavato.vdapp.TestData.clickRow;
import static net.quavato.vdapp.TestData.confirmar;
import static net.quavato.vdapp.TestData.row;
import static net.quavato.vdapp.TestData.text;
import static net.quavato.vdapp.TestData.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** The order and price look-up jobs, run through their screens on synced data. */
@RunWith(RobolectricTestRunner.class)
public class PedidoTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void seed() throws Exception {
        TestData.user(context, TestData.SELLER_CONFIG);
        TestData.catalogue(context);
    }

    /** The texts a list shows in one view of each row, read through its own row views. */
    private static String texts(ListView lv, int idView) {
        // Going through row(lv, i) reads the views the adapter builds, so placeholder rows such as
        // "No hay pedidos!" count too. Each text is followed by a space, and the last space is
        // trimmed off.
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            s.append(text(row(lv, i), idView)).append(' ');
        }
        return s.toString().trim();
    }

    private static IntentForResult next(Activity a) {
        return shadowOf(a).getNextStartedActivityForResult();
    }

    /** Hands a finished screen's result back to the screen that started it. */
    private static void back(Activity caller, IntentForResult started, Activity child) {
        // The child's own result code and intent are forwarded, so the caller sees exactly what
        // the child set before finishing.
        shadowOf(caller).receiveResult(started.intent, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    private static <T extends Activity> T start(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** PedidoProductoActivity as PedidoActivity starts it for a product of order 12000041. */
    private Activity startProducto(String productoid, String pedidoitemid, String clienteid) {
        // A pedidoitemid of "0" opens a new line, while a saved item id reopens that line.
        Intent start = new Intent(context, PedidoProductoActivity.class).putExtra("productoid", productoid)
                .putExtra("pedidoid", "12000041").putExtra("pedidoitemid", pedidoitemid)
                .putExtra("vendedorid", "12").putExtra("clienteid", clienteid);
        return start(PedidoProductoActivity.class, start);
    }

    /** A left swipe over a line of the order, then "Si" in its confirmation. */
    private static void borrarLinea(Activity pedido, int position) {
        ListView lv = pedido.findViewById(R.id.pedidoItemListView);
        // Runs pending work so the rows exist. getChildAt counts visible rows, so position matches
        // the adapter only while the list is scrolled to the top.
        ShadowLooper.idleMainLooper();
        View row = lv.getChildAt(position);
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // A swipe from x 280 to x 20 over 40 ms, at the row's vertical centre, is taken as a
        // delete gesture on that row.
        lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 280, y, 0));
        lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 150, y, 0));
        lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 20, y, 0));
        // The line is removed only after the confirmation.
        confirmar();
    }

    @Test
    public void ordersListCreatesAnOrderAndOpensIt() {
        // Before any order exists, the list shows a single placeholder row.
        ActivityController<PedidosActivity> c = Robolectric.buildActivity(PedidosActivity.class, new Intent(context, PedidosActivity.class)).setup();
        Activity a = c.get();
        ListView lv = a.findViewById(R.id.pedidosItemsListView1);
        assertEquals("No hay pedidos!", texts(lv, R.id.txtRazonSocial));

        a.findViewById(R.id.pedidosBotonNuevoPedido).performClick();
        IntentForResult nuevo = next(a);
        assertEquals(PedidoActivity.class.getName(), nuevo.intent.getComponent().getClassName());
        // The new id joins seller 12 and the next number 41: 12 x 1000000 + 41 = 12000041. The
        // counter saved in the config moves from 40 to 41.
        assertEquals("12000041", nuevo.intent.getStringExtra("pedidoid"));
        assertEquals(41, new AndroidUser(context).NumeroPedido);
        Activity pedido = start(PedidoActivity.class, nuevo.intent);
        assertEquals("Buscar Cliente!", text(pedido, R.id.pedidoTxtRazonSocial));
        assertEquals("$0.00", text(pedido, R.id.pedidoTotalPedido));

        // Pausing and resuming reloads the list, which now holds the new order.
        c.pause().resume();
        assertTrue(texts(lv, R.id.txtFecha).startsWith("ID:12000041 Fecha:"));
        clickInRow(lv, 0, R.id.pedidosItemEditarPedidoButtonN);
        IntentForResult abrir = next(a);
        // Opening an existing order uses request code 1 and alta "0".
        assertEquals(1, abrir.requestCode);
        assertEquals("0", abrir.intent.getStringExtra("alta"));
        assertEquals("12000041", abrir.intent.getStringExtra("pedidoid"));
    }

    @Test
    public void theOrderTakesTheChosenClientWhoseInfoShowsItsQr() throws Exception {
        TestData.pedido(context, "0");
        Activity pedido = abrirPedido(context, "12000041");
        pedido.findViewById(R.id.pedidoBotonBuscarCliente).performClick();
        IntentForResult buscar = next(pedido);
        Activity cliente = start(PedidoClienteActivity.class, buscar.intent);
        // Row 0 is client 1, ALMACEN DON PEPE, whose price list is shown as Gen.
        clickRow(cliente.findViewById(R.id.listView1), 0);
        cliente.findViewById(R.id.pedidoClienteBotonVolver).performClick();
        back(pedido, buscar, cliente);
        assertEquals("ALMACEN DON PEPE", text(pedido, R.id.pedidoTxtRazonSocial));
        assertEquals("Gen", text(pedido, R.id.txtListaPrecio));
        ImageButton ficha = pedido.findViewById(R.id.pedidoBotonFichaDatosCliente);
        // The info button turns green once the order has a client.
        assertEquals(R.drawable.ic_btn_infomap_green, shadowOf(ficha.getDrawable()).getCreatedFromResId());
        VDDatabasePedidoAdapter pedidos = new VDDatabasePedidoAdapter(context).open();
        // Column 1 of the order row holds the client id, which is now 1. The cursor is read
        // without moving first.
        assertEquals(1, pedidos.select("12000041").getInt(1));
        pedidos.close();

        // A long press on the name opens the client's info, and no search after it.
        shadowOf(pedido).clearNextStartedActivities();
        View nombre = pedido.findViewById(R.id.pedidoTxtRazonSocial);
        long t = SystemClock.uptimeMillis();
        nombre.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // The started intents were cleared just before this, so the next one can only come from
        // the press. One second of looper time between down and up makes it a long press on the
        // name.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        nombre.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 5, 5, 0));
        ShadowLooper.idleMainLooper();
        Intent info = shadowOf(pedido).getNextStartedActivity();
        assertEquals(PedidoClienteInfoActivity.class.getName(), info.getComponent().getClassName());
        // The long press must not also count as a click that starts the client search.
        assertNull(shadowOf(pedido).getNextStartedActivity());

        // The config is rewritten before the info screen is built. With these settings, the QR
        // button shows a bitmap 400 pixels wide.
        TestData.user(context, TestData.SELLER_CONFIG.replace("<ecl>False</ecl>", "<ecl>True</ecl>").replace("WK12", "ABCDEFGHIJ0123456789"));
        Activity info1 = start(PedidoClienteInfoActivity.class, info);
        assertEquals("20123456786", text(info1, R.id.pedidoClienteInfoTxtCUIT));
        info1.findViewById(R.id.pedidoClienteInfoBotonQr).performClick();
        assertEquals(400, ((BitmapDrawable) ((ImageView) info1.findViewById(R.id.imgMapa)).getDrawable()).getBitmap().getWidth());
        info1.findViewById(R.id.pedidoClienteInfoBotonMapa).performClick();
        Intent mapa = next(info1).intent;
        assertEquals(MapsActivity2.class.getName(), mapa.getComponent().getClassName());
        // The map gets the client id and the latitude as strings, so a located client opens at its
        // point.
        assertEquals("1 -34.6037", mapa.getStringExtra("clienteid") + " " + mapa.getStringExtra("lat"));
    }

    @Test
    public void productsAddedByFamilySearchAndSeveralAtOnceThenEditedAndDeletedMoveTheTotal() {
        TestData.pedido(context, "2");
        Activity pedido = abrirPedido(context, "12000041");
        pedido.findViewById(R.id.pedidoBotonAgregar).performClick();
        IntentForResult agregar = next(pedido);
        // Adding products uses request code 3 and opens the family picker.
        assertEquals(3, agregar.requestCode);
        Activity picker = start(PedidoBuscarProductoActivity.class, agregar.intent);
        ListView lv = picker.findViewById(R.id.buscarProductoListView);
        assertEquals("BEBIDAS ALMACEN", texts(lv, R.id.txtProductoLinea1));
        // Two taps on the first row go down two family levels, to /BEBIDAS/GASEOSAS with its two
        // products.
        clickRow(lv, 0);
        clickRow(lv, 0);
        assertEquals("/BEBIDAS/GASEOSAS", text(picker, R.id.buscarProductoTxtTitulo));
        assertEquals("AGUA 1.5L (C12) COLA 2L (C6)", texts(lv, R.id.txtProductoLinea1));
        clickRow(lv, 1);
        IntentForResult cola = next(picker);
        Activity producto = start(PedidoProductoActivity.class, cola.intent);
        type(producto, R.id.pedidoProductoEditTextCantidad, "3");
        producto.findViewById(R.id.pedidoProductoBotonGuardar).performClick();
        back(picker, cola, producto);
        // Back in the picker, the row shows what the order already holds: 3 x 132 = 396.0, with no
        // discount.
        assertEquals("En pedido: 3 u.  Bonif: 0.0%  Total: $396.0", texts(lv, R.id.txtProductoItem).trim());

        // Marks are kept across searches, so AGUA stays marked after the search for yerba.
        clickInRow(lv, 0, R.id.chkProductoMarcado);
        type(picker, R.id.buscarProductoTxtBuscar, "yerba");
        picker.findViewById(R.id.buscarProductoBotonBuscar).performClick();
        assertEquals("YERBA 1KG (C10)", texts(lv, R.id.txtProductoLinea1));
        clickInRow(lv, 0, R.id.chkProductoMarcado);
        picker.findViewById(R.id.buscarProductoBotonMarcados).performClick();
        IntentForResult marcados = next(picker);
        Activity seleccion = start(PedidoSeleccionMultipleActivity.class, marcados.intent);
        // The multi-selection screen gives every marked product the same quantity and discount:
        // AGUA comes to 2 x 66 x 0.9 = 118.8 and YERBA to 2 x 99 x 0.9 = 178.2.
        type(seleccion, R.id.pedidoSeleccionMultipleEditCantidad, "2");
        type(seleccion, R.id.pedidoSeleccionMultipleEditBonificacion, "10");
        seleccion.findViewById(R.id.pedidoSeleccionMultipleGuardar).performClick();
        back(picker, marcados, seleccion);
        // Only now is the picker's result passed to the order. The order then lists all three
        // lines: 396 + 118.8 + 178.2 = 693.0.
        back(pedido, agregar, picker);

        ListView lineas = pedido.findViewById(R.id.pedidoItemListView);
        assertEquals("COLA 2L (C6) AGUA 1.5L (C12) YERBA 1KG (C10)", texts(lineas, R.id.txtPedidoItemDescripcion));
        assertEquals("396.0 118.8 178.2", texts(lineas, R.id.txtPedidoTotalItem));
        assertEquals("$693.0", text(pedido, R.id.pedidoTotalPedido));

        clickInRow(lineas, 0, R.id.pedidoItemBotonEditar);
        IntentForResult editar = next(pedido);
        // Editing a line uses request code 2.
        assertEquals(2, editar.requestCode);
        Activity edicion = start(PedidoProductoActivity.class, editar.intent);
        assertEquals("3", text(edicion, R.id.pedidoProductoEditTextCantidad));
        // Per box multiplies the typed 3 by the box of 6, giving 18. With 5% off, the line is 18 x
        // 132 x 0.95 = 2257.2, and the order is 2257.2 + 118.8 + 178.2 = 2554.2.
        edicion.findViewById(R.id.pedidoProductoBotonPorCaja).performClick();
        type(edicion, R.id.pedidoProductoBonificacionIngresada, "5");
        edicion.findViewById(R.id.pedidoProductoBotonGuardar).performClick();
        back(pedido, editar, edicion);
        assertEquals("2257.2 118.8 178.2", texts(lineas, R.id.txtPedidoTotalItem));
        assertEquals("$2554.2", text(pedido, R.id.pedidoTotalPedido));

        // Deleting row 1, AGUA, takes 118.8 off: 2554.2 - 118.8 = 2435.4.
        borrarLinea(pedido, 1);
        assertEquals("COLA 2L (C6) YERBA 1KG (C10)", texts(lineas, R.id.txtPedidoItemDescripcion));
        assertEquals("$2435.4", text(pedido, R.id.pedidoTotalPedido));
        assertEquals("2", text(pedido, R.id.pedidoCantidadItems));
    }

    @Test
    public void theOrderIsSavedWithItsNotesAndThenDeleted() {
        TestData.pedido(context, "1");
        // A single line worth 120 is seeded for the order.
        TestData.linea(context, 12000041, 101, 1, 1, 120);
        Activity pedido = abrirPedido(context, "12000041");
        assertEquals("$120.0", text(pedido, R.id.pedidoTotalPedido));
        borrarLinea(pedido, 0);
        // An empty order shows $0.00 and a line count of 0.
        assertEquals("$0.00", text(pedido, R.id.pedidoTotalPedido));
        assertEquals("0", text(pedido, R.id.pedidoCantidadItems));
        type(pedido, R.id.pedidoEditTextObservaciones, "entregar temprano");
        pedido.findViewById(R.id.pedidoBotonGuardar).performClick();
        assertTrue(pedido.isFinishing());
        VDDatabasePedidoAdapter pedidos = new VDDatabasePedidoAdapter(context).open();
        Cursor p = pedidos.select("12000041");
        // The saved order row keeps the notes in column 5 and the total, as shown text, in column
        // 4.
        assertEquals("entregar temprano|$0.00", p.getString(5) + "|" + p.getString(4));
        pedidos.close();

        pedido = abrirPedido(context, "12000041");
        assertEquals("entregar temprano", text(pedido, R.id.pedidoEditTextObservaciones));
        // Reopening shows the saved notes. Eliminar then asks for confirmation before the screen
        // finishes.
        pedido.findViewById(R.id.pedidoBotonEliminar).performClick();
        confirmar();
        assertTrue(pedido.isFinishing());
        Activity lista = start(PedidosActivity.class, new Intent(context, PedidosActivity.class));
        ListView lv = lista.findViewById(R.id.pedidosItemsListView1);
        // A deleted order stays in the list marked "Eliminado!", and its edit button starts
        // nothing.
        assertTrue(texts(lv, R.id.txtRazonSocial).startsWith("Eliminado! "));
        clickInRow(lv, 0, R.id.pedidosItemEditarPedidoButtonN);
        assertNull(next(lista));
    }

    @Test
    public void aProductScreenOpenedWithoutProductTakesAQuantityAndSave() {
        // Product 0 does not exist, but the screen still takes a quantity and finishes on save.
        Activity a = startProducto("0", "0", "2");
        assertEquals("No existe el producto: 0", text(a, R.id.pedidoProductoTxtDescripcion));
        type(a, R.id.pedidoProductoEditTextCantidad, "2");
        a.findViewById(R.id.pedidoProductoBotonGuardar).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void perBoxOnAnEmptyQuantityThenADoubleSaveLeaveOneLineOfTheTypedQuantity() {
        Activity a = startProducto("101", "0", "2");
        type(a, R.id.pedidoProductoEditTextCantidad, "");
        // Per box on an empty quantity leaves nothing to multiply, so the 2 typed after it stays
        // 2.
        a.findViewById(R.id.pedidoProductoBotonPorCaja).performClick();
        type(a, R.id.pedidoProductoEditTextCantidad, "2");
        assertEquals("2", text(a, R.id.pedidoProductoEditTextCantidad));
        View guardar = a.findViewById(R.id.pedidoProductoBotonGuardar);
        guardar.performClick();
        // The second save must not add a second line: one line of quantity 2 is left. The cursor
        // is read without moving first.
        guardar.performClick();
        VDDatabasePedidoItemAdapter items = new VDDatabasePedidoItemAdapter(context).open();
        Cursor c = items.selectItems(12000041);
        assertEquals("1 lines, quantity 2", c.getCount() + " lines, quantity " + c.getInt(4));
        c.close();
        items.close();
    }

    @Test
    public void lineTotalFollowsTheClientListQuantityPerBoxAndDiscount() {
        Activity a = startProducto("101", "0", "2");
        // Client 2's price for product 101 is 132.
        assertEquals("132.0", text(a, R.id.pedidoProductoPrecioTextView));
        type(a, R.id.pedidoProductoEditTextCantidad, "2");
        // Per box turns 2 into 2 x 6 = 12.
        a.findViewById(R.id.pedidoProductoBotonPorCaja).performClick();
        assertEquals("12", text(a, R.id.pedidoProductoEditTextCantidad));
        type(a, R.id.pedidoProductoBonificacionIngresada, "10");
        assertEquals("158.4", text(a, R.id.pedidoProductoTxtPrecioConBonif));
        // With 10% off, 12 x 132 x 0.9 = 1425.6.
        assertEquals("1425.6", text(a, R.id.pedidoProductoTxtTotal));
        a.findViewById(R.id.pedidoProductoBotonGuardar).performClick();

        VDDatabasePedidoItemAdapter items = new VDDatabasePedidoItemAdapter(context).open();
        Cursor c = items.selectItems(12000041);
        // The stored line keeps quantity 12, the discount of 10 in column 5, the undiscounted 12 x
        // 132 = 1584.0 in column 6 and the unit price 132 in column 7.
        assertEquals(1, c.getCount());
        assertEquals(12, c.getInt(4));
        assertEquals(10.0, c.getDouble(5), 0);
        assertEquals(1584.0, c.getDouble(6), 0);
        assertEquals(132.0, c.getDouble(7), 0);
        String itemId = c.getString(0);
        items.close();

        // Reopened with the saved item id, the screen shows the line as saved. Its Eliminar
        // removes the line without a confirmation step.
        a = startProducto("101", itemId, "2");
        assertEquals("12", text(a, R.id.pedidoProductoEditTextCantidad));
        assertEquals("retornable", text(a, R.id.pedidoProductoDetalleExtra));
        a.findViewById(R.id.pedidoProductoBotonEliminar).performClick();
        items = new VDDatabasePedidoItemAdapter(context).open();
        assertEquals(0, items.selectItems(12000041).getCount());
        items.close();
    }

    @Test
    public void withoutRespetaListaLooseUnitsTakeTheUnitSurchargeAndListOnesPercentage() throws Exception {
        TestData.user(context, TestData.SELLER_CONFIG.replace("<rli>True", "<rli>False"));
        // Product 104 gets 80 on list 1 and 10 on list 2. The expected 88 = 80 x 1.1 shows the
        // list-2 value acting as a percentage on the list-1 price.
        VDDatabaseProductoListaPrecioItemAdapter precios = new VDDatabaseProductoListaPrecioItemAdapter(context).open();
        precios.updateSync("999", "999", "101", "50");
        precios.updateSync("104", "1", "104", "80");
        precios.updateSync("204", "2", "104", "10");
        precios.close();
        VDDatabaseProductoAdapter productos = new VDDatabaseProductoAdapter(context).open();
        // The product's name ends in a parenthesized word that is not a box size.
        productos.updateSync("104", "1", "3", "GALLETAS (CHOCOLATE)", "GALLETAS", "", "false", "1", "1", "false", "", "", "0");
        productos.close();

        // 2 of a box of 6 for a list-2 client: 132 plus the 50% unit surcharge is 33 each, plus list 1's 10%
        Activity a = startProducto("101", "0", "2");
        type(a, R.id.pedidoProductoEditTextCantidad, "2");
        // 33 x 1.1 = 36.3 per unit, and 2 units give 72.6.
        assertEquals("72.6", text(a, R.id.pedidoProductoTxtTotal));

        // "(CHOCOLATE)" is no box tag: one unit per box, sold at the list price of 88
        a = startProducto("104", "0", "2");
        type(a, R.id.pedidoProductoEditTextCantidad, "3");
        // 3 x 88 = 264.0.
        assertEquals("264.0", text(a, R.id.pedidoProductoTxtTotal));
    }

    @Test
    public void choosingTheClientSearchesByWordsAndIdWithinAZone() {
        // The sampleData extra is present but empty.
        Intent start = new Intent(context, PedidoClienteActivity.class).putExtra("sampleData", "");
        ActivityController<PedidoClienteActivity> c = Robolectric.buildActivity(PedidoClienteActivity.class, start).setup();
        Activity a = c.get();
        ListView lv = a.findViewById(R.id.listView1);
        TextView buscar = a.findViewById(R.id.pedidoClienteTxtBuscar);
        // Without a filter, both clients 1 and 2 are listed.
        assertEquals("1 2", texts(lv, R.id.txtClienteID));

        Spinner zona = a.findViewById(R.id.cboZona);
        zona.setSelection(2);
        // The spinner's selection listener runs from the main looper, so the looper is idled
        // before the list is read. Zone entry 2 keeps only client 2.
        ShadowLooper.idleMainLooper();
        assertEquals("2", texts(lv, R.id.txtClienteID));
        zona.setSelection(0);
        ShadowLooper.idleMainLooper();

        // The words match in any order, and a number matches the client id.
        buscar.setText("pepe don");
        a.findViewById(R.id.pedidoClienteBotonBuscar).performClick();
        assertEquals("1", texts(lv, R.id.txtClienteID));
        buscar.setText("2");
        a.findViewById(R.id.pedidoClienteBotonBuscar).performClick();
        assertEquals("2", texts(lv, R.id.txtClienteID));

        clickRow(lv, 0);
        a.findViewById(R.id.pedidoClienteBotonVolver).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        Intent result = shadowOf(a).getResultIntent();
        // The result carries the chosen client's id and price list, both 2.
        assertEquals("2", result.getStringExtra("returnedData"));
        assertEquals("2", result.getStringExtra("clienteListaID"));
    }

    /**
     * The look-up starts on price list 1, set on the application before the screen is built.
     */
    @Test
    public void priceLookUpListsSearchesAndSwitchesTheList() {
        ((MyApp) context).setActualPrecioID(1);
        ActivityController<ConsultaProductoActivity> c = Robolectric.buildActivity(ConsultaProductoActivity.class,
                new Intent(context, ConsultaProductoActivity.class)).setup();
        Activity a = c.get();
        ListView lv = a.findViewById(R.id.buscarProductoListView);
        TextView buscar = a.findViewById(R.id.buscarProductoTxtBuscar);
        assertEquals("AGUA 1.5L (C12) COLA 2L (C6) YERBA 1KG (C10)", texts(lv, R.id.txtProductoLinea1));
        // Words match in any order and regardless of case, and list 1 shows COLA at 120.0.
        buscar.setText("2l cola");
        a.findViewById(R.id.buscarProductoBotonBuscar).performClick();
        assertEquals("Cód: 101   $120.0", texts(lv, R.id.txtProductoLinea2));

        clickRow(lv, 0);
        Intent detalles = shadowOf(a).getNextStartedActivity();
        assertEquals("101", detalles.getStringExtra("productoid"));
        Activity d = Robolectric.buildActivity(ConsultaDetallesActivity.class, detalles).setup().get();
        assertEquals("MARCA UNO", text(d, R.id.txtMarca));
        assertEquals("retornable", text(d, R.id.txtDetalles));
        // The first price is for the box of 6, 6 x 120 = 720.0, and the second is the unit price.
        assertEquals("720.0", text(d, R.id.txtPrecio1));
        assertEquals("120.0", text(d, R.id.txtPrecio2));
        assertEquals("LISTA 2", text(d, R.id.btnDesRegistrar));
        // The list button switches to list 2: 120 x 1.2 = 144.0 per unit and 6 x 144 = 864.0 per
        // box.
        d.findViewById(R.id.btnDesRegistrar).performClick();
        assertEquals("864.0", text(d, R.id.txtPrecio1));
        assertEquals("144.0", text(d, R.id.txtPrecio2));

        buscar.setText("103");
        // After resume, the look-up shows list 2 and reruns the typed search without a button
        // press, listing YERBA (103) at 90 x 1.2 = 108.0.
        c.pause().resume();
        assertEquals("Lista: LISTA 2", text(a, R.id.buscarProductoTxtTitulo));
        assertEquals("Cód: 103   $108.0", texts(lv, R.id.txtProductoLinea2));
    }
}
