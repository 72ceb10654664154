package net.quavato.vdapp;

import static net.quavato.vdapp.TestData.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.util.Collections;
import java.util.UUID;

/** The printer screen: a paired printer picked, connected and saved, then the test page and the orders summary. */
@RunWith(RobolectricTestRunner.class)
public class PrinterTest {

    private static final String MAC = "00:11:22:AA:BB:CC";
    private final Application context = RuntimeEnvironment.getApplication();

    @Before
    public void printer() {
        shadowOf(context).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
    }

    @Test
    public void pickedPrinterIsSavedAndPrintsTestPageAndOrdersSummary() throws Exception {
        TestData.user(context, TestData.SELLER_CONFIG);
        TestData.catalogue(context);
        VDDatabasePedidoAdapter pedidos = new VDDatabasePedidoAdapter(context).open();
        pedidos.insert("12000041", "1", "3", "41", "$120.40", "ENTREGAR TEMPRANO", "2024/03/07 14:05:09", "", "", "0");
        pedidos.insert("12000042", "2", "3", "42", "$60.20", "", "2024/03/08 09:30:00", "", "", "0");
        pedidos.close();

        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice printer = adapter.getRemoteDevice(MAC);
        shadowOf(printer).setName("PT-210");
        shadowOf(adapter).setBondedDevices(Collections.singleton(printer));
        InputStream paper = shadowOf(printer.createRfcommSocketToServiceRecord(UUID.randomUUID())).getOutputStreamSink();

        DeviceConnectAndTest screen = Robolectric.buildActivity(DeviceConnectAndTest.class).setup().get();
        screen.findViewById(R.id.button_connect).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        DeviceListActivity list = Robolectric.buildActivity(DeviceListActivity.class, pick.intent).setup().get();
        shadowOf((ListView) list.findViewById(R.id.deviceListListView)).performItemClick(0);
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(list).getResultIntent());

        TestData.await(() -> screen.findViewById(R.id.button_test).isEnabled());
        assertEquals("CONECTADO", text(screen, R.id.textView2));
        VDDatabaseConfigAdapter config = new VDDatabaseConfigAdapter(context).open();
        assertEquals(MAC, config.select());
        assertTrue(config.update(MAC));
        config.close();

        screen.findViewById(R.id.button_test).performClick();
        String page = read(paper);
        assertTrue(page, page.contains("VD App - QUAVATO.NET\n") && page.contains("PRINTER TEST\n"));
        // code page 0, double width and height, font A, then the title
        assertTrue(page.contains("\u001b\u0074\u0000\u001d\u0021\u0011\u001b\u004d\u0000VD App"));

        screen.findViewById(R.id.button_resumenpedidos).performClick();
        String ticket = read(paper);
        assertTrue(ticket, ticket.contains("RESUMEN PREVENTAS\n"));
        assertTrue(ticket, ticket.contains("12\n") && ticket.contains("Ana Perez\n"));
        assertTrue(ticket, ticket.contains("41 1-ALMACEN DO 07/03 14:05"));
        assertTrue(ticket, ticket.contains("OBS: ENTREGAR TEMPRANO\n"));
        assertTrue(ticket, ticket.contains("42 2-KIOSCO LA  08/03 09:30"));
        assertFalse(ticket, ticket.contains("OBS: KIOSCO"));
        // 120.40 + 60.20 is 180.60000000000002 in binary
        assertTrue(ticket, ticket.contains("180.6\n"));

        // the printer is switched off
        shadowOf(printer.createRfcommSocketToServiceRecord(UUID.randomUUID())).getInputStreamFeeder().close();
        desconectada(screen, "La conexion se perdio");
    }

    @Test
    public void aPrinterThatCannotBeReachedLeavesTheScreenDisconnected() throws Exception {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter.getRemoteDevice(MAC)).setShouldThrowSecurityExceptions(true);
        shadowOf(context).denyPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        DeviceConnectAndTest screen = Robolectric.buildActivity(DeviceConnectAndTest.class).setup().get();
        screen.findViewById(R.id.button_connect).performClick();
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra(DeviceListActivity.EXTRA_DEVICE_ADDRESS, MAC));
        desconectada(screen, "Unable to connect device");
    }

    @Test
    public void withoutBluetoothThePrinterScreensCloseWithoutFailing() {
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        DeviceConnectAndTest screen = Robolectric.buildActivity(DeviceConnectAndTest.class).setup().get();
        assertTrue(screen.isFinishing());
        DeviceListActivity list = Robolectric.buildActivity(DeviceListActivity.class).setup().get();
        assertEquals("Bluetooth no disponible", text(list, R.id.deviceListTxtTitulo));
        list.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(list).getResultCode());
    }

    /** Lets the service's thread report until the screen shows the toast and then "SIN CONECTAR...". */
    private static void desconectada(DeviceConnectAndTest screen, String toast) throws InterruptedException {
        TextView estado = screen.findViewById(R.id.textView2);
        TestData.await(() -> toast.equals(ShadowToast.getTextOfLatestToast()) && "SIN CONECTAR...".contentEquals(estado.getText()));
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        assertEquals("SIN CONECTAR...", estado.getText().toString());
        assertFalse(screen.findViewById(R.id.button_test).isEnabled());
        assertFalse(screen.findViewById(R.id.button_resumenpedidos).isEnabled());
    }

    private static String read(InputStream paper) throws Exception {
        byte[] bytes = new byte[paper.available()];
        paper.read(bytes);
        return new String(bytes, "GBK");
    }
}
