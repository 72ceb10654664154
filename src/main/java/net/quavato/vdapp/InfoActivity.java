/*
 * Screen that reports the seller setup, how many rows each local table holds, and basic device
 * data, and lets the user wipe local orders, collections and sales. onCreate finds the views and
 * wires both buttons in linkControls, then checkInfo fills every label once. The adapter fields
 * are shared by checkInfo and the delete confirmation; each calls openDatabases before its work
 * and closeDatabases after it, so the adapters stay closed while the screen is idle. Nothing
 * refreshes the counts after a deletion, so they show the state from when the activity was
 * created.
 */
package net.quavato.vdapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

public class InfoActivity extends Activity {

    /**
     * btnVolver closes the screen; btnDeletePedidos starts the confirm-then-delete flow in
     * dialogSeguroEliminar.
     */
    private ImageButton btnVolver;
    private ImageButton btnDeletePedidos;

    /**
     * Row-count labels, filled through valueOrMessage; txtVendedor through txtCobro instead show
     * seller data taken from AndroidUser.
     */
    private TextView txtFamilias;
    private TextView txtProductos;
    private TextView txtPrecios;
    private TextView txtMarcas;
    private TextView txtCombos;
    private TextView txtGrupos;
    private TextView txtClientes;
    private TextView txtTracks;
    private TextView txtVentas;
    private TextView txtVendedor;
    private TextView txtUsername;
    private TextView txtNombre;
    private TextView txtPedido;
    private TextView txtCobro;
    private TextView txtPedidos;
    private TextView txtPedidoItem;
    private TextView txtCobros;
    private TextView txtCobroItem;
    private TextView txtStock;
    private TextView txtPromociones;
    private TextView txtSecuencias;

    /**
     * Device labels, filled at the end of checkInfo from DisplayMetrics, Build.VERSION.RELEASE and
     * functions.getDeviceName.
     */
    private TextView txtAndroidVersion;
    private TextView txtScreenRes;
    private TextView txtScreenDpi;
    private TextView txtManufacturer;

    /**
     * openDatabases recreates these references on every call, and they are only usable between
     * that call and closeDatabases. Outside that window they are null (before the first open) or
     * closed.
     */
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
    private VDDatabaseVentaAdapter ventaDB;
    private VDDatabasePedidoAdapter pedidoDB;
    private VDDatabasePedidoItemAdapter pedidoItemDB;
    private VDDatabaseCobroAdapter cobroDB;
    private VDDatabaseCobroItemAdapter cobroItemDB;
    private VDDatabaseGpsTrackAdapter tracksDB;
    private VDDatabaseProductoStockAdapter stockDB;
    private VDDatabasePromocionesAdapter promocionesDB;
    private VDDatabaseSecuenciasAdapter secuenciasDB;

    /**
     * Built from the application context in checkInfo. Its Valid flag decides whether the seller
     * fields show real values or placeholders.
     */
    private AndroidUser usuario;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // linkControls must run before checkInfo because checkInfo writes into the TextView fields
        // that linkControls looks up. Reversing the two calls would dereference null views.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.info);
        linkControls();
        checkInfo();
    }

    private void linkControls() {
        // Each listener is attached right after its button is found, so the field is already set
        // when the helper method uses it.
        btnDeletePedidos = (ImageButton) findViewById(R.id.btnDeletePedidos);
        createOnClickListenerBtnDeletePedidos();

        btnVolver = (ImageButton) findViewById(R.id.btnVolver);
        createOnClickListenerBtnVolver();

        txtFamilias = (TextView) findViewById(R.id.txtFamilias);
        txtProductos = (TextView) findViewById(R.id.txtProductos);
        txtStock = (TextView) findViewById(R.id.txtStock);
        txtPrecios = (TextView) findViewById(R.id.txtPrecios);
        txtMarcas = (TextView) findViewById(R.id.txtMarcas);
        txtCombos = (TextView) findViewById(R.id.txtCombos);
        txtGrupos = (TextView) findViewById(R.id.txtGrupos);
        txtClientes = (TextView) findViewById(R.id.txtClientes);
        txtTracks = (TextView) findViewById(R.id.txtTracks);
        txtVentas = (TextView) findViewById(R.id.txtVentas);

        txtVendedor = (TextView) findViewById(R.id.txtVendedor);
        txtUsername = (TextView) findViewById(R.id.txtUsername);
        txtNombre = (TextView) findViewById(R.id.txtNombre);
        txtPedido = (TextView) findViewById(R.id.txtPedido);
        txtCobro = (TextView) findViewById(R.id.txtCobro);

        txtPedidos = (TextView) findViewById(R.id.txtPedidos);
        txtPedidoItem = (TextView) findViewById(R.id.txtPedidoItems);
        txtCobros = (TextView) findViewById(R.id.txtCobros);
        txtCobroItem = (TextView) findViewById(R.id.txtCobroItems);

        txtAndroidVersion = (TextView) findViewById(R.id.txtAndroidVersion);
        txtScreenRes = (TextView) findViewById(R.id.txtAndroidResolution);
        txtScreenDpi = (TextView) findViewById(R.id.txtAndroidDpi);
        txtManufacturer = (TextView) findViewById(R.id.txtAndroidManufacturer);

        txtPromociones = (TextView) findViewById(R.id.txtPromociones);
        txtSecuencias = (TextView) findViewById(R.id.txtSecuencias);
    }

    /**
     * Creates and opens a new adapter for every table. closeDatabases calls close on every one of
     * these fields, so it throws NullPointerException unless this method has run first.
     */
    private void openDatabases() {
        productoFamiliaDB = new VDDatabaseProductoFamiliaAdapter(this);
        productoFamiliaDB.open();

        productoListaPrecioDB = new VDDatabaseProductoListaPrecioAdapter(this);
        productoListaPrecioDB.open();

        clienteListaPrecioDB = new VDDatabaseClienteListaPrecioAdapter(
                this);
        clienteListaPrecioDB.open();

        productoDB = new VDDatabaseProductoAdapter(this);
        productoDB.open();

        productoListaPrecioItemDB = new VDDatabaseProductoListaPrecioItemAdapter(
                this);
        productoListaPrecioItemDB.open();

        productoMarcaDB = new VDDatabaseProductoMarcaAdapter(this);
        productoMarcaDB.open();

        comboDB = new VDDatabaseComboAdapter(this);
        comboDB.open();

        comboItemDB = new VDDatabaseComboItemAdapter(this);
        comboItemDB.open();

        comboGrupoDB = new VDDatabaseComboGrupoAdapter(this);
        comboGrupoDB.open();

        comboGrupoItemDB = new VDDatabaseComboGrupoItemAdapter(this);
        comboGrupoItemDB.open();

        clienteDB = new VDDatabaseClienteAdapter(this);
        clienteDB.open();

        ventaDB = new VDDatabaseVentaAdapter(this);
        ventaDB.open();

        pedidoDB = new VDDatabasePedidoAdapter(this);
        pedidoDB.open();

        pedidoItemDB = new VDDatabasePedidoItemAdapter(this);
        pedidoItemDB.open();

        cobroDB = new VDDatabaseCobroAdapter(this);
        cobroDB.open();

        cobroItemDB = new VDDatabaseCobroItemAdapter(this);
        cobroItemDB.open();

        tracksDB = new VDDatabaseGpsTrackAdapter(this);
        tracksDB.open();

        stockDB = new VDDatabaseProductoStockAdapter(this);
        stockDB.open();

        promocionesDB = new VDDatabasePromocionesAdapter(this);
        promocionesDB.open();

        secuenciasDB = new VDDatabaseSecuenciasAdapter(this);
        secuenciasDB.open();
    }

    /**
     * Closes every adapter set by openDatabases. Callers pair it with openDatabases around each
     * batch of queries or deletes.
     */
    private void closeDatabases() {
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
        ventaDB.close();
        pedidoDB.close();
        pedidoItemDB.close();
        cobroDB.close();
        cobroItemDB.close();
        tracksDB.close();
        stockDB.close();
        promocionesDB.close();
        secuenciasDB.close();
    }

    /**
     * Turns a cursor's row count into label text: a cursor with 12 rows gives "12" and an empty
     * one gives the no-records message. It only reads getCount, so the caller must still close the
     * cursor.
     */
    private String valueOrMessage (Cursor cur)
    {
        int valor = cur.getCount();
        String resp;

        if (valor>0) {
            resp = String.valueOf(valor);
        } else {
            resp = "Sin registos!";
        }
        return resp;
    }

    /**
     * Fills every label in one pass: seller data first, then table counts while the adapters are
     * open, then device data, which needs no database.
     */
    private void checkInfo() {
        Context context = getApplicationContext();
        usuario = new AndroidUser(context);
        // When the stored configuration is not valid, the five seller labels get placeholder text
        // instead of the AndroidUser values.
        if (usuario.Valid) {
            txtVendedor.setText(String.valueOf(usuario.VendedorID));
            txtUsername.setText(usuario.Nombre);
            txtNombre.setText(usuario.NombreCompleto);

            // Order and collection numbers are each shown as prefix and number. Each part is
            // passed through functions.padL with "0" and widths 4 and 8, and the two parts are
            // joined by a hyphen.
            String prefijo = functions.padL(String.valueOf(usuario.PrefijoPedido), "0", 4);
            String numero = functions.padL(String.valueOf(usuario.NumeroPedido), "0", 8);
            txtPedido.setText(prefijo + "-" + numero);

            prefijo = functions.padL(String.valueOf(usuario.PrefijoCobro), "0", 4);
            numero = functions.padL(String.valueOf(usuario.NumeroCobro), "0", 8);
            txtCobro.setText(prefijo + "-" + numero);

        } else {
            txtVendedor.setText("Sin configurar!");
            txtUsername.setText("-");
            txtNombre.setText("-");
            txtPedido.setText("-");
            txtCobro.setText("-");
        }

        openDatabases();

        // One Cursor variable is reused for every table, so each cursor is closed before the next
        // selectAll overwrites the reference. Each count is the number of rows in the whole
        // selectAll result.
        Cursor cur;
        cur = productoFamiliaDB.selectAll();
        txtFamilias.setText(valueOrMessage(cur));
        cur.close();

        cur = productoDB.selectAll();
        txtProductos.setText(valueOrMessage(cur));
        cur.close();

        cur = productoListaPrecioItemDB.selectAll();
        txtPrecios.setText(valueOrMessage(cur));
        cur.close();

        cur = productoMarcaDB.selectAll();
        txtMarcas.setText(valueOrMessage(cur));
        cur.close();

        cur = comboDB.selectAll();
        txtCombos.setText(valueOrMessage(cur));
        cur.close();

        cur = clienteDB.selectAll();
        txtClientes.setText(valueOrMessage(cur));
        cur.close();

        cur = ventaDB.selectAll();
        txtVentas.setText(valueOrMessage(cur));
        cur.close();

        cur = pedidoDB.selectAll();
        txtPedidos.setText(valueOrMessage(cur));
        cur.close();

        cur = pedidoItemDB.selectAll();
        txtPedidoItem.setText(valueOrMessage(cur));
        cur.close();

        cur = cobroDB.selectAll();
        txtCobros.setText(valueOrMessage(cur));
        cur.close();

        cur = cobroItemDB.selectAll();
        txtCobroItem.setText(valueOrMessage(cur));
        cur.close();

        cur = comboGrupoDB.selectAll();
        txtGrupos.setText(valueOrMessage(cur));
        cur.close();

        cur = tracksDB.selectAll();
        txtTracks.setText(valueOrMessage(cur));
        cur.close();

        cur = stockDB.selectAll();
        txtStock.setText(valueOrMessage(cur));
        cur.close();

        cur = promocionesDB.selectAll();
        txtPromociones.setText(valueOrMessage(cur));
        cur.close();

        cur = secuenciasDB.selectAll();
        txtSecuencias.setText(valueOrMessage(cur));
        cur.close();

        // Closed before the display and build lookups, which do not use the adapters.
        closeDatabases();

        // densityDpi is the screen density in dots per inch. The resolution is width x height in
        // pixels, e.g. "720 x 1280".
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        txtScreenDpi.setText(String.valueOf(metrics.densityDpi));
        String res = String.valueOf(metrics.widthPixels).trim() + " x " + String.valueOf(metrics.heightPixels).trim();
        txtScreenRes.setText(res);

        String androidOS = Build.VERSION.RELEASE;
        txtAndroidVersion.setText(androidOS);

        String manu = functions.getDeviceName();
        txtManufacturer.setText(manu);

    }

    private void createOnClickListenerBtnVolver() {
        // Returns to the previous screen by finishing this activity.
        btnVolver.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Reports a completed deletion through functions.messageBoxCool, passing both the application
     * context and this activity.
     */
    private void avisoDeleteOk() {
        functions.messageBoxCool("PEDIDOS, COBROS y VENTAS LOCALES ELIMINADOS CORRECTAMENTE!",
                " ", getApplicationContext(), this, 1);
    }

    private void createOnClickListenerBtnDeletePedidos() {
        // The button never deletes directly; deletion always goes through the confirmation dialog.
        btnDeletePedidos.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialogSeguroEliminar();
            }
        });
    }

    /**
     * Both dialog buttons share one listener, which acts only on BUTTON_POSITIVE, so choosing "No"
     * just dismisses the dialog.
     */
    private void dialogSeguroEliminar() {
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    // Every adapter is opened although only the order, collection and sale
                    // adapters delete. This is because closeDatabases calls close on every field,
                    // so opening all of them keeps the open and close pair consistent.
                    openDatabases();

                    pedidoDB.deleteAll();
                    cobroDB.deleteAll();
                    ventaDB.deleteAll();
                    closeDatabases();

                    // The success message appears only after the deletes have run and the adapters
                    // have been closed.
                    avisoDeleteOk();
                }
            }
        };

        new AlertDialog.Builder(this)
                .setMessage("Seguro de eliminar Pedidos, Cobros y Ventas?")
                .setPositiveButton("Si", dialogClickListener)
                .setNegativeButton("No", dialogClickListener).show();
    }
}
