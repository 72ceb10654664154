/*
 * Drives the app end to end under Robolectric, starting each case from the main activity that
 * Start.launch() gives, much as a user would. Each test saves a seller config and sometimes a
 * catalogue through TestData, then clicks buttons or menu items. It waits with TestData.await for
 * the toasts the background work posts, and then checks the SQLite tables and what StubServer
 * recorded. StubServer runs in-process and keeps what it receives in files, so server() clears
 * those records before every test.
 */
package net.quavato.vdapp;

import static net.quavato.vdapp.TestData.fix;
import static net.quavato.vdapp.TestData.text;
import static net.quavato.vdapp.TestData.toasts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.ImageButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Map;

/** The start's jobs, each run from the launcher as a user runs it, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * The Robolectric application: TestData writes the config file into it, and VDDatabase opens
     * the app's database through it.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void server() {
        // Only the first call in the JVM starts the listeners; later calls return at once because
        // the running-server property is already set.
        StubServer.start();
        // Deletes the received-records files, so index 0 of StubServer.orders() and similar lists
        // is this test's first record.
        StubServer.reset();
    }

    @Test
    public void anUnconfiguredAppOpensSettingsAndAConfiguredOneShowsItsSeller() throws Exception {
        // With no config file saved yet, the launch goes on to the settings screen.
        assertTrue(Start.follow(Start.launch()) instanceof SettingsActivity);

        TestData.user(context, TestData.SELLER_CONFIG);
        Activity main = Start.launch();
        // A configured seller stays on the main screen, so no further activity was started.
        assertNull(shadowOf(main).getNextStartedActivity());
        // The [12] and Ana Perez come from the vid and nco tags of SELLER_CONFIG.
        assertEquals("[12]Ana Perez     Dominio: ftp.hosting.example     App Ver: 1.8.1",
                text(main, R.id.mainTextView));
        // The database is still empty before any sync, so orders, prices and send are disabled,
        // and the map and collections are hidden.
        assertFalse(main.findViewById(R.id.buttonPedidos).isEnabled());
        assertFalse(main.findViewById(R.id.buttonPrecios).isEnabled());
        assertFalse(main.findViewById(R.id.buttonSync).isEnabled());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.btnMainMapa).getVisibility());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.buttonCobros).getVisibility());
    }

    @Test
    public void fullSyncFillsEveryTableAndOpensTheScreensThatUseIt() throws Exception {
        TestData.user(context, TestData.SELLER_CONFIG);
        Activity main = Start.launch();
        shadowOf(main).clickMenuItem(R.id.MnuOpcSyncFull);
        // The sync runs off the main thread; await polls up to 1000 times with 10 ms sleeps,
        // idling the main looper each time, so it fails after about ten seconds.
        TestData.await(() -> toasts().contains("ACTUALIZACION COMPLETA!"));

        SQLiteDatabase db = new VDDatabase(context).getReadableDatabase();
        String[] tables = {"ProductoFamilia", "ProductoMarca", "Producto", "ProductoListaPrecio", "ProductoListaPrecioItem",
                "ProductoStock", "ClienteListaPrecio", "Cliente", "Venta", "Combo", "ComboItem", "ComboGrupo",
                "ComboGrupoItem", "Promociones", "Secuencias"};
        // Expected counts from the stub's seed data, paired index by index with tables.
        long[] rows = {3, 2, 4, 4, 16, 4, 4, 2, 3, 2, 3, 1, 2, 2, 1};
        for (int i = 0; i < tables.length; i++) {
            assertEquals(tables[i], rows[i], DatabaseUtils.queryNumEntries(db, tables[i]));
        }
        db.close();
        // A full sync reports the seller's last update to the server, and the record carries vid
        // 12.
        assertEquals("12", StubServer.lastUpdates().get(0).get("vid"));

        int[] buttons = {R.id.buttonPedidos, R.id.buttonPrecios, R.id.buttonPromociones, R.id.btnMainMapa};
        Class<?>[] screens = {PedidosActivity.class, ConsultaProductoActivity.class, ConsultaPromocionesActivity.class, MapsActivity2.class};
        for (int i = 0; i < buttons.length; i++) {
            View button = main.findViewById(buttons[i]);
            assertTrue(button.isEnabled() && button.getVisibility() == View.VISIBLE);
            button.performClick();
            // getNextStartedActivity consumes the intent, so each check sees only the screen
            // started by its own click.
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }

        // A data set that can't be written keeps the combos, promotions and sales already there.
        File descarga = new File(context.getFilesDir(), "JustDownloaded.vdz");
        // The delete only succeeds because the first sync left the file there; making a child
        // under the same path turns it into a non-empty directory that the next download cannot
        // write.
        assertTrue(descarga.delete() && new File(descarga, "x").mkdirs());
        // Counts the toasts so far, so the wait looks only at this second sync; otherwise the
        // first sync's success toast would satisfy it at once.
        int antes = toasts().size();
        shadowOf(main).clickMenuItem(R.id.MnuOpcSyncFull);
        TestData.await(() -> toasts().subList(antes, toasts().size()).contains("ACTUALIZACION COMPLETA!"));
        assertTrue(toasts().subList(antes, toasts().size()).contains("Error descargando datos!"));
        db = new VDDatabase(context).getReadableDatabase();
        // Same counts as after the first sync: 2 combos, 2 promotions and 3 sales.
        assertEquals("2 2 3", DatabaseUtils.queryNumEntries(db, "Combo") + " " + DatabaseUtils.queryNumEntries(db, "Promociones")
                + " " + DatabaseUtils.queryNumEntries(db, "Venta"));
        db.close();
    }

    @Test
    public void sendUploadsTheOrderMadeInTheAppClearsItAndSyncs() throws Exception {
        TestData.user(context, TestData.SELLER_CONFIG);
        TestData.catalogue(context);
        // A GPS fix with permission granted lets the new order be tracked, which the server sees
        // as the "Pedido creado" track.
        fix(-34.6, -58.4);

        Activity main = Start.launch();
        // Nothing is pending yet, so send is disabled.
        assertFalse(main.findViewById(R.id.buttonSync).isEnabled());
        main.findViewById(R.id.buttonPedidos).performClick();
        Activity pedidos = Start.follow(main);
        pedidos.findViewById(R.id.pedidosBotonNuevoPedido).performClick();
        assertTrue(Start.follow(pedidos) instanceof PedidoActivity);
        // Adds a line to order 12000041: product 101, quantity 2, price 120, saved directly rather
        // than through the order screen.
        TestData.linea(context, 12000041, 101, 0, 2, 120);
        VDDatabaseCobroAdapter cobros = new VDDatabaseCobroAdapter(context).open();
        cobros.insert("12000010", "1", functions.getDateTime(), "3", "10", "1", "5", "100", "");
        cobros.close();
        // One collection item, which reaches the server with amount 100.0.
        VDDatabaseCobroItemAdapter cobroItems = new VDDatabaseCobroItemAdapter(context).open();
        cobroItems.insert("12000010000", "12000010", "500", "100", "0");
        cobroItems.close();

        // Relaunching makes the main screen see the pending order and enable send.
        main = Start.launch();
        main.findViewById(R.id.buttonSync).performClick();
        TestData.await(() -> toasts().contains("ACTUALIZACION COMPLETA!"));
        // The upload toast comes before the completion toast, so the send runs before the sync
        // that follows it.
        assertTrue(toasts().indexOf("ENVIO CORRECTO!") < toasts().indexOf("ACTUALIZACION COMPLETA!"));

        Map<String, String> pedido = StubServer.orders().get(0);
        assertEquals("12000041", pedido.get("pid"));
        assertEquals("41", pedido.get("num"));
        assertEquals("101", StubServer.items().get(0).get("pro"));
        assertEquals("2", StubServer.items().get(0).get("cnt"));
        assertEquals("Pedido creado", StubServer.tracks().get(0).get("det"));
        assertEquals("12000010 100.0", StubServer.cobros().get(0).get("cid") + " " + StubServer.cobroItems().get(0).get("imp"));
        SQLiteDatabase db = new VDDatabase(context).getReadableDatabase();
        // After a successful send, all five pending tables are empty, so their sum is 0.
        assertEquals(0, DatabaseUtils.queryNumEntries(db, "Pedido") + DatabaseUtils.queryNumEntries(db, "PedidoItem")
                + DatabaseUtils.queryNumEntries(db, "GpsTrack") + DatabaseUtils.queryNumEntries(db, "Cobro")
                + DatabaseUtils.queryNumEntries(db, "CobroItem"));
        db.close();
        // With nothing left to send, the button is disabled again.
        assertFalse(Start.launch().findViewById(R.id.buttonSync).isEnabled());
    }

    @Test
    public void syncAndFullSyncSayNoConnectionWhenTheServerCantBeReached() throws Exception {
        TestData.user(context, TestData.SELLER_CONFIG);
        TestData.catalogue(context);
        TestData.pedido(context, "1");
        // A pending order with a line enables send, which the next assertion checks.
        TestData.linea(context, 12000041, 101, 1, 2, 120);
        Activity main = Start.launch();
        assertTrue(main.findViewById(R.id.buttonSync).isEnabled());
        // Stopping closes the HTTP, HTTPS and FTP listeners; the finally block restarts them,
        // because later tests in the JVM call start, which does nothing while the running-server
        // property is set.
        StubServer.stop();
        try {
            main.findViewById(R.id.buttonSync).performClick();
            TestData.await(() -> toasts().contains("NO HAY CONEXION!"));
            shadowOf(main).clickMenuItem(R.id.MnuOpcSyncFull);
            // The last index is greater than the first only once the message has been shown at
            // least twice, so this waits for the full sync's own failure.
            TestData.await(() -> toasts().lastIndexOf("NO HAY CONEXION!") > toasts().indexOf("NO HAY CONEXION!"));
        } finally {
            StubServer.start();
        }
        SQLiteDatabase db = new VDDatabase(context).getReadableDatabase();
        // The failed sends leave the order, its line and the three catalogue products untouched.
        assertEquals("1 1 3", DatabaseUtils.queryNumEntries(db, "Pedido") + " " + DatabaseUtils.queryNumEntries(db, "PedidoItem")
                + " " + DatabaseUtils.queryNumEntries(db, "Producto"));
        db.close();
    }

    @Test
    public void wifiGpsAndTheMenuWork() throws Exception {
        TestData.user(context, TestData.SELLER_CONFIG);
        Activity main = Start.launch();
        WifiManager wifi = context.getSystemService(WifiManager.class);
        ImageButton boton = main.findViewById(R.id.buttonWiFi);
        // The toggle is checked relative to the starting state, whatever Robolectric reports, and
        // the icon must then match the new state.
        boolean encendido = wifi.isWifiEnabled();
        boton.performClick();
        assertEquals(!encendido, wifi.isWifiEnabled());
        assertEquals(encendido ? R.drawable.ic_btn_wifioff : R.drawable.ic_btn_wifion,
                shadowOf(boton.getDrawable()).getCreatedFromResId());

        fix(-34.5, -58.5);
        main.findViewById(R.id.buttongps).performClick();
        // The GPS button logs the last known fix under the tag gps.
        assertEquals("Location:  Lat=-34.5 Lon=-58.5", ShadowLog.getLogsForTag("gps").get(0).msg);

        int[] items = {R.id.MnuOpcInfo, R.id.MnuOpcSettings, R.id.MnuOpcPrinter};
        Class<?>[] screens = {InfoActivity.class, SettingsActivity.class, DeviceConnectAndTest.class};
        for (int i = 0; i < items.length; i++) {
            shadowOf(main).clickMenuItem(items[i]);
            // Each menu item starts the screen at the same index.
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void aMessageFromABackgroundTaskIsShownOnTheUiThread() throws Exception {
        // messageBox is called from a plain thread; after join, await idles the main looper until
        // the toast posted from it appears.
        Thread tarea = new Thread(() -> functions.messageBox("Error IO!", context));
        tarea.start();
        tarea.join();
        TestData.await(() -> "Error IO!".equals(ShadowToast.getTextOfLatestToast()));
    }
}
