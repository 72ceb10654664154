/*
 * Edits one cobro, picked by the "cobroid" intent extra, as either a new one ("alta" equal to 1)
 * or an existing one. On create the views are bound, an existing row is loaded into the receipt
 * number, observations, total and client fields, and the cobro's items are listed with each sale's
 * total, old balance, amount collected and new balance. Choosing a client (request 1) and choosing
 * sales (request 3) happen in other activities, and their results trigger reloads from the
 * databases. Every database helper opens all four adapters through openDatabases and closes them
 * before it returns, so these helpers run one after another and are never nested. Saving writes
 * the observations, total and receipt number, then finishes the activity.
 */
package net.quavato.vdapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;

public class CobroActivity extends Activity {

    private TextView txtNumeroRecibo;
    private TextView txtTotalCobro;
    private ImageButton btnGuardar;
    private ImageButton btnEliminar;
    private ImageButton btnAgregarVentas;
    private ImageButton btnAgregarValores;
    private ImageButton btnAgregarEfectivo;
    private ImageButton btnBuscarCliente;
    private TextView txtClienteID;
    private TextView txtDomicilio;
    private TextView txtCobroID;
    private AndroidUser usuario;
    private EditText editObservaciones;
    private BuscarCobroItemAdapter m_adapter;
    /**
     * Stays 0 until a client is loaded or chosen. Guardar requires it to be non-zero, and adding
     * sales requires it to be positive.
     */
    private int clienteID;
    private int cobroID;
    /**
     * These four fields get fresh adapter instances on every openDatabases call and are only
     * usable between that call and the matching closeDatabases.
     */
    private VDDatabaseVentaAdapter ventaDB;
    private VDDatabaseCobroAdapter cobroDB;
    private VDDatabaseCobroItemAdapter cobroItemDB;
    private VDDatabaseClienteAdapter clienteDB;
    /**
     * Holds the items cursor from the most recent preFillList.
     */
    private Cursor cursor;
    private TextView txtRazonSocial;
    private ListView lv;
    private boolean esAlta;
    private boolean esModificacion;
    private Intent intent;

    public CobroActivity() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.cobro);

        functions.setActivityOrientation(CobroActivity.this, ((MyApp) getApplicationContext()).getScreenOrientation());
        this.usuario = new AndroidUser(this.getApplicationContext());

        intent = this.getIntent();
        // Any value other than 1 means modification. A missing "alta" extra makes Integer.valueOf
        // throw NumberFormatException, as does a missing "cobroid" below.
        if (Integer.valueOf(intent.getStringExtra("alta")) == 1) {
            this.esAlta = true;
            this.esModificacion = false;
        } else {
            this.esAlta = false;
            this.esModificacion = true;
        }

        this.cobroID = Integer.valueOf(intent.getStringExtra("cobroid"));


        // Must run before modificarCobro and the setText calls that follow, because those use the
        // view fields bound here.
        linkControls();

        // Only an existing cobro has a stored row to load; a new one starts with clienteID 0 and
        // receipt number 0000-00000000.
        if (!esAlta) {
            modificarCobro();
        } else {
            txtNumeroRecibo.setText(functions.prefijoNumeroToString(0, 0));
        }

        txtCobroID.setText(String.valueOf(cobroID));
        // Focus goes to the search button and the keyboard is hidden, so the observations field
        // does not open the keyboard when the screen starts.
        btnBuscarCliente.requestFocus();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // Runs after modificarCobro, so the total it loaded is replaced by the value from
        // selectTotalCobrado.
        refreshControls();
        preFillList();
    }

    private void refreshControls(){
        // checkPoseeDeuda is called before openDatabases because it opens and closes the databases
        // itself.
        btnAgregarVentas.setEnabled(checkPoseeDeuda());
        this.openDatabases();
        float total = cobroDB.selectTotalCobrado(cobroID);
        // The float is shown as String.valueOf gives it, e.g. 150f becomes "150.0".
        // saveDatosObservaciones later stores this same text.
        this.txtTotalCobro.setText(String.valueOf(total));
        this.closeDatabases();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Client search result. Only RESULT_OK counts, and "returnedData" holds the chosen client
        // ID as decimal text. The client is written to the cobro row first, then shown, then
        // refreshControls re-checks whether the new client has sales.
        if (resultCode == Activity.RESULT_OK && requestCode == 1) {
            String msg = data.getStringExtra("returnedData");
            this.clienteID = Integer.valueOf(msg);
            saveDatosCliente();
            fillDatosCliente();
            refreshControls();
        }

        // Request 2 is handled whatever the result code is.
        if (requestCode == 2) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            lv.invalidateViews();
        }

        // Returning from sale selection reloads items, list and total whatever the result code is,
        // since that activity works on this cobro's items.
        if (requestCode == 3) {
            preFillList();
            lv.invalidateViews();
            refreshControls();
        }

    }

    private Boolean checkPoseeDeuda(){
        Boolean resp = false;
        this.openDatabases();
        Cursor curDeuda = ventaDB.selectVentasCliente(String.valueOf(this.clienteID));
        // True when the sales query for the current client returns at least one row.
        if (curDeuda != null && curDeuda.getCount() > 0) {
            resp = true;
        }
        curDeuda.close();
        this.closeDatabases();
        return resp;
    }

    private void saveDatosCliente() {
        this.openDatabases();
        // Both IDs are passed as decimal strings, e.g. cobro 12 and client 7 become "12" and "7".
        cobroDB.updateCliente(
                String.valueOf(this.cobroID),
                String.valueOf(this.clienteID)
        );
        this.closeDatabases();
    }

    private void createOnClickTxtNumeroRecibo() {
        txtNumeroRecibo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ingresarNumeroRecibo();
            }
        });
    }


    private void linkControls() {
        this.lv = (ListView) this.findViewById(R.id.cobroItemListView);
        this.txtRazonSocial = (TextView) this.findViewById(R.id.cobroTxtRazonSocial);
        this.txtClienteID = (TextView) this.findViewById(R.id.cobroTxtClienteID);
        this.txtDomicilio = (TextView) this.findViewById(R.id.cobroTxtDomicilio);
        // The receipt number is shown in the view whose id is txtTotalCobrado, while the total
        // goes to txtCobroTotalCobro below. Tapping the receipt text opens the number dialog.
        this.txtNumeroRecibo = (TextView) this.findViewById(R.id.txtTotalCobrado);
        this.createOnClickTxtNumeroRecibo();

        this.txtTotalCobro = (TextView) this.findViewById(R.id.txtCobroTotalCobro);

        this.txtCobroID = (TextView) this.findViewById(R.id.cobroTxtCobroID);
        this.btnGuardar = (ImageButton) this.findViewById(R.id.cobroBotonGuardar);
        this.createOnClickCobroBotonGuardar();

        this.btnEliminar = (ImageButton) this.findViewById(R.id.cobroBotonEliminar);
        this.createOnClickCobroBotonEliminar();

        this.btnAgregarVentas = (ImageButton) this.findViewById(R.id.cobroBotonAgregar);
        this.createOnClickCobroBotonAgregar();

        this.btnBuscarCliente = (ImageButton) this.findViewById(R.id.cobroBotonBuscarCliente);
        this.createOnClickCobroBotonBuscarCliente();

        this.btnAgregarValores = (ImageButton) this.findViewById(R.id.cobroBotonAgregarValores);

        this.btnAgregarEfectivo = (ImageButton) this.findViewById(R.id.cobroBotonAgregarEfectivo);

        this.editObservaciones = (EditText) this.findViewById(R.id.cobroEditTextObservaciones);

    }

    private void createOnClickCobroBotonAgregar() {

        btnAgregarVentas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The client ID sent to CobroVentaActivity is the displayed text set by
                // fillDatosCliente, not the clienteID field. Its result comes back as request 3.
                if (clienteID > 0) {
                    Intent myIntent = new Intent(CobroActivity.this, CobroVentaActivity.class);
                    myIntent.putExtra("cobroID", String.valueOf(cobroID));
                    myIntent.putExtra("vendedorID", String.valueOf(usuario.VendedorID));
                    myIntent.putExtra("clienteID", txtClienteID.getText().toString());
                    myIntent.putExtra("clienteNombre", String.valueOf(txtRazonSocial.getText()));
                    startActivityForResult(myIntent, 3);
                } else {
                    avisoCliente();
                }

            }
        });
    }


    /**
     * The receipt field holds the prefixed number text, set when the screen opens; characters 5 to
     * 12 are taken as the eight-digit number.
     */
    private void ingresarNumeroRecibo() {
        String nume = txtNumeroRecibo.getText().toString().trim();
        // Throws StringIndexOutOfBoundsException if the trimmed text is shorter than 13
        // characters.
        nume = nume.substring(5, 13); //8 digitos (el numero)

        AlertDialog.Builder alert = new AlertDialog.Builder(this);

        alert.setTitle("N° Recibo");
        alert.setMessage("Ingresar numero de recibo");

        // Set an EditText view to get user input
        final EditText input = new EditText(this);
        input.setText(nume);
        // Only digits can be typed, so crearNumeroRecibo can parse the value unless it is empty or
        // beyond int range.
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        alert.setView(input);

        alert.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                String value = input.getText().toString();
                crearNumeroRecibo(value);
                hideKeyboard();
            }
        });

        alert.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                hideKeyboard();
            }
        });

        alert.show();
        // Called after show. selectAll makes the first keystroke replace the current number
        // instead of appending to it.
        input.selectAll();
        input.requestFocus();
    }

    private void hideKeyboard() {
        // Focus leaves the dialog's text field before the soft input is set hidden.
        btnBuscarCliente.requestFocus();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }


    private void crearNumeroRecibo(String nrr) {
        String nro;
        // Blank input from the dialog changes nothing.
        if (nrr != null && nrr.trim().length() > 0) {
            // The prefix always comes from the user's PrefijoCobro, not from the displayed text.
            // For example, PrefijoCobro 3 and input "45" store pre "3" and num "45".
            int nroprerec = usuario.PrefijoCobro;
            // Digit strings beyond the int range make Integer.valueOf throw NumberFormatException.
            int nrorec = Integer.valueOf(nrr);
            nro = functions.prefijoNumeroToString(nroprerec, nrorec);
            txtNumeroRecibo.setText(nro);
            this.openDatabases();
            String pre = String.valueOf(nroprerec);
            String num = String.valueOf(nrorec);
            // The number is written to the cobro row right away, not when Guardar is pressed.
            cobroDB.updatePrefijoNumero(
                    String.valueOf(cobroID), pre, num
            );
            this.closeDatabases();
        }

    }

    private void saveDatosObservaciones() {
        String text = editObservaciones.getText().toString();
        // The total stored is the displayed text, e.g. "150.0", as last set by refreshControls.
        String ctotal = txtTotalCobro.getText().toString();
        this.openDatabases();
        cobroDB.updateObservaciones(
                String.valueOf(cobroID),
                text,
                ctotal
        );
        this.closeDatabases();

        // The receipt is parsed back from the displayed text and written again. This covers a new
        // cobro whose number was never edited, which still shows the text set in onCreate.
        String prenum = txtNumeroRecibo.getText().toString();
        int pre = functions.prefijoFromPrefijoNumero(prenum);
        int num = functions.numeroFromPrefijoNumero(prenum);

        this.openDatabases();
        String cpre = String.valueOf(pre);
        String cnum = String.valueOf(num);
        cobroDB.updatePrefijoNumero(
                String.valueOf(cobroID),
                cpre,
                cnum
        );

        this.closeDatabases();

    }

    private void createOnClickCobroBotonGuardar() {
        btnGuardar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A client ID of 0 blocks saving. Adding sales uses the stricter check clienteID >
                // 0.
                if (clienteID != 0) {
                    saveDatosObservaciones();
                    // Finishes without setting a result.
                    finish();
                } else {

                    avisoCliente();

                }
            }
        });
    }

    private void avisoCliente() {
        functions.messageBoxCool("ERROR en CLIENTE", "Debe seleccionar algún cliente!", getApplicationContext(), this, 2);
    }


    private void createOnClickCobroBotonEliminar() {
        btnEliminar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogSeguroEliminar();

            }
        });
    }

    private void dialogSeguroEliminar() {
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only the positive button deletes. The negative button closes the dialog and
                // nothing else happens.
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        //Yes button clicked
                        deleteCobro();
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        //No button clicked
                        break;
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Seguro de eliminar?").setPositiveButton("Si", dialogClickListener)
                .setNegativeButton("No", dialogClickListener).show();


    }

    private void deleteCobro() {
        this.openDatabases();
        // The message appears only when deleteMarkOnly returns true. The activity finishes either
        // way, after the databases are closed.
        boolean elim = cobroDB.deleteMarkOnly(String.valueOf(cobroID));
        if (elim) {
            functions.messageBoxCool("COBRO ELIMINADO!", "", getApplicationContext(), this, 2);
        }
        this.closeDatabases();
        finish();
    }


    private void createOnClickCobroBotonBuscarCliente() {

        btnBuscarCliente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent myIntent = new Intent(CobroActivity.this, PedidoClienteActivity.class);
                // The "esCobro" flag is the string "TRUE". The chosen client comes back to
                // onActivityResult as request 1.
                myIntent.putExtra("esCobro", "TRUE");
                startActivityForResult(myIntent, 1);

            }
        });
    }


    private void openDatabases() {
        // Each call builds new adapters, so fields from an earlier open are replaced, not reused.
        ventaDB = new VDDatabaseVentaAdapter(this);
        ventaDB.open();
        cobroDB = new VDDatabaseCobroAdapter(this);
        cobroDB.open();
        cobroItemDB = new VDDatabaseCobroItemAdapter(this);
        cobroItemDB.open();
        clienteDB = new VDDatabaseClienteAdapter(this);
        clienteDB.open();
    }

    private void closeDatabases() {
        ventaDB.close();
        cobroDB.close();
        cobroItemDB.close();
        clienteDB.close();
    }

    private void modificarCobro() {

        this.openDatabases();

        Cursor cobroRow;
        int rpre; //recibo
        int rnum; //recibo
        double tot;
        String obs;

        // Column map used here: 1 client ID, 5 and 6 receipt prefix and number, 7 total, 8
        // observations.
        cobroRow = cobroDB.select(String.valueOf(cobroID));

        Integer p = cobroRow.getInt(3);
        Integer n = cobroRow.getInt(4);
        rpre = cobroRow.getInt(5);
        rnum = cobroRow.getInt(6);
        tot = cobroRow.getDouble(7);
        this.clienteID = cobroRow.getInt(1);
        obs = cobroRow.getString(8);

        this.editObservaciones.setText(obs);
        this.txtNumeroRecibo.setText(functions.prefijoNumeroToString(rpre, rnum));
        this.txtTotalCobro.setText(String.valueOf(tot));
        // The databases are closed before fillDatosCliente because that method opens its own.
        this.closeDatabases();

        fillDatosCliente();

    }

    private void fillDatosCliente() {

        this.openDatabases();
        Cursor curcli = clienteDB.select(String.valueOf(this.clienteID));
        // Client fields are filled only when exactly one row matches. Otherwise the views keep
        // their previous text, e.g. for a client ID of 0. Columns 0, 1 and 3 are ID, name and
        // address.
        if (curcli.getCount() == 1) {
            this.txtClienteID.setText(curcli.getString(0));
            this.txtRazonSocial.setText(curcli.getString(1));
            this.txtDomicilio.setText(curcli.getString(3));
        }
        curcli.close();
        this.closeDatabases();

    }


    /**
     * With no items the list shows the "No hay ventas!" placeholder.
     */
    private void preFillList() {
        this.openDatabases();
        cursor = cobroDB.selectCobroItems(String.valueOf(this.cobroID));
        // With a null cursor the list keeps whatever adapter it already had.
        if (cursor != null) {
            fillList(cursor);
        }
        this.closeDatabases();
    }

    private void fillList(Cursor cursor) {
        CobroBuscarItemsClass cli;
        ArrayList<CobroBuscarItemsClass> m_items;

        // An empty cursor (a cobro with no items) gives the placeholder row.
        if (cursor.getCount() > 0) {
            // Starts empty and is filled by the loop below.
            m_items = new ArrayList<CobroBuscarItemsClass>();
        } else {
            cli = new CobroBuscarItemsClass();
            m_items = new ArrayList<CobroBuscarItemsClass>();
            m_items.add(cli);
        }

        int i;

        // moveToFirst is false on an empty cursor, so then only the placeholder row is listed.
        if (cursor.moveToFirst()) {
            i = 0;

            do {
                int xventaID;
                Date xfecha;
                String xtipoComprobante;
                int xprefijo;
                int xnumero;
                float xtotal;
                float xcobrado;
                float xsaldo;
                int xcobranzaID;
                int xvendedorID;
                int xcobradorID;
                long xitemID;

                CobroBuscarItemsClass vta;

                // Column 1 is skipped. A sale's new balance is its saldo less this cobro's amount.
                xventaID = cursor.getInt(0);

                // Column 2 holds the date as text, converted by functions.getDateFromString.
                xfecha = functions.getDateFromString(cursor.getString(2));
                xtipoComprobante = cursor.getString(3);

                xprefijo = cursor.getInt(4);
                xnumero = cursor.getInt(5);

                xtotal = cursor.getFloat(6);
                xcobrado = cursor.getFloat(7);
                xsaldo = cursor.getFloat(8);
                xcobranzaID = cursor.getInt(9);
                xvendedorID = cursor.getInt(10);
                xcobradorID = cursor.getInt(11);
                xitemID = cursor.getLong(12);

                vta = new CobroBuscarItemsClass();
                vta.setVentaID(xventaID);
                // The client ID comes from the activity, not the cursor. getDescripcionCompleta
                // needs it to be non-zero to describe a sale.
                vta.setClienteID(this.clienteID);
                vta.setFecha(xfecha);
                vta.setTipoComprobante(xtipoComprobante);
                vta.setPrefijo(xprefijo);
                vta.setNumero(xnumero);
                vta.setTotal(xtotal);
                vta.setSaldoOld(xsaldo);
                vta.setCobrado(xcobrado);
                // Example: saldo 100 and cobrado 30 give a new balance of 70. A row with ventaID 0
                // keeps its saldo unchanged.
                vta.setSaldoNew(xventaID != 0 ? xsaldo - xcobrado : xsaldo);
                vta.setCobranzaID(xcobranzaID);
                vta.setCobradorID(xcobradorID);
                vta.setVendedorID(xvendedorID);
                vta.setItemID(xitemID);

                m_items.add(vta);
                i++;

            }

            while (cursor.moveToNext());
        }


        // Each fill builds a new adapter over the new list, replacing the previous one.
        m_adapter = new BuscarCobroItemAdapter(getApplicationContext(), R.layout.cobroventaitemlistviewrow, m_items);

        lv.setAdapter(m_adapter);


    }


    /**
     * Turns each CobroBuscarItemsClass into a cobroventaitemlistviewrow with description, sale ID,
     * total, old balance, collected amount and new balance.
     */
    private class BuscarCobroItemAdapter extends ArrayAdapter<CobroBuscarItemsClass> {

        private ArrayList<CobroBuscarItemsClass> items;

        public BuscarCobroItemAdapter(Context context, int textViewResourceId, ArrayList<CobroBuscarItemsClass> items) {
            super(context, textViewResourceId, items);
            this.items = items;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            // A recycled row view is reused and only inflated when the list supplies none.
            if (v == null) {
                LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.cobroventaitemlistviewrow, null);
            }
            // The position indexes the same list that was handed to the ArrayAdapter constructor.
            CobroBuscarItemsClass o = items.get(position);
            if (o != null) {
                TextView desc1 = (TextView) v.findViewById(R.id.cobroVentaDescripcion1);
                TextView desc2 = (TextView) v.findViewById(R.id.cobroVentaDescripcion2);
                TextView tv = (TextView) v.findViewById(R.id.textViewTV);
                TextView pg = (TextView) v.findViewById(R.id.textViewPG);
                TextView co = (TextView) v.findViewById(R.id.textViewCO);
                TextView sa = (TextView) v.findViewById(R.id.textViewSA);

                String t1;
                String t2;
                // Each view is null-checked, so a row layout without one of these ids still
                // renders the rest.
                if (desc1 != null) {
                    t1 = o.getDescripcionCompleta();
                    desc1.setTextColor(Color.BLUE);
                    desc1.setText(t1);
                }

                if (desc2 != null) {
                    // The second line shows the sale ID, which is "0" for the placeholder row.
                    t2 = String.valueOf(o.getVentaID());
                    desc2.setTextColor(Color.BLACK);
                    desc2.setText(t2);
                }


                String t5;
                String t6;
                String t7;

                if (tv != null) {
                    t5 = String.valueOf(o.getTotal());
                    tv.setTextColor(Color.BLUE);
                    tv.setText(t5);
                }

                if (pg != null) {
                    t6 = String.valueOf(o.getSaldoOld());
                    pg.setTextColor(Color.BLUE);
                    pg.setText(t6);
                }

                if (co != null) {
                    // The collected amount goes through getMyRoundedFloat. It is blue when
                    // positive and red when zero or negative.
                    t7 = String.valueOf(functions.getMyRoundedFloat(o.getCobrado()));
                    if (o.getCobrado() > 0) {
                        co.setTextColor(Color.BLUE);
                    } else {
                        co.setTextColor(Color.RED);
                    }
                    co.setText(t7);
                }


                if (sa != null) {
                    // The new balance is red while it is still above zero and blue at zero or
                    // below.
                    t6 = String.valueOf(functions.getMyRoundedFloat(o.getSaldoNew()));
                    if (o.getSaldoNew() > 0) {
                        sa.setTextColor(Color.RED);
                    } else {
                        sa.setTextColor(Color.BLUE);
                    }

                    sa.setText(t6);
                }

            }
            return v;
        }
    }

}
