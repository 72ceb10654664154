/*
 * Runs the info screen over one order, one collection and one sale seeded for seller 12. It checks
 * the figures shown, and that the wipe button empties all three tables once its confirmation is
 * accepted.
 */
package net.quavato.vdapp;

import static net.quavato.vdapp.TestData.confirmar;
import static net.quavato.vdapp.TestData.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The info screen: seller, next numbers, row counts, device data, and the wipe of local orders and collections. */
@RunWith(RobolectricTestRunner.class)
public class InfoTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void showsSellerNumbersCountsAndWipesOrdersAndCollections() throws Exception {
        TestData.user(context, TestData.SELLER_CONFIG);
        TestData.catalogue(context);
        VDDatabasePedidoAdapter pedidos = new VDDatabasePedidoAdapter(context).open();
        pedidos.insert("1", "1", "3", "40", "120", "", "2024-05-02", "0", "0", "0");
        pedidos.close();
        VDDatabaseCobroAdapter cobros = new VDDatabaseCobroAdapter(context).open();
        cobros.insert("12000009", "1", "2024-05-02", "3", "9", "0", "0", "50", "");
        cobros.close();
        VDDatabaseVentaAdapter ventas = new VDDatabaseVentaAdapter(context).open();
        // A synced sale is seeded too, because the wipe is checked against the sale table as well.
        ventas.updateSync("500", "1", "2024-04-01", "FAC", "1", "77", "100", "0", "100", "0", "12", "12", "0");
        ventas.close();

        InfoActivity info = Robolectric.buildActivity(InfoActivity.class).setup().get();
        assertEquals("12", text(info, R.id.txtVendedor));
        assertEquals("Ana Perez", text(info, R.id.txtNombre));
        // The numbers use the prefijoNumeroToString form: a four-digit prefix, a dash and an
        // eight-digit number.
        assertEquals("0003-00000040", text(info, R.id.txtPedido));
        assertEquals("0003-00000009", text(info, R.id.txtCobro));
        // The catalogue holds three products. No combos are seeded, so the combo count shows the
        // screen's empty text, spelt as the screen spells it.
        assertEquals("3", text(info, R.id.txtProductos));
        assertEquals("1", text(info, R.id.txtPedidos));
        assertEquals("1", text(info, R.id.txtCobros));
        assertEquals("Sin registos!", text(info, R.id.txtCombos));
        // The device data depends on the Robolectric device, so only its presence is checked.
        assertFalse(text(info, R.id.txtAndroidResolution).isEmpty());

        info.findViewById(R.id.btnDeletePedidos).performClick();
        // The wipe only happens once the confirmation is accepted.
        confirmar();
        VDDatabasePedidoAdapter p = new VDDatabasePedidoAdapter(context).open();
        VDDatabaseCobroAdapter c = new VDDatabaseCobroAdapter(context).open();
        VDDatabaseVentaAdapter v = new VDDatabaseVentaAdapter(context).open();
        // Summing the three counts makes a leftover row in any of the tables fail the check.
        assertEquals(0, p.selectAll().getCount() + c.selectAll().getCount() + v.selectAll().getCount());
        p.close();
        c.close();
        v.close();
    }
}
