/*
 * Lets the user pick a client from a list narrowed by zone and search text, then hands the chosen
 * client ID and its price-list ID back to the calling screen. An "esCobro" extra switches every
 * query to collection variants whose rows carry balance and collected amounts instead of a list
 * ID. The chosen zone lives in the shared MyApp state, so the spinner, the queries and later
 * visits all see the same value. Each reload goes from preFillList to fillList, which opens fresh
 * database adapters, builds row objects and installs a new BuscarClienteAdapter that draws each
 * row.
 */
package net.quavato.vdapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class PedidoClienteActivity extends Activity {

    private Intent intent;
    private ImageButton btnOk;
    private ImageButton btn;

    private BuscarClienteAdapter m_adapter;
    private TextView tv;
    private ListView lv;
    private String selectedID;
    private String selectedListaID;

    private VDDatabaseClienteAdapter clienteDB;
    private VDDatabaseSecuenciasAdapter secuenciasDB;

    private MyApp appState;
    private Spinner cboZona;

    /**
     * True only when the launching intent's "esCobro" extra contains "TRUE"; it picks the cobro
     * queries and the column layout that fillList reads.
     */
    private Boolean esCobro;


    // ====== ON CREATE
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pedidocliente);
        intent = getIntent();
        appState = ((MyApp) getApplicationContext());

        esCobro = false;
        // A missing extra makes getStringExtra return null, so contains throws; the empty catch
        // keeps esCobro false in that case.
        try
        {
            String esCobroParameter = intent.getStringExtra("esCobro");
            if ( esCobroParameter.contains("TRUE") )
            {
                esCobro = true;
            }
        }
        catch ( Exception e) { }

        getWindow().setTitle("Cliente");

        lv= (ListView) findViewById(R.id.listView1);
        createOnClickListView();

        tv= (TextView) findViewById(R.id.pedidoClienteTxtBuscar);
        btn= (ImageButton) findViewById(R.id.pedidoClienteBotonBuscar);
        createOnClickPedidoClienteBotonBuscar();

        btnOk= (ImageButton) findViewById(R.id.pedidoClienteBotonVolver);
        createOnClickPedidoClienteBotonVolver();

        cboZona = (Spinner) findViewById(R.id.cboZona);
        // The listener is installed before fillcboZona sets a selection, so that selection can
        // fire evalSpinner and reload the list for the stored zone.
        createOnClickCboZonasListener();
        fillcboZona();

        // Empty means nothing is chosen yet; the Volver button refuses to return until a row click
        // sets a positive ID.
        selectedID="";
        preFillList("") ;
        lv.requestFocus();
    }



    private void createOnClickCboZonasListener() {
        cboZona.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int myPosition, long myID) {
                evalSpinner();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });
    }

    /**
     * Turns the spinner text into the shared zone and reloads the full list. Text that is not an
     * integer, such as "TODAS", either takes the first branch or fails Integer.valueOf and lands
     * in the catch, so both give zone -1, while "7" gives zone 7.
     */
    private void evalSpinner(){
        String itemtext = cboZona.getSelectedItem().toString();
        if ( itemtext != null )
        {
            if ( itemtext.trim() == "TODAS" )
            {
                appState.setZona(-1);
            }
            else
            {
                try
                {
                    appState.setZona(Integer.valueOf(itemtext));
                }
                catch ( Exception ex )
                {
                    appState.setZona(-1);
                }
            }
        }
        // Reloads with empty search text, so a zone change drops any earlier filter.
        preFillList("");
    }

    /**
     * Builds the zone spinner from column 0 of selectZonas, with "TODAS" always at position 0, and
     * hides the spinner when no zones exist.
     */
    private void fillcboZona()
    {
        List<String> SpinnerArray =  new ArrayList<String>();
        clienteDB = new VDDatabaseClienteAdapter(this);
        clienteDB.open();
        Cursor cursor = clienteDB.selectZonas();
        int cant = cursor.getCount();
        SpinnerArray.add("TODAS");
        if ( cant > 0)
        {
            if ( cursor.moveToFirst() )
            {
                do
                {
                    SpinnerArray.add(cursor.getString(0));
                }while (cursor.moveToNext());
            }

            cboZona.setVisibility(View.VISIBLE);

            ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, SpinnerArray);
            adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            cboZona.setAdapter(adapter1);


            // A stored zone of 5 selects the item "5"; a zone of zero or -1 selects "TODAS".
            int zona = appState.getZona();
            String item = "TODAS";
            if ( zona > 0) { item = String.valueOf(zona); }
            int spinnerPosition = adapter1.getPosition(item);
            cboZona.setSelection(spinnerPosition);
        }
        else
        {
            cboZona.setVisibility(View.INVISIBLE);
        }
        cursor.close();
        clienteDB.close();
    }

    private void createOnClickPedidoClienteBotonVolver() {
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a positive numeric ID is returned. "returnedData" carries the client ID and
                // "clienteListaID" carries the row's list ID, then the activity closes; otherwise
                // a warning appears and the screen stays open.
                if ( (selectedID != "")      && (Integer.valueOf(selectedID) > 0 ))
                {
                    intent.putExtra("returnedData", selectedID);
                    intent.putExtra("clienteListaID", selectedListaID);
                    setResult(RESULT_OK, intent);
                    finish();
                }
                else
                {
                    avisoCliente();
                }
            }
        });
    }

    private void createOnClickPedidoClienteBotonBuscar() {
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String txt = tv.getText().toString() ;
                preFillList(txt);
            }
        });
    }

    private void avisoCliente()
    {
        functions.messageBoxCool("ERROR en CLIENTE", "Debe seleccionar algún cliente!", getApplicationContext(), this, 2);
    }

    private void createOnClickListView() {
        lv.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The ID comes from the row's txtClienteID view, which getView fills from the
                // item's client ID.
                TextView tt= (TextView)view.findViewById(R.id.txtClienteID);
                selectedID = tt.getText().toString();

                // The row's own list ID, whatever label ("Gen", "L2", "Lis 5", "3-Mayorista") it shows.
                selectedListaID = String.valueOf(m_adapter.getItem(position).getListaID());
            }
        });
    }

    /**
     * Chooses one of four queries: the cobro or order variant, each either filtered by text or
     * listing all, and always restricted by the shared zone. Text made only of spaces counts as
     * empty, but non-empty text is passed without trimming. The clienteDB opened here is closed by
     * fillList, so the two must run as a pair.
     */
    private void preFillList( String txt) {
        Cursor cursor;
        clienteDB = new VDDatabaseClienteAdapter(this);
        clienteDB.open();

        int zona = appState.getZona();

        if ( esCobro )
        {
            if (txt.trim().length() > 0) {
                cursor = clienteDB.selectFilteredForSearchForCobro(txt, zona);
            } else {
                cursor = clienteDB.selectAllRazonSocialClienteIDForSearchForCobro(zona);
            }
        }else
        {
            if ( txt.trim().length() >0 )
            {
                cursor = clienteDB.selectFilteredForSearch(txt,zona);
            }
            else
            {
                cursor = clienteDB.selectAllRazonSocialClienteIDForSearch(zona);
            }
        }

        fillList (cursor);
    }

    /**
     * Turns the cursor into row objects. Columns 0 to 2 hold the client ID, name and address.
     * Order queries add the list ID at column 3. Cobro queries add the balance at 4 and the
     * collected amount at 5, and the list ID is forced to 0.
     */
    private void fillList( Cursor cursor) {
        secuenciasDB = new VDDatabaseSecuenciasAdapter(this);
        secuenciasDB.open();


        ArrayList<PedidoBuscarClienteClass> m_items;
        // An empty result yields one placeholder row asking the user to sync, so the list is never
        // blank.
        if ( cursor.getCount() != 0)
        {
            m_items = new ArrayList<PedidoBuscarClienteClass>();
        }
        else
        {
            PedidoBuscarClienteClass cli = new PedidoBuscarClienteClass();
            cli.setRazonSocial("No hay clientes!");
            cli.setDomicilio("Por favor sincronize datos!");
            cli.setSaldo(0);
            cli.setListaID(0);
            m_items = new ArrayList<PedidoBuscarClienteClass>();
            m_items.add(cli);
        }

        String razonSocial ;
        String domicilio;
        int clienteID;
        int listaID;
        double saldo;
        double cobrado;

        int i=0;

        if  (cursor.moveToFirst() ) {
            do {
                razonSocial = cursor.getString(1);
                clienteID = cursor.getInt(0);
                domicilio = cursor.getString(2);

                if (esCobro) {

                    saldo = cursor.getDouble(4);
                    cobrado = cursor.getDouble(5);
                    listaID = 0;
                } else {
                    saldo = 0.0;
                    cobrado = 0.0;
                    listaID = cursor.getInt(3);
                }

                PedidoBuscarClienteClass cli = new PedidoBuscarClienteClass();
                cli.setRazonSocial(razonSocial);
                cli.setDomicilio(domicilio);
                cli.setClienteID(clienteID);
                cli.setSaldo(saldo);
                cli.setCobrado(cobrado);

                cli.setListaID(listaID);
                cli.setListaDescripcion("");
                // If the description lookup fails, the description stays the empty string set just
                // above.
                try {
                    String listade = secuenciasDB.selectDescripcion(String.valueOf(listaID));
                    cli.setListaDescripcion(listade);
                } catch (Exception ex) {
                }
                m_items.add(cli);

                i++;

            } while (cursor.moveToNext());
        }

        clienteDB.close();
        secuenciasDB.close();

        // A new adapter replaces the previous one on every reload, so earlier rows are dropped
        // rather than merged.
        m_adapter = new BuscarClienteAdapter(getApplicationContext(), R.layout.buscarclientelistviewrow, m_items);
        lv.setAdapter(m_adapter);
    }

    /**
     * Draws each client row from the item list it was built with.
     */
    private class BuscarClienteAdapter extends ArrayAdapter<PedidoBuscarClienteClass> {
        private ArrayList<PedidoBuscarClienteClass> items;

        public BuscarClienteAdapter(Context context, int textViewResourceId,
                                    ArrayList<PedidoBuscarClienteClass> items) {
            super(context, textViewResourceId, items);
            this.items = items;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            // Recycled row views are reused, and only a missing one is inflated.
            if (v == null) {
                LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.buscarclientelistviewrow, null);
            }
            PedidoBuscarClienteClass o = items.get(position);
            if (o != null) {
                TextView tt = (TextView) v.findViewById(R.id.txtRazonSocial);
                TextView bt = (TextView) v.findViewById(R.id.txtDomicilio);
                TextView ci = (TextView) v.findViewById(R.id.txtClienteID);
                TextView li = (TextView) v.findViewById(R.id.txtClienteListaID);
                TextView labellista = (TextView) v.findViewById(R.id.txtPrecioUnidad);

                if (tt != null) {
                    String txttott;
                    String txtSaldo= "";
                    String txtCobro = "";
                    // Zero amounts add no text. Nonzero ones are requested to two decimals with
                    // ROUND_DOWN, which in BigDecimal truncates toward zero.
                    if ( o.getSaldo() != 0 )
                    {
                        txtSaldo = "-> Saldo: $ " + String.valueOf(functions.round(o.getSaldo(),2,BigDecimal.ROUND_DOWN));
                    }
                    if ( o.getCobrado() != 0 )
                    {
                        txtCobro = "- Cobro: $ " + String.valueOf(functions.round(o.getCobrado(),2,BigDecimal.ROUND_DOWN));
                    }

                    // Red marks a balance larger than the amount collected: saldo 100 with cobrado
                    // 40 gives red, while both at zero gives blue with just the name.
                    if(o.getSaldo() > o.getCobrado()){
                        tt.setTextColor(Color.RED);
                        txttott = o.getRazonSocial() + txtSaldo + txtCobro;
                    }else{
                        txttott = o.getRazonSocial() + txtSaldo + txtCobro;
                        tt.setTextColor(Color.BLUE);
                    }
                    tt.setText(txttott);
                }
                if (bt != null) {
                    bt.setText(o.getDomicilio());
                }
                if (ci != null) {
                    ci.setText(String.valueOf(o.getClienteID()));
                }

                // In sequenced-price mode the list cell joins the ID and its description with "-",
                // so list 2 with description "X" shows "2-X".
                Boolean sec = functions.getIspricesequenced();
                if (sec == true) {
                    labellista.setText("Secuencia");
                    if (li != null) {
                        int lid = o.getListaID();
                        li.setText(String.valueOf(lid).trim() + "-" + o.getListaDescripcion());
                    }
                } else {
                    labellista.setText("Lista");
                    if (li != null) {
                        int lid = o.getListaID();
                        // With a remote SQL database any ID shows as "Lis " plus the number.
                        // Otherwise IDs 1 to 4 map to "Gen", "L1", "L2" and "L3", and other IDs
                        // set no text here.
                        if (functions.getIsRemoteSqlDatabase() == true ) {
                            li.setText("Lis " + String.valueOf(lid).trim());
                        } else {
                            if (lid == 1) li.setText("Gen");
                            if (lid == 2) li.setText("L1");
                            if (lid == 3) li.setText("L2");
                            if (lid == 4) li.setText("L3");

                        }

                    }
                }

            }
            return v;
        }
    }
}
