package net.quavato.vdapp;

import static net.quavato.vdapp.TestData.row;
import static net.quavato.vdapp.TestData.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

/** The order check: stored orders against those the server stand-in already received. */
@RunWith(RobolectricTestRunner.class)
public class SettingsDataTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** "id:shown" per row, shown when the row's server mark is visible. */
    private static String rows(ListView lv) {
        // Each row becomes text such as "1:true"; trim drops the trailing space, and an empty list
        // gives an empty string.
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            View row = row(lv, i);
            s.append(text(row, R.id.txtPedidoID)).append(':')
                    .append(row.findViewById(R.id.internetImage).getVisibility() == View.VISIBLE).append(' ');
        }
        return s.toString().trim();
    }

    @Test
    public void refreshMarksTheOrdersTheServerHasAndDeleteRemovesThem() throws Exception {
        StubServer.start();
        StubServer.reset();
        // Only pid 1 is on the server, so local order 1 should be marked and order 2 should not.
        StubServer.store("orders", "pid", List.of(Map.of("pid", "1")));
        TestData.user(context, TestData.SELLER_CONFIG);
        TestData.catalogue(context);
        VDDatabasePedidoAdapter pedidos = new VDDatabasePedidoAdapter(context).open();
        pedidos.insert("1", "1", "3", "40", "120", "", "2024-05-02", "1", "0", "1");
        pedidos.insert("2", "2", "3", "41", "60", "", "2024-05-03", "0", "0", "0");
        pedidos.close();

        SettingsDataActivity a = Robolectric.buildActivity(SettingsDataActivity.class).setup().get();
        ListView lv = a.findViewById(R.id.listView1);
        View borrar = a.findViewById(R.id.btnDeleteAll);
        a.findViewById(R.id.btnRefresh).performClick();
        // The adapter can still be null right after the click, so the wait checks for null before
        // counting rows.
        TestData.await(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 2);
        assertEquals("1:true 2:false", rows(lv));
        assertTrue(borrar.isEnabled());

        borrar.performClick();
        // Delete also finishes later; once one row remains, it must be order 2, the one the server
        // lacked.
        TestData.await(() -> lv.getAdapter().getCount() == 1);
        assertEquals("2:false", rows(lv));
        assertFalse(borrar.isEnabled());
    }
}
