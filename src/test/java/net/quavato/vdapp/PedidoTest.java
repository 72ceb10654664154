package net.quavato.vdapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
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
import org.robolectric.shadows.ShadowLooper;

/** The order and price look-up jobs, run through their screens on synced data. */
@RunWith(RobolectricTestRunner.class)
public class PedidoTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void seed() throws Exception {
        TestData.user(context, TestData.SELLER_CONFIG);
        TestData.catalogue(context);
    }

    /** The ids shown by a list, read through its own row views. */
    private static String ids(ListView lv, int idView) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            s.append(((TextView) lv.getAdapter().getView(i, null, lv).findViewById(idView)).getText()).append(' ');
        }
        return s.toString().trim();
    }

    private static void clickRow(ListView lv, int position) {
        lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, position);
    }

    /** PedidoProductoActivity as PedidoActivity starts it for a product of order 12000041. */
    private Activity startProducto(String productoid, String pedidoitemid, String clienteid) {
        Intent start = new Intent(context, PedidoProductoActivity.class).putExtra("productoid", productoid)
                .putExtra("pedidoid", "12000041").putExtra("pedidoitemid", pedidoitemid)
                .putExtra("vendedorid", "12").putExtra("clienteid", clienteid);
        return Robolectric.buildActivity(PedidoProductoActivity.class, start).setup().get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void lineTotalFollowsTheClientListQuantityPerBoxAndDiscount() {
        Activity a = startProducto("101", "0", "2");
        assertEquals("132.0", text(a, R.id.pedidoProductoPrecioTextView));
        ((TextView) a.findViewById(R.id.pedidoProductoEditTextCantidad)).setText("2");
        a.findViewById(R.id.pedidoProductoBotonPorCaja).performClick();
        assertEquals("12", text(a, R.id.pedidoProductoEditTextCantidad));
        ((TextView) a.findViewById(R.id.pedidoProductoBonificacionIngresada)).setText("10");
        assertEquals("158.4", text(a, R.id.pedidoProductoTxtPrecioConBonif));
        assertEquals("1425.6", text(a, R.id.pedidoProductoTxtTotal));
        a.findViewById(R.id.pedidoProductoBotonGuardar).performClick();

        VDDatabasePedidoItemAdapter items = new VDDatabasePedidoItemAdapter(context).open();
        Cursor c = items.selectItems(12000041);
        assertEquals(1, c.getCount());
        assertEquals(12, c.getInt(4));
        assertEquals(10.0, c.getDouble(5), 0);
        assertEquals(1584.0, c.getDouble(6), 0);
        assertEquals(132.0, c.getDouble(7), 0);
        String itemId = c.getString(0);
        items.close();

        a = startProducto("101", itemId, "2");
        assertEquals("12", text(a, R.id.pedidoProductoEditTextCantidad));
        assertEquals("retornable", text(a, R.id.pedidoProductoDetalleExtra));
        a.findViewById(R.id.pedidoProductoBotonEliminar).performClick();
        items = new VDDatabasePedidoItemAdapter(context).open();
        assertEquals(0, items.selectItems(12000041).getCount());
        items.close();
    }

    @Test
    public void choosingTheClientSearchesByWordsAndIdWithinAZone() {
        Intent start = new Intent(context, PedidoClienteActivity.class).putExtra("sampleData", "");
        ActivityController<PedidoClienteActivity> c = Robolectric.buildActivity(PedidoClienteActivity.class, start).setup();
        Activity a = c.get();
        ListView lv = a.findViewById(R.id.listView1);
        TextView buscar = a.findViewById(R.id.pedidoClienteTxtBuscar);
        assertEquals("1 2", ids(lv, R.id.txtClienteID));

        Spinner zona = a.findViewById(R.id.cboZona);
        zona.setSelection(2);
        ShadowLooper.idleMainLooper();
        assertEquals("2", ids(lv, R.id.txtClienteID));
        zona.setSelection(0);
        ShadowLooper.idleMainLooper();

        buscar.setText("pepe don");
        a.findViewById(R.id.pedidoClienteBotonBuscar).performClick();
        assertEquals("1", ids(lv, R.id.txtClienteID));
        buscar.setText("2");
        a.findViewById(R.id.pedidoClienteBotonBuscar).performClick();
        assertEquals("2", ids(lv, R.id.txtClienteID));

        clickRow(lv, 0);
        a.findViewById(R.id.pedidoClienteBotonVolver).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        Intent result = shadowOf(a).getResultIntent();
        assertEquals("2", result.getStringExtra("returnedData"));
        assertEquals("2", result.getStringExtra("clienteListaID"));
    }

    @Test
    public void priceLookUpListsSearchesAndSwitchesTheList() {
        ((MyApp) context).setActualPrecioID(1);
        ActivityController<ConsultaProductoActivity> c = Robolectric.buildActivity(ConsultaProductoActivity.class,
                new Intent(context, ConsultaProductoActivity.class)).setup();
        Activity a = c.get();
        ListView lv = a.findViewById(R.id.buscarProductoListView);
        TextView buscar = a.findViewById(R.id.buscarProductoTxtBuscar);
        assertEquals("AGUA 1.5L (C12) COLA 2L (C6) YERBA 1KG (C10)", ids(lv, R.id.txtProductoLinea1));
        buscar.setText("2l cola");
        a.findViewById(R.id.buscarProductoBotonBuscar).performClick();
        assertEquals("Cód: 101   $120.0", ids(lv, R.id.txtProductoLinea2));

        clickRow(lv, 0);
        Intent detalles = shadowOf(a).getNextStartedActivity();
        assertEquals("101", detalles.getStringExtra("productoid"));
        Activity d = Robolectric.buildActivity(ConsultaDetallesActivity.class, detalles).setup().get();
        assertEquals("MARCA UNO", text(d, R.id.txtMarca));
        assertEquals("retornable", text(d, R.id.txtDetalles));
        assertEquals("720.0", text(d, R.id.txtPrecio1));
        assertEquals("120.0", text(d, R.id.txtPrecio2));
        assertEquals("LISTA 2", text(d, R.id.btnDesRegistrar));
        d.findViewById(R.id.btnDesRegistrar).performClick();
        assertEquals("864.0", text(d, R.id.txtPrecio1));
        assertEquals("144.0", text(d, R.id.txtPrecio2));

        buscar.setText("103");
        c.pause().resume();
        assertEquals("Lista: LISTA 2", text(a, R.id.buscarProductoTxtTitulo));
        assertEquals("Cód: 103   $108.0", ids(lv, R.id.txtProductoLinea2));
    }
}
