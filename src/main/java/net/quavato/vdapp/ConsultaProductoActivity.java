/*
 * Lists every product, or those matching the search text, and prices each row in the list chosen
 * in MyApp. Each refill reads the list name for the title, then rebuilds the shared items list
 * from one query. Tapping a row opens the details screen for that product.
 */
package net.quavato.vdapp;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * Price look-up from the main screen: lists the products, or those found by code or words, with
 * their price in the chosen list (MyApp.getActualPrecioID). A product opens its details in
 * ConsultaDetallesActivity, where the list is switched.
 */
public class ConsultaProductoActivity extends Activity {

    private MyApp appState;
    private TextView txtTitulo;
    private EditText txtBuscar;
    private ListView lv;
    /**
     * The adapter shows this same list, so fillList clears and refills it and then notifies the
     * adapter instead of making a new one.
     */
    private final ArrayList<PedidoBuscarProductoRubrosClass> items = new ArrayList<PedidoBuscarProductoRubrosClass>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.buscarproducto);
        getWindow().setTitle("Precios");
        appState = (MyApp) getApplicationContext();
        functions.setActivityOrientation(this, appState.getScreenOrientation());

        txtTitulo = (TextView) findViewById(R.id.buscarProductoTxtTitulo);
        txtBuscar = (EditText) findViewById(R.id.buscarProductoTxtBuscar);
        lv = (ListView) findViewById(R.id.buscarProductoListView);
        // A null id set hides every checkbox, since this screen only looks products up.
        lv.setAdapter(new BuscarProductoAdapter(this, items, null));
        // The button for checked products is hidden because there is nothing to check here.
        findViewById(R.id.buscarProductoBotonMarcados).setVisibility(View.GONE);

        findViewById(R.id.buscarProductoBotonBuscar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fillList();
            }
        });
        findViewById(R.id.buscarProductoBotonVolver).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent myIntent = new Intent(ConsultaProductoActivity.this, ConsultaDetallesActivity.class);
                // FamiliaID holds the product code from column 0, sent as a string.
                myIntent.putExtra("productoid", String.valueOf(items.get(position).getFamiliaID()));
                startActivity(myIntent);
            }
        });
    }

    // The list may have been switched in the details screen.
    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs right after onCreate, so this is where the list is first filled.
        fillList();
    }

    private void fillList() {
        int lista = appState.getActualPrecioID();
        VDDatabaseProductoListaPrecioAdapter listaDB = new VDDatabaseProductoListaPrecioAdapter(this).open();
        Cursor cl = listaDB.select(String.valueOf(lista));
        // Shows the list's name from column 3, or just its number when the list has no row.
        txtTitulo.setText("Lista: " + (cl.getCount() > 0 ? cl.getString(3) : String.valueOf(lista)));
        cl.close();
        listaDB.close();

        // Cleared before the query, so a search that finds nothing leaves the list empty.
        items.clear();
        VDDatabaseProductoAdapter productoDB = new VDDatabaseProductoAdapter(this).open();
        // An empty text matches every product; the local query gives lists 2 to 4 in columns 15-17.
        Cursor c = productoDB.selectFamiliaConPreciosBuscar(txtBuscar.getText().toString().trim());
        if (c != null && c.moveToFirst()) {
            do {
                // Column 13 is the list 1 price, the base for every list.
                double general = c.getDouble(13);
                // Lists 2 to 4 hold a percentage over list 1, as in ConsultaDetallesActivity.
                double porcentaje = (lista >= 2 && lista <= 4) ? c.getDouble(13 + lista) : 0;
                PedidoBuscarProductoRubrosClass row = new PedidoBuscarProductoRubrosClass();
                row.setFamiliaID(c.getInt(0));
                row.setEsProducto(true);
                row.setLinea1(c.getString(3));
                // Rounded up to two decimals: a base of 12.50 with 3% gives 12.875, shown as
                // 12.88.
                row.setLinea2("Cód: " + c.getInt(0) + "   $" + functions.round(general + general * porcentaje / 100, 2, BigDecimal.ROUND_CEILING));
                items.add(row);
            } while (c.moveToNext());
        }
        productoDB.close();
        ((BuscarProductoAdapter) lv.getAdapter()).notifyDataSetChanged();
    }
}
