/*
 * Shows one product's description, brand, details, pack sizes and prices, and lets the user switch
 * between up to four price lists. onCreate parses the "productoid" intent extra, then binds the
 * views and their click listeners. It resets the list slots, loads the product and its price lists
 * from the database into per-slot fields, and finally shows or hides the list buttons. The
 * selected list number lives in the application-wide MyApp state rather than in this activity, so
 * it persists across screens. Each button stores its number there before recomputing the prices
 * and highlighting.
 */
package net.quavato.vdapp;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.math.BigDecimal;

public class ConsultaDetallesActivity extends Activity {

    /**
     * Parsed from a string extra with Integer.valueOf, so a missing or non-numeric extra throws
     * NumberFormatException during onCreate.
     */
    private Integer productoID;
    private VDDatabaseProductoFamiliaAdapter familiaDB;
    private VDDatabaseProductoAdapter productoDB;
    private TextView txtDescripcion;
    private TextView txtProductoID;
    private TextView txtUnidades;
    private TextView txtMarca;
    private TextView txtDetalles;

    private Button button1;
    private Button button2;
    private Button button3;
    private Button button4;

    /**
     * List IDs for the four button slots, filled in query order; a value of 0 (set by initVars)
     * means the slot is unused and its button is hidden.
     */
    private Integer lista1;
    private Integer lista2;
    private Integer lista3;
    private Integer lista4;

    /**
     * price1 is an absolute price; price2 to price4 are read as percentages over price1 by
     * refreshValues.
     */
    private Double price1;
    private Double price2;
    private Double price3;
    private Double price4;

    private String tit1;
    private String tit2;
    private String tit3;
    private String tit4;

    private TextView txtLabel1;
    private TextView txtLabel2;
    private TextView txtPrecio1;
    private TextView txtPrecio2;

    /**
     * Units per pack and per master box from ProductoClass; they stay null unless fillProducto
     * runs with a positive productoID.
     */
    private Integer uniuni;
    private Integer unibox;


    private MyApp appState;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.consultadetalles);

        this.appState = ((MyApp)this.getApplicationContext());

        // Integer.valueOf(null) also throws NumberFormatException, so this activity cannot open
        // without the extra.
        productoID = Integer.valueOf(getIntent().getStringExtra("productoid"));


        // linkControls must run before initVars, because initVars writes to txtLabel1 and
        // txtLabel2, which are only bound there.
        linkControls();
        initVars();
        fillProducto();
        refreshButtons();

    }

    /**
     * Opened only for the duration of fillProducto, which closes both adapters when it finishes.
     */
    private void openDatabases(){
        familiaDB = new VDDatabaseProductoFamiliaAdapter(this);
        familiaDB.open();
        productoDB = new VDDatabaseProductoAdapter(this);
        productoDB.open();
    }

    private void closeDatabases(){
        familiaDB.close();
        productoDB.close();
    }

    /**
     * Puts every slot back to its empty state: zero ID, zero price and blank title. Until
     * fillProducto overwrites them, refreshButtons hides all four buttons.
     */
    private void initVars(){
        lista1 = 0;
        lista2 = 0;
        lista3 = 0;
        lista4 = 0;

        price1 = 0.0;
        price2 = 0.0;
        price3 = 0.0;
        price4 = 0.0;

        tit1 = "";
        tit2 = "";
        tit3 = "";
        tit4 = "";

        txtLabel1.setText("Precio");
        txtLabel2.setText("Precio x UNIDAD");
    }

    private void linkControls(){
        txtDescripcion = (TextView) findViewById (R.id.txtDescripcion);
        txtProductoID = (TextView) findViewById (R.id.txtProductoID);
        txtUnidades = (TextView) findViewById (R.id.txtUnidades);

        txtMarca = (TextView) findViewById (R.id.txtMarca);
        txtDetalles = (TextView) findViewById (R.id.txtDetalles);

        button1 = (Button) findViewById(R.id.btnCrearCobroPedido);
        createOnClickListenerButton1();

        button2 = (Button) findViewById(R.id.btnRegistrar);
        createOnClickListenerButton2();

        button3 = (Button) findViewById(R.id.btnDesRegistrar);
        createOnClickListenerButton3();

        button4 = (Button) findViewById(R.id.btnArmar);
        createOnClickListenerButton4();

        txtLabel1 = (TextView) findViewById (R.id.txtLabel1);
        txtPrecio1 = (TextView) findViewById (R.id.txtPrecio1);

        txtLabel2 = (TextView) findViewById (R.id.txtLabel2);
        txtPrecio2 = (TextView) findViewById (R.id.txtPrecio2);
    }

    /**
     * All four listeners follow the same pattern with numbers 1 to 4. refreshValues reads the
     * selected list from appState, so the ID must be stored first, and refreshButtons then moves
     * the green highlight to the button that was pressed.
     */
    private void createOnClickListenerButton1() {
        button1.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        appState.setActualPrecioID(1);
                        refreshValues();
                        refreshButtons();
                    }
                }
        );
    }

    private void createOnClickListenerButton2() {
        button2.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        appState.setActualPrecioID(2);
                        refreshValues();
                        refreshButtons();
                    }
                }
        );
    }

    private void createOnClickListenerButton3() {
        button3.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        appState.setActualPrecioID(3);
                        refreshValues();
                        refreshButtons();
                    }
                }
        );
    }

    private void createOnClickListenerButton4() {
        button4.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        appState.setActualPrecioID(4);
                        refreshValues();
                        refreshButtons();
                    }
                }
        );
    }

    /**
     * Visibility depends only on this activity's slot IDs. The highlight, by contrast, depends on
     * the shared selection, so a selection of 3 left from another product still highlights button
     * 3 even when that slot is hidden. A stored value outside 1 to 4 leaves every background
     * unchanged.
     */
    private void refreshButtons() {
        if (lista1 > 0) {
            button1.setText(tit1);
            button1.setVisibility(View.VISIBLE);
        } else {
            button1.setVisibility(View.INVISIBLE);
        }
        if (lista2 > 0) {
            button2.setText(tit2);
            button2.setVisibility(View.VISIBLE);
        } else {
            button2.setVisibility(View.INVISIBLE);
        }
        if (lista3 > 0) {
            button3.setText(tit3);
            button3.setVisibility(View.VISIBLE);
        } else {
            button3.setVisibility(View.INVISIBLE);
        }
        if (lista4 > 0) {
            button4.setText(tit4);
            button4.setVisibility(View.VISIBLE);
        } else {
            button4.setVisibility(View.INVISIBLE);
        }

        // The == comparisons unbox listax against int literals, so they compare values, not
        // references.
        Integer listax = appState.getActualPrecioID();

        if (listax == 1) {
            button1.setBackgroundColor(Color.parseColor("#00ff00"));
            button2.setBackgroundColor(Color.parseColor("#bdbdbd"));
            button3.setBackgroundColor(Color.parseColor("#bdbdbd"));
            button4.setBackgroundColor(Color.parseColor("#bdbdbd"));
        }

        if (listax == 2) {
            button1.setBackgroundColor(Color.parseColor("#bdbdbd"));
            button2.setBackgroundColor(Color.parseColor("#00ff00"));
            button3.setBackgroundColor(Color.parseColor("#bdbdbd"));
            button4.setBackgroundColor(Color.parseColor("#bdbdbd"));
        }

        if (listax == 3) {
            button1.setBackgroundColor(Color.parseColor("#bdbdbd"));
            button2.setBackgroundColor(Color.parseColor("#bdbdbd"));
            button3.setBackgroundColor(Color.parseColor("#00ff00"));
            button4.setBackgroundColor(Color.parseColor("#bdbdbd"));
        }

        if (listax == 4) {
            button1.setBackgroundColor(Color.parseColor("#bdbdbd"));
            button2.setBackgroundColor(Color.parseColor("#bdbdbd"));
            button3.setBackgroundColor(Color.parseColor("#bdbdbd"));
            button4.setBackgroundColor(Color.parseColor("#00ff00"));
        }
    }

    /**
     * Every text view is cleared first, so a failed or partial load never shows stale values.
     */
    private void fillProducto(){
        txtDescripcion.setText("");
        txtProductoID.setText("");
        txtUnidades.setText("");
        txtMarca.setText("");
        txtDetalles.setText("");

        txtPrecio1.setText("");
        txtPrecio2.setText("");

        if (productoID > 0) {
            openDatabases();

            ProductoClass pr = new ProductoClass(productoID, this.getApplicationContext(), productoDB, 0);
            txtDescripcion.setText(pr.getDescripcionLarga());
            txtProductoID.setText(String.valueOf(productoID));
            Cursor info = productoDB.selectProductoInfo(String.valueOf(productoID));
            // Brand and details are taken from columns 3 and 8, and only when exactly one info row
            // matches; zero or several rows leave both blank.
            if (info != null && info.getCount() == 1) {
                txtMarca.setText(info.getString(3));
                txtDetalles.setText(info.getString(8));
            }
            if (info != null) info.close();

            uniuni = pr.getUnidadesCaja();
            unibox = pr.getUnidadesCajaMadre();

            // Example: 12 units and 48 per box give "12u.   /  48xCaja". 0 units and 6 per box
            // give "  /  6xCaja". If both are 0, the text is empty.
            String uni = "";
            if (uniuni > 0) {
                uni = String.valueOf(uniuni).trim() + "u. ";
            }
            uni = uni + ((unibox > 0)? "  /  " + String.valueOf(unibox).trim() + "xCaja" : "");
            txtUnidades.setText(uni);

            // Rows are assigned to slots 1 to 4 in the order the cursor returns them. Later rows
            // are still iterated, but they fill no slot. Column 0 is the price, column 1 the list
            // ID and column 2 the title.
            Integer countList = 1;
            Cursor prec = productoDB.selectProductoConsultaListasPrecios(String.valueOf(productoID));
            if (prec != null && prec.getCount() > 0){
                if (prec.moveToFirst()) {
                    do {
                        Integer listaID = prec.getInt(1);
                        Double price = prec.getDouble(0);
                        String titulo = prec.getString(2);

                        if (countList == 1) {
                            lista1 = listaID;
                            // Any "YY" text is stripped from the title before it becomes the
                            // button caption.
                            tit1 = titulo.replace("YY","");
                            price1 = price;
                        }
                        if (countList == 2) {
                            lista2 = listaID;
                            tit2 = titulo.replace("YY","");
                            price2 = price;
                        }
                        if (countList == 3) {
                            lista3 = listaID;
                            tit3 = titulo.replace("YY","");
                            price3 = price;
                        }
                        if (countList == 4) {
                            lista4 = listaID;
                            tit4 = titulo.replace("YY","");
                            price4 = price;
                        }
                        countList++;
                    } while (prec.moveToNext());
                }
                // Prices are only computed when at least one row exists; otherwise both price
                // fields stay blank from the clearing above.
                refreshValues();
            }
            if (prec != null) prec.close();

            closeDatabases();
        } else {
            // Shown when productoID is zero or negative. In that case no database is opened and
            // uniuni/unibox stay null.
            functions.messageBoxCool("Error en Producto", "No hay odigo de producto", this.getApplicationContext(), this, 3);
        }
    }


    /**
     * Computes the price for the selected list, then fills both price fields. With more than one
     * unit per pack, the first field is the pack price and the second is that price divided by
     * uniuni. Otherwise the stored price is treated as per unit, and the first field becomes the
     * price times unibox. Every value is passed to functions.round with two decimals and ceiling
     * mode. A selection outside 1 to 4 leaves both fields unchanged.
     */
    private void refreshValues() {
        Integer lista = appState.getActualPrecioID();
        Double pri = 0.0;

        if (uniuni > 1) {
            txtLabel1.setText("Precio");
            txtLabel2.setText("Precio x UNIDAD");
        } else {
            txtLabel1.setText("Precio x CAJA");
            txtLabel2.setText("Precio x UNIDAD");
        }


        // Lists 2 to 4 hold a percentage applied over the price of list 1
        switch (lista) {
            // Example: price1 100 and uniuni 12 give 100 and 100/12 = 8.333..., shown as 8.34
            // under ceiling rounding.
            case 1:
                if (uniuni > 1) {
                    pri = price1;

                    txtPrecio1.setText(String.valueOf(functions.round(pri,2,BigDecimal.ROUND_CEILING)));
                    txtPrecio2.setText(String.valueOf(functions.round(pri/uniuni,2,BigDecimal.ROUND_CEILING)));
                } else {
                    pri = price1;

                    // Example: price1 5 and unibox 24 give a box price of 120 and a unit price of
                    // 5. If unibox is 0, the box price shows 0.
                    txtPrecio1.setText(String.valueOf(functions.round(pri*unibox,2,BigDecimal.ROUND_CEILING)));
                    txtPrecio2.setText(String.valueOf(functions.round(pri,2,BigDecimal.ROUND_CEILING)));
                }
                break;
            // Example: price1 100 with price2 10 gives 100 + 100*10/100 = 110. With uniuni 12, the
            // unit price is 9.1666..., shown as 9.17.
            case 2:
                if (uniuni > 1) {
                    pri = price1 + (price1 * price2 / 100);

                    txtPrecio1.setText(String.valueOf(functions.round(pri,2,BigDecimal.ROUND_CEILING)));
                    txtPrecio2.setText(String.valueOf(functions.round(pri/uniuni,2,BigDecimal.ROUND_CEILING)));
                } else {
                    pri = price1 + (price1 * price2 / 100);

                    txtPrecio1.setText(String.valueOf(functions.round(pri*unibox,2,BigDecimal.ROUND_CEILING)));
                    txtPrecio2.setText(String.valueOf(functions.round(pri,2,BigDecimal.ROUND_CEILING)));
                }
                break;
            // Same formula with price3 as the percentage, so a value of 0 reproduces list 1's
            // price.
            case 3:
                if (uniuni > 1) {
                    pri = price1 + (price1 * price3 / 100);

                    txtPrecio1.setText(String.valueOf(functions.round(pri,2,BigDecimal.ROUND_CEILING)));
                    txtPrecio2.setText(String.valueOf(functions.round(pri/uniuni,2,BigDecimal.ROUND_CEILING)));
                } else {
                    pri = price1 + (price1 * price3 / 100);

                    txtPrecio1.setText(String.valueOf(functions.round(pri*unibox,2,BigDecimal.ROUND_CEILING)));
                    txtPrecio2.setText(String.valueOf(functions.round(pri,2,BigDecimal.ROUND_CEILING)));
                }
                break;
            // Same formula with price4. A negative percentage lowers the price below list 1, for
            // example -20 over 100 gives 80.
            case 4:
                if (uniuni > 1) {
                    pri = price1 + (price1 * price4 / 100);

                    txtPrecio1.setText(String.valueOf(functions.round(pri,2,BigDecimal.ROUND_CEILING)));
                    txtPrecio2.setText(String.valueOf(functions.round(pri/uniuni,2,BigDecimal.ROUND_CEILING)));
                } else {
                    pri = price1 + (price1 * price4 / 100);

                    txtPrecio1.setText(String.valueOf(functions.round(pri*unibox,2,BigDecimal.ROUND_CEILING)));
                    txtPrecio2.setText(String.valueOf(functions.round(pri,2,BigDecimal.ROUND_CEILING)));
                }
                break;
        }
    }

}
