/*
 * Screen for entering or changing the quantity and discount percent of one order line, with price
 * and totals updated as the user types. onCreate reads the product, order, item, seller and client
 * ids from the intent and looks up the client's price list. It then binds controls and listeners,
 * and loads or creates the PedidoItemClass before filling the fields. Every edit of quantity or
 * discount runs recalculando(), which validates and recomputes the item; the tocatotales flag
 * suppresses it while the code itself writes into the fields. Save writes the item and closes,
 * delete removes the stored row by id, and cancel just closes.
 */
package net.quavato.vdapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

public class PedidoProductoActivity extends Activity {

	private long pedidoItemID; // SI TIENE UN pedidoItemID ya se que el producto existe
	private int productoID, pedidoID, vendedorID;
	/**
	 * clienteListaID stays 0 when there is no client; any value other than 2, 3 or 4 prices from
	 * the general list.
	 */
	private int clienteid,clienteListaID;
	private ProductoClass producto;
	private PedidoItemClass item;
	/**
	 * Armed by the per-box button and consumed by the next recalculando(), which multiplies the
	 * typed quantity by the units per box once.
	 */
	private boolean recalcPorCaja;
	private ImageButton btnCancelar,btnVolver,btnEliminar, btnPorCaja;
	private TextView txtDescripcion, txtListaPrecio, txtProductoID,txtDescripcionPedidoExtra, txtPrecio,
							txtBonificacion, txtTotal;
	private EditText editCantidad, editBonificacionIngresada;
	/**
	 * While false, recalculando() does nothing; it is cleared around programmatic setText calls so
	 * those edits trigger neither validation nor a second multiplication.
	 */
	private boolean tocatotales=true;
	private VDDatabaseProductoAdapter productoDB;
	private VDDatabaseClienteAdapter clienteDB;
	private VDDatabasePedidoItemAdapter pedidoItemDB;	
	private AndroidUser usuario;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pedidoproducto);
        functions.setActivityOrientation(this,((MyApp) getApplicationContext()).getScreenOrientation());
        getWindow().setTitle("Producto");
        
        recalcPorCaja = false; // POR DEFAULT EL RECALCULO NO CALCULA EL NRO CAJA
        usuario = new AndroidUser(getApplicationContext());
        
        // OBTENER PARAMETROS
        Intent intent = getIntent();
        // These four extras are required numeric strings, since Integer.valueOf and Long.valueOf
        // throw on null or non-numeric text.
        productoID= Integer.valueOf(intent.getStringExtra("productoid")).intValue();
        pedidoID= Integer.valueOf(intent.getStringExtra("pedidoid")).intValue();
        pedidoItemID = Long.valueOf(intent.getStringExtra("pedidoitemid")).longValue();
        vendedorID= Integer.valueOf(intent.getStringExtra("vendedorid")).intValue();
        // The client id is optional: a missing or unreadable value is swallowed, leaving clienteid
        // and clienteListaID at 0.
        try {
        	clienteid = Integer.valueOf(intent.getStringExtra("clienteid")).intValue();
        	if (clienteid!=0) {
        		// BUSCAR LA LISTA DE PRECIOS DEL CLIENTE
        		openDatabases();
        		clienteListaID = clienteDB.selectClienteListaPrecioID(clienteid);
        		closeDatabases();
        	}
        } catch (Exception e) {}

        
        linkControls();
        // Maps list ids 1 to 4 to their labels; any other id leaves the label as laid out.
        if(clienteListaID == 1)
        	txtListaPrecio.setText("GENERAL");
        if(clienteListaID == 2)
        	txtListaPrecio.setText("LISTA 1");
        if(clienteListaID == 3)
        	txtListaPrecio.setText("LISTA 2");
        if(clienteListaID == 4)
        	txtListaPrecio.setText("LISTA 3");
        
        // Enabled unconditionally here; fillDatosItem() then sets the final state from the
        // product's units per box.
        enaBtnPorCaja();
        fillDatosItem();
    }

    private void enaBtnPorCaja() {
    	btnPorCaja.setEnabled(true);
    }
    
    private void createOnTextChangerListenerCantidad(){
    	// Fires after every change, including each keystroke, so the item and totals follow the
    	// typed text.
    	editCantidad.addTextChangedListener(new TextWatcher(){
    	    public void afterTextChanged(Editable s) {
    	    	recalculando();
    	    }
    	    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
    	    public void onTextChanged(CharSequence s, int start, int before, int count) {}
    	});

    }

    private void createOnTextChangerListenerBonificacion(){
    	editBonificacionIngresada.addTextChangedListener(new TextWatcher(){
    	    public void afterTextChanged(Editable s) {
    	    	recalculando();
    	    }
    	    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
    	    public void onTextChanged(CharSequence s, int start, int before, int count) {}
    	});

    }
    
    /**
     * Resets the item to quantity 0 and discount 0 with the default price first, so any invalid
     * input leaves zero totals on screen. Without a product (no item or product id) it does nothing.
     */
    private void recalculando() {
    	// producto is also null when the stored item was not found, since the item leaves it unset
    	// in that case.
    	if (tocatotales && producto!=null) {
		    	// FORZAR LOS VALORES INICIALES POR SI NO ROMPA	
		    	int cantidad=0;
		    	double bonif=0;
		    	item.setCantidad(cantidad);
		    	item.setBonificacion(bonif);
		    	// RESPETAR LISTA PRECIOS O NO 
		    	if(usuario.getRespetaLista()){

		    		double preciodeproducto;
		    		if(clienteListaID == 2)
		    			preciodeproducto = producto.getPrecioLista1();
		    		else if(clienteListaID == 3)
		    			preciodeproducto = producto.getPrecioLista2();
		    		else if(clienteListaID == 4)
		    			preciodeproducto = producto.getPrecioLista3();
		    		else
		    			preciodeproducto = producto.getPrecioGeneral();
		    		
				    item.setPrecio(preciodeproducto);
		    	}
		    	else{
		    		item.setPrecio(producto.getPrecioParaCantidad());
		    	}
		    	txtTotal.setText("0.00");
		    	txtBonificacion.setText("0.00");

	
	    	// LEER LOS DATOS ACTUALES
	    	try {
	    		cantidad = Integer.valueOf(editCantidad.getText().toString());
	    		// Per-box example: typing 2 with 12 units per box writes 24 back. tocatotales is
	    		// off during that setText so the watcher does not multiply again, and the button
	    		// is disabled so the step cannot be repeated.
	    		if (recalcPorCaja) {
	    			recalcPorCaja=false;
	    			btnPorCaja.setEnabled(false);
	    			cantidad= cantidad * producto.getUnidadesCajaMadre();
	    			tocatotales=false;
	    			editCantidad.setText(String.valueOf(cantidad));
	    			editCantidad.selectAll();
	    			tocatotales=true;
	    		}
	    	} catch (Exception e) {
	    		// An unreadable quantity disarms per-box mode too, so it cannot multiply the next one.
	    		recalcPorCaja=false;
	    	}
	    	
	    	try {
	    		// An empty or unreadable discount counts as 0.
	    		bonif = Double.valueOf(editBonificacionIngresada.getText().toString());
	    	} catch (Exception e) {
	    		bonif = 0;
	    	}
	    	
	    	
	    	// CHEQUEANDO
	    	if (cantidad!=0) {
	    		// Accepted quantities are 1 to 9998 and discounts 0 to 99.99; for example 10000 or
	    		// -1 shows the quantity error and disables saving.
	    		if ((cantidad >=0 ) && (cantidad<9999)) {
	    			if (!(bonif<0) && !(bonif>99.99)) {
	    				try {
	    					// CANTIDAD
	    					producto.setCantidadPedido(cantidad);
	    					item.setCantidad(cantidad);
	    					// PRECIO
	    					if(usuario.getRespetaLista()){
	    				    	double preciodeproducto;
	    			    		if(clienteListaID == 2)
	    			    			preciodeproducto = producto.getPrecioLista1();
	    			    		else if(clienteListaID == 3)
	    			    			preciodeproducto = producto.getPrecioLista2();
	    			    		else if(clienteListaID == 4)
	    			    			preciodeproducto = producto.getPrecioLista3();
	    			    		else
	    			    			preciodeproducto = producto.getPrecioGeneral();
	    	
	    						item.setPrecio(preciodeproducto);
	    					}
	    					else{
	    						item.setPrecio(producto.getPrecioParaCantidad());
	    					}	    					// BONIFICACION
	    					item.setBonificacion(bonif);    	    				

	    					// MUESTRO LOS TOTALES
	    					txtTotal.setText(String.valueOf(item.getTotalItem()));
	    					// Read after getTotalItem() just above, which computes the discount
	    					// amount returned here; for example 31.5 at 10% shows a total of 28.35
	    					// and a discount of 3.15.
	    					txtBonificacion.setText(String.valueOf(item.getImporteBonificacion()));
	    	    			btnVolver.setEnabled(true); 
	    				} catch (Exception e) {}
	    			} else {
		    			btnVolver.setEnabled(false); // NO PUEDE GRABAR
		    			dialogErrorBonificacion();
		    			editBonificacionIngresada.selectAll();
	    				
	    			}
	    		} else {
	    			btnVolver.setEnabled(false); // NO PUEDE GRABAR
	    			dialogErrorCantidad();
	    			editCantidad.selectAll();
	    		}
	    	}
    	}
    	
        
    }

    private void dialogErrorBonificacion() {
    	DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
    	    @Override
    	    public void onClick(DialogInterface dialog, int which) {}
    	};

    	new AlertDialog.Builder(this).setMessage("Error en la BONIFICACION!").setPositiveButton("Aceptar", dialogClickListener).show();
    }

    private void dialogErrorCantidad() {
    	DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
    	    @Override
    	    public void onClick(DialogInterface dialog, int which) {}
    	};

    	new AlertDialog.Builder(this).setMessage("Error en la CANTIDAD!").setPositiveButton("Aceptar", dialogClickListener).show();
    }

    private void createOnClickListenerBtnVolver(){
    	btnVolver.setOnClickListener(new View.OnClickListener() {
    		   public void onClick(View v) {
    			   //cerrar el teclado por las dudas		        
    			   InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);					    		      
    			   // Hides the keyboard for both fields, then saves the item as last recomputed
    			   // and closes; recalculando() disables this button on out-of-range input.
    			   imm.hideSoftInputFromWindow(editCantidad.getWindowToken(), 0);
    			   imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);					    		      
    			   imm.hideSoftInputFromWindow(editBonificacionIngresada.getWindowToken(), 0);
    			   // guardar
    			   save();   
    			   finish();
    		   }

    		});  	
    }
    
    private void createOnClickListenerBtnCancelar(){
    	btnCancelar.setOnClickListener(new View.OnClickListener() {
    		   public void onClick(View v) {
    			   //cerrar el teclado por las dudas		        
    			   InputMethodManager imm = (InputMethodManager)
    			   getSystemService(INPUT_METHOD_SERVICE);

    			   imm.hideSoftInputFromWindow(editCantidad.getWindowToken(), 0);
    			   imm = (InputMethodManager)
    					   getSystemService(INPUT_METHOD_SERVICE);

    					   imm.hideSoftInputFromWindow(editBonificacionIngresada.getWindowToken(), 0);
    			   finish();
    		   }
    		});  	
    }

    private void createOnClickListenerBtnPorCaja(){
    	btnPorCaja.setOnClickListener(new View.OnClickListener() {
    		   public void onClick(View v) {
    			   //cerrar el teclado por las dudas		        
    			   InputMethodManager imm = (InputMethodManager)
    			   getSystemService(INPUT_METHOD_SERVICE);

    			   imm.hideSoftInputFromWindow(editCantidad.getWindowToken(), 0);
    			   imm = (InputMethodManager)
    					   getSystemService(INPUT_METHOD_SERVICE);

    					   imm.hideSoftInputFromWindow(editBonificacionIngresada.getWindowToken(), 0);
   					// Arms per-box mode and recomputes at once, so the number already in the
   					// quantity field is taken as a count of boxes.
   					recalcPorCaja=true;
    				recalculando();
    		   }
    		});  	
    }

    
    private void createOnClickListenerBtnEliminar(){
    	btnEliminar.setOnClickListener(new View.OnClickListener() {
    		   public void onClick(View v) {
    			   //cerrar el teclado por las dudas		        
    			   InputMethodManager imm = (InputMethodManager)
    			   getSystemService(INPUT_METHOD_SERVICE);

    			   imm.hideSoftInputFromWindow(editCantidad.getWindowToken(), 0);
    			   imm = (InputMethodManager)
    					   getSystemService(INPUT_METHOD_SERVICE);

    					   imm.hideSoftInputFromWindow(editBonificacionIngresada.getWindowToken(), 0);

    			   // ELIMINAR
    			   deleteItem(); 
    			   
    			   finish();
 		   }
    		});  	
    }
    
    private void deleteItem() {
    	openDatabases();
    	// Deletes by pedidoItemID; for a line never saved, the id passed is 0.
    	pedidoItemDB.delete(String.valueOf(pedidoItemID));
    	closeDatabases();
    }
    
    
    private void linkControls() {
    	// Each listener is attached right after its view is found, so the text watchers are
    	// already active when fillDatosItem() writes the initial values, which is why those writes
    	// clear tocatotales.
    	btnVolver = (ImageButton) findViewById(R.id.pedidoProductoBotonGuardar);
    	createOnClickListenerBtnVolver();
    	btnCancelar = (ImageButton) findViewById(R.id.pedidoProductoBotonCancelar);
    	createOnClickListenerBtnCancelar();
    	btnEliminar = (ImageButton) findViewById(R.id.pedidoProductoBotonEliminar);
    	createOnClickListenerBtnEliminar();
    	txtDescripcion=(TextView) findViewById(R.id.pedidoProductoTxtDescripcion);
    	txtListaPrecio=(TextView) findViewById(R.id.txtListaPrecio);
    	txtProductoID=(TextView) findViewById(R.id.pedidoProductoProductoID); 
    	txtDescripcionPedidoExtra=(TextView) findViewById(R.id.pedidoProductoDetalleExtra);
    	txtPrecio=(TextView) findViewById(R.id.pedidoProductoPrecioTextView);
    	txtBonificacion=(TextView) findViewById(R.id.pedidoProductoTxtPrecioConBonif);
    	txtTotal=(TextView) findViewById(R.id.pedidoProductoTxtTotal);
    	editCantidad=(EditText) findViewById(R.id.pedidoProductoEditTextCantidad);
    	createOnTextChangerListenerCantidad();
    	editBonificacionIngresada=(EditText) findViewById(R.id.pedidoProductoBonificacionIngresada);
    	createOnTextChangerListenerBonificacion();
    	btnPorCaja=(ImageButton) findViewById(R.id.pedidoProductoBotonPorCaja);
    	createOnClickListenerBtnPorCaja();
    	
    	getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    	editCantidad.requestFocus();
    }
    
    private void fillDatosItem() {
    	openDatabases();    	
    	// ABRO EL ITEM
    	if (pedidoItemID!=0) {
    		// An existing line is loaded from its stored row and takes its product from that item;
    		// otherwise a new line is built from the product id, with the combo id derived when
    		// that product id denotes a combo.
    		item = new PedidoItemClass(pedidoItemID,getApplicationContext(),clienteid);
    		producto=item.getProducto();
    	} else {
    		// NUEVO ITEM
    		if (productoID!=0) {
    			// VEO SI ES COMBO y RECUPERO LOS DATOS NECESARIOS
    			int cboid=0;
    			if (functions.isComboProductoID(productoID)) {
    				cboid=functions.getComboIDFromProductoID(productoID);
    			}
    			producto=new ProductoClass(productoID, getApplicationContext(),clienteid);
    			item = new PedidoItemClass(pedidoID, productoID, cboid, producto, vendedorID,getApplicationContext(),clienteid);
    		}
    	}
    	
    	fillDatosProducto();
    	    	
    	// The item opens and closes its own adapter; this closes the three opened above.
    	closeDatabases();
    	
    	editCantidad.requestFocus();
    	editCantidad.selectAll();
    	
    	// Per-box entry is offered only when a box holds more than one unit.
    	if (producto!=null && producto.getUnidadesCajaMadre()>1) {
    		btnPorCaja.setEnabled(true);
    	} else {
    		btnPorCaja.setEnabled(false);
    	}

    }
    
    private void fillDatosProducto() {
    	if (producto!=null) {

			// VOY MOSTRANDO EL CONTENIDO - PARA CHEQUEO POSTERIOR
    		String prodDescripcionLarga, canti, boni;
        	prodDescripcionLarga= producto.getDescripcionLarga();
        	canti= String.valueOf(item.getCantidad());
        	boni= String.valueOf(item.getBonificacion());
        	
			// MOSTRAR PARA INGRESO DE DATOS
			txtDescripcion.setText(prodDescripcionLarga);
			txtProductoID.setText(String.valueOf(productoID));
			txtDescripcionPedidoExtra.setText(producto.getDescripcionExtra());
	    	// MUESTRO PRECIO SEGUN LA LISTA 1.2.3 o GENERAL
	    	double preciodeproducto;
    		// The displayed price uses the same list choice as recalculando(), whether or not
    		// getRespetaLista() is set.
    		if(clienteListaID == 2)
    			preciodeproducto = producto.getPrecioLista1();
    		else if(clienteListaID == 3)
    			preciodeproducto = producto.getPrecioLista2();
    		else if(clienteListaID == 4)
    			preciodeproducto = producto.getPrecioLista3();
    		else
    			preciodeproducto = producto.getPrecioGeneral();

			txtPrecio.setText(String.valueOf(preciodeproducto));
			// Watchers are silenced while the stored quantity and discount are written, then one
			// recalculando() validates and totals them. That call also replaces a stored item's
			// price with the current product price; for a new item the fields show 0 and 0.0.
			tocatotales=false;
	    	editCantidad.setText(canti);
	    	editBonificacionIngresada.setText(boni);

	    	tocatotales=true;
	    	recalculando();
			
    	} else {
    		txtDescripcion.setText("No existe el producto: " + String.valueOf(productoID));
    	}
    }
    
    private void save() {
    	// No item exists when the screen opened with no item and no product id.
    	if (item!=null) item.save();
    }

    /**
     * Keeps three open adapters in fields; every call must be paired with closeDatabases(), which
     * closes those same three.
     */
    private void openDatabases() {
		this.productoDB = new VDDatabaseProductoAdapter(this);
		productoDB.open();
		this.pedidoItemDB = new VDDatabasePedidoItemAdapter(this);
		pedidoItemDB.open();
		this.clienteDB = new VDDatabaseClienteAdapter(this);
		clienteDB.open();
	
	}
		
	private void closeDatabases() {
		productoDB.close();
		pedidoItemDB.close();
		clienteDB.close();
	}

}
