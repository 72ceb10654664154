/*
 * Drives the combo screens under Robolectric against a database seeded before each test with two
 * combos, their groups and one promotion text. It then checks both what the screens show and the
 * order lines they write. Each screen is built from the intent the previous screen started, and
 * results are handed back by hand through the calling activity's shadow, so every step of a flow
 * is explicit. Order lines are read straight from the database through lineas to check units,
 * subtotals and combo counts.
 */
package net.quavato.vdapp;

import static net.quavato.vdapp.TestData.abrirPedido;
import static net.quavato.vdapp.TestData.clickInRow;
import static net.quavato.vdapp.TestData.clickRow;
import static net.quavato.vdapp.TestData.confirmar;
import static net.quavato.vdapp.TestData.row;
import static net.quavato.vdapp.TestData.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Promotions, and fixed and "para armar" combos added to an order through the combo screens. */
@RunWith(RobolectricTestRunner.class)
public class ComboTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Combo 5 (fixed): 2 x 101 at 10% off and 1 x 103. Combo 6 (para armar): 3 from group 1
     * (101, 102) at 20% off and 1 from group 2 (103) at 50% off. Order 1 for client 1 (list 1).
     */
    @Before
    public void seed() throws Exception {
        TestData.user(context, TestData.SELLER_CONFIG);
        // The catalogue supplies products 101, 102 and 103, which the combo and group rows below
        // refer to by id.
        TestData.catalogue(context);
        VDDatabaseComboAdapter combos = new VDDatabaseComboAdapter(context).open();
        combos.updateSync("5", "PROMO FIJA", "2020-01-01", "2099-12-31 00:00", "100", "10", "5");
        combos.updateSync("6", "PROMO ARMAR", "2020-01-01", "2099-12-31 00:00", "100", "10", "5");
        combos.close();
        VDDatabaseComboItemAdapter items = new VDDatabaseComboItemAdapter(context).open();
        items.updateSync("1", "5", "101", "2", "10", "0", "0", "0", "0");
        items.updateSync("2", "5", "103", "1", "0", "0", "0", "0", "0");
        // Comparing these rows with the description above, a product id of 0 together with a group
        // id in the last field makes a row a pick-from-group slot rather than a fixed product.
        items.updateSync("3", "6", "0", "3", "20", "0", "0", "0", "1");
        items.updateSync("4", "6", "0", "1", "50", "0", "0", "0", "2");
        items.close();
        VDDatabaseComboGrupoAdapter grupos = new VDDatabaseComboGrupoAdapter(context).open();
        grupos.updateSync("1", "BEBIDAS A ELECCION");
        grupos.updateSync("2", "YERBA");
        grupos.close();
        VDDatabaseComboGrupoItemAdapter grupoItems = new VDDatabaseComboGrupoItemAdapter(context).open();
        grupoItems.updateSync("1", "1", "101");
        grupoItems.updateSync("2", "1", "102");
        grupoItems.updateSync("3", "2", "103");
        grupoItems.close();
        VDDatabasePromocionesAdapter promociones = new VDDatabasePromocionesAdapter(context).open();
        promociones.updateSync("1", "Llevando 10 cajas de agua, 1 de regalo");
        promociones.close();
        VDDatabasePedidoAdapter pedidos = new VDDatabasePedidoAdapter(context).open();
        // Order 1 is the order that comboCrear attaches combos to through its pedidoid extra.
        pedidos.insert("1", "1", "3", "40", "0", "", "2026-01-01", "0", "0", "0");
        pedidos.close();
    }

    /**
     * The benefit is the saving of the combo price over the plain prices: (330 - 306) / 330 =
     * 0.0727, shown as 7.27%.
     */
    @Test
    public void promotionsOpenOneComboWithItsPricesAndDiscounts() {
        Activity main = Robolectric.buildActivity(VDMobileMainActivity.class).setup().get();
        main.findViewById(R.id.buttonPromociones).performClick();
        Intent abrir = shadowOf(main).getNextStartedActivity();
        Activity promos = Robolectric.buildActivity(ConsultaPromocionesActivity.class, abrir).setup().get();
        ListView lvPromos = promos.findViewById(R.id.listViewPromociones);
        assertEquals("Llevando 10 cajas de agua, 1 de regalo", lvPromos.getAdapter().getItem(0));
        ListView lvCombos = promos.findViewById(R.id.listViewCombos);
        assertEquals(2, lvCombos.getAdapter().getCount());
        // The listener gets a null view, so the combo it opens depends only on position 0, which
        // is combo 5.
        lvCombos.performItemClick(null, 0, 0);
        Intent started = shadowOf(promos).getNextStartedActivity();
        assertEquals(ComboActivity.class.getName(), started.getComponent().getClassName());

        Activity combo = Robolectric.buildActivity(ComboActivity.class, started).setup().get();
        assertEquals("5: PROMO FIJA", text(combo, R.id.txtComboDescripcion));
        // Only the date part of the stored end "2099-12-31 00:00" is shown.
        assertEquals("2099-12-31", text(combo, R.id.txtComboVencimiento));
        assertEquals("306.0", text(combo, R.id.txtComboImporteTotal)); // 2*108 + 90
        assertEquals("330.0", text(combo, R.id.txtComboImporteReal)); // 2*120 + 90
        assertEquals("7.27%", text(combo, R.id.txtComboBeneficio));
        View fila = row(combo.findViewById(R.id.listViewComboItems), 0);
        assertEquals("COLA 2L (C6)", text(fila, R.id.txtComboItemDescripcion));
        // Row 0 is item 101: 120 less 10% is 108, and its 2 units make 216.
        assertEquals("10.0%", text(fila, R.id.txtComboItemBonificacion));
        assertEquals("108.0", text(fila, R.id.txtComboItemPrecioBonificado));
        assertEquals("216.0", text(fila, R.id.txtComboTotalItem));
    }

    /**
     * A new combo (cantidad "0") opens at 1, so one press of plus gives 2 combos and 2 x 306 =
     * 612.00.
     */
    @Test
    public void fixedComboIsAddedChangedSavedAndDeleted() {
        Activity cc = comboCrear("5", "0");
        assertEquals("1", text(cc, R.id.txtCantidad));
        cc.findViewById(R.id.btnMas).performClick();
        assertEquals("2", text(cc, R.id.txtCantidad));
        assertEquals("612.00", text(cc, R.id.txtTotal));
        // Saving 2 combos multiplies each item: 101 becomes 2 x 2 = 4 units worth 4 x 108 = 432.0,
        // and 103 becomes 2 units worth 2 x 90 = 180.0. Both lines are marked with 2 combos.
        cc.findViewById(R.id.btnGuardar).performClick();
        assertTrue(cc.isFinishing());
        // ProductoID, Cantidad, SubTotal, CantidadCombos of each row of combo 5
        assertEquals("[101/4/432.0/2, 103/2/180.0/2]", lineas("5").toString());

        // The order's edit button on a combo line opens it again, and Eliminar takes it out.
        Activity pedido = abrirPedido(context, "1");
        // The combo's first item is row 0 of the order. Its edit button reopens the whole combo,
        // and cantidad holds the combo count, not the item's 4 units.
        ListView lineasPedido = pedido.findViewById(R.id.pedidoItemListView);
        clickInRow(lineasPedido, 0, R.id.pedidoItemBotonEditar);
        ShadowActivity.IntentForResult editar = shadowOf(pedido).getNextStartedActivityForResult();
        assertEquals("2", editar.intent.getStringExtra("cantidad"));
        Activity again = Robolectric.buildActivity(ComboCrearActivity.class, editar.intent).setup().get();
        assertEquals("2", text(again, R.id.txtCantidad));
        again.findViewById(R.id.btnEliminar).performClick();
        // Eliminar asks for confirmation, and the screen finishes only after confirmar answers it.
        confirmar();
        assertTrue(again.isFinishing());
        // The empty-list check below relies on this cancelled result making the order screen
        // reload its lines.
        shadowOf(pedido).receiveResult(editar.intent, Activity.RESULT_CANCELED, null);
        assertEquals(0, lineasPedido.getAdapter().getCount());
        assertTrue(lineas("5").isEmpty());
    }

    @Test
    public void comboNoLongerInTheCatalogueOpensAsMissing() {
        // Combo 99 was never seeded, so the screen shows a message naming the id.
        Activity cc = comboCrear("99", "1");
        assertEquals("No existe el combo: 99", text(cc, R.id.lblDescripcion));
    }

    @Test
    public void comboParaArmarIsSavedOnlyOnceEveryGroupIsPicked() {
        // Combo 6 has only group slots and nothing is picked yet, so the message shows and Guardar
        // stays disabled until every group is filled.
        Activity cc = comboCrear("6", "0");
        ListView lista = cc.findViewById(R.id.listView1);
        View guardar = cc.findViewById(R.id.btnGuardar);
        assertEquals(View.VISIBLE, cc.findViewById(R.id.lblMensajeCombo).getVisibility());
        assertFalse(guardar.isEnabled());

        // Group 1 is the first row and allows 3 picks.
        Activity uno = armar(cc, lista, 0, "1", "3");
        ListView productos = uno.findViewById(R.id.listView1);
        clickInRow(productos, 0, R.id.btnMas); // AGUA
        clickInRow(productos, 1, R.id.btnMas); // COLA
        clickInRow(productos, 1, R.id.btnMas);
        uno.findViewById(R.id.btnAceptar).performClick();
        devolver(cc, uno);
        // Group 1 is full but group 2 is not, so saving is still blocked.
        assertFalse(guardar.isEnabled());

        uno = armar(cc, lista, 3, "2", "1"); // group 1, its two picks, then group 2
        // One YERBA fills group 2's single pick.
        clickInRow(uno.findViewById(R.id.listView1), 0, R.id.btnMas);
        uno.findViewById(R.id.btnAceptar).performClick();
        devolver(cc, uno);
        assertTrue(guardar.isEnabled());
        assertEquals("285.00", text(cc, R.id.txtTotal)); // 60*0.8 + 2*120*0.8 + 90*0.5

        // Each saved line carries its group discount for 1 combo: AGUA (102) is 60 x 0.8 = 48.0,
        // COLA (101) is 2 x 120 x 0.8 = 192.0 and YERBA (103) is 90 x 0.5 = 45.0.
        guardar.performClick();
        assertEquals("[102/1/48.0/1, 101/2/192.0/1, 103/1/45.0/1]", lineas("6").toString());
        Activity pedido = abrirPedido(context, "1");
        // Each picked product becomes its own order line, so the order shows 3 lines that add up
        // to 285.
        assertEquals(3, ((ListView) pedido.findViewById(R.id.pedidoItemListView)).getAdapter().getCount());
        assertEquals("$285.0", text(pedido, R.id.pedidoTotalPedido));
    }

    @Test
    public void groupPicksStayWithinTheGroupMaximum() {
        // The picker is opened directly with a maximum of 12, so the long press and the held minus
        // can be seen against a larger limit.
        Intent i = new Intent(context, ComboCrearUnoActivity.class);
        i.putExtra("grupoid", "1");
        i.putExtra("maximo", "12");
        i.putExtra("titulo", "BEBIDAS A ELECCION");
        i.putExtra("comboid", "6");
        i.putExtra("clienteid", "1");
        Activity uno = Robolectric.buildActivity(ComboCrearUnoActivity.class, i).setup().get();
        // Runs the work posted to the main thread so that the product rows exist before getChildAt
        // reads them.
        shadowOf(Looper.getMainLooper()).idle();
        ListView productos = uno.findViewById(R.id.listView1);
        productos.getChildAt(0).findViewById(R.id.btnMas).performLongClick(); // all that is left
        // The long press gave row 0 all 12 picks, so this plain plus on row 1 finds none left and
        // the count stays at 12 of 12.
        productos.getChildAt(1).findViewById(R.id.btnMas).performClick();
        assertEquals("Elegidos 12 de 12", text(uno, R.id.txtElegidos));

        // A held minus takes 10 off, and no click follows it.
        View menos = productos.getChildAt(0).findViewById(R.id.btnMenos);
        long t = SystemClock.uptimeMillis();
        // The 2 seconds of looper time between down and up make this a hold. 12 - 10 leaves 2 in
        // row 0.
        menos.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        menos.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2", text(row(productos, 0), R.id.lblCantidad));

        // Volver leaves without accepting, so the caller gets RESULT_CANCELED and no picks.
        uno.findViewById(R.id.btnVolver).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(uno).getResultCode());
    }

    // region helpers

    /** ComboCrearActivity started as PedidoActivity.launchEditItem starts it. */
    private Activity comboCrear(String comboid, String cantidad) {
        // With cantidad "0" the screen opens at 1. The order's edit button passes the saved combo
        // count instead.
        Intent i = new Intent(context, ComboCrearActivity.class);
        i.putExtra("comboid", comboid);
        i.putExtra("pedidoid", "1");
        i.putExtra("vendedorid", "12");
        i.putExtra("cantidad", cantidad);
        i.putExtra("clientelistaid", "1");
        i.putExtra("clienteid", "1");
        return Robolectric.buildActivity(ComboCrearActivity.class, i).setup().get();
    }

    /** Taps a group row, presses Armar and opens the picker it starts. */
    private Activity armar(Activity cc, ListView lista, int pos, String grupoid, String maximo) {
        // Selecting the row first tells Armar which group to open. The started intent must carry
        // request code 1 and that group's id and maximum.
        clickRow(lista, pos);
        cc.findViewById(R.id.btnArmar).performClick();
        ShadowActivity.IntentForResult started = shadowOf(cc).getNextStartedActivityForResult();
        assertEquals(1, started.requestCode);
        assertEquals(grupoid, started.intent.getStringExtra("grupoid"));
        assertEquals(maximo, started.intent.getStringExtra("maximo"));
        return Robolectric.buildActivity(ComboCrearUnoActivity.class, started.intent).setup().get();
    }

    /**
     * Checks that the picker finished with RESULT_OK, then delivers the result to the combo
     * screen. Robolectric matches a result to its request by intent, and Intent filter comparison
     * ignores extras. A bare intent for ComboCrearUnoActivity therefore matches the one armar
     * started and gets request code 1.
     */
    private void devolver(Activity cc, Activity uno) {
        assertTrue(uno.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(uno).getResultCode());
        shadowOf(cc).receiveResult(new Intent(context, ComboCrearUnoActivity.class), Activity.RESULT_OK, null);
    }

    /**
     * Lists order 1's lines for one combo as ProductoID/Cantidad/SubTotal/CantidadCombos, taken
     * from cursor columns 2, 4, 6 and 8. It reads without moving to the first row, so it relies on
     * the adapter returning a cursor already placed there. The count check keeps an empty cursor
     * from being read and gives an empty list.
     */
    private List<String> lineas(String comboid) {
        VDDatabasePedidoItemAdapter db = new VDDatabasePedidoItemAdapter(context).open();
        Cursor c = db.selectItemsSoloCombo(1, comboid);
        List<String> resp = new ArrayList<String>();
        while (c.getCount() > 0 && !c.isAfterLast()) {
            resp.add(c.getInt(2) + "/" + c.getInt(4) + "/" + c.getDouble(6) + "/" + c.getInt(8));
            c.moveToNext();
        }
        db.close();
        return resp;
    }

    // endregion
}
