package net.quavato.vdapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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

/** The order jobs, run through the order screens on synced data. */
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
}
