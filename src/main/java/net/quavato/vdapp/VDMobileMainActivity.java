/*
 * Main screen of a field-sales app that moves data between the device's local tables and a remote
 * service. On every resume it reloads the configured user and enables buttons according to which
 * local tables hold rows. Sending and syncing run as chains of AsyncTasks: an alive check first,
 * then SendProcess, which writes pending rows to a tagged text file, gzips it, uploads it over
 * FTPS and has the service confirm the counts. For most domains a successful send is followed by
 * SyncProcess, which downloads a gzipped tagged file, unpacks it and upserts each record. The
 * tasks share the database adapter fields, which are valid only between openDatabases and
 * closeDatabases, and the phase flags and maxima that drive the progress dialog.
 */
package net.quavato.vdapp;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPSClient;
import org.apache.commons.net.util.TrustManagerUtils;
import org.apache.http.util.ByteArrayBuffer;

/**
 * A single activity holds the UI wiring, the local-data checks and both background transfers, all
 * sharing the fields below, so changing one flow means checking how the others read the same
 * fields.
 */
public class VDMobileMainActivity extends AppCompatActivity {

    /**
     * Each openDatabases call replaces these twenty adapter references with new open adapters, and
     * closeDatabases closes them again. Use them only between those two calls. The background
     * tasks and the UI-thread checks all go through these same fields.
     */
    private VDDatabaseGpsTrackAdapter gpsDB;
    private VDDatabaseProductoFamiliaAdapter productoFamiliaDB;
    private VDDatabaseProductoListaPrecioAdapter productoListaPrecioDB;
    private VDDatabaseClienteListaPrecioAdapter clienteListaPrecioDB;
    private VDDatabaseProductoAdapter productoDB;
    private VDDatabaseProductoListaPrecioItemAdapter productoListaPrecioItemDB;
    private VDDatabaseProductoMarcaAdapter productoMarcaDB;
    private VDDatabaseComboAdapter comboDB;
    private VDDatabaseComboItemAdapter comboItemDB;
    private VDDatabaseComboGrupoAdapter comboGrupoDB;
    private VDDatabaseComboGrupoItemAdapter comboGrupoItemDB;
    private VDDatabaseClienteAdapter clienteDB;
    private VDDatabasePedidoAdapter pedidoDB;
    private VDDatabasePedidoItemAdapter pedidoItemDB;
    private VDDatabaseVentaAdapter ventaDB;
    private VDDatabaseProductoStockAdapter productoStockDB;
    private VDDatabaseSecuenciasAdapter secuenciasDB;
    private VDDatabasePromocionesAdapter promocionesDB;
    private VDDatabaseCobroAdapter cobroDB;
    private VDDatabaseCobroItemAdapter cobroItemDB;

    private ImageButton btnMainMapa, btnPedidos, btnPrecios, btnCobros, btnSync, btnWifi, btnPromociones, btnFlip, btnCombo, btnMail;

    /**
     * A new wake lock is created at the start of each background run by powerManagerStayOn, and
     * powerManagerReset releases the most recently created one at the end of that run.
     */
    private PowerManager.WakeLock wl;
    private Button btnGetLocation, barcode;

    private TextView mainTextView;
    private MyApp appState;
    /**
     * checkSettingsState sets configurado. The alive-check tasks set conectado on their background
     * thread, and their onPostExecute reads it on the UI thread after doInBackground has finished.
     */
    private boolean configurado, conectado;
    private AndroidUser usuario;
    private ProgressDialog dialog;
    /**
     * Phase flags are boxed Booleans that start as null. sendData and syncData assign all three
     * before starting a task, because setMinMaxProgressStatus unboxes them on the first progress
     * update. Leaving them unassigned would throw.
     */
    private Boolean connectProcess, downloadProcess, syncProcess;
    private PowerManager pm;
    /**
     * Per-record-type switches checked by the SyncProcess update methods. All start true, so every
     * record type read from the downloaded file is applied. syncProductosComprimidos gates the
     * whole download.
     */
    private Boolean syncListas = true, syncProductos = true, syncProductosComprimidos = true,
            syncMarcas = true, syncCombos = true, syncCombosItems = true, syncClientes = true, syncVentas = true;
    /**
     * The background thread writes tituloprogreso. onProgressUpdate compares it with
     * tituloprogresoactual by reference and retitles the dialog only when a different string
     * object has been assigned.
     */
    private String tituloprogreso,tituloprogresoactual;

    /**
     * One maximum per phase. totalRegistros holds whichever maximum setMinMaxProgressStatus last
     * chose. maxConnectItems is never assigned in this class, so it keeps its default of 0.
     */
    private int maxProcessRecords, maxDownloadBytes, maxConnectItems, totalRegistros;
    /**
     * getSyncType passes this to getProductosComprimidos. syncData sets it true before every
     * SyncProcess run.
     */
    private Boolean syncFullData = false;

    /**
     * Control port for the explicit FTPS connection that SendProcess opens.
     */
    private final static Integer FTPPORTNUMBER = 21;

    /**
     * fillVars fills these from the app's private files directory. EXPORTFILENAMEC and
     * EXPORTFILENAMEZ are the outgoing plain and gzipped files. FILENAME and FILENAMEx both name
     * the downloaded archive, and FILENAMEXML names its unpacked text.
     */
    private String APPFOLDER = "", EXPORTFILENAMEC = "", EXPORTFILENAMEZ = "", FILENAMEXML = "", FILENAME = "", FILENAMEx = "";


    //region [ONCREATE]
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vdmobile_main);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // fillVars must run before anything builds a path from APPFOLDER. While these fields are
        // still empty strings, a path would resolve against the process's working directory
        // instead.
        fillVars();

        mainTextView = (TextView) findViewById(R.id.mainTextView);
        // Each creation of this screen resets the app-wide selected price list to 1 and the zone
        // to -1 in the shared MyApp state.
        appState = ((MyApp) getApplicationContext());
        appState.setActualPrecioID(1);
        appState.setZona(-1);

        // Buttons are bound here, before onResume's refreshControls enables or hides them.
        // refreshControls would throw on unbound fields.
        linkControls();

        // The background image depends on the configured domain name. The tests are substring
        // matches checked in order, so the first match wins, and an unmatched domain gets the
        // empty background.
        RelativeLayout linearLayout = (RelativeLayout) findViewById(R.id.mainLinearLayout);
        if ((functions.getDomainName().contains("vendor-main.example")) || ("client-alpha.example".equals(functions.getDomainName()))){
            linearLayout.setBackgroundResource(R.drawable.fondohett);
        } else if (functions.getDomainName().contains("client-beta.example")) {
            linearLayout.setBackgroundResource(R.drawable.fondoaco);
        } else if (functions.getDomainName().contains("client-gamma.example")) {
            linearLayout.setBackgroundResource(R.drawable.fondomana);
        } else if (functions.getDomainName().contains("client-delta.example")) {
            linearLayout.setBackgroundResource(R.drawable.fondokriller);
        } else if (functions.getDomainName().contains("client-epsilon.example")) {
            linearLayout.setBackgroundResource(R.drawable.fondoempty);
        } else if (functions.getDomainName().contains("client-zeta.example")) {
            linearLayout.setBackgroundResource(R.drawable.fondosm);
        } else if (functions.getDomainName().contains("client-eta.example")) {
            linearLayout.setBackgroundResource(R.drawable.fondototal);
        } else {
            linearLayout.setBackgroundResource(R.drawable.fondoempty);
        }

    }

    /**
     * APPFOLDER ends with a slash, so file names can be appended directly. It is the same
     * directory that openFileOutput and openFileInput use, which lets SendProcess mix those calls
     * with File paths to the same files.
     */
    private void fillVars(){
        //region [VARS]
        APPFOLDER = getApplicationContext().getFilesDir().getPath() + "/";
        EXPORTFILENAMEC = "uncomp.txt";
        EXPORTFILENAMEZ = "ExportFile.VDZ";
        FILENAMEXML = "JustDownloaded.xml";
        FILENAME = "JustDownloaded.vdz";
        FILENAMEx = "JustDownloaded.vdz";
        //endregion
    }
    //endregion

    //region [MENU]
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each menu id opens its screen or, for the full-sync item, starts the alive check that
        // leads to SyncProcess. The GPS item does nothing. Every branch falls through to the
        // superclass result.
        int id = item.getItemId();

        if (id == R.id.MnuOpcInfo) {
            Intent myIntent = new Intent(VDMobileMainActivity.this, InfoActivity.class);
            VDMobileMainActivity.this.startActivity(myIntent);
        } else if (id == R.id.MnuOpcSettings) {
            Intent myIntent = new Intent(VDMobileMainActivity.this, SettingsActivity.class);
            VDMobileMainActivity.this.startActivity(myIntent);
        } else if (id == R.id.MnuOpcSyncFull) {
            // Returns before the check finishes and its result is ignored. The follow-up happens
            // in SyncServiceCheckAlive.onPostExecute.
            SyncDataIfConnected();
        } else if (id == R.id.MnuOpcGps) {
            // sin accion
        } else if (id == R.id.MnuOpcPrinter) {
            Intent myIntent = new Intent(VDMobileMainActivity.this, DeviceConnectAndTest.class);
            VDMobileMainActivity.this.startActivity(myIntent);
        }
        return super.onOptionsItemSelected(item);
    }
    //endregion

    //region [GENERALES]
    private void linkControls() {
        // Each button is looked up and then given its listener in the same step. This order
        // matters because the create methods dereference the field they just received.
        btnMainMapa = (ImageButton) findViewById(R.id.btnMainMapa);
        createOnClickListenerBtnmainMapa();

        btnPedidos = (ImageButton) this.findViewById(R.id.buttonPedidos);
        createOnClickListenerBtnPedidos();

        btnPrecios = (ImageButton) this.findViewById(R.id.buttonPrecios);
        createOnClickListenerBtnPrecios();

        btnCobros = (ImageButton) this.findViewById(R.id.buttonCobros);
        createOnClickListenerBtnCobros();

        btnSync = (ImageButton) this.findViewById(R.id.buttonSync);
        createOnClickListenerBtnSync();

        btnWifi = (ImageButton) this.findViewById(R.id.buttonWiFi);
        createOnClickListenerBtnOn();

        btnGetLocation = (Button) this.findViewById(R.id.buttongps);
        createOnClickListenerBtnGps();

        btnPromociones = (ImageButton) this.findViewById(R.id.buttonPromociones);
        createOnClickListenerPromociones();

        // The icon shows the Wi-Fi state at creation time. After that, only the toggle listener
        // changes it.
        if (wifiIsOn()) {
            btnWifi.setImageResource(R.drawable.ic_btn_wifion);
        } else {
            btnWifi.setImageResource(R.drawable.ic_btn_wifioff);
        }
    }

    private void createOnClickListenerBtnOn() {
        btnWifi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon is set from the requested state straight after the request, not from a
                // later check, so it shows the intended state while the radio is still switching.
                if (wifiIsOn()) {
                    notifyWaitForDisConnection();
                    wifiOff();
                    btnWifi.setImageResource(R.drawable.ic_btn_wifioff);
                } else {
                    wifiOn();
                    btnWifi.setImageResource(R.drawable.ic_btn_wifion);
                    notifyWaitForConnection();
                }
            }
        });
    }

    private void createOnClickListenerBtnGps() {
        btnGetLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                testGpsGetLocation();
            }
        });
    }

    /**
     * Reads one fix only when VDGpsService reports that it can get a location, and logs it.
     */
    private void testGpsGetLocation() {
        VDGpsService gps = new VDGpsService(this);
        if (gps.canGetLocation()) {
            double lat = gps.getLatitude();
            double lng = gps.getLongitude();
            String Text = "Location:  Lat=" + lat + " Lon=" + lng;
            Log.i("gps", Text);
        }
        // Runs whether or not a fix was read, so the service is stopped either way.
        gps.stopUsingGPS();
    }

    private void notifyWaitForConnection() {
        functions.messageBoxCool("Wi-Fi Encendido!", "Espere un momento mientras se conecta.", getApplicationContext(), this, 1);
    }

    private void notifyWaitForDisConnection() {
        functions.messageBoxCool("Wi-Fi Apagado!", " ", getApplicationContext(), this, 2);
    }

    private void createOnClickListenerBtnSync() {
        btnSync.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Users of type 4 cannot send. For them the button does nothing.
                if (!esUsuarioPrecios()) {
                    // Starts the alive check. sendData runs only from
                    // SendServiceCheckAlive.onPostExecute, and only when the service answered.
                    SendDataIfConnected();
                }
            }
        });
    }

    private void createOnClickListenerPromociones() {
        btnPromociones.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent myIntent = new Intent(VDMobileMainActivity.this, ConsultaPromocionesActivity.class);
                VDMobileMainActivity.this.startActivity(myIntent);
            }
        });
    }

    private void createOnClickListenerBtnPedidos() {
        btnPedidos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent myIntent = new Intent(VDMobileMainActivity.this, PedidosActivity.class);
                VDMobileMainActivity.this.startActivity(myIntent);
            }
        });
    }

    private void createOnClickListenerBtnmainMapa() {
        btnMainMapa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent myIntent = new Intent(VDMobileMainActivity.this, MapsActivity2.class);
                VDMobileMainActivity.this.startActivity(myIntent);
            }
        });
    }

    private void createOnClickListenerBtnCobros() {
        btnCobros.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent myIntent = new Intent(VDMobileMainActivity.this, CobrosActivity.class);
                VDMobileMainActivity.this.startActivity(myIntent);
            }
        });
    }

    private void createOnClickListenerBtnPrecios() {
        btnPrecios.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent myIntent = new Intent(VDMobileMainActivity.this, ConsultaProductoActivity.class);
                VDMobileMainActivity.this.startActivity(myIntent);
            }
        });
    }

    /**
     * Runs on every return to this screen, including after Settings or any child screen, so the
     * user data and button states reflect changes made there.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Must come before refreshControls, which reads usuario and configurado set here.
        checkSettingsState();
        refreshControls();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Sends only when there are order or collection rows and the user has a non-zero VendedorID.
     * The return value is not used to report the outcome. The messages and SendProcess do that.
     */
    private boolean sendData() {
        boolean resp = false;
        //Si hay nada para enviar y el vendedor es correcto
        openDatabases();
        boolean haypedidos = checkHayPedidos();
        boolean haycobros = checkHayCobros();
        closeDatabases();

        // With no orders and no collections, the user gets the no-orders notice and no network
        // work starts.
        if ((!haypedidos) && (!haycobros)) {
            avisoPedidos();
        } else {
            if ((usuario != null) && (usuario.VendedorID != 0)) {
                // The flags start in the connect phase, so the first progress update of
                // SendProcess shows a spinner.
                connectProcess = true;
                downloadProcess = false;
                syncProcess = false;
                new SendProcess().execute();
            } else {
                avisoUsuario();
            }
        }
        return resp;
    }

    private void avisoUsuario() {
        functions.messageBoxCool("ERROR de CONFIGURACION!", "Se debe configurar el usuario primero", getApplicationContext(), this, 3);
    }

    private void avisoPedidos() {
        functions.messageBoxCool("NO HAY PEDIDOS!", "No se puede enviar", getApplicationContext(), this, 3);
    }

    /**
     * Builds a fresh AndroidUser from stored settings on every call.
     */
    private void checkSettingsState() {
        Context context = getApplicationContext();
        usuario = new AndroidUser(context);
        // A valid seller's header shows the vendor id, domain and app version. A valid client's
        // header shows the client id and name.
        if (usuario.Valid) {
            if (!usuario.getEsCliente())
                mainTextView.setText("[" + String.valueOf(usuario.VendedorID) + "]" + usuario.NombreCompleto + "     Dominio: " + functions.getDomainName() + "     App Ver: " + functions.getAppVersion());
            else
                mainTextView.setText("[" + String.valueOf(usuario.ClienteID) + "]" + usuario.NombreCompleto);
            configurado = true;
        } else {
            mainTextView.setText("Sin Configurar!   Dominio: " + functions.getDomainName());
            configurado = false;
            // Opening Settings on an invalid user means returning from it runs onResume, and with
            // it this check, again.
            Intent myIntent = new Intent(VDMobileMainActivity.this, SettingsActivity.class);
            VDMobileMainActivity.this.startActivity(myIntent);
        }
    }

    /**
     * Each check helper opens and closes every adapter on its own, so this method reopens the
     * databases several times per resume. Example: a configured seller who is not type 4, with 10
     * products and no clients, gets a hidden map, disabled Orders and enabled Prices.
     */
    private void refreshControls() {
        Boolean haydatosprecios = checkHayDatosPrecios();

        Boolean haydatosventas = checkHayDatosVentas();

        // Client users get only Orders and Sync. The map, Cobros, Prices and Promotions are
        // hidden.
        if (usuario.getEsCliente()) {
            btnPedidos.setEnabled(configurado && haydatosprecios);
            btnMainMapa.setVisibility(View.INVISIBLE);
            btnCobros.setEnabled(false);
            btnCobros.setVisibility(View.INVISIBLE);
            btnPrecios.setEnabled(false);
            btnPrecios.setVisibility(View.INVISIBLE);
            btnPromociones.setEnabled(false);
            btnPromociones.setVisibility(View.INVISIBLE);
            btnSync.setEnabled(configurado && checkHayPedidos());
        } else {
            if (configurado && checkHayDatos()) {
                btnMainMapa.setVisibility(View.VISIBLE);
            } else {
                btnMainMapa.setVisibility(View.INVISIBLE);
            }
            // Type-4 users can open Orders with products alone. Other sellers also need at least
            // one client.
            if (usuario.getUsuarioTipoID() == 4) {
                // podemos consultar cosas
                btnPedidos.setEnabled(configurado && haydatosprecios);
                btnCobros.setEnabled(configurado && haydatosventas);
                btnPrecios.setEnabled(configurado && haydatosprecios);
                btnSync.setEnabled(configurado && checkHayPedidos());
            } else {
                btnPedidos.setEnabled(configurado && checkHayDatos());
                btnCobros.setEnabled(configurado && haydatosventas);
                btnPrecios.setEnabled(configurado && haydatosprecios);
                btnSync.setEnabled(configurado && checkHayPedidos());
            }
        }
        // Hides Cobros for every user after the branches above, overriding any visibility they
        // set.
        btnCobros.setVisibility(View.INVISIBLE);
    }

    /**
     * Asks for a change only when the current state differs. wifiOff below follows the same rule.
     */
    private void wifiOn() {
        WifiManager wifi = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (!wifi.isWifiEnabled()) {
            wifi.setWifiEnabled(true);
        }
    }

    private void wifiOff() {
        WifiManager wifi = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifi.isWifiEnabled()) {
            wifi.setWifiEnabled(false);
        }
    }

    /**
     * Reads the current state each time, with no caching, so callers always see the live value.
     */
    private boolean wifiIsOn() {
        WifiManager wifi = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return (wifi.isWifiEnabled());
    }

    /**
     * True only for UsuarioTipoID 4, the same value refreshControls uses to relax the Orders rule.
     */
    private boolean esUsuarioPrecios() {
        boolean resp = false;
        if (usuario.getUsuarioTipoID() == 4) {
            resp = true;
        }
        return resp;
    }

    /**
     * Needs at least one client row and at least one product row. Both cursors are closed before
     * closeDatabases, so no cursor outlives its adapter.
     */
    private boolean checkHayDatos() {
        Boolean resp = false;

        openDatabases();

        Cursor cur = clienteDB.selectAll();
        Cursor cur1 = productoDB.selectAll();

        // getCount runs the query, so this line is where the tables are actually read.
        if ((cur.getCount() > 0) && (cur1.getCount() > 0)) {
            resp = true;
        }
        cur1.close();
        cur.close();

        closeDatabases();

        return resp;
    }

    /**
     * True when the product table has at least one row. Prices and, for type-4 users, Orders
     * depend on it.
     */
    private boolean checkHayDatosPrecios() {
        Boolean resp = false;

        openDatabases();

        Cursor cur1 = productoDB.selectAll();

        if (cur1.getCount() > 0) {
            resp = true;
        }
        cur1.close();

        closeDatabases();

        return resp;
    }

    /**
     * True when the sales table has at least one row. It controls whether Cobros is enabled.
     */
    private boolean checkHayDatosVentas() {
        Boolean resp = false;

        openDatabases();

        Cursor cur1 = ventaDB.selectAll();

        if (cur1.getCount() > 0) {
            resp = true;
        }
        cur1.close();

        closeDatabases();

        return resp;
    }

    /**
     * Same pattern as checkHayDatos, applied to combos and combo items, and both must have rows.
     */
    private boolean checkHayCombos() {
        Boolean resp = false;

        openDatabases();
        Cursor cur = comboDB.selectAll();
        Cursor cur1 = comboItemDB.selectAll();

        if ((cur.getCount() > 0) && (cur1.getCount() > 0)) {
            resp = true;
        }
        cur1.close();
        cur.close();

        closeDatabases();

        return resp;
    }

    /**
     * Orders and order items are counted separately.
     */
    private boolean checkHayPedidos() {
        Boolean resp = false;
        // Abro la db de pedidos
        openDatabases();
        Cursor cur = pedidoDB.selectAll();
        Cursor cur1 = pedidoItemDB.selectAll();

        // Uses OR, so item rows without any order row still count as pending. This keeps Sync
        // enabled and lets sendData go ahead.
        if ((cur.getCount() > 0) || (cur1.getCount() > 0)) {
            resp = true;
        }
        cur1.close();
        cur.close();

        // Cierro la db de pedidos
        closeDatabases();

        return resp;
    }

    /**
     * Same OR rule as checkHayPedidos, applied to collections and collection items.
     */
    private boolean checkHayCobros() {
        Boolean resp = false;
        // Abro la db de cobros
        openDatabases();
        Cursor cur = cobroDB.selectAll();
        Cursor cur1 = cobroItemDB.selectAll();

        if ((cur.getCount() > 0) || (cur1.getCount() > 0)) {
            resp = true;
        }
        cur1.close();
        cur.close();

        // Cierro la db de cobros
        closeDatabases();

        return resp;
    }

    /**
     * Creates new adapter objects on every call and opens them, replacing the references held
     * before. Any adapter opened earlier and not yet closed can no longer be reached through these
     * fields, so every call should be matched by closeDatabases.
     */
    private void openDatabases() {
        this.productoFamiliaDB = new VDDatabaseProductoFamiliaAdapter(this);
        productoFamiliaDB.open();

        this.productoListaPrecioDB = new VDDatabaseProductoListaPrecioAdapter(this);
        productoListaPrecioDB.open();

        this.clienteListaPrecioDB = new VDDatabaseClienteListaPrecioAdapter(this);
        clienteListaPrecioDB.open();

        this.productoDB = new VDDatabaseProductoAdapter(this);
        productoDB.open();

        this.productoListaPrecioItemDB = new VDDatabaseProductoListaPrecioItemAdapter(this);
        productoListaPrecioItemDB.open();

        this.productoMarcaDB = new VDDatabaseProductoMarcaAdapter(this);
        productoMarcaDB.open();

        this.comboDB = new VDDatabaseComboAdapter(this);
        comboDB.open();

        this.comboItemDB = new VDDatabaseComboItemAdapter(this);
        comboItemDB.open();

        this.comboGrupoDB = new VDDatabaseComboGrupoAdapter(this);
        comboGrupoDB.open();

        this.comboGrupoItemDB = new VDDatabaseComboGrupoItemAdapter(this);
        comboGrupoItemDB.open();

        this.clienteDB = new VDDatabaseClienteAdapter(this);
        clienteDB.open();

        this.pedidoDB = new VDDatabasePedidoAdapter(this);
        pedidoDB.open();

        this.pedidoItemDB = new VDDatabasePedidoItemAdapter(this);
        pedidoItemDB.open();

        this.cobroDB = new VDDatabaseCobroAdapter(this);
        cobroDB.open();

        this.cobroItemDB = new VDDatabaseCobroItemAdapter(this);
        cobroItemDB.open();

        this.ventaDB = new VDDatabaseVentaAdapter(this);
        ventaDB.open();

        productoStockDB = new VDDatabaseProductoStockAdapter(this);
        productoStockDB.open();

        this.promocionesDB = new VDDatabasePromocionesAdapter(this);
        promocionesDB.open();

        this.secuenciasDB = new VDDatabaseSecuenciasAdapter(this);
        secuenciasDB.open();

        this.gpsDB = new VDDatabaseGpsTrackAdapter(this);
        gpsDB.open();
    }

    /**
     * Closes the same twenty adapters in a different order. Calling it before any openDatabases
     * would throw NullPointerException, because the fields start as null.
     */
    private void closeDatabases() {
        gpsDB.close();
        productoFamiliaDB.close();
        productoListaPrecioDB.close();
        clienteListaPrecioDB.close();
        productoDB.close();
        productoListaPrecioItemDB.close();
        productoMarcaDB.close();
        comboDB.close();
        comboItemDB.close();
        comboGrupoDB.close();
        comboGrupoItemDB.close();
        clienteDB.close();
        pedidoDB.close();
        pedidoItemDB.close();
        ventaDB.close();
        cobroDB.close();
        cobroItemDB.close();
        productoStockDB.close();
        secuenciasDB.close();
        promocionesDB.close();
    }

    /**
     * A download needs a non-zero VendedorID. Without one, only the configuration error is shown.
     */
    private void syncData() {
        if ((usuario != null) && (usuario.VendedorID != 0)) {
            connectProcess = true;
            downloadProcess = false;
            syncProcess = false;
            // Set true here, so every sync started from this screen asks the service for the full
            // data set.
            syncFullData = true;
            new SyncProcess().execute();
        } else {
            functions.messageBoxCool("ERROR de CONFIGURACION!", "Se debe configurar el usuario primero ", getApplicationContext(), this, 3);
        }
    }

    /**
     * Same shape as SendDataIfConnected. conectado is reset and then returned at once, before the
     * task can set it, so callers get false.
     */
    private Boolean SyncDataIfConnected() {
        this.conectado = false;
        new SyncServiceCheckAlive().execute("");
        return this.conectado;
    }

    private void notifySinConexion() {
        functions.messageBoxCool("NO HAY CONEXION!", "No se puede conectar con " + functions.getDomainName(), getApplicationContext(), this, 3);
    }

    /**
     * Passed to the service as the sync-type argument of getProductosComprimidos.
     */
    private boolean getSyncType() {
        return this.syncFullData;
    }

    /**
     * Tracks the upload in three flags. zipCorrecto is set once the gzip file is written,
     * ftpCorrecto once the FTPS store succeeds, and envioCorrecto once the service reports the
     * same counts that were sent. Local rows are deleted only when the last two are true.
     */
    private class SendProcess extends AsyncTask<Void, Float, Boolean> {

        private boolean zipCorrecto = false;
        private boolean ftpCorrecto = false;
        private boolean envioCorrecto = false;

        /**
         * Called from onProgressUpdate whenever a value of 0 arrives. The phase flag set at that
         * moment chooses the style, title and maximum. Example: after counting 3 tracks, 2 orders
         * and 5 items, syncProcess is true and the bar maximum becomes 10.
         */
        private void setMinMaxProgressStatus() {
            if (connectProcess) {
                dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                dialog.setTitle("Conectando");
                dialog.setProgress(0);
                totalRegistros = maxConnectItems;
            }
            if (downloadProcess) {
                dialog.setTitle("Enviando!");
                dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                dialog.setProgress(0);
                totalRegistros = maxDownloadBytes;
            }
            if (syncProcess) {
                dialog.setTitle("Procesando");
                dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                dialog.setProgress(0);
                totalRegistros = maxProcessRecords;
            }
            dialog.setMax(totalRegistros);
        }

        /**
         * Runs on the UI thread before doInBackground, so the dialog exists before any progress
         * update. The initial maximum is maxConnectItems, which is 0.
         */
        @Override
        protected void onPreExecute() {
            createDialog("Conectando");
            dialog.setMax(maxConnectItems);
            dialog.show();
            openDatabases();
        }

        /**
         * Creates an empty export file if missing and ignores an IOException. openFileOutput in
         * doInBackground creates the file in any case.
         */
        private void uncompressedFileExists() {
            File file = new File(APPFOLDER + EXPORTFILENAMEC);
            boolean exists = file.exists();
            if (!exists) {
                try {
                    file.createNewFile();
                } catch (IOException ex) {
                }
            }
        }

        /**
         * Runs off the UI thread. Every Exception is caught below, so powerManagerReset at the end
         * runs after failures too.
         */
        @Override
        protected Boolean doInBackground(Void... params) {

            // Keeps the screen on, dimmed, while the data is packed and uploaded.
            powerManagerStayOn();

            tituloprogreso = "Conectando";
            // A 0 here configures the dialog for the connect phase, because sendData set
            // connectProcess.
            publishProgress(0f);

            try {
                boolean yaexistia;
                FileOutputStream fOut = null;
                OutputStreamWriter osw = null;

                //region [SYNC]
                File filedeletec = new File(APPFOLDER + EXPORTFILENAMEC);
                boolean deletedc = false;
                if (filedeletec.exists()) {
                    deletedc = filedeletec.delete();
                }
                File filedeletez = new File(APPFOLDER + EXPORTFILENAMEZ);
                boolean deletedz = false;
                if (filedeletez.exists()) {
                    deletedz = filedeletez.delete();
                }

                uncompressedFileExists();
                // MODE_PRIVATE truncates the file. If opening fails, osw stays null and the first
                // write or the flush throws, which ends in the outer catch with nothing sent.
                try {
                    fOut = openFileOutput(EXPORTFILENAMEC, Context.MODE_PRIVATE);
                    osw = new OutputStreamWriter(fOut);
                } catch (Exception e) {
                }

                int canttracks = 0;
                // tracks
                openDatabases();
                Cursor curtracks = gpsDB.selectAll();
                // pedidos
                Cursor curped = pedidoDB.selectSendedStatus("0");
                int cantped = 0;
                // items de pedidos
                Cursor curite = pedidoItemDB.selectSendedStatus("0");
                int cantite = 0;
                // cobros
                Cursor curcob = cobroDB.selectAll();
                int cantcob = 0;
                // cobros items
                Cursor curcobite = cobroItemDB.selectAll();
                int cantcobite = 0;

                // Counts default to 0 for a null or empty cursor. These counts are later compared
                // with the service's reply.
                if (curtracks != null && curtracks.getCount() > 0)
                    canttracks = curtracks.getCount();

                if (curped != null && curped.getCount() > 0)
                    cantped = curped.getCount();

                if (curite != null && curite.getCount() > 0)
                    cantite = curite.getCount();

                if (curcob != null && curcob.getCount() > 0)
                    cantcob = curcob.getCount();

                if (curcobite != null && curcobite.getCount() > 0)
                    cantcobite = curcobite.getCount();

                // The sum of all five counts is the maximum for the Processing phase. For example,
                // 4 tracks, 2 orders, 6 items, 1 collection and 1 collection item give 14.
                maxProcessRecords = canttracks + cantped + cantite + cantcob + cantcobite;

                // The 1 ends the connect phase. Switching the flags and then publishing 0 makes
                // onProgressUpdate rebuild the dialog as a horizontal bar.
                publishProgress(1f);

                tituloprogreso = "Procesando";
                connectProcess = false;
                downloadProcess = false;
                syncProcess = true;
                publishProgress(0f);

                // count runs across all five sections, so the bar moves from 1 up to
                // maxProcessRecords without restarting for each section.
                int count = 0;
                String rowtr = "";
                // tracks
                String strtotrtracks;
                int strtrrow = 1;
                boolean continuartracks = false;
                // Each section writes a header tag holding its row count, then one tagged row per
                // record, numbered from 1. An empty cursor writes neither the header nor any rows.
                if (curtracks.moveToFirst()) {
                    String canttrtracks = String.valueOf(curtracks.getCount());
                    strtotrtracks = functions.insertTag(canttrtracks, "tracks");
                    osw.write(strtotrtracks);
                    do {
                        rowtr = txtRowFromCursorRowTrack(curtracks, strtrrow);
                        osw.write(rowtr);
                        strtrrow++;
                        count++;
                        publishProgress((float) count);
                        continuartracks = curtracks.moveToNext();
                    } while (continuartracks);
                }
                curtracks.close();

                String rowped = "";
                // pedidos
                String strtotped;
                int strcantped = 1;
                boolean continuar = false;
                // Orders use the same layout under an "orders" header, with the row number
                // restarting at 1.
                if (curped.moveToFirst()) {
                    String contpedidos = String.valueOf(curped.getCount());
                    strtotped = functions.insertTag(contpedidos, "orders");
                    osw.write(strtotped);
                    do {
                        rowped = txtRowFromCursorRowPedido(curped, strcantped);
                        osw.write(rowped);
                        strcantped++;
                        count++;
                        publishProgress((float) count);
                        continuar = curped.moveToNext();
                    } while (continuar);
                }
                curped.close();
                // Items de pedidos
                String rowite = "";
                String strtotite;
                int strcantite = 1;
                boolean continuaritem = false;
                // Order items go under an "items" header. The service reads this tag back in its
                // reply, so the name must match on both sides.
                if (curite.moveToFirst()) {
                    String contitepedidos = String.valueOf(curite.getCount());
                    strtotite = functions.insertTag(contitepedidos, "items");
                    osw.write(strtotite);
                    do {
                        rowite = txtRowFromCursorRowPedidoItem(curite, strcantite);
                        osw.write(rowite);
                        strcantite++;
                        count++;
                        publishProgress((float) count);
                        continuaritem = curite.moveToNext();
                    } while (continuaritem);
                }
                curite.close();

                // cobros
                String rowcob = "";
                String strtotcob;
                int strcantcob = 1;
                boolean continuarcob = false;
                if (curcob.moveToFirst()) {
                    String contcobros = String.valueOf(curcob.getCount());
                    strtotcob = functions.insertTag(contcobros, "cobros");
                    osw.write(strtotcob);
                    do {
                        rowcob = txtRowFromCursorRowCobro(curcob, strcantcob);
                        osw.write(rowcob);
                        strcantcob++;
                        count++;
                        publishProgress((float) count);
                        continuarcob = curcob.moveToNext();
                    } while (continuarcob);
                }
                curcob.close();
                // Items de cobros
                String rowcobite = "";
                String strtotcobite;
                int strcobitecant = 1;
                boolean continuarcobitem = false;
                if (curcobite.moveToFirst()) {
                    String contcobrositems = String.valueOf(curcobite.getCount());
                    strtotcobite = functions.insertTag(contcobrositems, "cobrositems");
                    osw.write(strtotcobite);
                    do {
                        rowcobite = txtRowFromCursorRowCobroItem(curcobite, strcobitecant);
                        osw.write(rowcobite);
                        strcobitecant++;
                        count++;
                        publishProgress((float) count);
                        continuarcobitem = curcobite.moveToNext();
                    } while (continuarcobitem);
                }
                curcobite.close();

                // The writer must be flushed and closed before compressing. Otherwise buffered
                // characters would be missing from the gzip input.
                osw.flush();
                osw.close();
                fOut.close();

                // The databases stay closed during compression and upload, and are reopened only
                // if the service confirms the counts.
                closeDatabases();
                //endregion

                // Primero comprimo todo a [EXPORTFILENAMEZ]

                String datetimeFFN = functions.getDateTimeForTempFileName();
                // The remote name is "ExportFile", then the VendedorID passed through padL with
                // "0" and 5, then the timestamp, then ".VDZ". Uploads from different vendors or
                // times therefore get different names.
                String vendedorIDFFN = functions.padL(String.valueOf(usuario.VendedorID), "0", 5);
                String remoteFileName = "ExportFile" + vendedorIDFFN + datetimeFFN + ".VDZ";

                File fileout = null;
                GZIPOutputStream out = null;
                try {
                    // createNewFile does nothing when the file exists. The FileOutputStream opened
                    // next truncates it in either case.
                    fileout = new File(APPFOLDER + EXPORTFILENAMEZ);
                    yaexistia = fileout.exists();
                    fileout.createNewFile();
                    yaexistia = fileout.exists();

                    // The plain file is copied into the gzip stream in 1 KB blocks until read
                    // returns -1.
                    out = new GZIPOutputStream(new FileOutputStream(APPFOLDER + EXPORTFILENAMEZ));
                    File fin = new File(APPFOLDER + EXPORTFILENAMEC);

                    FileInputStream in = new FileInputStream(fin);
                    // transfer bytes from the file to the GZIP file
                    byte[] buf = new byte[1024];
                    int len;
                    while ((len = in.read(buf)) > 0) {
                        out.write(buf, 0, len);
                    }
                    // complete the GZIP file
                    in.close();
                    // finish writes the remaining compressed data and the gzip trailer before the
                    // stream is closed.
                    out.finish();
                    out.close();
                    zipCorrecto = true;

                } catch (IOException e) {
                    // When compression fails, zipCorrecto stays false, the upload block is skipped
                    // and onPostExecute reports the send error.
                    functions.messageBox("Error comprimiendo: " + EXPORTFILENAMEZ, getApplicationContext());
                }
                // Segundo envio el archivo por FTP

                if (zipCorrecto) {
                    // create an InputStream of the file to be uploaded
                    InputStream aInputStream = null;
                    try {
                        // openFileInput reads from the same private directory as APPFOLDER, so
                        // this opens the archive just written.
                        aInputStream = openFileInput(EXPORTFILENAMEZ);
                    } catch (Exception ex) {
                    }
                    // A maximum of 1 makes the send phase a one-step bar: 0 at the start, and 1
                    // after the store finishes.
                    maxDownloadBytes = 1;
                    tituloprogreso = "Enviando!";
                    connectProcess = false;
                    downloadProcess = true;
                    syncProcess = false;
                    publishProgress(0f);

                    // Explicit FTPS using the default trust manager and host-name checking against
                    // the configured domain. Credentials come from functions.
                    FTPSClient mFtp = new FTPSClient();
                    mFtp.setTrustManager(TrustManagerUtils.getDefaultTrustManager(null));
                    mFtp.setEndpointCheckingEnabled(true);
                    mFtp.connect(functions.getDomainName(), FTPPORTNUMBER);

                    mFtp.login(functions.getFtpUserName(), functions.getFtpPassword());
                    // PBSZ 0 followed by PROT P switches the data channel to TLS before any
                    // transfer. Binary type keeps the gzip bytes unchanged, and passive mode has
                    // the client open the data connection.
                    mFtp.execPBSZ(0);
                    mFtp.execPROT("P");
                    mFtp.setFileType(FTP.BINARY_FILE_TYPE);
                    mFtp.enterLocalPassiveMode();

                    boolean succ = false;
                    // storeFile returns true only when the server reports the transfer complete.
                    // The file lands under synctempandroid/ with the name built above.
                    succ = mFtp.storeFile("synctempandroid/" + remoteFileName, aInputStream);

                    aInputStream.close();
                    mFtp.disconnect();
                    if (succ) {
                        ftpCorrecto = true;
                        // Tercero envio los archivos a procesar al servicio
                        SyncServiceVD ss = new SyncServiceVD();
                        // Envio la orden con el nombre del archivo del ftp
                        int cp = 0, it = 0, cb = 0, ci = 0, tr = 0;
                        // putOrders tells the service which uploaded file to process, along with
                        // the user's trimmed web key. It returns a tagged summary of what the
                        // service read.
                        String control = "";
                        String wkey = usuario.getWebKey().trim();
                        control = ss.putOrders(remoteFileName, wkey);
                        // The reply must carry orders and items tags. The cobros, cobrositems and
                        // tracks tags are optional, and their counts stay 0 when absent. A tag
                        // with non-numeric text throws in Integer.valueOf, which lands in the
                        // outer catch with nothing deleted.
                        if (control != "" && control.contains("orders") && control.contains("items")) {
                            cp = Integer.valueOf(functions.extractTag(control, "orders"));
                            it = Integer.valueOf(functions.extractTag(control, "items"));
                            String cob = functions.extractTag(control, "cobros");
                            if (cob != "") {
                                cb = Integer.valueOf(functions.extractTag(control, "cobros"));
                                ci = Integer.valueOf(functions.extractTag(control, "cobrositems"));
                            }
                            String tra = functions.extractTag(control, "tracks");
                            if (tra != "") {
                                tr = Integer.valueOf(functions.extractTag(control, "tracks"));
                            }

                            // All five counts must match exactly. Example: sending 3 orders, 7
                            // items, no collections and 5 tracks succeeds only with orders 3,
                            // items 7 and tracks 5 in the reply, and with either no cobros tag or
                            // cobros and cobrositems both 0.
                            if (cp == cantped && it == cantite && cb == cantcob && ci == cantcobite && tr==canttracks) {
                                envioCorrecto = true;
                            }
                        }
                    }
                    // Deleting only after the service confirms the counts keeps unsent data on the
                    // device for the next attempt. The user settings are saved in the same step.
                    if (ftpCorrecto && envioCorrecto) {
                        openDatabases();
                        usuario.Save();
                        pedidoDB.deleteAll();
                        cobroDB.deleteAll();
                        ventaDB.deleteAll();
                        gpsDB.deleteAll();
                        closeDatabases();
                    }
                    // Completes the one-step send bar.
                    publishProgress(1f);
                }

            } catch (FileNotFoundException e) {
                functions.messageBox("no se encuentra el archivo " + EXPORTFILENAMEC, getApplicationContext());
            } catch (IOException e) {
                functions.messageBox("Error IO! con: " + EXPORTFILENAMEC, getApplicationContext());
            } catch (Exception ex) {
                functions.messageBox("Excepcion", getApplicationContext());
            }

            // Always returns null. onPostExecute decides from the task's flags, not from its
            // argument.
            powerManagerReset();
            return null;
        }

        /**
         * Runs on the UI thread for each publishProgress call.
         */
        @Override
        protected void onProgressUpdate(Float... valores) {
            // Values arrive as floats and are rounded. 0 is reserved for reconfiguring the dialog,
            // so a real progress of 0 is never drawn and any positive value sets the bar position.
            int progreso = Math.round(valores[0]);
            if (tituloprogreso != tituloprogresoactual) {
                tituloprogresoactual = tituloprogreso;
                dialog.setTitle(tituloprogresoactual);
            }
            if (progreso == 0) {
                setMinMaxProgressStatus();
            } else
                dialog.setProgress(progreso);
        }

        @Override
        protected void onPostExecute(Boolean resp) {
            // Dismissing here, on the UI thread, is what removes the non-cancelable dialog.
            closeDatabases();
            dialog.dismiss();
            // On success the notice is shown and then syncData starts the download. Domains
            // matching either of the two excluded substrings get only the notice.
            if (ftpCorrecto && envioCorrecto) {
                avisoEnvioOk();
                if (!(functions.getDomainName().contains("client-theta.example"))) {
                    if (!(functions.getDomainName().contains("client-iota.example"))) {
                        syncData();
                    }
                }
            } else {
                avisoEnvioError();
            }

        }
    }

    /**
     * Checks the service in the background. A reply without "Alive", or any thrown exception, is
     * kept in exception, so onPostExecute shows the no-connection notice instead of sending.
     */
    class SendServiceCheckAlive extends AsyncTask<String, Void, Boolean> {

        private Exception exception;

        /**
         * conectado becomes true only on an "Alive" reply, and onPostExecute reads it only when no
         * exception was stored.
         */
        protected Boolean doInBackground(String... sts) {
            try {
                Boolean resp = false;
                SyncServiceVD ss = new SyncServiceVD();
                String alive = ss.checkServiceAlive();
                if (alive.contains("Alive")) {
                    resp = true;
                    conectado = true;
                } else
                    this.exception = new Exception(alive);
                return resp;
            } catch (Exception e) {
                this.exception = e;
                return false;
            }
        }

        /**
         * Runs on the UI thread, so sendData and its dialogs start from there.
         */
        protected void onPostExecute(Boolean resp) {
            if (exception != null) {
                notifySinConexion();
            } else {
                if (conectado) {
                    sendData();
                }
            }
        }
    }
    /**
     * Applies server data. It asks the service to describe a packed file, downloads it over HTTPS,
     * gunzips it to a text file, clears some tables and then reads the text line by line,
     * upserting each record. Every update method extracts tags from one record's concatenated
     * lines and passes the raw strings to the adapter.
     */
    private class SyncProcess extends AsyncTask<Void, Float, Boolean> {

        /**
         * Unlike the other update methods this one has no switch, so product families are always
         * applied.
         */
        private void updateProductoFamilia(String row) {
            String familiaid = functions.extractTag(row, "FamiliaID");
            String orden = functions.extractTag(row, "Orden");
            String descripcion = functions.extractTag(row, "Descripcion");

            productoFamiliaDB.updateSync(familiaid, orden, descripcion);
        }

        /**
         * Gated by syncListas. Values are passed as strings, and parsing is left to the adapter.
         */
        private void updateProductoListaPrecio(String row) {
            if (syncListas) {
                String precioid = functions.extractTag(row, "PrecioID");
                String desde = functions.extractTag(row, "Desde");
                String hasta = functions.extractTag(row, "Hasta");
                String descripcion = functions.extractTag(row, "Descripcion");

                productoListaPrecioDB.updateSync(precioid, desde, hasta, descripcion);
            }
        }

        /**
         * The argument order of updateSync differs from the extraction order: cobranzaid,
         * vendedorid and cobradorid come before impctacte, which goes last.
         */
        private void updateVenta(String row) {
            if (syncVentas) {
                String ventaid = functions.extractTag(row, "VentaID");
                String clienteid = functions.extractTag(row, "ClienteID");
                String fecha = functions.extractTag(row, "Fecha");
                String tipo = functions.extractTag(row, "TipoComprobante");
                String prefijo = functions.extractTag(row, "Prefijo");
                String numero = functions.extractTag(row, "Numero");
                String total = functions.extractTag(row, "Total");
                String cobrado = functions.extractTag(row, "Cobrado");
                String saldo = functions.extractTag(row, "Saldo");
                String impctacte=functions.extractTag(row, "ImpCtaCte");
                String cobranzaid=functions.extractTag(row, "CobranzaID");
                String vendedorid=functions.extractTag(row, "VendedorID");
                String cobradorid=functions.extractTag(row, "CobradorID");

                // Sales were cleared before the file was read, so this call effectively inserts
                // every sale the file carries.
                ventaDB.updateSync(ventaid, clienteid, fecha, tipo, prefijo, numero, total, cobrado, saldo, cobranzaid, vendedorid, cobradorid, impctacte);
            }
        }

        private void updateClienteListaPrecio(String row) {
            if (syncListas) {
                String listaid = functions.extractTag(row, "ListaID");
                String descripcion = functions.extractTag(row, "Descripcion");
                String recargo = functions.extractTag(row, "Recargo");

                clienteListaPrecioDB.updateSync(listaid, descripcion, recargo);
            }
        }

        /**
         * Inhabilitado is passed as text, unlike updateCliente, which acts on it.
         */
        private void updateProducto(String row) {
            if (syncProductos) {
                String inhabilitado = functions.extractTag(row, "Inhabilitado");
                String productoid = functions.extractTag(row, "ProductoID");
                String marcaid = functions.extractTag(row, "MarcaID");
                String familiaid = functions.extractTag(row, "FamiliaID");
                String descripcionlarga = functions.extractTag(row, "DescripcionLarga");
                String descripcioncorta = functions.extractTag(row, "DescripcionCorta");
                String descripcionextra = functions.extractTag(row, "DescripcionExtra");
                String unidadescajamadre = functions.extractTag(row, "UnidadesCajaMadre");
                String unidadescaja = functions.extractTag(row, "UnidadesCaja");
                String ventaporunidad = functions.extractTag(row, "VentaPorUnidad");
                // Inhabilitado is placed after the descriptions and before the unit fields, and
                // the last three arguments are empty strings.
                productoDB.updateSync(productoid, marcaid, familiaid, descripcionlarga, descripcioncorta, descripcionextra, inhabilitado, unidadescajamadre, unidadescaja, ventaporunidad,"","","");
            }
        }

        /**
         * Gated by syncListas and linked to both a price list id and a product id.
         */
        private void updateProductoListaPrecioItem(String row) {
            if (syncListas) {
                String precioitemid = functions.extractTag(row, "PrecioItemID");
                String precioid = functions.extractTag(row, "PrecioID");
                String productoid = functions.extractTag(row, "ProductoID");
                String preciofinal = functions.extractTag(row, "PrecioFinal");

                productoListaPrecioItemDB.updateSync(precioitemid, precioid, productoid, preciofinal);
            }
        }

        /**
         * Stock is gated by syncListas, not by a switch of its own, so turning price lists off
         * also stops stock updates.
         */
        private void updateProductoStock(String row) {
            if (syncListas) {
                String productoid = functions.extractTag(row, "ProductoID");
                String stock = functions.extractTag(row, "Stock");
                String stockminimo = functions.extractTag(row, "StockMinimo");
                String stocksugerido = functions.extractTag(row, "StockSugerido");
                String stockentrante = functions.extractTag(row, "StockEntrante");

                productoStockDB.updateSync(productoid, stock, stockminimo, stocksugerido, stockentrante);
            }
        }

        /**
         * Gated by syncMarcas. Only the id and description are read.
         */
        private void updateProductoMarca(String row) {
            if (syncMarcas) {
                String marcaid = functions.extractTag(row, "MarcaID");
                String descripcion = functions.extractTag(row, "Descripcion");

                productoMarcaDB.updateSync(marcaid, descripcion);
            }
        }

        /**
         * Gated by syncCombos. Combos were cleared before reading, so the table ends up holding
         * only the combos in this file.
         */
        private void updateCombo(String row) {
            if (syncCombos) {
                String comboid = functions.extractTag(row, "ComboID");
                String descripcion = functions.extractTag(row, "Descripcion");
                String desde = functions.extractTag(row, "Desde");
                String hasta = functions.extractTag(row, "Hasta");
                String maximacantidad = functions.extractTag(row, "MaximaCantidad");
                String maximoporvendedor = functions.extractTag(row, "MaximoPorVendedor");
                String maximoporcliente = functions.extractTag(row, "MaximoPorCliente");

                comboDB.updateSync(comboid, descripcion, desde, hasta, maximacantidad, maximoporvendedor, maximoporcliente);
            }
        }

        /**
         * Gated by syncCombosItems, the only switch that covers combo items. ComboGrupoID links
         * each item to a group read by updateComboGrupo.
         */
        private void updateComboItem(String row) {
            if (syncCombosItems) {
                String comboitemid = functions.extractTag(row, "ComboItemID");
                String comboid = functions.extractTag(row, "ComboID");
                String productoid = functions.extractTag(row, "ProductoID");
                String cantidad = functions.extractTag(row, "Cantidad");
                String descuento = functions.extractTag(row, "Descuento");
                String bonificacion = functions.extractTag(row, "Bonificacion");
                String esNotaDeCredito = functions.extractTag(row, "EsNotaDeCredito");
                String esComodato = functions.extractTag(row, "EsComodato");
                String comboGrupoID = functions.extractTag(row, "ComboGrupoID");

                comboItemDB.updateSync(comboitemid, comboid, productoid, cantidad, descuento, bonificacion, esNotaDeCredito, esComodato, comboGrupoID);
            }
        }

        /**
         * Combo groups are gated by syncCombos, not by syncCombosItems.
         */
        private void updateComboGrupo(String row) {
            if (syncCombos) {
                String combogrupoid = functions.extractTag(row, "ComboGrupoID");
                String descripcion = functions.extractTag(row, "Descripcion");

                comboGrupoDB.updateSync(combogrupoid, descripcion);
            }
        }

        /**
         * Promotions are gated by syncProductos.
         */
        private void updatePromociones(String row) {
            if (syncProductos) {
                String idpromocion = functions.extractTag(row, "IdPromocion");
                String descripcion = functions.extractTag(row, "Descripcion");

                promocionesDB.updateSync(idpromocion, descripcion);
            }
        }

        /**
         * Tag names here are lower-case, unlike the other record types, and ten list ids are read.
         */
        private void updateSecuencias(String row) {
            if (syncProductos) {
                String idSecuencia = functions.extractTag(row, "idsecuencia");
                String descripcion = functions.extractTag(row, "descripcion");
                String IDlista1 = functions.extractTag(row, "idlista1");
                String IDlista2 = functions.extractTag(row, "idlista2");
                String IDlista3 = functions.extractTag(row, "idlista3");
                String IDlista4 = functions.extractTag(row, "idlista4");
                String IDlista5 = functions.extractTag(row, "idlista5");
                String IDlista6 = functions.extractTag(row, "idlista6");
                String IDlista7 = functions.extractTag(row, "idlista7");
                String IDlista8 = functions.extractTag(row, "idlista8");
                String IDlista9 = functions.extractTag(row, "idlista9");
                String IDlista10 = functions.extractTag(row, "idlista10");

                secuenciasDB.updateSync(idSecuencia, descripcion, IDlista1, IDlista2, IDlista3, IDlista4, IDlista5,IDlista6,IDlista7, IDlista8, IDlista9, IDlista10);
            }
        }

        /**
         * Gated by syncCombos and links a product to a combo group.
         */
        private void updateComboGrupoItem(String row) {
            if (syncCombos) {
                String combogrupoitemid = functions.extractTag(row, "ComboGrupoItemID");
                String combogrupoid = functions.extractTag(row, "ComboGrupoID");
                String productoid = functions.extractTag(row, "ProductoID");

                comboGrupoItemDB.updateSync(combogrupoitemid, combogrupoid, productoid);
            }
        }

        /**
         * Inhabilitado decides between deleting and upserting the client.
         */
        private void updateCliente(String row) {
            if (syncClientes) {
                String clienteid = functions.extractTag(row, "ClienteID");
                String razonsocial = functions.extractTag(row, "RazonSocial");
                String cuit = functions.extractTag(row, "CUIT");
                String domicilio = functions.extractTag(row, "Domicilio");
                String telefono = functions.extractTag(row, "Telefono");
                String tiporesponsable = functions.extractTag(row, "TipoResponsable");
                String listaid = functions.extractTag(row, "ListaID");
                String zonaid = functions.extractTag(row, "ZonaID");
                String seccionid = functions.extractTag(row, "SeccionID");
                String diasvisita = functions.extractTag(row, "DiasVisita");
                String inhabilitado = functions.extractTag(row, "Inhabilitado");
                String lat = functions.extractTag(row, "lat");
                String lng = functions.extractTag(row, "lng");
                String inhab = "0";
                // Trimmed, lower-cased text parsed with Boolean.valueOf, so only "true" in any
                // case disables. Example: " True " deletes the client, while "1" or an empty value
                // keeps it.
                String strbool = inhabilitado.trim().toLowerCase();
                Boolean inabili = Boolean.valueOf(strbool);
                if (inabili) {
                    inhab = "1";
                }
                // Si el campo inhabilitado esta en true, se borra y ya
                if (inabili) {
                    // Disabled clients are deleted, so the inhab value passed to updateSync in the
                    // other branch is always "0".
                    clienteDB.delete(clienteid);
                } else {
                    clienteDB.updateSync(clienteid, razonsocial, cuit, domicilio, telefono, tiporesponsable, listaid, zonaid, seccionid, diasvisita, inhab,lat,lng);
                }
            }
        }

        /**
         * Same selection as the SendProcess version, except that the download phase is titled
         * Descargando.
         */
        private void setMinMaxProgressStatus() {
            if (connectProcess) {
                dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                dialog.setTitle("Conectando");
                dialog.setProgress(0);
                totalRegistros = maxConnectItems;
            }
            if (downloadProcess) {
                dialog.setTitle("Descargando");
                dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                dialog.setProgress(0);
                totalRegistros = maxDownloadBytes;
            }
            if (syncProcess) {
                dialog.setTitle("Procesando");
                dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                dialog.setProgress(0);
                totalRegistros = maxProcessRecords;
            }
            dialog.setMax(totalRegistros);
        }

        /**
         * The dialog is created and shown before the background work starts.
         */
        @Override
        protected void onPreExecute() {
            createDialog("Conectando");
            dialog.setMax(maxConnectItems);
            // Locks the orientation to the current one so that rotating the device does not
            // recreate the activity while the task holds its dialog.
            lockScreenRotation();
            dialog.show();

            openDatabases();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Keeps the screen on through the download, unpacking and processing.
            powerManagerStayOn();

            tituloprogreso = "Conectando";
            publishProgress(0f);

            SyncServiceVD ss = new SyncServiceVD();

            String vid = String.valueOf(usuario.VendedorID);
            float cantidad = 0;

            // When this switch is off, nothing is downloaded or applied, and only setLastUpdate
            // runs.
            if (syncProductosComprimidos) {
                String vid_param = String.valueOf(usuario.VendedorID);
                String wkey_param = String.valueOf(usuario.getWebKey());
                // The reply is a tagged string carrying reccount, filename and filesize.
                String sr = ss.getProductosComprimidos(vid_param, getSyncType(), wkey_param);
                // aqui desgloso los datos obtenidos por el service

                String reccount = functions.extractTag(sr, "reccount");
                String filename = functions.extractTag(sr, "filename");
                String filesize = functions.extractTag(sr, "filesize");

                // Integer.valueOf throws when filesize or reccount is missing or not numeric.
                // Nothing in this method catches that, so the exception leaves doInBackground.
                maxDownloadBytes = Integer.valueOf(filesize);
                maxProcessRecords = Integer.valueOf(reccount);
                // The first 0 shows the connect spinner and the 1 ends that phase. The flags then
                // switch, and the next 0 turns the dialog into a bar whose maximum is filesize.
                publishProgress(0f);

                publishProgress(1f);
                tituloprogreso = "Descargando";
                connectProcess = false;
                downloadProcess = true;
                syncProcess = false;
                publishProgress(0f);
                Boolean downloadit = true;

                // Borro esto rapido si existe
                boolean deleted = false;
                // The old archive and unpacked text are removed first, so a failed download cannot
                // leave earlier data to be applied.
                if (downloadit) {
                    File filedelete = new File(APPFOLDER + FILENAMEx);
                    if (filedelete.exists()) {
                        deleted = filedelete.delete();
                    }
                }

                File filedeleteXML = new File(APPFOLDER + FILENAMEXML);
                boolean deletedXML = false;
                if (filedeleteXML.exists()) {
                    deletedXML = filedeleteXML.delete();
                }

                // Inicio el proceso real
                try {
                    if (downloadit) {
                        // Primero bajo el vdz por https
                        try{
                        int count;
                        // The file name from the reply is appended to a fixed HTTPS path on the
                        // configured domain.
                        URL url = new URL("https://"+ functions.getDomainName() + "/syncandroid/synctempandroid/"+filename);
                        URLConnection ucon = url.openConnection();
                            InputStream is = ucon.getInputStream();
                            BufferedInputStream bis = new BufferedInputStream(is);

                            // Grows from 50 bytes as needed. The whole file is held in memory and
                            // written to disk only after the last byte is read.
                            ByteArrayBuffer baf = new ByteArrayBuffer(50);

                            float current = 0;
                            count=0;
                            int informar=0;
                            int parainformar = 0;
                            tituloprogreso = "Descargando";

                            // Reads byte by byte through the buffered stream until the end of the
                            // stream.
                            while ((count = bis.read()) != -1) {
                                baf.append((byte) count);
                                current++;
                                // Progress is published only when the rounded percentage changes,
                                // and the value sent is the byte count. Example: with filesize
                                // 2000, the first publish is at byte 10 (0.5 rounds to 1) and the
                                // next at byte 30 (1.5 rounds to 2).
                                parainformar = Math.round(100*current/maxDownloadBytes);
                                if (informar != parainformar) {
                                    informar = parainformar;
                                    publishProgress(current);
                                };
                            };

                            // FILENAME and FILENAMEx name the same file, so the unzip step finds
                            // what is written here.
                            FileOutputStream fos = new FileOutputStream(APPFOLDER + FILENAME);
                            fos.write(baf.toByteArray());
                            fos.close();

                        } catch (IOException ex) {
                            // On a read error nothing is written, so the unzip step then reports a
                            // missing archive.
                            avisoErrorDescargando();

                        };
                    };
                    // 1) JustUnzip
                    try {
                        // A missing archive shows its notice and skips unpacking. The XML check
                        // further down then reports that no file was downloaded.
                        File fi = new File(APPFOLDER + FILENAMEx);
                        boolean archivoexist = fi.exists();
                        if (!archivoexist) {
                            avisoErrorArchivoComprimidoNoExiste();
                        } else {
                            float counter = 0;
                            try {
                                // Gunzips the archive into the XML file in 1 KB blocks.
                                GZIPInputStream in = new GZIPInputStream(new FileInputStream(APPFOLDER + FILENAMEx));
                                OutputStream out = new FileOutputStream(APPFOLDER + FILENAMEXML);
                                byte[] buf = new byte[1024];
                                int len;
                                while ((len = in.read(buf)) > 0) {
                                    out.write(buf, 0, len);
                                    counter++;
                                }
                                in.close();
                                out.close();
                            } catch (IOException ex) {
                                // A failed unpack may leave a partial XML file, which the
                                // processing step below still reads.
                                avisoErrorDescomprimiendo();
                            }
                        }

                    } catch (Exception ex) {
                        avisoErrorArchivoComprimido();
                    };
                } catch (Exception ex) {
                    avisoErrorArchivoComprimido();
                }


                // Switches to the processing phase. The bar maximum becomes reccount, and each
                // applied record advances it by one.
                tituloprogreso = "Procesando";
                connectProcess = false;
                downloadProcess = false;
                syncProcess = true;
                publishProgress(0f);

                String cadena = APPFOLDER + FILENAMEXML;
                File file = new File(cadena);
                String log = "";

                // Runs only when the unpacked file exists. Otherwise no table is cleared.
                if(file.exists()) {
                    // Combos, combo groups and their items, promotions and sales are cleared
                    // first, so these tables end up holding exactly what the file carries. Other
                    // tables are only upserted, and records missing from the file stay.
                    comboDB.deleteAll();
                    comboItemDB.deleteAll();
                    comboGrupoDB.deleteAll();
                    comboGrupoItemDB.deleteAll();
                    promocionesDB.deleteAll();
                    ventaDB.deleteAll();

                    try {
                        FileReader fr = new FileReader (file);
                        BufferedReader br = new BufferedReader(fr);
                        String linea="";
                        String registro = "";

                        // Line-oriented parsing. A line holding an opening tag starts a record,
                        // the following lines are joined with no separator until the matching
                        // closing line, and that closing line is dropped.
                        while ((linea = br.readLine()) != null) {
                            // Lines with the XML declaration or containing "Armado" are skipped.
                            // Each tag test includes the closing ">", so "<Combo>" does not match
                            // a "<ComboItem>" line.
                            if ((!linea.contains("<?xml version")) && (!linea.contains("Armado"))) {
                                // FAMILIAS
                                if (linea.contains("<ProductoFamilia>")) {
                                    // Example: the lines "<ProductoMarca>",
                                    // "<MarcaID>7</MarcaID>", "<Descripcion>X</Descripcion>" and
                                    // "</ProductoMarca>" give a record of the two middle lines
                                    // joined, from which extractTag takes MarcaID and Descripcion.
                                    while ((linea = br.readLine()) != null && !linea.contains("</ProductoFamilia>")) {
                                        registro = registro + linea;
                                    }
                                    // After each block, linea holds the closing-tag line, so the
                                    // later tests in this pass do not match and the outer loop
                                    // reads the next line.
                                    updateProductoFamilia(registro);
                                    registro = "";
                                    cantidad++;
                                    publishProgress(cantidad);
                                }
                                // Listas de precio
                                if (linea.contains("<ProductoListaPrecio>")) {
                                    while ((linea = br.readLine()) != null && !linea.contains("</ProductoListaPrecio>")) {
                                        registro = registro + linea;
                                    }
                                    updateProductoListaPrecio(registro);
                                    registro = "";
                                    cantidad++;
                                    publishProgress(cantidad);
                                }
                                // Listas de precio por cliente
                                if (linea.contains("<ClienteListaPrecio>")) {
                                    while ((linea = br.readLine()) != null && !linea.contains("</ClienteListaPrecio>")) {
                                        registro = registro + linea;
                                    }
                                    updateClienteListaPrecio(registro);
                                    registro = "";
                                    cantidad++;
                                    publishProgress(cantidad);
                                }
                                // Productos
                                if (linea.contains("<Producto>")) {
                                    while ((linea = br.readLine()) != null && !linea.contains("</Producto>")) {
                                        registro = registro + linea;
                                    }
                                    updateProducto(registro);
                                    registro = "";
                                    cantidad++;
                                    publishProgress(cantidad);
                                }
                                // ProductoListaPrecioItem
                                if (linea.contains("<ProductoListaPrecioItem>")) {
                                    while ((linea = br.readLine()) != null && !linea.contains("</ProductoListaPrecioItem>")) {
                                        registro = registro + linea;
                                    }
                                    updateProductoListaPrecioItem(registro);
                                    registro = "";
                                    cantidad++;
                                    publishProgress(cantidad);
                                }
                                // ProductoMarca
                                if (linea.contains("<ProductoMarca>")) {
                                    while ((linea = br.readLine()) != null && !linea.contains("</ProductoMarca>")) {
                                        registro = registro + linea;
                                    }
                                    updateProductoMarca(registro);
                                    registro = "";
                                    cantidad++;
                                    publishProgress(cantidad);
                                }
                                // Combos
                                if (linea.contains("<Combo>")) {
                                    while ((linea = br.readLine()) != null && !linea.contains("</Combo>")) {
                                        registro = registro + linea;
                                    }
                                    updateCombo(registro);
                                    registro = "";
                                    cantidad++;
                                    publishProgress(cantidad);
                                }
                                // ComboItem
                                if (linea.contains("<ComboItem>")) {
                                    while ((linea = br.readLine()) != null && !linea.contains("</ComboItem>")) {
                                        registro = registro + linea;
                                    }
                                    updateComboItem(registro);
                                    registro = "";
                                    cantidad++;
                                    publishProgress(cantidad);
                                }
                                // ComboGrupo
                                if (linea.contains("<ComboGrupo>")) {
                                    while ((linea = br.readLine()) != null && !linea.contains("</ComboGrupo>")) {
                                        registro = registro + linea;
                                    }
                                    updateComboGrupo(registro);
                                    registro = "";
                                    cantidad++;
                                    publishProgress(cantidad);
                                }
                                // ComboGrupoItem
                                if (linea.contains("<ComboGrupoItem>")) {
                                    while ((linea = br.readLine()) != null && !linea.contains("</ComboGrupoItem>")) {
                                        registro = registro + linea;
                                    }
                                    updateComboGrupoItem(registro);
                                    registro = "";
                                    cantidad++;
                                    publishProgress(cantidad);
                                }
                                // Clientes
                                if (linea.contains("<Cliente>")) {
                                    // The opening tag must sit alone on its line. If a record
                                    // opened and closed on one line, this loop would consume
                                    // following lines up to the next closing tag.
                                    while ((linea = br.readLine()) != null && !linea.contains("</Cliente>")) {
                                        registro = registro + linea;
                                    }
                                    updateCliente(registro);
                                    registro = "";
                                    cantidad++;
                                    publishProgress(cantidad);
                                }
                                // Ventas
                                if (linea.contains("<Venta>")) {
                                    while ((linea = br.readLine()) != null && !linea.contains("</Venta>")) {
                                        registro = registro + linea;
                                    }
                                    updateVenta(registro);
                                    registro = "";
                                    cantidad++;
                                    publishProgress(cantidad);
                                }
                                // Stock
                                if (linea.contains("<ProductoStock>")) {
                                    while ((linea = br.readLine()) != null && !linea.contains("</ProductoStock>")) {
                                        registro = registro + linea;
                                    }
                                    updateProductoStock(registro);
                                    registro = "";
                                    cantidad++;
                                    publishProgress(cantidad);
                                }
                                // Promociones
                                if (linea.contains("<Promociones>")) {
                                    while ((linea = br.readLine()) != null && !linea.contains("</Promociones>")) {
                                        registro = registro + linea;
                                    }
                                    updatePromociones(registro);
                                    registro = "";
                                    cantidad++;
                                    publishProgress(cantidad);
                                }
                                // Sequences are the last record type tested. A line that matches
                                // none of the tags is ignored.
                                if (linea.contains("<Secuencias>")) {
                                    while ((linea = br.readLine()) != null && !linea.contains("</Secuencias>")) {
                                        registro = registro + linea;
                                    }
                                    updateSecuencias(registro);
                                    registro = "";
                                    cantidad++;
                                    publishProgress(cantidad);
                                }

                            }
                        }
                    } catch (FileNotFoundException ef) {
                    } catch (IOException eio) {
                    }
                }
                else {
                    // Shown when no unpacked file exists. Nothing is cleared or applied in this
                    // case.
                    avisoErrorFaltaArchivo();
                    String logext = String.valueOf(file.length());
                    log = log + logext;
                }


            }
            // Reached whenever doInBackground gets this far, including after a failed download or
            // unpack, or when syncProductosComprimidos is false.
            ss.setLastUpdate(String.valueOf(usuario.VendedorID));
            powerManagerReset();
            return null;
        }

        /**
         * Same handling as in SendProcess: 0 reconfigures the dialog for the current phase, and
         * positive values move the bar.
         */
        @Override
        protected void onProgressUpdate(Float... valores) {
            int progreso = Math.round(valores[0]);
            if (tituloprogreso != tituloprogresoactual) {
                tituloprogresoactual = tituloprogreso;
                dialog.setTitle(tituloprogresoactual);
            }
            if (progreso == 0) {
                setMinMaxProgressStatus();
            } else
                dialog.setProgress(progreso);
        }

        @Override
        protected void onPostExecute(Boolean resp) {
            // The adapters are closed before refreshControls, because each of its checks opens and
            // closes a set of its own.
            closeDatabases();
            dialog.dismiss();
            // The completion notice is shown whatever happened in doInBackground, after any error
            // notices raised there.
            avisoActualizacionCompleta();
            // Re-enables buttons according to the data just applied, for example Orders once
            // products arrive.
            refreshControls();
        }
    }
    /**
     * Same alive check as SendServiceCheckAlive, but a positive answer starts syncData instead of
     * sendData.
     */
    class SyncServiceCheckAlive extends AsyncTask<String, Void, Boolean> {
        private Exception exception;

        /**
         * conectado is written here on the background thread and read in onPostExecute after this
         * method returns.
         */
        protected Boolean doInBackground(String... sts) {
            try {
                Boolean resp = false;
                SyncServiceVD ss = new SyncServiceVD();
                String alive = ss.checkServiceAlive();
                if (alive.contains("Alive")) {
                    resp = true;
                    conectado = true;
                } else
                    this.exception = new Exception(alive);
                return resp;
            } catch (Exception e) {
                this.exception = e;
                return false;
            }
        }

        /**
         * An exception stored by the check takes priority: the no-connection notice is shown and
         * no sync starts.
         */
        protected void onPostExecute(Boolean resp) {
            if (exception != null) {
                notifySinConexion();
            } else {
                if (conectado) {
                    syncData();
                }

            }
        }
    }
    //endregion

    //region [FUNCIONES-UI]
    private void createDialog(String titulo) {
        // A new dialog replaces the field on each run. It is not cancelable, so the back key
        // cannot dismiss it during a transfer.
        dialog = new ProgressDialog(this);
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setCancelable(false);
        dialog.setTitle(titulo);
    }

    /**
     * Pins the orientation the screen currently has.
     */
    private void lockScreenRotation() {
        int orientation = this.getResources().getConfiguration().orientation;
        switch (orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;
            // An undefined or square orientation falls back to portrait.
            default:
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
        }
    }

    /**
     * A new lock is created on each call, and powerManagerReset releases the one stored last.
     */
    private void powerManagerStayOn() {
        pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // SCREEN_DIM_WAKE_LOCK keeps the screen on, dimmed. ON_AFTER_RELEASE resets the
        // user-activity timer on release, so the screen stays on a little longer afterwards.
        wl = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, ":Sync");
        // Acquired without a timeout, so it is held until powerManagerReset runs.
        wl.acquire();
    }

    private void powerManagerReset() {
        wl.release();
    }

    /**
     * Shown when SyncProcess ends, regardless of how its steps went.
     */
    private void avisoActualizacionCompleta() {
        functions.messageBoxCool("ACTUALIZACION COMPLETA!", " ", getApplicationContext(), this, 1);
    }

    private void avisoErrorEnArchivo() {
        functions.messageBoxCool("Excepcion en archivo!", " ", getApplicationContext(), this, 1);
    }

    /**
     * Each notice below names the sync step that failed. All are raised from
     * SyncProcess.doInBackground.
     */
    private void avisoErrorDescargando() {
        functions.messageBoxCool("Error descargando datos!", " ", getApplicationContext(), this, 1);
    }

    private void avisoErrorFaltaArchivo() {
        functions.messageBoxCool("No se descargo archivo!", " ", getApplicationContext(), this, 1);
    }

    private void avisoErrorDescomprimiendo() {
        functions.messageBoxCool("Error descomprimiendo!", " ", getApplicationContext(), this, 1);
    }

    private void avisoErrorArchivoComprimido() {
        functions.messageBoxCool("Error en archivo comprimido!", " ", getApplicationContext(), this, 1);
    }

    private void avisoErrorArchivoComprimidoNoExiste() {
        functions.messageBoxCool("No existe archivo comprimido!", " ", getApplicationContext(), this, 1);
    }
    //endregion

    //region [SEND DATA]
    private Boolean SendDataIfConnected() {
        // conectado is reset and returned immediately, before the task can change it. The real
        // follow-up is SendServiceCheckAlive.onPostExecute calling sendData.
        this.conectado = false;
        new SendServiceCheckAlive().execute("");
        return this.conectado;
    }

    /**
     * Serializes the current order-item row by column position, so the query behind
     * selectSendedStatus must return its columns in this order.
     */
    @NonNull
    private String txtRowFromCursorRowPedidoItem(Cursor cur, int ind) {

        String piid, pid, pro, cbo, cnt, bon, sub, ccb, pre;

        // Column 0 is read as a long, columns 1 to 4 and 8 as ints, and columns 5 to 7 as doubles.
        piid = String.valueOf(cur.getLong(0)); // piid
        pid = String.valueOf(cur.getInt(1));
        pro = String.valueOf(cur.getInt(2));
        cbo = String.valueOf(cur.getInt(3));
        cnt = String.valueOf(cur.getInt(4)); //cuenta
        bon = String.valueOf(cur.getDouble(5)); //bonifica
        sub = String.valueOf(cur.getDouble(6)); //subtotal
        // The tag order follows the column order: column 7 goes under pre and column 8 under ccb.
        pre = String.valueOf(cur.getDouble(7));
        ccb = String.valueOf(cur.getInt(8)); //es cobrozoma

        String resp = "";
        resp = functions.insertTag(piid, "piid");
        resp += functions.insertTag(pid, "pid");
        resp += functions.insertTag(pro, "pro");
        resp += functions.insertTag(cbo, "cbo");
        resp += functions.insertTag(cnt, "cnt");
        resp += functions.insertTag(bon, "bon");
        resp += functions.insertTag(sub, "sub");
        resp += functions.insertTag(pre, "pre");
        resp += functions.insertTag(ccb, "ccb");
        // The fields are wrapped in a tag named after the row number. For example, ind 3 gives
        // item3.
        resp = functions.insertTag(resp, "item" + String.valueOf(ind));
        return resp;
    }

    /**
     * Serializes the current order row by column position and wraps it in ord plus the row number.
     */
    @NonNull
    private String txtRowFromCursorRowPedido(Cursor cur, int ind) {

        String pid, cli, fec, pre, num, tot, obs;

        pid = String.valueOf(cur.getInt(0));
        cli = String.valueOf(cur.getInt(1));
        pre = String.valueOf(cur.getInt(2));
        num = String.valueOf(cur.getInt(3));
        // The total is read as text with every "$" removed. For example, "$125.50" becomes
        // "125.50", and a null total becomes the text "null".
        tot = String.valueOf(cur.getString(4)).replace("$", "");
        // obs and fec are passed to insertTag as read, so either may be null.
        obs = cur.getString(5);
        fec = cur.getString(6);

        String resp = "";
        resp = functions.insertTag(pid, "pid");
        resp += functions.insertTag(cli, "cli");
        resp += functions.insertTag(pre, "pre");
        resp += functions.insertTag(num, "num");
        resp += functions.insertTag(tot, "tot");
        resp += functions.insertTag(obs, "obs");
        resp += functions.insertTag(fec, "fec");
        resp = functions.insertTag(resp, "ord" + String.valueOf(ind));
        return resp;
    }

    /**
     * Serializes the current track row. Every value column is read as text, and the last two
     * columns are read as ints.
     */
    @NonNull
    private String txtRowFromCursorRowTrack(Cursor cur, int ind) {

        String tid, lat, lng, acc, spe, alt, bea, fec, det, pid, cid;

        // String.valueOf turns a null column into the text "null".
        tid = String.valueOf(cur.getString(0));
        lat = String.valueOf(cur.getString(1));
        lng = String.valueOf(cur.getString(2));
        acc = String.valueOf(cur.getString(3));
        // Columns 4, 5 and 6 go under alt, bea and spe in that order, so the tags follow the
        // column order.
        alt = String.valueOf(cur.getString(4));
        bea = String.valueOf(cur.getString(5));
        spe = String.valueOf(cur.getString(6));
        fec = cur.getString(7);
        det = cur.getString(8);
        pid = String.valueOf(cur.getInt(9));
        cid = String.valueOf(cur.getInt(10));

        String resp = "";
        resp = functions.insertTag(tid, "tid");
        resp += functions.insertTag(lat, "lat");
        resp += functions.insertTag(lng, "lng");
        resp += functions.insertTag(acc, "acc");
        resp += functions.insertTag(alt, "alt");
        resp += functions.insertTag(bea, "bea");
        resp += functions.insertTag(spe, "spe");
        resp += functions.insertTag(fec, "fec");
        resp += functions.insertTag(det, "det");
        resp += functions.insertTag(pid, "pid");
        resp += functions.insertTag(cid, "cid");
        resp = functions.insertTag(resp, "track" + String.valueOf(ind));
        return resp;
    }

    /**
     * Serializes the current collection row by column position and wraps it in cob plus the row
     * number.
     */
    @NonNull
    private String txtRowFromCursorRowCobro(Cursor cur, int ind) {

        String cid, cli, fec, pre, num, tot, obs, rpre, rnum;

        cid = String.valueOf(cur.getInt(0)); // cid
        cli = String.valueOf(cur.getInt(1));
        fec = cur.getString(2);
        pre = String.valueOf(cur.getInt(3));
        num = String.valueOf(cur.getInt(4));
        rpre = String.valueOf(cur.getInt(5));
        rnum = String.valueOf(cur.getInt(6));
        // As with orders, every "$" is removed from the total text.
        tot = String.valueOf(cur.getString(7)).replace("$", "");
        obs = cur.getString(8);

        String resp = "";
        resp = functions.insertTag(cid, "cid");
        resp += functions.insertTag(cli, "cli");
        resp += functions.insertTag(fec, "fec");
        resp += functions.insertTag(pre, "pre");
        resp += functions.insertTag(num, "num");
        resp += functions.insertTag(rpre, "rpre");
        resp += functions.insertTag(rnum, "rnum");
        resp += functions.insertTag(tot, "tot");
        resp += functions.insertTag(obs, "obs");
        resp = functions.insertTag(resp, "cob" + String.valueOf(ind));
        return resp;
    }

    /**
     * Serializes the current collection-item row and wraps it in cobitem plus the row number.
     */
    @NonNull
    private String txtRowFromCursorRowCobroItem(Cursor cur, int ind) {

        String ciid, cid, vid, imp, cbz;

        ciid = String.valueOf(cur.getLong(0)); // ciid
        cid = String.valueOf(cur.getInt(1));
        vid = String.valueOf(cur.getInt(2));
        // The amount is read as a float, so the text sent carries float precision.
        imp = String.valueOf(cur.getFloat(3));
        cbz = String.valueOf(cur.getInt(4)); //cobrozoma

        String resp = "";
        resp = functions.insertTag(ciid, "ciid");
        resp += functions.insertTag(cid, "cid");
        resp += functions.insertTag(vid, "vid");
        resp += functions.insertTag(imp, "imp");
        resp += functions.insertTag(cbz, "cbz");
        resp = functions.insertTag(resp, "cobitem" + String.valueOf(ind));
        return resp;
    }

    /**
     * Shown by SendProcess.onPostExecute only when both the FTPS store and the count check
     * succeeded.
     */
    private void avisoEnvioOk() {
        functions.messageBoxCool("ENVIO CORRECTO!", " ", getApplicationContext(), this, 1);
    }

    /**
     * Shown for any other outcome of SendProcess, including a failed compression or a count
     * mismatch.
     */
    private void avisoEnvioError() {
        functions.messageBoxCool("ERROR ENVIANDO!", "No se pudo enviar, intente de nuevo.", getApplicationContext(), this, 3);
    }
    //endregion

    private void testGps() {
        // Starts the app-wide GPS through MyApp, then creates a VDLocationListener bound to the
        // Application context and kept only in a local variable.
        appState.startGps();
        VDLocationListener loc = new VDLocationListener();
        loc.setContext(getApplication());
    }

}
