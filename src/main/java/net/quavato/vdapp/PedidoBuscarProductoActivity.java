/*
 * The screen works as a stack of opened families in familias. The top of the stack picks what
 * fillList loads: the roots when the stack is empty, the combos, the search results, or one
 * family's children and products. Tapping a family row pushes its id, searching pushes BUSQUEDA,
 * and Volver pops one level or closes the screen at the roots. The list reads items and marcados,
 * which the adapter shares by reference, so fillList clears and refills items in place and then
 * notifies the adapter. fillList runs again after every child screen returns, so the rows pick up
 * order lines saved elsewhere.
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

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Product picker of an order, started by PedidoActivity (request 3) with pedidoID, vendedorID,
 * clienteListaID and clienteID. It browses the product families, with the combos as family
 * functions.getComboRubro(), and searches products by code or words, showing the client's prices
 * and the order's current line. A product opens PedidoProductoActivity, a combo
 * ComboCrearActivity, a long press the product card (ProductoActivity); the checked products
 * take one quantity and discount from PedidoSeleccionMultipleActivity.
 */
public class PedidoBuscarProductoActivity extends Activity {

    /**
     * The product screen and the combo screen both use this code. Its result is never read, only
     * the list refresh that follows it.
     */
    private static final int REQUEST_ITEM = 1;
    /**
     * Only this request's result is read, and only when it comes back RESULT_OK.
     */
    private static final int REQUEST_MULTIPLE = 2;
    /** Stands for the search results in the list of opened families. */
    private static final int BUSQUEDA = -1;

    /**
     * These are parsed from String extras in onCreate, so an extra that is missing or not a number
     * throws NumberFormatException before the screen shows.
     */
    private int pedidoID, vendedorID, clienteListaID, clienteID;
    private AndroidUser usuario;
    private TextView txtTitulo;
    private EditText txtBuscar;
    private ListView lv;
    /**
     * Kept so fillList can rebuild the search title and query after a child screen returns, not
     * only right after the search button.
     */
    private String buscado = "";
    /**
     * The same list object is handed to the adapter, so it is cleared and refilled, never
     * replaced.
     */
    private final ArrayList<PedidoBuscarProductoRubrosClass> items = new ArrayList<PedidoBuscarProductoRubrosClass>();
    /**
     * Product ids that are checked. The adapter gets this same set, and it is emptied only after a
     * confirmed multiple selection has been written.
     */
    private final Set<Integer> marcados = new HashSet<Integer>();
    /** Families opened, the one shown last; empty at the roots. */
    private final ArrayList<Integer> familias = new ArrayList<Integer>();

    //region Pantalla
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.buscarproducto);
        getWindow().setTitle("Agregar productos");
        functions.setActivityOrientation(this, ((MyApp) getApplicationContext()).getScreenOrientation());

        Intent intent = getIntent();
        // Integer.valueOf fails on null or on text that is not a number.
        pedidoID = Integer.valueOf(intent.getStringExtra("pedidoID"));
        vendedorID = Integer.valueOf(intent.getStringExtra("vendedorID"));
        clienteListaID = Integer.valueOf(intent.getStringExtra("clienteListaID"));
        clienteID = Integer.valueOf(intent.getStringExtra("clienteID"));
        usuario = new AndroidUser(getApplicationContext());

        txtTitulo = (TextView) findViewById(R.id.buscarProductoTxtTitulo);
        txtBuscar = (EditText) findViewById(R.id.buscarProductoTxtBuscar);
        lv = (ListView) findViewById(R.id.buscarProductoListView);
        // The adapter gets items and marcados by reference, so later changes show once
        // notifyDataSetChanged runs.
        lv.setAdapter(new BuscarProductoAdapter(this, items, marcados));
        createListeners();
        // The stack is empty here, so the first fill shows the root families.
        fillList();
    }

    private void createListeners() {
        findViewById(R.id.buscarProductoBotonBuscar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buscado = txtBuscar.getText().toString().trim();
                // BUSQUEDA is pushed only when it is not already on top, so repeated searches
                // replace the results and one Volver leaves the search. For example, with [5]
                // opened, two searches give [5, -1], not [5, -1, -1].
                if (familias.isEmpty() || familias.get(familias.size() - 1) != BUSQUEDA) {
                    familias.add(BUSQUEDA);
                }
                fillList();
            }
        });
        findViewById(R.id.buscarProductoBotonVolver).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With nothing opened, Volver closes the screen. Otherwise it drops the top level,
                // so with [5, -1] the next fill shows family 5 again.
                if (familias.isEmpty()) {
                    finish();
                } else {
                    familias.remove(familias.size() - 1);
                    fillList();
                }
            }
        });
        findViewById(R.id.buscarProductoBotonMarcados).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (marcados.isEmpty()) {
                    functions.messageBoxCool("PRODUCTOS", "Debe marcar algún producto!", getApplicationContext(), PedidoBuscarProductoActivity.this, 2);
                } else {
                    // No extras are sent. The quantity and discount come back in the result and
                    // are applied in onActivityResult.
                    startActivityForResult(new Intent(PedidoBuscarProductoActivity.this, PedidoSeleccionMultipleActivity.class), REQUEST_MULTIPLE);
                }
            }
        });
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PedidoBuscarProductoRubrosClass o = items.get(position);
                // Family rows, including the synthetic COMBOS row, push their id, so the next
                // fillList takes the branch for that id.
                if (!o.getEsProducto()) {
                    familias.add(o.getFamiliaID());
                    fillList();
                } else if (o.getEsCombo()) {
                    abrirCombo(o);
                } else {
                    abrirProducto(o);
                }
            }
        });
        lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                PedidoBuscarProductoRubrosClass o = items.get(position);
                // Only plain products open the product card. The method still returns true for
                // every row, so a long press never also fires the normal click.
                if (o.getEsProducto() && !o.getEsCombo()) {
                    Intent myIntent = new Intent(PedidoBuscarProductoActivity.this, ProductoActivity.class);
                    // For product rows, FamiliaID holds the product id.
                    myIntent.putExtra("prid", String.valueOf(o.getFamiliaID()));
                    startActivity(myIntent);
                }
                return true;
            }
        });
    }

    /** The order's existing line for the product is edited, so a product keeps one loose line. */
    private void abrirProducto(PedidoBuscarProductoRubrosClass o) {
        Intent myIntent = new Intent(this, PedidoProductoActivity.class);
        myIntent.putExtra("productoid", String.valueOf(o.getFamiliaID()));
        myIntent.putExtra("pedidoid", String.valueOf(pedidoID));
        // 0 is sent when the order has no line for this product.
        myIntent.putExtra("pedidoitemid", String.valueOf(o.getItem() == null ? 0 : o.getItem().getPedidoItemID()));
        myIntent.putExtra("vendedorid", String.valueOf(vendedorID));
        myIntent.putExtra("clienteid", String.valueOf(clienteID));
        startActivityForResult(myIntent, REQUEST_ITEM);
    }

    /** "cantidad" is the number of this combo already in the order, 0 for a new one. */
    private void abrirCombo(PedidoBuscarProductoRubrosClass o) {
        Intent myIntent = new Intent(this, ComboCrearActivity.class);
        // Combo rows keep the ProductoID in FamiliaID, so it is converted back to the combo id
        // here.
        myIntent.putExtra("comboid", String.valueOf(functions.getComboIDFromProductoID(o.getFamiliaID())));
        myIntent.putExtra("pedidoid", String.valueOf(pedidoID));
        myIntent.putExtra("vendedorid", String.valueOf(vendedorID));
        myIntent.putExtra("cantidad", o.getCantidad());
        myIntent.putExtra("clienteid", String.valueOf(clienteID));
        myIntent.putExtra("clientelistaid", String.valueOf(clienteListaID));
        startActivityForResult(myIntent, REQUEST_ITEM);
    }

    // The product and combo screens return no result: the list is read again whatever comes back.
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_MULTIPLE && resultCode == RESULT_OK) {
            // A RESULT_OK without these two numeric extras would throw while parsing. marcados is
            // cleared only after every checked product has been written.
            agregarMarcados(Integer.valueOf(data.getStringExtra("returnedData")), Double.valueOf(data.getStringExtra("returnedDataBonif")));
            marcados.clear();
        }
        fillList();
    }
    //endregion

    //region Lista
    private void fillList() {
        items.clear();
        VDDatabaseProductoAdapter productoDB = new VDDatabaseProductoAdapter(this).open();
        VDDatabaseProductoFamiliaAdapter familiaDB = new VDDatabaseProductoFamiliaAdapter(this).open();
        VDDatabasePedidoItemAdapter pedidoItemDB = new VDDatabasePedidoItemAdapter(this).open();
        // 0 stands for the roots. Otherwise the last opened entry decides which branch runs.
        int fid = familias.isEmpty() ? 0 : familias.get(familias.size() - 1);
        if (fid == 0) {
            txtTitulo.setText("Familias");
            addFamilias(familiaDB.selectOnlyRoots());
            // This cursor is only used to decide whether the combos family row appears at all.
            Cursor combos = productoDB.selectCombosConPrecios("");
            if (combos != null && combos.getCount() > 0) {
                // The row uses getComboRubro as its id, so tapping it pushes that id and the next
                // fill takes the combos branch.
                addFamilia(functions.getComboRubro(), "COMBOS");
            }
        } else if (fid == functions.getComboRubro()) {
            txtTitulo.setText("/COMBOS");
            addCombos(productoDB, pedidoItemDB);
        } else if (fid == BUSQUEDA) {
            txtTitulo.setText("Buscar: " + buscado);
            addProductos(productoDB.selectFamiliaConPreciosBuscar(buscado), productoDB, pedidoItemDB);
        } else {
            txtTitulo.setText(familiaDB.getFamilyFullName(fid));
            // A family can show its child families first and then its own products, in that order.
            if (familiaDB.familyHasChildrens(fid)) {
                addFamilias(familiaDB.selectFamiliesOfRoot(fid));
            }
            if (productoDB.familyHasProducts(fid)) {
                addProductos(productoDB.selectFamiliaConPrecios(String.valueOf(fid)), productoDB, pedidoItemDB);
            }
        }
        pedidoItemDB.close();
        familiaDB.close();
        productoDB.close();
        ((BuscarProductoAdapter) lv.getAdapter()).notifyDataSetChanged();
    }

    /** Columns 0 and 1 of both family queries: FamiliaID and Descripcion. */
    private void addFamilias(Cursor c) {
        // moveToFirst is false on an empty cursor, so an empty query adds no rows.
        if (c != null && c.moveToFirst()) {
            do {
                addFamilia(c.getInt(0), c.getString(1));
            } while (c.moveToNext());
        }
    }

    /**
     * Family rows carry no price or stock line.
     */
    private void addFamilia(int fid, String descripcion) {
        PedidoBuscarProductoRubrosClass row = new PedidoBuscarProductoRubrosClass();
        row.setFamiliaID(fid);
        row.setEsProducto(false);
        row.setLinea1(descripcion);
        row.setLinea2("");
        items.add(row);
    }

    /** Product rows priced for the client's list, with the order's loose line when there is one. */
    private void addProductos(Cursor c, VDDatabaseProductoAdapter productoDB, VDDatabasePedidoItemAdapter pedidoItemDB) {
        if (c != null && c.moveToFirst()) {
            do {
                // Column 0 is the product id. Column 14 is read below as stock.
                int prid = c.getInt(0);
                ProductoClass producto = new ProductoClass(c, getApplicationContext(), productoDB, clienteID, prid);
                double precio = producto.getPrecio();
                // Products priced 0 are left out unless the setting shows them. The continue
                // inside do-while still reaches moveToNext, so the loop goes on to the next
                // product.
                if (precio == 0 && !functions.getMostrarProductosSinPrecio()) {
                    continue;
                }
                PedidoBuscarProductoRubrosClass row = new PedidoBuscarProductoRubrosClass();
                row.setFamiliaID(prid);
                row.setEsProducto(true);
                row.setLinea1(producto.getDescripcionLarga());
                row.setUnides(String.valueOf(producto.getUnidadesCajaMadre()));
                // A null stock column shows as "0".
                row.setStock(c.isNull(14) ? "0" : c.getString(14));
                // For product 105 at 132.0 this gives "Cód: 105   $132.0", followed by whatever
                // label getPrecioBultoUnidadLabel builds from the price and the units per case.
                // Those units are parsed back from the row's String.
                String linea2 = "Cód: " + prid + "   $" + precio + functions.getPrecioBultoUnidadLabel(precio, Integer.valueOf(row.getUnides()));
                // Stock is shown when either the global setting or the user's own stock flag asks
                // for it.
                if (functions.getMostrarCampoStockEnProductos() || usuario.getUsuarioStock()) {
                    linea2 = linea2 + "   Stock: " + row.getStock();
                }
                row.setLinea2(linea2);
                // A value above 0 is the id of the order's existing line for this product.
                long pedidoItemID = (long) pedidoItemDB.getExisteProductoEnPedidoItem(pedidoID, prid);
                if (pedidoItemID > 0) {
                    // The attached item lets abrirProducto pass this line's id, so the existing
                    // line is edited instead of a new one being added.
                    row.setItem(new PedidoItemClass(pedidoItemID, getApplicationContext(), clienteID));
                }
                items.add(row);
            } while (c.moveToNext());
        }
    }

    /** Combo rows carry the combo's ProductoID (999NNNNN) and how many of it the order holds. */
    private void addCombos(VDDatabaseProductoAdapter productoDB, VDDatabasePedidoItemAdapter pedidoItemDB) {
        Cursor c = productoDB.selectCombosConPrecios("");
        if (c != null && c.moveToFirst()) {
            do {
                String cboid = c.getString(0);
                // This query gives the combo's price in column 13. The row shows 0 when the query
                // returns no rows.
                Cursor precio = productoDB.selectUnComboConPrecioFromComboID(cboid);
                // How many of this combo the current order already holds, 0 when it has none.
                int cantidad = pedidoItemDB.selectExisteComboEnPedidoConCantidad(String.valueOf(pedidoID), cboid);
                PedidoBuscarProductoRubrosClass row = new PedidoBuscarProductoRubrosClass();
                row.setFamiliaID(functions.getProductoIDFromComboID(cboid));
                row.setEsProducto(true);
                row.setEsCombo(true);
                row.setCantidad(String.valueOf(cantidad));
                row.setLinea1(c.getString(1));
                // The ternary mixes a double and the int 0, so a missing price prints "$0.0". For
                // combo 4 at 50.0 with 2 in the order, the line reads "Combo 4   $50.0   En
                // pedido: 2".
                row.setLinea2("Combo " + cboid + "   $" + (precio != null && precio.getCount() > 0 ? precio.getDouble(13) : 0)
                        + (cantidad > 0 ? "   En pedido: " + cantidad : ""));
                items.add(row);
            } while (c.moveToNext());
        }
    }

    /** Each checked product gets the quantity and discount, on its existing loose line if any. */
    private void agregarMarcados(int cantidad, double bonificacion) {
        VDDatabasePedidoItemAdapter pedidoItemDB = new VDDatabasePedidoItemAdapter(this).open();
        // Every checked product gets the same quantity and discount.
        for (int prid : marcados) {
            long pedidoItemID = (long) pedidoItemDB.getExisteProductoEnPedidoItem(pedidoID, prid);
            ProductoClass producto = new ProductoClass(prid, getApplicationContext(), clienteID);
            // A product already in the order reuses its line. Otherwise a new line is built for
            // this order and product.
            PedidoItemClass item = (pedidoItemID > 0) ? new PedidoItemClass(pedidoItemID, getApplicationContext(), clienteID)
                    : new PedidoItemClass(pedidoID, prid, 0, producto, vendedorID, getApplicationContext(), clienteID);
            // The quantity is set on the product before its price is read below.
            producto.setCantidadPedido(cantidad);
            item.setCantidad(cantidad);
            item.setBonificacion(bonificacion);
            // Priced as PedidoProductoActivity does: the client's list, or the price for the quantity.
            item.setPrecio(Boolean.TRUE.equals(usuario.getRespetaLista()) ? producto.getPrecio() : producto.getPrecioParaCantidad());
            item.getTotalItem(); // works out the subtotal that save() stores
            item.save();
        }
        // The database is opened once for the whole loop and closed after all checked products are
        // saved.
        pedidoItemDB.close();
    }
    //endregion
}
