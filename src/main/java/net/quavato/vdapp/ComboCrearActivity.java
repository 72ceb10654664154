/*
 * Lets the user set how many copies of one combo to put in an order, and for combos that are built
 * up, which products fill each of its groups; then it rewrites the combo's order lines. onCreate
 * reads the ids from the Intent, empties the temporary selection table, loads the combo's prices
 * and required counts, and builds the list through fillListPedidoItems. The list holds the combo's
 * fixed products first, then each group row followed by the selections stored for it in the
 * temporary table. verificarCantidades turns on saving only when those rows reach the required
 * counts. Every database step runs between openDatabases and closeDatabases, which replace all
 * seven adapter fields each time.
 */
package net.quavato.vdapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;






public class ComboCrearActivity extends Activity {


	private ImageButton	btnEliminar;
	private ImageButton	btnArmar; 
	private VDDatabaseComboAdapter comboDB;
	private VDDatabaseComboItemAdapter comboItemDB;
	private VDDatabaseComboGrupoAdapter comboGrupoDB;
	private VDDatabaseComboGrupoItemAdapter comboGrupoItemDB;
	private VDDatabasePedidoItemAdapter pedidoItemDB;
	private VDDatabaseProductoAdapter productoDB;
	private VDDatabasePedidoItemTemporal tempDB;

	/**
	 * Per-combo totals: importe is the discounted amount and valor the list-price amount;
	 * actualizarTotales multiplies both by cantidadCombos.
	 */
	double importe, valor;
	private int comboID;
	private int pedidoID;
	private int vendedorID;
	private int cantidadCombos;
	private int clienteID;
	private int clienteListaID;
	private ListView lvi;
	private ImageButton	btnVolver;
	private ImageButton	btnMas;
	private ImageButton	btnMenos;
	private ImageButton	btnGuardar;
	private TextView  txtCantidad;
	private TextView  txtPrecio;
	private TextView  txtTotal;
	/**
	 * The quantity passed in by the caller; zero means the combo is new to the order, and the
	 * shown count then starts at 1.
	 */
	private int cantidadOriginalCombos;
	private TextView  txtMensajeCombo;
	private TextView  lblDescripcion;
	/**
	 * Boxed Boolean; fillDatosCombo replaces it with the database answer when the combo exists.
	 */
	private Boolean  esParaArmar = false;

	private ComboItemAdapter m_adapter;

	private TextView  txtBeneficio;

	/**
	 * Minimum totals that fixed-product rows and group-item rows must reach before saving is
	 * enabled; both are loaded in fillDatosCombo.
	 */
	private int cantidadProductos;
	private int cantidadProductosGrupos;
	/**
	 * The group row picked last in the list; openComboArmar sends these to the selection screen,
	 * and a group id of 0 means no group is picked.
	 */
	private int actualGrupoID;
	private int actualCantidad;
	private String actualTitulo;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.combocrear);
		functions.setActivityOrientation(this, ((MyApp)this.getApplicationContext())
				.getScreenOrientation());
		
		
		Intent intent = getIntent();
		
		// Every extra is read as a String and parsed, so an extra that is missing or not numeric
		// makes parseInt throw NumberFormatException.
		this.comboID=Integer.parseInt(intent.getStringExtra("comboid")); // combo
		this.pedidoID=Integer.parseInt(intent.getStringExtra("pedidoid")); // pedido
		this.vendedorID=Integer.parseInt(intent.getStringExtra("vendedorid")); // vendedor
		this.cantidadOriginalCombos=Integer.parseInt(intent.getStringExtra("cantidad")); // cantidad
		this.clienteListaID=Integer.parseInt(intent.getStringExtra("clientelistaid")); // lista
		this.clienteID=Integer.parseInt(intent.getStringExtra("clienteid")); // cliente
		linkControls();
		
		// Starts with no group picked, so openComboArmar does nothing until a group row is tapped.
		enadisaButton(false,0,0,"");
		
		// Example: opened with cantidad "0", the screen shows 1 combo; opened with "4", it keeps
		// 4.
		if(cantidadOriginalCombos==0){
			cantidadCombos=1;
		}else{
			cantidadCombos=cantidadOriginalCombos;
		}
		// Order matters: the temporary table is emptied before the list is built, so group
		// selections left from an earlier session never appear as rows.
		this.cleartemp();
		this.fillDatosCombo();
		this.actualizarTotales();
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {

		// Request code 1 is the one openComboArmar uses.
		case 1:
			//Resultados de combo individual
			if(resultCode==RESULT_OK){
				// Arming must be turned on again by picking a group row. The rebuilt list rereads
				// the temporary table, so the new selections show up and the counts are checked
				// again.
				btnArmar.setEnabled(false);
				fillListPedidoItems();
		}
		
		}
	}
	
	/**
	 * Opens every adapter only to clear tempDB, then closes them all.
	 */
	private void cleartemp(){
		this.openDatabases();
		this.tempDB.deleteAll();
		this.closeDatabases();		
	}
	
	
	/**
	 * Walks the list rows, adds up quantities and totals for fixed products and group items, and
	 * decides from these sums whether the combo may be saved and its count changed.
	 */
	private void verificarCantidades() {
		
		Boolean habilitar = false;
		double valorx = 0;
		double importex=0;
		
	
		
		if (m_adapter != null)
			if (m_adapter.getCount() > 0) {
				
				int cuentaProductos= 0;
				int cuentaProductosGrupos= 0;
				
				for (int i = 0; i < m_adapter.getCount(); i++) {
					ComboItemClass o = (ComboItemClass) m_adapter.getItem(i);
					
					int pid = 0;
					int gid = 0;
					 Boolean esProducto = false;
					 Boolean esGrupo = false;
					 Boolean esGrupoItem = false;
					 
						if (o != null) {
							pid = o.getProductoID();
							gid = o.getComboGrupoID();
						}
						
						// Rows are told apart by their ids: both set is a chosen group item, only
						// the group id is a group header, only the product id is a fixed product.
						// A row with both 0 matches no case and is ignored.
						if(pid !=0 && gid !=0){
							esGrupoItem= true;
						}else if(pid == 0 && gid !=0){
							 esGrupo = true;
						}else if(pid !=0 && gid ==0){
							 esProducto =true;
						}
						 if(esProducto == true){
							 //es producto normal
							 cuentaProductos += o.getCantidad();
							 importex += o.getPrecioBonificado() * o.getCantidad(); 
							 valorx+= o.getPrecio() * o.getCantidad(); 
						 }else if(esGrupo == false && esGrupoItem == true){
							 // es grupo item;
							 cuentaProductosGrupos += o.getCantidad();
							 importex += o.getPrecioBonificado() * o.getCantidad(); 
							 valorx+= o.getPrecio() * o.getCantidad(); 
						 }
				}
				// Example: with 2 fixed units and 3 group units required, rows adding up to 2 and
				// 2 leave saving off until one more group unit is chosen.
				if(cuentaProductos >= this.cantidadProductos && cuentaProductosGrupos >=this.cantidadProductosGrupos){
					habilitar=true;
					
				}
				}
		// Only when the counts are met do the row sums replace the combo-level importe and valor
		// from fillDatosCombo.
		if(habilitar ==true){
			
			this.btnGuardar.setEnabled(true);
			this.btnMas.setEnabled(true);
			this.btnMenos.setEnabled(true);
			importe = importex;
			valor = valorx;
			this.actualizarTotales();
			
		}else{
			// importe and valor keep their earlier values here, but actualizarTotales shows zeros
			// because Guardar is now disabled.
			this.btnGuardar.setEnabled(false);
			this.btnMas.setEnabled(false);
			this.btnMenos.setEnabled(false);
			this.actualizarTotales();
		}
	}



	/**
	 * Needs exactly one row for the combo. Column 0 is the id, 1 the description, 3 the discounted
	 * price and 4 the list price.
	 */
	private void fillDatosCombo(){
		this.openDatabases();
		String COMBO = String.valueOf(this.comboID);
		Cursor c = this.comboDB.selectComboConPrecios(COMBO);
		this.closeDatabases();
		
		if (c == null || c.getCount() != 1)
		{
			// no encontrado
			lblDescripcion.setText("No existe el combo: " + String.valueOf(this.comboID));
			txtPrecio.setText("");
			txtTotal.setText("");
		}
		else
		{

			c.moveToFirst();
			// These combo prices are what the totals show until verificarCantidades replaces them
			// with the sums of the rows.
			importe= c.getDouble(3);
			valor= c.getDouble(4);
			lblDescripcion.setText(String.valueOf(c.getInt(0)) + ": " + c.getString(1));
			this.actualizarTotales();
		this.openDatabases();
		// The combo's flag and required counts are read before the list is filled, because
		// verificarCantidades inside fillListPedidoItems compares against them.
		esParaArmar = this.comboDB.esParaArmar(COMBO);
		this.cantidadProductos =this.comboDB.selectComboCantidadProductos(String.valueOf(this.comboID));
		this.cantidadProductosGrupos= this.comboDB.selectComboCantidadProductosGrupos(String.valueOf(this.comboID));
	
		
	this.closeDatabases();
			
			
			// Runs before refreshbotones, so for a combo to build, the button states that
			// refreshbotones sets win over those verificarCantidades just set.
			this.fillListPedidoItems();
			
		}
		if (c != null) c.close();
		// Called on both paths; when the combo is not found esParaArmar keeps its initial false.
		this.refreshbotones();
	}

	/**
	 * Binds the views and attaches their listeners; it must run before any method that touches the
	 * buttons or labels.
	 */
	private void linkControls(){
		
		btnVolver = (ImageButton)findViewById(R.id.btnVolver);
		createOnClickListenerBtnVolver();
		
		btnEliminar = (ImageButton)findViewById(R.id.btnEliminar);
		createOnClickListenerBtnEliminar();
		
		lvi = (ListView)findViewById(R.id.listView1);	
		createOnClickListView();
		
		btnArmar = (ImageButton)findViewById(R.id.btnArmar);
		createOnClickListenerBtnArmar();
		
		btnMenos = (ImageButton)findViewById(R.id.btnMenos);
		createOnClickListenerBtnMenos();
		
		btnMas = (ImageButton)findViewById(R.id.btnMas);
		createOnClickListenerBtnMas();
		
		
		btnGuardar = (ImageButton)findViewById(R.id.btnGuardar);
		createOnClickListenerBtnGuardar();
		
		txtCantidad = (TextView)findViewById(R.id.txtCantidad);
		
		
		txtPrecio = (TextView)findViewById(R.id.txtPrecio);
		txtTotal = (TextView)findViewById(R.id.txtTotal);
		txtMensajeCombo = (TextView)findViewById(R.id.lblMensajeCombo);
		
		
		lblDescripcion =  (TextView)findViewById(R.id.lblDescripcion);
		
		txtBeneficio =  (TextView)findViewById(R.id.txtBeneficio);
		
	}
	/**
	 * Arming starts only for combos to build; openComboArmar also needs a group picked.
	 */
	private void createOnClickListenerBtnArmar(){
	btnArmar.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// esParaArmar is a Boolean set in fillDatosCombo; before that it is false.
			if(esParaArmar==true){
				openComboArmar();
			}
			
			
		}
	});
	}
	private void createOnClickListenerBtnEliminar(){
		btnEliminar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				borrarComboDelPedido();
			}
		});
		}

	/**
	 * Removes this combo's lines from the order right away, then closes the screen without
	 * returning a result.
	 */
	private void deletecombo(){
		this.openDatabases();
		
		
		
		pedidoItemDB.deleteCombo(String.valueOf(this.comboID),String.valueOf(this.pedidoID));
	
		
		this.closeDatabases();
		

		finish();
	}
	
	/**
	 * Asks for confirmation first; only the positive button deletes, and "No" just closes the
	 * dialog.
	 */
	private void borrarComboDelPedido() {
	    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
	        @Override
	        public void onClick(DialogInterface dialog, int which) {
	            switch (which){
	            case DialogInterface.BUTTON_POSITIVE:


	        		deletecombo();
	                 break;               


	            case DialogInterface.BUTTON_NEGATIVE:
	                break;
	            }
	        }
	    };

	    AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    builder.setMessage("Seguro de eliminar combo del pedido?")
	    .setPositiveButton("Si", dialogClickListener)
	    .setNegativeButton("No", dialogClickListener).show();
	}
	
	/**
	 * Opens the selection screen for the picked group, passing its row quantity as the most that
	 * may be chosen. Request code 1 sends the answer to onActivityResult.
	 */
	private void openComboArmar(){

		// Both ids must be positive, so nothing opens until a group row has been picked.
		if (this.actualGrupoID>0 && this.comboID>0 ){
		Intent myIntent = new Intent(this, net.quavato.vdapp.ComboCrearUnoActivity.class);
		myIntent.putExtra("grupoid", String.valueOf(this.actualGrupoID));
		myIntent.putExtra("maximo", String.valueOf(this.actualCantidad)); // cantidad maxima que puede elegir
		myIntent.putExtra("titulo", String.valueOf(this.actualTitulo));
		myIntent.putExtra("comboid", String.valueOf(this.comboID));
		myIntent.putExtra("clienteid", String.valueOf(this.clienteID));
		
		startActivityForResult(myIntent, 1);
	}
		
	}
	private void createOnClickListenerBtnGuardar(){
		btnGuardar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// save() also calls finish(); the screen closes after the combo lines are
				// rewritten.
				save();
				finish();
			}
		});
		}
	private void createOnClickListenerBtnMas(){
		btnMas.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sumarcombo();
			}
		});
		// A long press adds ten instead of one; returning true stops the normal click from firing
		// too.
		btnMas.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				sumarcombodiez();
				return true;
			}
	});
		}
	
	private void createOnClickListenerBtnMenos(){
		btnMenos.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				restarcombo();
			}
		});
		// A long press subtracts ten, which restarcombodiez does only when at least ten are set.
		btnMenos.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				restarcombodiez();
				return true;
			}
	});
		}
	
	private void createOnClickListenerBtnVolver(){
		btnVolver.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		}
	/**
	 * Each call makes new adapter objects and overwrites the fields, so every open must be matched
	 * by closeDatabases before the next open.
	 */
	private void openDatabases(){
		this.comboDB = new VDDatabaseComboAdapter(this);
		this.comboDB.open();
		this.comboItemDB = new VDDatabaseComboItemAdapter(this);
		this.comboItemDB.open();

		this.comboGrupoDB = new VDDatabaseComboGrupoAdapter(this);
		this.comboGrupoDB.open();
		this.comboGrupoItemDB = new VDDatabaseComboGrupoItemAdapter(this);
		this.comboGrupoItemDB.open();
		
		this.pedidoItemDB = new VDDatabasePedidoItemAdapter(this);
		this.pedidoItemDB.open();
		this.productoDB = new VDDatabaseProductoAdapter(this);
		this.productoDB.open();
		
		this.tempDB = new VDDatabasePedidoItemTemporal(this);
		this.tempDB.open();
		
		
	}
	/**
	 * Closes all seven adapters opened by the last openDatabases; calling it before any open would
	 * hit null fields.
	 */
	private void closeDatabases(){
		this.comboDB.close();
		this.comboItemDB.close();
		this.comboGrupoDB.close();
		this.comboGrupoItemDB.close();
		this.pedidoItemDB.close();
		this.productoDB.close();
		this.tempDB.close();
	}
		
	/**
	 * Combos to build start locked until all groups are filled; fixed combos can be saved at once.
	 * The message row is shown for combos to build and hidden with zero height for fixed combos.
	 */
	private void refreshbotones(){
		if(this.esParaArmar == true){
	
			this.btnArmar.setEnabled(true);
			this.btnMenos.setEnabled(false);
			this.btnMas.setEnabled(false);
			this.btnGuardar.setEnabled(false);
			this.btnVolver.setEnabled(true);
			
			this.txtMensajeCombo.setVisibility(View.VISIBLE);
			ViewGroup.LayoutParams params = this.txtMensajeCombo.getLayoutParams();
			params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			this.txtMensajeCombo.setLayoutParams(params);
			
			
		}else{
			
		
			this.btnArmar.setEnabled(false);
			this.btnMenos.setEnabled(true);
			this.btnMas.setEnabled(true);
			this.btnGuardar.setEnabled(true);
			this.btnVolver.setEnabled(true);
			
			// INVISIBLE still takes up layout space, so the height is also set to 0 to collapse
			// the row.
			this.txtMensajeCombo.setVisibility(View.INVISIBLE);
			ViewGroup.LayoutParams params = this.txtMensajeCombo.getLayoutParams();
			params.height = 0;
			this.txtMensajeCombo.setLayoutParams(params);
			
			
		}
	}
	/**
	 * The count never goes below 0; at 0 nothing happens.
	 */
	private void restarcombo() {

	if (this.cantidadCombos>0){
		this.cantidadCombos--;
		this.actualizarTotales();

	}
	}
	
	/**
	 * Example: 12 becomes 2, while 7 stays 7 because it is below ten.
	 */
	private void restarcombodiez() {

		if (this.cantidadCombos>=10){
			this.cantidadCombos-=10;
			this.actualizarTotales();

		}
	}
	
	private void sumarcombo() {

		this.cantidadCombos++;
		this.actualizarTotales();

	}
	/**
	 * From 1 a long press jumps to 10 rather than 11; from 5 it goes to 15.
	 */
	private void sumarcombodiez() {
		if (this.cantidadCombos==1){
			this.cantidadCombos=10;
			this.actualizarTotales();

		}else{
			this.cantidadCombos+=10;
			this.actualizarTotales();
		}
	}
	
	/**
	 * Shows the count and the totals for all combos, plus the discount percent, but only while
	 * Guardar is enabled; otherwise it shows zeros.
	 */
	private void actualizarTotales(){
		
		if (this.btnGuardar.isEnabled()==true){
		
			txtCantidad.setText(String.valueOf(this.cantidadCombos).trim());
			
		
			// Example: importe 80, valor 100 and 3 combos give 240 and 300.
			double final_importe = importe * this.cantidadCombos;
			double final_valor = valor * this.cantidadCombos;
			
			
			txtPrecio.setText(functions.Redondear(final_valor, 2));
			txtTotal.setText(functions.Redondear(final_importe, 2));
			// An equal amount means no discount, and a zero amount skips the division, which keeps
			// a zero valor from dividing when both are zero.
			if(final_importe ==final_valor || final_importe==0){
				txtBeneficio.setText("0%");
			}else{
			// With 240 and 300 this is 100 - 80 = 20, shown as 20%.
			double beneficio = 100-(final_importe*100/final_valor);
			
			txtBeneficio.setText(functions.Redondear(beneficio, 2) + "%");
			}
	}else{
		txtPrecio.setText("0.00");
		txtTotal.setText("0.00");
		txtBeneficio.setText("0%");
	}
	

}

	
	/**
	 * Replaces this combo's lines in the order: old lines are deleted first and the current list
	 * rows are written after, so saving twice leaves no duplicates.
	 */
	private void save(){

	
		String PEDIDO = String.valueOf(this.pedidoID);
		String COMBO = String.valueOf(this.comboID);

		this.openDatabases();
		// Runs in its own open/close block, because saveNewItems opens the databases itself.
		this.pedidoItemDB.deleteComboItemsFromPedido(PEDIDO, COMBO);
		this.closeDatabases();
		this.saveNewItems();
		
		
		this.finish();

	}
	
/**
 * Writes one order line for each fixed-product or group-item row; group headers and rows with no
 * ids are skipped.
 */
private void saveNewItems(){
	
	
	this.openDatabases();
	//extraemos datos de adaptador
	if (m_adapter != null)
		if (m_adapter.getCount() > 0) {
			 
			for (int i = 0; i < m_adapter.getCount(); i++) {
				ComboItemClass o = (ComboItemClass) m_adapter.getItem(i);
				
				int pid = 0;
				int gid = 0;
				int cid = 0;
				 Boolean esProducto = false;
				 Boolean esGrupo = false;
				 Boolean esGrupoItem = false;
				 
					if (o != null) {
						pid = o.getProductoID();
						gid = o.getComboGrupoID();
						cid = o.getComboID();
						
					}
					
					// Same row classification as verificarCantidades, so the rows saved are the
					// ones that were counted.
					if(pid !=0 && gid !=0){
						esGrupoItem =true;
					}else if(pid == 0 && gid !=0){
						 esGrupo = true;
					}else if(pid !=0 && gid ==0){
						 esProducto =true;
					}
									

				  
					 if(esProducto == true ){
						 
						 // Creates the line, then fills it. Example: row quantity 2, discounted
						 // price 5, 3 combos gives quantity 6 and amount 30, while the unit list
						 // price is stored unscaled.
						 long newitem= this.pedidoItemDB.addNew(this.vendedorID,this.pedidoID,pid);
							 this.pedidoItemDB.update(String.valueOf(newitem), String.valueOf(pedidoID), String.valueOf(pid), String.valueOf(cid), 
										String.valueOf(o.getCantidad() * this.cantidadCombos), String.valueOf(o.getBonificacion()),
										String.valueOf(o.getPrecioBonificado() * o.getCantidad()*this.cantidadCombos),
										 String.valueOf(o.getPrecio()),
										 String.valueOf(cantidadCombos),
										 String.valueOf(gid));
						 
					 }else if(esGrupo == false && esGrupoItem == true){

						 long newitem= this.pedidoItemDB.addNew(this.vendedorID,this.pedidoID,pid);
						 this.pedidoItemDB.update(String.valueOf(newitem), String.valueOf(pedidoID), String.valueOf(pid), String.valueOf(cid), 
									String.valueOf(o.getCantidad() * this.cantidadCombos), String.valueOf(o.getBonificacion()), 
									String.valueOf(o.getPrecioBonificado() * o.getCantidad()* this.cantidadCombos),String.valueOf( o.getPrecio()),
									 String.valueOf(this.cantidadCombos),String.valueOf(gid));
						 

						
					 }

			}
		}

	
	this.closeDatabases();
	

}

/**
 * Writes one order line for a product in this combo, reusing the existing line if one is found and
 * creating one if not. The amount is computed from the price and discount percent.
 */
private void updateItem(int posicion, String descripcion, int cantidad,
		double bonificacion, double precio, 
		boolean comodato, boolean notaDeCredito, int orden,
		int productoID, int grpid) {
		
	long pedidoItemIDverify =0;
		
	pedidoItemIDverify = this.buscarPedidoItemID(productoID);
	
	
	this.openDatabases();
	
	long newitem;
	
	// buscarPedidoItemID returns 0 when no line exists, so 0 or less means a new line must be
	// created.
	if(pedidoItemIDverify <=0){

		newitem = this.pedidoItemDB.addNew(this.vendedorID, this.pedidoID, productoID);
		
	}else{
		
		newitem=pedidoItemIDverify;
		
		
	}
	
	double compute = 0;
	
	String BONIFICACION;
	String PRECIO_BASE;
	String IMPORTE ;
	String CANTIDADCOMBO;
	String GRP ;
	
	
	
	String PEDIDOITEM_ID = String.valueOf(newitem);
			String PEDIDO = String.valueOf(this.pedidoID);
			String PRODUCTO = String.valueOf(productoID);
			String COMBO = String.valueOf(this.comboID);
			String CANTIDAD = String.valueOf(cantidad);
			
			
			// Both branches give text, but a zero discount is stored as "0" and not as "0.0".
			if (bonificacion != 0){
				BONIFICACION = String.valueOf(bonificacion);
			}else{
				BONIFICACION = String.valueOf(0);
			}
			
			// Example: price 10, discount 20 and quantity 3 give (10 - 2) * 3 = 24.
			compute = (precio - (precio * bonificacion / 100)) * cantidad;
			
			PRECIO_BASE= String.valueOf(precio);
			IMPORTE= String.valueOf(compute);
			
			CANTIDADCOMBO = String.valueOf(this.cantidadCombos);
			GRP = String.valueOf(grpid);
			
			
			

	 
	this.pedidoItemDB.update(PEDIDOITEM_ID, PEDIDO, PRODUCTO, COMBO, CANTIDAD, BONIFICACION,
			IMPORTE, PRECIO_BASE,CANTIDADCOMBO,GRP);
	
	
this.closeDatabases();
	
}

/**
 * Looks up an order line by order, product and this combo, and returns the first column of the
 * first match, or 0 when none is found.
 */
private long buscarPedidoItemID(int productoID) {
		
		
long pedidoitemID = 0;
		
		this.openDatabases();
		
		// This runs with its own open/close, so callers must not have the databases open already.
		Cursor c = this.pedidoItemDB.getPedidoItem(this.pedidoID, productoID, this.comboID);
		
		if (c != null && c.getCount()>0){
			
			c.moveToFirst();
			pedidoitemID = c.getLong(0);
		}
this.closeDatabases();
		
		return pedidoitemID;
	}



/**
 * A tap on a row records it through enadisaButton; only group header rows turn on the Armar
 * button.
 */
private void createOnClickListView(){

	lvi.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> a, View v, int position, long id) {

			Boolean esGrupo = false;
			int pid = 0;
			int gid = 0;
			int cid = 0;
			
			TextView tv=null;
			
			
			// The row's data is read from the tag on its description view and not from the adapter
			// position.
			tv = (TextView) v.findViewById(R.id.txtComboItemDescripcion);	
			ComboItemClass o = (ComboItemClass) tv.getTag();
			

			if (o != null) {
				pid = o.getProductoID();
				gid = o.getComboGrupoID();
				cid = o.getComboID();
				
			}
			
			// solo las filas de grupo habilitan el boton armar
			if(pid == 0 && gid !=0 && cid!=0){
				 esGrupo = true;
			}
			
			
			// Passes the group id, its row quantity as the most that can be chosen, and its
			// description as the title of the selection screen.
			enadisaButton(esGrupo,gid,o.getCantidad(),o.getDescripcion());

		}
	});
}

/**
 * Sets the Armar button and stores the choice that openComboArmar reads later.
 */
private void enadisaButton(Boolean habilitar,int grupoID, int cantidad, String titulo) {
	
	btnArmar.setEnabled(habilitar);
	this.actualGrupoID = grupoID;
	this.actualCantidad = cantidad;
	this.actualTitulo = titulo;
	
}
	/**
	 * Loads the combo's fixed products with the prices of the customer's price list and adds them
	 * to the adapter.
	 */
	private void fillListPedidoItemsProductos() {
		String COMBO = String.valueOf(this.comboID);

		this.openDatabases();

		// The databases are closed before the cursor is read in addCursorToAdapter, which opens
		// its own set per row.
		Cursor mCursor = this.comboItemDB.selectComboItemsConPrecios(COMBO,
				clienteListaID);

		this.closeDatabases();
		this.addCursorToAdapter(mCursor);
		if (mCursor != null) mCursor.close();
	}
	/**
	 * Adds each group header row, and right after it the products chosen for that group, so
	 * selections appear under their group.
	 */
	private void fillListPedidoItemsGrupos() {
		String COMBO = String.valueOf(this.comboID);

		this.openDatabases();

		Cursor mCursor = this.comboItemDB.selectComboItemsParaArmarConPreciosSoloGrupo(COMBO);
		// Closed before the loop: fillListPedidoItemsAdapterTemporal opens and closes a set of its own.
		this.closeDatabases();
		
		// Columns 0 to 8 are read in the same order as in addCursorToAdapter.
		if (mCursor != null && mCursor.moveToFirst()){
			do {
				int comboID = mCursor.getInt(0);
			 	String descripcion = mCursor.getString(1);
			 	int  cantidad = mCursor.getInt(2);
			 	double descuento = mCursor.getDouble(3);
			 	double preciofinal = mCursor.getDouble(4);
			 	boolean nc = functions.getBooleanFromData(mCursor.getInt(5));
			 	boolean como = functions.getBooleanFromData(mCursor.getInt(6));
			 	int  comboGrupoID = mCursor.getInt(7); 
			 	int  pid = mCursor.getInt(8);
			 	
			 	ComboItemClass comboItem = new ComboItemClass();
			 	comboItem.setComboID(comboID);
			 	comboItem.setDescripcion(descripcion);
			 	comboItem.setCantidad(cantidad);
			 	comboItem.setBonificacion(descuento);
			 	comboItem.setPrecio(preciofinal);
			 	comboItem.setEsComodato(como);
			 	comboItem.setEsNotaDeCredito(nc);
			 	comboItem.setComboGrupoID(comboGrupoID);
			 	comboItem.setProductoID(pid);
			 	comboItem.setEstaEnEstePedido(false);
			 	//determinamos cuales ya se hayan cargados
			 	
			 	
			 	this.m_adapter.addItem(comboItem);
			 	// Called after the header is added, so the chosen items follow their group in the
			 	// list.
			 	this.fillListPedidoItemsAdapterTemporal(comboGrupoID);
			} while (mCursor.moveToNext());

		}
		
		
		if (mCursor != null) mCursor.close();

	}
	/**
	 * Adds the products stored in the temporary table for one group. Description and price come
	 * from the product record for this customer, not from the table.
	 */
	private void fillListPedidoItemsAdapterTemporal(int grpid){

		
		this.openDatabases();

		// Columns are product, combo, group, quantity and discount, in that order.
		Cursor temp= this.tempDB.selectGrupo(String.valueOf(grpid));
		
		if (temp != null && temp.getCount() >0 ){
			temp.moveToFirst();
			do{
				
				int pid = temp.getInt(0);
				int cid = temp.getInt(1);
				int gid = temp.getInt(2);
				int cant = temp.getInt(3);
				double desc= temp.getDouble(4);
				
				
				ComboItemClass item = new ComboItemClass();
				item.setComboID(cid);
				item.setComboGrupoID(gid);
				item.setProductoID(pid);
				item.setCantidad(cant);
				item.setBonificacion(desc);
				
				

				// Uses the productoDB opened at the top of this method, so it must run before
				// closeDatabases.
				ProductoClass producto= new ProductoClass(pid, getApplicationContext(), this.productoDB, this.clienteID);
				
				item.setDescripcion(producto.getDescripcionLarga());
				item.setPrecio(producto.getPrecio());
			    this.m_adapter.addItem(item);

			    
			}while (temp.moveToNext());
		}
		if (temp != null) temp.close();
		this.closeDatabases();	  

	

	}
	/**
	 * Turns each row of a combo item cursor into a list row; a null or empty cursor adds nothing.
	 */
	private void addCursorToAdapter(Cursor cur){
		

		 if (cur != null && cur.moveToFirst()){
			 do {
				 	int comboID = cur.getInt(0);
				 	String descripcion = cur.getString(1);
				 	int  cantidad = cur.getInt(2);
				 	double descuento = cur.getDouble(3);
				 	double preciofinal = cur.getDouble(4);
				 	boolean nc = functions.getBooleanFromData(cur.getInt(5));
				 	boolean como = functions.getBooleanFromData(cur.getInt(6));
				 	int  comboGrupoID = cur.getInt(7); 
				 	int  pid = cur.getInt(8); 
				 	
				 	
				 	Boolean estaEnEstePedido=false;
				 	// Only rows with a product are checked against the order; group rows with
				 	// product 0 stay marked as not in the order.
				 	if(pid >0){
				 		
				 		this.openDatabases();
					 	estaEnEstePedido = this.pedidoItemDB.selectEstaEnEstePedido(String.valueOf(this.pedidoID), String.valueOf(pid));
					 	this.closeDatabases();
				 	}
				 	
				 	
					ComboItemClass comboItem = new ComboItemClass();
				 	comboItem.setComboID(comboID);
				 	comboItem.setDescripcion(descripcion);
				 	comboItem.setCantidad(cantidad);
				 	comboItem.setBonificacion(descuento);
				 	comboItem.setPrecio(preciofinal);
				 	comboItem.setEsComodato(como);
				 	comboItem.setEsNotaDeCredito(nc);
				 	comboItem.setComboGrupoID(comboGrupoID);
				 	comboItem.setProductoID(pid);
				 	comboItem.setEstaEnEstePedido(estaEnEstePedido);
				 	
				 	
					 this.m_adapter.addItem(comboItem);
					 
			 } while (cur.moveToNext());
					
		 }
	}

	
	/**
	 * Rebuilds the list from scratch each time, products first and groups after, then checks the
	 * counts to set the save state.
	 */
	private void fillListPedidoItems() {
		// A new adapter drops the earlier rows, so calling this again after a selection never
		// duplicates entries.
		m_adapter = new ComboItemAdapter(this);
		this.fillListPedidoItemsProductos(); // 1er producto
		this.fillListPedidoItemsGrupos(); // luego los grupos
		lvi.setAdapter(m_adapter);
		// Needs the required counts loaded in fillDatosCombo; before that they are 0, and any list
		// passes.
		this.verificarCantidades(); // habilitar boton guardar si cumple con cantidades

	}

}
