/*
 * Robolectric tests for receipts. seed writes two open sales for client 1 before each test. The
 * tests move between the list, receipt, sale and client screens by building each started intent
 * with follow, and they hand screen results back by hand through receiveResult. items reads the
 * CobroItem rows, so after each step the test checks how a receipt's amount is spread over the
 * sales, with VentaID 0 holding the advance.
 */
package net.quavato.vdapp;

import static net.quavato.vdapp.TestData.clickRow;
import static net.quavato.vdapp.TestData.confirmar;
import static net.quavato.vdapp.TestData.row;
import static net.quavato.vdapp.TestData.text;
import static net.quavato.vdapp.TestData.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Collections: receipts over the client's open sales, their list and total, and their delete mark. */
@RunWith(RobolectricTestRunner.class)
public class CobrosTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** Client 1 owes sales 500 (saldo 100) and 501 (saldo 80). */
    @Before
    public void seed() throws Exception {
        TestData.user(context, TestData.SELLER_CONFIG);
        TestData.catalogue(context);
        VDDatabaseVentaAdapter ventas = new VDDatabaseVentaAdapter(context).open();
        ventas.updateSync("500", "1", "2024-04-01", "FAC", "1", "77", "100", "0", "100", "0", "12", "12", "0");
        ventas.updateSync("501", "1", "2024-04-10", "FAC", "1", "78", "80", "0", "80", "0", "12", "12", "0");
        ventas.close();
    }

    /**
     * getNextStartedActivity removes the intent it returns, so each call moves on to the next
     * started screen. Building from that same intent keeps its extras.
     */
    private static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    private static void aplicar(Activity venta, String importe) {
        type(venta, R.id.cobroEditAplicar, importe);
        venta.findViewById(R.id.cobroBotonVentaAplicar).performClick();
    }

    /** Importe per VentaID of a cobro's items, e.g. "500=100.0 501=50.0". */
    private String items(String cobroId) {
        VDDatabaseCobroItemAdapter db = new VDDatabaseCobroItemAdapter(context).open();
        Cursor c = db.getDatabase().rawQuery("SELECT VentaID, Importe FROM CobroItem WHERE CobroID = ? ORDER BY VentaID", new String[]{cobroId});
        StringBuilder s = new StringBuilder();
        while (c.moveToNext()) s.append(c.getInt(0)).append('=').append(c.getFloat(1)).append(' ');
        c.close();
        db.close();
        return s.toString().trim();
    }

    @Test
    public void newReceiptForAClientAppliedOverItsSalesIsListedAndCanBeMarkedDeleted() {
        // The controller is kept so pause and resume can make the list reload later.
        ActivityController<CobrosActivity> lista = Robolectric.buildActivity(CobrosActivity.class).setup();
        CobrosActivity cobros = lista.get();
        assertEquals("$ 0.00", text(cobros, R.id.txtTotalCobrado));

        cobros.findViewById(R.id.cobrosBotonNuevo).performClick();
        CobroActivity cobro = follow(cobros, CobroActivity.class);
        String cobroId = text(cobro, R.id.cobroTxtCobroID);
        assertEquals(String.valueOf(functions.cobroIDBuilder(12, 10)), cobroId);

        cobro.findViewById(R.id.cobroBotonBuscarCliente).performClick();
        // peek leaves the intent in place for follow, and the kept intent is what receiveResult
        // matches.
        Intent buscar = shadowOf(cobro).peekNextStartedActivityForResult().intent;
        assertEquals("TRUE", buscar.getStringExtra("esCobro"));
        PedidoClienteActivity picker = follow(cobro, PedidoClienteActivity.class);
        ListView clientes = picker.findViewById(R.id.listView1);
        // Only client 1 has sales, so it is the only client listed.
        assertEquals(1, clientes.getAdapter().getCount());
        clickRow(clientes, 0);
        picker.findViewById(R.id.pedidoClienteBotonVolver).performClick();
        shadowOf(cobro).receiveResult(buscar, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        assertEquals("ALMACEN DON PEPE", text(cobro, R.id.cobroTxtRazonSocial));

        cobro.findViewById(R.id.cobroBotonAgregar).performClick();
        Intent ventas = shadowOf(cobro).peekNextStartedActivityForResult().intent;
        CobroVentaActivity venta = follow(cobro, CobroVentaActivity.class);
        // 100 + 80 of open balance.
        assertEquals("$ 180.0", text(venta, R.id.txtTotalDeuda));
        // 150 fills sale 500's 100 first, and the remaining 50 goes to 501.
        aplicar(venta, "150");
        assertEquals("500=100.0 501=50.0", items(cobroId));
        // Cancelar tops up every sale to its full balance, raising 501 from 50 to 80 for a total
        // of 180.
        venta.findViewById(R.id.cobroBotonVentaCancelar).performClick();
        assertEquals("500=100.0 501=80.0", items(cobroId));
        assertEquals("180.0", text(venta, R.id.txtTotalAsignado));
        venta.findViewById(R.id.cobroVentaBotonVolver).performClick();
        shadowOf(cobro).receiveResult(ventas, Activity.RESULT_CANCELED, null);
        assertEquals("180.0", text(cobro, R.id.txtCobroTotalCobro));
        cobro.findViewById(R.id.cobroBotonGuardar).performClick();
        assertTrue(cobro.isFinishing());

        // Pausing and resuming the screen refills the list, so the receipt just saved shows.
        lista.pause().resume();
        ListView lv = cobros.findViewById(R.id.cobrosItemsListView1);
        assertEquals(1, lv.getAdapter().getCount());
        android.view.View row = row(lv, 0);
        assertEquals("ALMACEN DON PEPE", text(row, R.id.txtCobroDescripcion));
        assertEquals("$ 180.0", text(row, R.id.txtCobroImporte));
        assertEquals("$ 180.0", text(cobros, R.id.txtTotalCobrado));

        row.findViewById(R.id.imageButtonCobroEditar).performClick();
        cobro = follow(cobros, CobroActivity.class);
        cobro.findViewById(R.id.cobroBotonEliminar).performClick();
        // Confirming the delete removes the receipt's items, so items returns "" and the total
        // falls back to $ 0.00.
        confirmar();
        assertEquals("", items(cobroId));
        lista.pause().resume();
        row = row(lv, 0);
        assertTrue(text(row, R.id.txtCobroDescripcion).startsWith("Eliminado! "));
        assertEquals("$ 0.00", text(cobros, R.id.txtTotalCobrado));
        row.findViewById(R.id.imageButtonCobroEditar).performClick();
        // A receipt marked as deleted no longer opens for editing.
        assertEquals(null, shadowOf(cobros).getNextStartedActivity());
    }

    /**
     * An amount goes over each sale's open balance (what other receipts applied is already
     * taken), adds to what the receipt holds, and the leftover adds to one advance; the client's
     * balance counts each sale once and leaves the advance out.
     */
    @Test
    public void amountsAddOverOpenBalancesAndTheLeftoverIsOneAdvance() {
        VDDatabaseCobroItemAdapter otro = new VDDatabaseCobroItemAdapter(context).open();
        // Receipts 99 and 98 already took 20 and 10 from sale 500. That leaves 70 open there, and
        // 70 + 80 gives the 150 of debt checked below.
        otro.insert("1", "99", "500", "20", "0");
        otro.insert("2", "98", "500", "10", "0");
        otro.close();
        VDDatabaseCobroAdapter cobros = new VDDatabaseCobroAdapter(context).open();
        cobros.insert("7", "1", "2024-05-02", "3", "10", "0", "0", "0", "");
        cobros.close();
        Intent start = new Intent(context, CobroVentaActivity.class).putExtra("cobroID", "7")
                .putExtra("vendedorID", "12").putExtra("clienteID", "1").putExtra("clienteNombre", "ALMACEN DON PEPE");
        CobroVentaActivity venta = Robolectric.buildActivity(CobroVentaActivity.class, start).setup().get();
        assertEquals("$ 150.0", text(venta, R.id.txtTotalDeuda));

        // The 50 goes to sale 500. The next 150 first adds the 20 still open on 500, then 80 to
        // 501, and the 50 left over becomes the advance.
        aplicar(venta, "50");
        aplicar(venta, "150");
        assertEquals("0=50.0 500=70.0 501=80.0", items("7"));
        // Nothing is open any more, so the 5 adds to the existing advance (50 to 55) instead of
        // making a second one.
        aplicar(venta, "5");
        assertEquals("0=55.0 500=70.0 501=80.0", items("7"));
        assertEquals("$ 0.00", text(venta, R.id.txtTotalDeuda));
        venta.findViewById(R.id.cobroBotonVentaCancelar).performClick();
        assertEquals("0=55.0 500=70.0 501=80.0", items("7"));
        // 55 + 70 + 80 = 205.
        assertEquals("205.0", text(venta, R.id.txtTotalAsignado));
    }

    /**
     * A receipt opened as new starts at number 0000-00000000, takes the one typed in its dialog,
     * finds its client by id among those owing and saves both.
     */
    @Test
    public void aNewReceiptTakesItsNumberAndAClientFoundById() {
        VDDatabaseVentaAdapter ventas = new VDDatabaseVentaAdapter(context).open();
        // A sale for client 2 gives two owing clients to pick from.
        ventas.updateSync("502", "2", "2024-04-12", "FAC", "1", "79", "40", "0", "40", "0", "12", "12", "0");
        ventas.close();
        VDDatabaseCobroAdapter cobros = new VDDatabaseCobroAdapter(context).open();
        cobros.insert("7", "0", "2024-05-02", "3", "10", "0", "0", "0", "");
        cobros.close();
        // alta "1" opens receipt 7 as new, with client "0".
        Intent start = new Intent(context, CobroActivity.class).putExtra("alta", "1").putExtra("cobroid", "7");
        CobroActivity cobro = Robolectric.buildActivity(CobroActivity.class, start).setup().get();

        // Clicking this view opens the number dialog, with eight zeros filled in.
        cobro.findViewById(R.id.txtTotalCobrado).performClick();
        EditText numero = (EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        assertEquals("00000000", numero.getText().toString());
        numero.setText("123");
        confirmar();
        // The typed 123 is padded to eight digits after the 0003 prefix.
        assertEquals("0003-00000123", text(cobro, R.id.txtTotalCobrado));

        cobro.findViewById(R.id.cobroBotonBuscarCliente).performClick();
        Intent buscar = shadowOf(cobro).peekNextStartedActivityForResult().intent;
        PedidoClienteActivity picker = follow(cobro, PedidoClienteActivity.class);
        ListView clientes = picker.findViewById(R.id.listView1);
        assertEquals(2, clientes.getAdapter().getCount());
        // Searching by id narrows the list to client 2.
        type(picker, R.id.pedidoClienteTxtBuscar, "2");
        picker.findViewById(R.id.pedidoClienteBotonBuscar).performClick();
        assertEquals(1, clientes.getAdapter().getCount());
        clickRow(clientes, 0);
        picker.findViewById(R.id.pedidoClienteBotonVolver).performClick();
        shadowOf(cobro).receiveResult(buscar, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        assertEquals("KIOSCO LA ESQUINA", text(cobro, R.id.cobroTxtRazonSocial));

        cobro.findViewById(R.id.cobroBotonGuardar).performClick();
        assertTrue(cobro.isFinishing());
        cobros = new VDDatabaseCobroAdapter(context).open();
        Cursor c = cobros.select("7");
        // Client 2 and number 123 are saved on the receipt, and the 3 stays as it was.
        assertEquals("2 3 123", c.getInt(1) + " " + c.getInt(5) + " " + c.getInt(6));
        c.close();
        cobros.close();
    }
}
