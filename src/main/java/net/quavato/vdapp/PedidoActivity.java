/*
 * Edits one sales order held in local SQLite tables. On creation it either inserts a new order row
 * with a fresh number or loads an existing row. The user then picks a client, and adds, edits or
 * removes items through child screens. Each child screen reports back through onActivityResult
 * under a request code, and the handler for that code refreshes the shared itemsActual cursor, the
 * totals and the list. Database adapters live in fields that openDatabases replaces with freshly
 * opened instances and closeDatabases closes around each access. When
 * functions.USES_BLUETOOTH_PRINTER is set, a stored printer address is connected through
 * BluetoothService and the order can be printed line by line through PrinterCommand.
 */
package net.quavato.vdapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * Also acts as the GestureDetector listener for the item list; of the gesture callbacks, only
 * onFling takes any action.
 */
public class PedidoActivity extends Activity implements GestureDetector.OnGestureListener  {

	/**
	 * Bluetooth address read from the config table by initPrinter; a null value hides the print
	 * button.
	 */
	String printerMAC;
	private VDDatabaseConfigAdapter configDB;

	private TextView txtRazonSocial;
	private TextView txtDomicilio;
	private TextView txtClienteID;
	private TextView txtListaPrecio;

	private TextView pedidoTotalPedido;
	private TextView pedidoCantidadItems;
	
	private ImageButton btnBuscarCliente;
	private ImageButton btnFichaCliente;
	private ImageButton btnAgregar;
	private ImageButton btnEliminar;
	private ImageButton btnGuardar;
	private ImageButton btnImprimir;
	private EditText editTextObservaciones;
	
	private TextView textViewListaPre;
	
	private AndroidUser usuario;
	
	/**
	 * Order row id, built from the seller id and order number in crearPedido or parsed from the
	 * "pedidoid" extra; fillItemsActual only queries when it is above zero.
	 */
	private int pedidoID;
	
	/**
	 * Printed in the ticket header after being passed through functions.padL with "0" to widths 8
	 * (number) and 4 (prefix).
	 */
	private int numeroPedido;
	private int prefijoPedido;
	
	/**
	 * Zero means no client chosen yet; save, add and print all refuse to proceed while it is not
	 * positive.
	 */
	private int clienteID;
	/**
	 * Price list id, taken from column 6 of the client row or from the client search result;
	 * passed on to item and combo screens.
	 */
	private int clienteListaID;
	
	/**
	 * esAlta is true only when the "alta" extra parses to 1; esModificacion is its opposite.
	 */
	boolean esAlta;
	boolean esModificacion;
	/**
	 * Date-time text of the order; doPrintPedido slices it at fixed positions 0-4, 5-7, 8-10,
	 * 11-13, 14-16 and 17-19, so it needs at least 19 characters in that layout.
	 */
	String fechaPedido;

	Intent intent;
	
	private VDDatabaseProductoAdapter productoDB;
	private VDDatabasePedidoAdapter pedidoDB;
	private VDDatabasePedidoItemAdapter pedidoItemDB;
	private VDDatabaseSecuenciasAdapter secuenciasDB;
	/**
	 * Items of the current order, reloaded by fillItemsActual. Indexes read elsewhere: 0 item id,
	 * 2 product id, 3 combo id, 4 quantity, 5 discount percent, 6 subtotal, 7 price, 8 combo
	 * count, 9 group.
	 */
	private Cursor itemsActual;
	
	private ListView lvi;
	private PedidoItemAdapter m_adapter;
	
	/**
	 * Pending deletion targets, kept in fields because the confirm dialog's listener runs later;
	 * zero means nothing pending, and they are reset to zero after use.
	 */
	private int pedidoidtodelete;
	private int comboidtodelete;
	private long pedidoitemidtodelete;
	
	/**
	 * Fling thresholds: horizontal travel over 120 pixels, vertical drift no more than 250,
	 * horizontal speed over 200 pixels per second.
	 */
	private static final int SWIPE_MIN_DISTANCE = 120;
    private static final int SWIPE_MAX_OFF_PATH = 250;
    private static final int SWIPE_THRESHOLD_VELOCITY = 200;
    
    /**
     * Raised only while the long-click handler runs, and lowered before it returns.
     */
    private boolean txtRazonSociallongClick;
    
	/**
	 * Charset name used to encode every text line sent to the printer.
	 */
	private static final String CHINESE = "GBK";
    
	/**
	 * Request code shared by the device picker and the system "enable Bluetooth" request;
	 * onActivityResult handles both under this single code.
	 */
	private static final int REQUEST_CONNECT_DEVICE=8;
	private boolean inicializarimpresora=true;
    
	BluetoothAdapter mBluetoothAdapter=null;
	private BluetoothService mService=null;
	
    /**
     * Values of Message.what posted by BluetoothService to mHandler; only TOAST, CONNECTION_LOST
     * and UNABLE_CONNECT trigger any action there.
     */
    public static final int MESSAGE_STATE_CHANGE = 1;
    public static final int MESSAGE_READ = 2;
    public static final int MESSAGE_WRITE = 3;
    public static final int MESSAGE_DEVICE_NAME = 4;
    public static final int MESSAGE_TOAST = 5;
    public static final int MESSAGE_CONNECTION_LOST = 6;        
    public static final int MESSAGE_UNABLE_CONNECT = 7;
    
    /**
     * Bundle keys; TOAST holds the text that mHandler shows.
     */
    public static final String DEVICE_NAME = "device_name";
    public static final String TOAST = "toast";
    
  
    /**
     * Saves both ids, then asks for confirmation; only the positive button reaches deletecombo,
     * and "No" falls through the switch doing nothing.
     */
    private void borrarComboDelPedido(int pedidoid, int comboid){
    	comboidtodelete=comboid;
		pedidoidtodelete=pedidoid;
		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, int which) {
		        switch (which){
		        case DialogInterface.BUTTON_POSITIVE:
		            deletecombo();
		            break;
		        }
		    }
		};
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("\u00bfEliminar combo del pedido?").setPositiveButton("Si", dialogClickListener)
		    .setNegativeButton("No", dialogClickListener).show();
	}
	
	/**
	 * Both ids must be non-zero, so a second run after the reset below does nothing. Removes every
	 * row of that combo in the order, then rebuilds the list and totals.
	 */
	private void deletecombo(){
		if(comboidtodelete!=0 && pedidoidtodelete!=0){
			openDatabases();
			pedidoItemDB.deleteCombo(String.valueOf(comboidtodelete), String.valueOf(pedidoidtodelete));
			comboidtodelete=0;
			pedidoidtodelete=0;
			fillListPedidoItems();
			closeDatabases();
		}
	}
	
    /**
     * Same confirm pattern as borrarComboDelPedido, but for a single item row identified by its
     * item id.
     */
    private void deleteItem(long piid){
    	pedidoitemidtodelete=piid;
		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, int which) {
		        switch (which){
		        case DialogInterface.BUTTON_POSITIVE:
		            if(pedidoitemidtodelete!=0){
		            	openDatabases();
		            	pedidoItemDB.delete(String.valueOf(pedidoitemidtodelete));
		            	pedidoitemidtodelete=0;
		            	closeDatabases();
		            	fillListPedidoItems();
		            }
		            break;
		        }
		    }
		};
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("\u00bfEliminar item del pedido?").setPositiveButton("Si", dialogClickListener)
		    .setNegativeButton("No", dialogClickListener).show();
	}
	
	// Swipe left deletes the item (or combo), swipe right opens it for editing
	@Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // e1 is where the finger went down, and it picks the row through pointToPosition. A
            // point outside every row gives an invalid position; the getItem call then throws, and
            // the catch below ignores the exception. Example: going down at x=400 and lifting at
            // x=250 is 150 pixels leftward, and with a velocity of -300 that counts as a left
            // swipe.
            try {
                             // Rejects mostly vertical drags, so scrolling the list does not count
                             // as a swipe.
                             if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
                                        return false;
                         
                             if(e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {                                     
                                         PedidoItemClass it =(PedidoItemClass) m_adapter.getItem(lvi.pointToPosition((int)e1.getX(), (int) e1.getY()));
                             	        if(it!=null){
                                          if(it.getEsCombo()){
                                        	  borrarComboDelPedido(it.getPedidoID() ,it.getComboID());
                                          }
                                          else{
                                        	  deleteItem(it.getPedidoItemID());
                                          }
                                         }
                             }
                             else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                           	JustGoToEdit(e1);
                             }    
        } catch (Exception e) {
        }
        // Returning false leaves the event unconsumed; the list's touch listener ignores this
        // value anyway.
        return false;
    }

	/**
	 * The other gesture callbacks take no action; the false return values leave each event
	 * unconsumed.
	 */
	@Override
    public boolean onDown(MotionEvent e) {          
            return false;
    }

	@Override
    public void onLongPress(MotionEvent e) {
           
    }

	@Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return false;
    }

	@Override
    public void onShowPress(MotionEvent arg0) {
           
    }

	@Override
    public boolean onSingleTapUp(MotionEvent e) {
           
    		
            return false;
    }
    

	/**
	 * Restarts the printer service if it has dropped back to STATE_NONE. mService is null when
	 * initPrinter returned early or Bluetooth was off.
	 */
	@Override
    public synchronized void onResume() {
    super.onResume();
    
    if(functions.USES_BLUETOOTH_PRINTER){
		    if(mService!=null && mService.getState()==BluetoothService.STATE_NONE) {
		      mService.start();
		    }
    }
	}
    
	/**
	 * Stops the printer service so its connection does not outlive the screen.
	 */
	@Override
    public void onDestroy() {
    super.onDestroy();
    	if(functions.USES_BLUETOOTH_PRINTER){
	    	if (mService != null) mService.stop();
    	}
	} 


	/**
	 * The caller must pass "alta"; a null or non-numeric value makes Integer.valueOf throw. Edit
	 * mode also requires a numeric "pedidoid" extra.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pedido);
		usuario=new AndroidUser(getApplicationContext());
		
        esAlta=false;
        esModificacion=false;
        
        intent = getIntent();
        
        String alta=intent.getStringExtra("alta"); 
        

        
		if(Integer.valueOf(alta)==1){
			esAlta=true;
			esModificacion=false;
        }
        else{
        	esAlta=false;
        	esModificacion=true;
        }
        
        txtRazonSociallongClick=false;
        
        // Must run before the branches below, because they write into the views that this looks
        // up.
        linkControls();

        
		if(esAlta){
			clienteID=0;
			txtClienteID.setText("");
			txtDomicilio.setText("");
			txtRazonSocial.setText("Buscar Cliente!");
			btnFichaCliente.setImageResource(R.drawable.ic_menu_register);

			pedidoID=0;
			// The order row is inserted at once with client "0", so it exists in the database
			// before any client is picked.
			crearPedido();
		}
		else{
			pedidoID=Integer.valueOf(intent.getStringExtra("pedidoid"));
			modificarPedido();
		}

		// A user who is a client cannot search for other clients.
		if(usuario.getEsCliente()){
			btnBuscarCliente.setVisibility(View.INVISIBLE);
		}

		btnBuscarCliente.requestFocus();
		
		// Keeps the soft keyboard closed on entry, even though the observations field is editable.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		
		if(functions.getIspricesequenced()){
			textViewListaPre.setText("SECU");
		}else{
			textViewListaPre.setText("LISTA");
		}
		
		// Without printer support the print button is hidden and no Bluetooth work is done.
		if(functions.USES_BLUETOOTH_PRINTER){
			initPrinter();
		}else{
			btnImprimir.setVisibility(View.INVISIBLE);
		}

	}
	
	
	/**
	 * Opens the device picker; the chosen address comes back in onActivityResult under
	 * REQUEST_CONNECT_DEVICE.
	 */
	private void doPrinterConnect(){
		if(functions.USES_BLUETOOTH_PRINTER){
			Intent serverIntent = new Intent(this, DeviceListActivity.class);  
			startActivityForResult(serverIntent, REQUEST_CONNECT_DEVICE);
		}
	}
	

    /**
     * Loads the stored printer MAC from configDB; with none stored the print button is hidden.
     */
    private void initPrinter() {
        // Opens all five adapters just to read the one stored address from configDB.
        if(functions.USES_BLUETOOTH_PRINTER){
	    	openDatabases();
	    	printerMAC=configDB.select();
	    	closeDatabases();
	    	if(printerMAC==null || printerMAC=="" ){
	    		btnImprimir.setVisibility(View.INVISIBLE);
		    	return;
	    	}
			
				btnImprimir.setVisibility(View.VISIBLE);
				
			  
				// A device with no Bluetooth adapter keeps the button visible but disabled.
				mBluetoothAdapter=BluetoothAdapter.getDefaultAdapter();
			    if (mBluetoothAdapter== null) {
			      Toast.makeText(this, "Bluetooth no disponible", Toast.LENGTH_LONG).show();
			      btnImprimir.setEnabled(false);
			      return;
			    }
			    // mService is created only on this branch. When Bluetooth is off, the user is
			    // asked to enable it, and the result arrives under REQUEST_CONNECT_DEVICE.
			    if (mBluetoothAdapter.isEnabled()) {		      
			      mService=new BluetoothService(this, mHandler);			      
			      if(printerMAC==null || printerMAC=="" ){
			    	  btnImprimir.setEnabled(false);
				    	return;
			      }
			      // An address in the wrong format creates the service without connecting, and the
			      // button stays in whatever enabled state it already had.
			      if (BluetoothAdapter.checkBluetoothAddress(printerMAC)) { 
			            BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(printerMAC); 
			            mService.connect(device);
			            btnImprimir.setEnabled(true);
			        }
			    }else {
				      Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
				      startActivityForResult(enableBtIntent, REQUEST_CONNECT_DEVICE);
				}
			    

	        }
		}
    
    
    /**
     * getView stores each row's view as the tag of that row's edit button, so the row's hidden id
     * fields can be read from here.
     */
    public void onClickItemButton(View v){
    	launchEditItem((View) v.getTag());
    }
    
    /**
     * Opens the editor for the row under the point where the fling started; a point on no row
     * makes getItem throw, and onFling's catch ignores it.
     */
    private void JustGoToEdit(MotionEvent e1 ){
    	PedidoItemClass it =(PedidoItemClass) m_adapter.getItem(lvi.pointToPosition((int)e1.getX(), (int) e1.getY()));
    	if(it!=null){
    		launchEditItem(String.valueOf(it.getProductoID()),String.valueOf(it.getPedidoItemID()));
    	}
    }
    
    /**
     * Reads the product id and item id from the row's text fields; an empty product id makes
     * Integer.valueOf throw. Column 3 of the item row is the combo id and column 8 the combo
     * count. A positive combo id opens the combo editor; otherwise the product editor opens. Both
     * use request code 2, so the list and totals are rebuilt on return.
     */
    private void launchEditItem(View v){ 
		   TextView tvProductoID=(TextView)v.findViewById(R.id.txtPedidoItemProductoID);
		   TextView tvItemID=(TextView)v.findViewById(R.id.txtPedidoItemID);
		   String pid=tvProductoID.getText().toString();
		   String iid=tvItemID.getText().toString();
		   int productoID=Integer.valueOf(pid);
		   
		   
		   int comboID=0;
		   int cantidadCombos=0;


	   	    
			   openDatabases();
			   Cursor curItem=pedidoItemDB.select(iid);
			    // Only a single matching row is used; otherwise comboID stays 0 and the line is
			    // edited as a plain product.
			    if(curItem!=null && curItem.getCount()==1){
			  		comboID=curItem.getInt(3);
			  		cantidadCombos=curItem.getInt(8);
			    }
	   	   closeDatabases();
	   	   
		   if(comboID>0){
	        	Intent myIntent = new Intent(PedidoActivity.this, ComboCrearActivity.class);
	        	myIntent.putExtra("comboid", String.valueOf(comboID));
	        	myIntent.putExtra("vendedorid", String.valueOf(usuario.VendedorID));
	        	myIntent.putExtra("pedidoid", String.valueOf(pedidoID));
	        	myIntent.putExtra("cantidad", String.valueOf(cantidadCombos));
	        	myIntent.putExtra("clienteid",  String.valueOf(clienteID));
	        	myIntent.putExtra("clientelistaid", String.valueOf(clienteListaID));
	            startActivityForResult(myIntent, 2);
	    	}else{
			 Intent myIntent = new Intent(PedidoActivity.this, PedidoProductoActivity.class);

			 myIntent.putExtra("productoid", pid);
			 myIntent.putExtra("pedidoid", String.valueOf(pedidoID));
			 // The item id sent here is looked up again by product id among rows with combo
			 // argument 0, instead of being taken from the row's own id.
			 myIntent.putExtra("pedidoitemid", String.valueOf(buscarPedidoItemID(productoID)));
			 myIntent.putExtra("vendedorid",String.valueOf(usuario.VendedorID));
			 myIntent.putExtra("clienteid",  String.valueOf(clienteID));
			 
	    	 startActivityForResult(myIntent, 2);
	    	}
     }

    /**
     * Same flow as launchEditItem(View), starting from the ids of a swiped item instead of row
     * text fields.
     */
    private void launchEditItem(String pid, String iid){ 
		   int productoID=Integer.valueOf(pid);
		   
		   
		   int comboID=0;
		   int cantidadCombos=0;


	   		    
			   openDatabases();
	
			   Cursor curItem=pedidoItemDB.select(iid);
			    if(curItem!=null && curItem.getCount()==1){
			  		comboID=curItem.getInt(3);
			  		cantidadCombos=curItem.getInt(8);
			    }
	   		   closeDatabases();
	   		   
		   if(comboID>0){
	        	Intent myIntent = new Intent(PedidoActivity.this, ComboCrearActivity.class);
	        	myIntent.putExtra("comboid", String.valueOf(comboID));
	        	myIntent.putExtra("vendedorid", String.valueOf(usuario.VendedorID));
	        	myIntent.putExtra("pedidoid", String.valueOf(pedidoID));
	        	myIntent.putExtra("cantidad", String.valueOf(cantidadCombos));
	        	myIntent.putExtra("clienteid",  String.valueOf(clienteID));
	        	myIntent.putExtra("clientelistaid", String.valueOf(clienteListaID));
	            startActivityForResult(myIntent, 2);
			   }
			   else{
	                  Intent myIntent = new Intent(PedidoActivity.this, PedidoProductoActivity.class);
	
	                  myIntent.putExtra("productoid", pid);
	                  myIntent.putExtra("pedidoid", String.valueOf(pedidoID));
	                  myIntent.putExtra("pedidoitemid", String.valueOf(buscarPedidoItemID(productoID)));
	                  myIntent.putExtra("vendedorid",String.valueOf(usuario.VendedorID));
	                  myIntent.putExtra("clienteid",  String.valueOf(clienteID));
	                  
	            	  startActivityForResult(myIntent, 2);
			   }
    }


    
    /**
     * Returns column 0 of the first row matching this order and product with combo argument 0, or
     * 0 when there is none; the product screen then receives "0".
     */
    private long buscarPedidoItemID(int productoID){
    	long resp=0;
    	openDatabases();
    	Cursor curItem=pedidoItemDB.getPedidoItem(pedidoID, productoID,0);
    	if(curItem!=null && curItem.getCount()>0){
    		resp=curItem.getLong(0);
    	}
    	closeDatabases();
    	return resp;
    }
	
	/**
	 * Each call replaces the five adapter fields with newly opened instances. closeDatabases
	 * closes whichever instances the fields hold at the moment it runs.
	 */
	private void openDatabases(){
		productoDB=new VDDatabaseProductoAdapter(this); 
		productoDB.open();

		pedidoDB=new VDDatabasePedidoAdapter(this); 
		pedidoDB.open();

		pedidoItemDB=new VDDatabasePedidoItemAdapter(this); 
		pedidoItemDB.open();
		
		secuenciasDB=new VDDatabaseSecuenciasAdapter(this); 
		secuenciasDB.open();
		
		configDB=new VDDatabaseConfigAdapter(this);
		configDB.open();
	}
	
	private void closeDatabases(){
		productoDB.close();
		pedidoDB.close();
		pedidoItemDB.close();
		secuenciasDB.close();
		configDB.close();
	}
	
	/**
	 * Also wires every button and label to its handler.
	 */
	private void linkControls(){
		lvi=(ListView)findViewById(R.id.pedidoItemListView);
		
		final  GestureDetector detector = new GestureDetector(this,this);
        // Every touch on the list is also fed to the gesture detector. Returning false lets the
        // ListView go on handling scrolling and taps itself.
        lvi.setOnTouchListener(new View.OnTouchListener() {
                 public boolean onTouch(View view, MotionEvent e) {
                         detector.onTouchEvent(e); 
                         return false;
                 }
        });
		
		
		txtRazonSocial=(TextView)findViewById(R.id.pedidoTxtRazonSocial);
		createOnClickTxtRazonSocial();
		
		txtListaPrecio=(TextView)findViewById(R.id.txtListaPrecio);

		txtClienteID=(TextView)findViewById(R.id.pedidoTxtClienteID);
		txtDomicilio=(TextView)findViewById(R.id.pedidoTxtDomicilio);

		pedidoTotalPedido=(TextView)findViewById(R.id.pedidoTotalPedido);
		pedidoCantidadItems=(TextView)findViewById(R.id.pedidoCantidadItems);

		btnGuardar=(ImageButton)findViewById(R.id.pedidoBotonGuardar);
		createOnClickPedidoBotonGuardar();
		
		btnEliminar=(ImageButton)findViewById(R.id.pedidoBotonEliminar);
		createOnClickPedidoBotonEliminar();

		btnAgregar=(ImageButton)findViewById(R.id.pedidoBotonAgregar);
		createOnClickPedidoBotonAgregar();
		
		btnImprimir=(ImageButton)findViewById(R.id.pedidoBotonImprimir);
		createOnClickPedidoBotonImprimir();
		
		btnBuscarCliente=(ImageButton)findViewById(R.id.pedidoBotonBuscarCliente);
		createOnClickPedidoBotonBuscarCliente();

		btnFichaCliente=(ImageButton)findViewById(R.id.pedidoBotonFichaDatosCliente);
		createOnClickPedidoBotonFichaCliente();
		
		editTextObservaciones=(EditText)findViewById(R.id.pedidoEditTextObservaciones);

		textViewListaPre=(TextView)findViewById(R.id.textViewListaPre);
	}
	

	/**
	 * With pedidoID 0, the cursor keeps its previous value and the totals are not recalculated.
	 */
	private void fillItemsActual(){
		if(pedidoID>0){
			openDatabases();
				itemsActual=pedidoItemDB.selectItems(pedidoID);
			closeDatabases();
			recalculando();
		}		
	}

	/**
	 * Sums the current items into the total and count labels. Column 4 is the quantity, 5 the
	 * discount percent, 6 the subtotal and 3 the combo id. An empty cursor sets both to zero.
	 */
	private void recalculando(){
			double tot=0;
			int items=0;
			if(itemsActual.moveToFirst()){
				do{
					// Rows with zero quantity add nothing to the total but are still counted in
					// the items figure.
					if(itemsActual.getInt(4)>0){
						double ti;
						double bon=itemsActual.getDouble(5);
						double sub=itemsActual.getDouble(6);
						int cboid=itemsActual.getInt(3);
						
						// The discount applies only to non-combo rows. Example: subtotal 200 with
						// 10 percent gives 200 - 20 = 180, while a combo row with the same values
						// adds 200.
						if(bon > 0 && cboid <= 0){
							ti=sub-(((sub*bon)/100));
						}
						else{
							ti=sub;
						}
						tot=tot+ti;
					}
					items++;
				}while(itemsActual.moveToNext());
			}
				// The total is rounded half up to two decimals, so 12.345 is shown as "$12.35". A
				// total of zero or less is shown as "$0.00".
				if(tot>0){
					pedidoTotalPedido.setText("$"+String.valueOf(functions.round(tot, 2, BigDecimal.ROUND_HALF_UP)));
				}else{
					pedidoTotalPedido.setText("$"+"0.00");
				}
				if(items>0){
					pedidoCantidadItems.setText(String.valueOf(items));
				}else{
					pedidoCantidadItems.setText("0");
				}
	}
	

	/**
	 * Client search returns under request code 1 with the client id and price list id.
	 */
	private void createOnClickPedidoBotonBuscarCliente(){
     	btnBuscarCliente.setOnClickListener(new View.OnClickListener() {

    		public void onClick(View v) {
    			 Intent myIntent = new Intent(PedidoActivity.this, PedidoClienteActivity.class);
    	            myIntent.putExtra("sampleData", "This is Sample Data");
    	            startActivityForResult(myIntent, 1);
    		}
     	});
	}
	
	/**
	 * The client card returns under request code 5, which refreshes the map icon. The check
	 * amounts to clienteID > 0.
	 */
	private void createOnClickPedidoBotonFichaCliente(){
     	btnFichaCliente.setOnClickListener(new View.OnClickListener() {

    		public void onClick(View v) {
    			if(clienteID!=0 && clienteID>0){
		   			 Intent myIntent = new Intent(PedidoActivity.this, PedidoClienteInfoActivity.class);
		  			 myIntent.putExtra("clienteID", String.valueOf(clienteID));
		  			 startActivityForResult(myIntent, 5);
    			}
    		}
     	});
	}
	
	
	

	/**
	 * Leaves the screen only when a client is set and the observations pass validation.
	 */
	private void createOnClickPedidoBotonGuardar(){
     	btnGuardar.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if(clienteID!=0){
					if(saveDatosObservaciones()){
						 finish();
					}
				}else{
					avisoCliente();
				}
			}
     	});
	}
	
	private void avisoCliente(){
		functions.messageBoxCool("ERROR en CLIENTE", "Debe seleccionar algún cliente!", getApplicationContext(), PedidoActivity.this,2);
	}
	
	private void createOnClickPedidoBotonEliminar(){
     	btnEliminar.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				dialogSeguroEliminar();
			}
     	});
	}
	
	/**
	 * A confirmed deletion goes to deletePedido, which also closes the screen.
	 */
	private void dialogSeguroEliminar(){
		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, int which) {
		        switch (which){
		        case DialogInterface.BUTTON_POSITIVE:
		            deletePedido();
		     	   	break;
		        }
		    }
		};
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Seguro de eliminar?").setPositiveButton("Si", dialogClickListener)
		    .setNegativeButton("No", dialogClickListener).show();
	}
	
	/**
	 * The product search returns under request code 3. "clienteID" is put twice, and the second
	 * putExtra replaces the text-field value with the numeric field.
	 */
	private void createOnClickPedidoBotonAgregar(){
   		btnAgregar.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if(clienteID>0){
					 Intent myIntent = new Intent(PedidoActivity.this, PedidoBuscarProductoActivity.class);
					 myIntent.putExtra("pedidoID", String.valueOf(pedidoID));
					 myIntent.putExtra("vendedorID", String.valueOf(usuario.VendedorID));
					 myIntent.putExtra("clienteID", txtClienteID.getText().toString());
			            myIntent.putExtra("clienteListaID", String.valueOf(clienteListaID));			            
			            myIntent.putExtra("clienteID",  String.valueOf(clienteID));
			            startActivityForResult(myIntent, 3);
				}else{
					avisoCliente();
				}
			}
		});
	}
	
	/**
	 * Printing requires a client, since the ticket header prints the client's data.
	 */
	private void createOnClickPedidoBotonImprimir(){
   		btnImprimir.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(clienteID>0){
					 doPrintPedido();
				}else{
					avisoCliente();
				}
			}
		});
	}
	
	/**
	 * Takes the next number from the order table. When that is zero or less, it uses the user's
	 * stored number plus one; for example, a stored 41 gives 42. The local pedidoDB shadows the
	 * field of the same name.
	 */
	private void crearPedido(){
		VDDatabasePedidoAdapter pedidoDB=new VDDatabasePedidoAdapter(this); 
		pedidoDB.open();
		int newNumero=pedidoDB.selectNewPedidoNumero();
		if(newNumero<=0){
			numeroPedido=usuario.NumeroPedido;
			prefijoPedido=usuario.PrefijoPedido;
			numeroPedido=(numeroPedido+1);
		}
		else{
			numeroPedido=newNumero;
			prefijoPedido=usuario.PrefijoPedido;
		}
		// The order id is derived from the seller id and the number by functions.pedidoIDBuilder.
		pedidoID=functions.pedidoIDBuilder(usuario.VendedorID,numeroPedido);

		String pedidoid=String.valueOf(pedidoID);
		String clienteid="0";
		String prefijo=String.valueOf(prefijoPedido);
		String numero=String.valueOf(numeroPedido);
	
		String total="0";
		String observaciones="";
		String fecha=functions.getDateTime();
		fechaPedido = fecha;
		String sended="0";
		
		// The same timestamp fills three date arguments, and the sent flag starts at "0".
		pedidoDB.insert(pedidoid, clienteid, prefijo,numero, total, observaciones, fecha, fecha, fecha,sended);
		pedidoDB.close();
	}
	
	/**
	 * Order row columns used: 1 client, 2 prefix, 3 number, 5 observations, 6 date. The client
	 * labels and item list are filled after the row is read.
	 */
	private void modificarPedido(){
		VDDatabasePedidoAdapter pedidoDB=new VDDatabasePedidoAdapter(this); 
		pedidoDB.open();

		Cursor pedidoRow=pedidoDB.select(String.valueOf(pedidoID));
		numeroPedido=pedidoRow.getInt(3);
		prefijoPedido=pedidoRow.getInt(2);
		clienteID=pedidoRow.getInt(1);
		fechaPedido=pedidoRow.getString(6);
		String obs=pedidoRow.getString(5);
		editTextObservaciones.setText(obs);
		pedidoRow.close();
		pedidoDB.close();
		fillDatosCliente();
		fillListPedidoItems();
	}
	
	private void createOnClickTxtRazonSocial(){
		// The flag test skips the search while a long click is being handled.
		txtRazonSocial.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if(!txtRazonSociallongClick){
					 Intent myIntent = new Intent(PedidoActivity.this, PedidoClienteActivity.class);
			            myIntent.putExtra("sampleData", "This is Sample Data");
			            startActivityForResult(myIntent, 1);
				}
			   }
			});
		// Returning true consumes the long press, so no click follows it.
		txtRazonSocial.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View arg0) {
					txtRazonSociallongClick=true;
		            if(clienteID!=0 && clienteID>0){
			            Intent myIntent = new Intent(PedidoActivity.this, PedidoClienteInfoActivity.class);
			            myIntent.putExtra("clienteID", String.valueOf(clienteID));
			            startActivity(myIntent);
		            }
		            txtRazonSociallongClick=false;
		          return true;
				}
			});
		
		}
	
	/**
	 * Opens client search exactly like the click listener, under request code 1.
	 */
	public void pedidoTxtRazonSocial_OnClick(View v){
		 Intent myIntent = new Intent(PedidoActivity.this, PedidoClienteActivity.class);
         myIntent.putExtra("sampleData", "This is Sample Data");
         startActivityForResult(myIntent, 1);
	}
	
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);

        // Both extras must be numeric text. The client is saved into the order row before the
        // labels are refreshed.
        if(resultCode==RESULT_OK && requestCode==1)
        {
            String msg=data.getStringExtra("returnedData");
            String lid=data.getStringExtra("clienteListaID");
            
            clienteID=Integer.valueOf(msg);
            clienteListaID=Integer.valueOf(lid);
            
        	saveDatosCliente();
        	fillDatosCliente();
        }

        // Runs whatever the result code is, so cancelling an item or combo edit still reloads the
        // list.
        if(requestCode==2){
        	getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        	fillItemsActual();
        	fillListPedidoItems();
        	lvi.invalidateViews();
        }
        
        if(requestCode==3){
        	fillItemsActual();
        	fillListPedidoItems();
        	lvi.invalidateViews();
        	
        }
        
        if(requestCode==5){
        	fillLatLongIcon();
        }
        
        // The new MAC is stored only if the service reports STATE_CONNECTED right after connect() returns.
        // If connect() is still in progress at that point, the address is not saved.
        if(requestCode==REQUEST_CONNECT_DEVICE && resultCode==RESULT_OK){
        	String address=data.getExtras().getString(DeviceListActivity.EXTRA_DEVICE_ADDRESS);
        	if (BluetoothAdapter.checkBluetoothAddress(address)) { 
                BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address); 
                mService.connect(device);                
                // connect() may still be in progress when this check runs, in which case the
                // address is not saved.
                if(mService.getState()==BluetoothService.STATE_CONNECTED){
                	updatePrinterMAC(address);
                }
        	}
        }
    }
	
    /**
     * Replaces the stored printer address that initPrinter reads on the next start.
     */
    private void updatePrinterMAC(String mac){
        VDDatabaseConfigAdapter conf=new VDDatabaseConfigAdapter(getApplicationContext());
        conf.open();
        conf.update(mac);
        conf.close();
    }
	
	
	/**
	 * Writes only the client id into the order row; the price list is not stored here.
	 */
	private void saveDatosCliente(){
		VDDatabasePedidoAdapter pedidoDB=new VDDatabasePedidoAdapter(this); 
		pedidoDB.open();
		pedidoDB.updateCliente(String.valueOf(pedidoID), String.valueOf(clienteID));

		pedidoDB.close();
	}
	
	/**
	 * Saves the observations together with the total label text exactly as shown, "$" prefix
	 * included. Invalid text saves nothing, shows a warning and returns false.
	 */
	private boolean saveDatosObservaciones(){
		boolean resp=false;
		
		String text=editTextObservaciones.getText().toString();
		String ctotal=pedidoTotalPedido.getText().toString();
		if(functions.checkValidText(text)){
			VDDatabasePedidoAdapter pedidoDB=new VDDatabasePedidoAdapter(this); 
			pedidoDB.open();
			pedidoDB.updateObservaciones(String.valueOf(pedidoID),text ,ctotal);
			pedidoDB.close();
			resp=true;
		}else{
			avisoObservaciones();
		}
		return resp;	
	}
	
	private void avisoObservaciones(){
		functions.messageBoxCool("La observacion contiene caracteres inválidos. ", "Debe corregirla!", getApplicationContext(), PedidoActivity.this,2);
	}
	
	/**
	 * Back is always consumed here; the screen closes only when the observations save succeeds.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    if (keyCode == KeyEvent.KEYCODE_BACK) {
	     	if(saveDatosObservaciones()){
				 finish();
			}
	    	return true;
	    }
	    return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Only marks the order as deleted instead of removing the row. The screen closes whether or
	 * not the mark succeeded.
	 */
	private void deletePedido(){
		VDDatabasePedidoAdapter pedidoDB=new VDDatabasePedidoAdapter(this); 
		pedidoDB.open();
		boolean elim=pedidoDB.deleteMarkOnly(String.valueOf(pedidoID));
		
		if(elim){
		functions.messageBoxCool("PEDIDO ELIMINADO!", "", getApplicationContext(), PedidoActivity.this,2);
		}
		pedidoDB.close();		
		finish();
	}
	
	/**
	 * Client row columns used: 0 id, 1 name, 3 address, 6 price list, 11 latitude, 12 longitude.
	 * Labels change only when exactly one row matches.
	 */
	private void fillDatosCliente(){
		VDDatabaseClienteAdapter clienteDB=new VDDatabaseClienteAdapter(this); 
		clienteDB.open();
		
		openDatabases();
		
		Cursor curcli=clienteDB.select(String.valueOf(clienteID));

			if(curcli.getCount()==1){
				txtClienteID.setText(curcli.getString(0));
				txtRazonSocial.setText(curcli.getString(1));
				txtDomicilio.setText(curcli.getString(3));
				// The 1 is overwritten at once by the client's own list id.
				clienteListaID=1;
				clienteListaID=curcli.getInt(6);
				if(functions.getIspricesequenced()){
					String t=secuenciasDB.selectDescripcion(String.valueOf(clienteListaID));
					// A trimmed description longer than 5 characters is cut to its first 4. A
					// 9-character description shows 4 characters, while a 5-character one shows
					// whole.
					if(t.trim().length()>5){
						t=t.substring(0, 4);
					}
					txtListaPrecio.setText(t.trim());
				}else{
					if(functions.getIsRemoteSqlDatabase()){
						txtListaPrecio.setText("Lis "+String.valueOf(clienteListaID).trim());
					}
					else{
						// Only list ids 1 to 4 have a label here; any other id leaves the previous
						// text in place.
						if(clienteListaID==1){
							txtListaPrecio.setText("Gen");
						}
						if(clienteListaID==2){
							txtListaPrecio.setText("L1");
						}
						if(clienteListaID==3){
							txtListaPrecio.setText("L2");
						}
						if(clienteListaID==4){
							txtListaPrecio.setText("L3");
						}
					}
				}
		        
		        double lat=curcli.getDouble(11);
				double lng=curcli.getDouble(12);
				// The icon is green only when both coordinates are non-zero; a zero in either one
				// shows red.
				if(lat != 0 && lng != 0){
					btnFichaCliente.setImageResource(R.drawable.ic_btn_infomap_green);
				}
				else{
					btnFichaCliente.setImageResource(R.drawable.ic_btn_infomap_red);
				}
		        
			}
			curcli.close();

		clienteDB.close();
		closeDatabases();
	}
	
	/**
	 * Same lookup as fillDatosCliente, but it refreshes only the map icon after the client card
	 * returns.
	 */
	private void fillLatLongIcon(){
		VDDatabaseClienteAdapter clienteDB=new VDDatabaseClienteAdapter(this); 
		clienteDB.open();
		
		openDatabases();
		
			Cursor curcli=clienteDB.select(String.valueOf(clienteID));

			if(curcli.getCount()==1){
		        double lat=curcli.getDouble(11);
				double lng=curcli.getDouble(12);
				if(lat != 0 && lng != 0){
					btnFichaCliente.setImageResource(R.drawable.ic_btn_infomap_green);
				}
				else{
					btnFichaCliente.setImageResource(R.drawable.ic_btn_infomap_red);
				}
		        
			}
			curcli.close();

		clienteDB.close();
		closeDatabases();
	}
	
	/**
	 * Reloads the items, then builds a new adapter each time, so rows come out in cursor order.
	 * Rows with a product id of 0 or less are skipped, although recalculando still counts them.
	 */
	private void fillListPedidoItems(){
		fillItemsActual();
		openDatabases();
		if(itemsActual.getCount()>= 0){
			m_adapter=new PedidoItemAdapter();
			lvi.setAdapter(m_adapter);
			
				if (itemsActual.moveToFirst()){
					do {
						int prid=itemsActual.getInt(2);
						if(prid>0){
							Cursor curProd;
							// Combo product ids and plain product ids are read through different
							// product queries.
							if(!functions.isComboProductoID(prid)){
								curProd=productoDB.selectProductoConPrecio(String.valueOf(prid));
							}
							else{
								curProd=productoDB.selectUnComboConPrecio(String.valueOf(prid));
							}
							
							ProductoClass prod=new ProductoClass(curProd, clienteID);
							
							long piid=itemsActual.getLong(0);
							int pid=itemsActual.getInt(1);
							int cbid=itemsActual.getInt(3);
							int cant=itemsActual.getInt(4);
							double boni=itemsActual.getDouble(5);
							double st=itemsActual.getDouble(6);
							
							
							double prec=0;
							// With a remote database the price comes from the sequenced price
							// table for the client's list; otherwise from item column 7.
							if(functions.getIsRemoteSqlDatabase()){
								prec=secuenciasDB.selectPrecioSecuenciado(String.valueOf(prid), String.valueOf(clienteListaID));
							}else{
								prec=itemsActual.getDouble(7);
							}
							
							int ccbo=itemsActual.getInt(8);
							int grp=itemsActual.getInt(9);
							
							// esCombo false only makes getTotalItem recompute the subtotal; getEsCombo
							// reads the combo id, so a left swipe on a combo line still deletes the
							// whole combo.
							boolean esCombo=false;
							
							PedidoItemClass it=new PedidoItemClass(piid, pid, prid, cbid, cant, boni, prec, st, prod,ccbo,grp,clienteID,esCombo);
							
							m_adapter.addItem(it);
						}
					} while (itemsActual.moveToNext());
				}
		}
		closeDatabases();
	}
	
    /**
     * Created while the activity is built on the main thread, so these UI updates run on that
     * thread. Connection loss or failure disables printing until initPrinter runs again.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MESSAGE_STATE_CHANGE:						
                    break;
            case MESSAGE_TOAST:        	
                Toast.makeText(getApplicationContext(),	msg.getData().getString(TOAST),Toast.LENGTH_SHORT).show();
            	break;
            case MESSAGE_WRITE:
                break;
            case MESSAGE_CONNECTION_LOST:
            	btnImprimir.setEnabled(false);
            	Toast.makeText(getApplicationContext(), "La conexion se perdio", Toast.LENGTH_SHORT).show();
                break;
            case MESSAGE_UNABLE_CONNECT:
            	btnImprimir.setEnabled(false);
            	Toast.makeText(getApplicationContext(), "imposible conectar", Toast.LENGTH_SHORT).show();
                break;
            }
        }
    };
	
    /**
     * Empty text sends nothing; text is encoded with GBK before writing.
     */
    private void SendDataString(String data)
	{

    	if (mService.getState() != BluetoothService.STATE_CONNECTED)
		{
			Toast.makeText(this, "NO CONECTADO", Toast.LENGTH_SHORT).show();
        	return;
		}
		
		if (data.length() > 0)
		{
			try
			{
				mService.write(data.getBytes(CHINESE));
			}
			catch (UnsupportedEncodingException e)
			{
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * While not connected, each call shows a toast and drops its bytes, so a print job shows one
	 * toast per line.
	 */
	private void SendDataByte(byte[] data)
	{		
    	if (mService.getState() != BluetoothService.STATE_CONNECTED)
		{
			Toast.makeText(this, "NO CONECTADO", Toast.LENGTH_SHORT).show();
        	return;
		}
    	
		mService.write(data);
		
	}
    
	/**
	 * Builds the ticket header by filling placeholders: the date line, the time, the control
	 * number, then the client id, name and address, each value preceded by a separately styled
	 * label.
	 */
	private void printMembrete(String dd, String mm, String aaaa, String hh,
			String mmm, String ss, String cliente, String domicilio, String prefijo, String numero, String clienteid){
		String prefijo1 = functions.padL(prefijo.trim(),"0", 4);
		
		String numero1=functions.padL(numero.trim(),"0", 8);
		    
		String linnum="         CONTROL: <PRE>-<NUM>\n".replace("<PRE>", prefijo1).replace("<NUM>", numero1);
		
		String lin1="<DD>/<MM>/<AAAA>     ".replace("<DD>",dd).replace("<MM>", mm).replace("<AAAA>", aaaa);
		String lin1_1="<HH>:<MMM>:<SS>\n".replace("<HH>",hh).replace("<MMM>",mmm).replace("<SS>",ss);
		
		String cli = "CLIENTE: ";
		String lin2="<CLIENTE>\n".replace("<CLIENTE>",clienteid);
		
		String clinom = "NOM: ";
		String lin4="<NOM>\n".replace("<NOM>",cliente);
		
		String dom = "DOM: ";
		String lin3="<DOMICILIO>\n".replace("<DOMICILIO>", domicilio);
		
		
		SendDataByte(PrinterCommand.POS_Print_Text(lin1, CHINESE, 0, 1, 1, 1));
		SendDataByte(PrinterCommand.POS_Print_Text(lin1_1, CHINESE, 0, 0, 0, 0));
		SendDataByte(PrinterCommand.POS_Print_Text(linnum, CHINESE, 0, 0, 0, 0));
		SendDataByte(PrinterCommand.POS_Print_Text(cli, CHINESE, 0, 0, 0, 1));
		SendDataByte(PrinterCommand.POS_Print_Text(lin2, CHINESE, 0, 0, 0, 0));
		SendDataByte(PrinterCommand.POS_Print_Text(clinom, CHINESE, 0, 0, 0, 1));
		SendDataByte(PrinterCommand.POS_Print_Text(lin4, CHINESE, 0, 0, 0, 0));
		SendDataByte(PrinterCommand.POS_Print_Text(dom, CHINESE, 0, 0, 0, 1));
		SendDataByte(PrinterCommand.POS_Print_Text(lin3, CHINESE, 0, 0, 0, 0));

		printLineaSeparadora();
	}
	
	private void prinNumeroOperacion(){
	}
	
	/**
	 * Closes every section of the ticket.
	 */
	private void printLineaSeparadora(){
		String lin="-------------------------------\n";
		SendDataByte(PrinterCommand.POS_Print_Text(lin, CHINESE, 0, 0, 0, 0));
	}
	
	/**
	 * The column header matches the item line layout built in printItem.
	 */
	private void printTitulosItems(){
		String lin1="CODIGO\n";
		String lin2="DESCRIPCION\n";
		String lin3="CANT. PRECIO     DESC. TOTAL    \n";
		SendDataByte(PrinterCommand.POS_Print_Text(lin1, CHINESE, 0, 1, 0, 0));
		SendDataByte(PrinterCommand.POS_Print_Text(lin2, CHINESE, 0, 1, 0, 0));
		SendDataByte(PrinterCommand.POS_Print_Text(lin3, CHINESE, 0, 0, 0, 0));
		printLineaSeparadora();
	}
	
	/**
	 * Descriptions longer than 32 characters are cut to 32. A discount of "0" prints 6 blanks so
	 * the subtotal column stays aligned.
	 */
	private void printItem(String codigo, String descripcion, String cantidad, String precio, String bonif, String st){
		String cantidad1=functions.padL(cantidad," ", 5);
		String precio1=functions.padL("$"+precio,"", 9);
		String bonif1;
		if("0".equals(bonif)){
			bonif1="      ";
		}else{
			bonif1=functions.padL(bonif+"%"," ", 6);
		}
		
		String descripcion1=descripcion.trim();
		
		if(descripcion1.length()>32){
			descripcion1=descripcion1.substring(0, 32);
		}
		String st1=functions.padL("$"+st," ", 9);
		
		String cod=codigo+"\n";
		
		String des=descripcion1+"\n";
		
		String ite=cantidad1+" "+precio1+" "+bonif1+" "+st1+"\n";
		
		SendDataByte(PrinterCommand.POS_Print_Text(cod, CHINESE, 0, 0, 0, 0));
		SendDataByte(PrinterCommand.POS_Print_Text(des, CHINESE, 0, 0, 0, 0));
		SendDataByte(PrinterCommand.POS_Print_Text(ite, CHINESE, 0, 0, 0, 0));
		
		printLineaSeparadora();
	}
	
	/**
	 * The trailing blank lines and short rule mark the end of the ticket.
	 */
	private void printTotal(String total){
		String lin1="TOTAL:   ";
		
		String lin2="  "+functions.padL(total,"", 11)+"\n\n\n";
		SendDataByte(PrinterCommand.POS_Print_Text(lin1, CHINESE, 0, 0, 1, 0));
		SendDataByte(PrinterCommand.POS_Print_Text(lin2, CHINESE, 0, 1, 0, 0));
		String lin="------\n";
		SendDataByte(PrinterCommand.POS_Print_Text(lin, CHINESE, 0, 0, 0, 0));
	}
	
	/**
	 * The substrings need fechaPedido to hold at least 19 characters; shorter text makes substring
	 * throw before anything is printed.
	 */
	private void doPrintPedido(){
		 openDatabases();

			String tk_fecha = String.valueOf(fechaPedido);	
		String dd=tk_fecha.substring(8,10);
		String mm=tk_fecha.substring(5,7);
		String aaaa=tk_fecha.substring(0,4);
		String hh=tk_fecha.substring(11,13);
		String mmm=tk_fecha.substring(14,16);
		String ss=tk_fecha.substring(17,19);

		  String cli = String.valueOf(txtRazonSocial.getText()).trim();
		  String dom = String.valueOf(txtDomicilio.getText()).trim();
		  String pre = String.valueOf(prefijoPedido).trim();
		  String num = String.valueOf(numeroPedido).trim();
		  String cliid = String.valueOf(clienteID);
	
		printMembrete(dd, mm, aaaa, hh, mmm, ss, cli, dom, pre, num, cliid);
		printTitulosItems();

		Cursor mCursor=pedidoItemDB.selectItemsParaImprimir(String.valueOf(pedidoID));

		if (mCursor.moveToFirst()){		
           do {			
            	// Print cursor columns: 0 code, 1 description, 2 quantity, 3 discount, 4 subtotal,
            	// 5 price. Note that printItem takes the price before the discount.
            	String cod=mCursor.getString(0);
            	String des=mCursor.getString(1);
            	String can=mCursor.getString(2);
            	String bon=mCursor.getString(3);
            	String sub=mCursor.getString(4);
            	String prec=mCursor.getString(5);
            	printItem(cod, des, can, prec, bon, sub);
            } while (mCursor.moveToNext());
         }			

		// The total is taken from the on-screen label, so it already carries the "$" prefix and
		// the rounding done in recalculando.
		String tot = String.valueOf(pedidoTotalPedido.getText());
		// The total comes from the on-screen label, so it already carries the "$" prefix and the
		// rounding done in recalculando.
		printTotal(tot);

		closeDatabases();
	}
	
	/**
	 * Backs the item ListView. Rows with a positive combo id report a separate view type, but both
	 * types inflate the same layout and differ only in background and the combo caption.
	 */
	private class PedidoItemAdapter extends BaseAdapter {
		private static final int TYPE_PRODUCTO = 0;
		private static final int TYPE_COMBO = 1;
		private static final int TYPE_MAX_COUNT = TYPE_COMBO + 1;
		
		private ArrayList<PedidoItemClass> items=new ArrayList<PedidoItemClass>();
		/**
		 * Always equal to items.size(), so addItem appends to the end.
		 */
		private int myposition=0;
		private LayoutInflater mInflater;
			
		public PedidoItemAdapter(){
			super();
			mInflater=(LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		public void addItem(final PedidoItemClass it){
			items.add(myposition, it);
			myposition++;
			notifyDataSetChanged();
		}
		
	    @Override
	    public int getItemViewType(int position) {
	        return (items.get(position).getComboID()>0)?TYPE_COMBO:TYPE_PRODUCTO;
	    }

	    @Override
	    public int getViewTypeCount() {
	        return TYPE_MAX_COUNT;
	    }		
		
		public int getCount() {
			return items.size();
		}

		public Object getItem(int pos) {
			return items.get(pos);
		}

		/**
		 * The position doubles as the id; the real item id lives in the row's hidden text field.
		 */
		public long getItemId(int pos) {
			return pos;
		}

		public View getView(int position, View convertView, ViewGroup parent){
			View v=convertView;
			int type=getItemViewType(position);
			
			// A recycled view is reused as it is, and every field is rewritten below.
			if(v==null){
				switch (type) {
		        case TYPE_PRODUCTO:
					v=mInflater.inflate(R.layout.pedidoitemlistviewrow, null);
		            break;
		        case TYPE_COMBO:
					v=mInflater.inflate(R.layout.pedidoitemlistviewrow, null);
		            break;
				}
			}
			
			PedidoItemClass o=items.get(position);
			if(o!=null){
				TextView tvDE=(TextView)v.findViewById(R.id.txtPedidoItemDescripcion);
				TextView tvPID=(TextView)v.findViewById(R.id.txtPedidoItemProductoID);
				TextView tvCA=(TextView)v.findViewById(R.id.txtPedidoItemCantidad);
				TextView tvPU=(TextView)v.findViewById(R.id.txtPedidoItemPrecio);
				TextView tvST=(TextView)v.findViewById(R.id.txtPedidoItemSubTotal);
				TextView tvBO=(TextView)v.findViewById(R.id.txtPedidoItemBonificacion);
				TextView tvTI=(TextView)v.findViewById(R.id.txtPedidoTotalItem);
				TextView tvPIID=(TextView)v.findViewById(R.id.txtPedidoItemID);
				TextView txtDescripcionCombo=(TextView)v.findViewById(R.id.txtDescCombo);
				LinearLayout ly=(LinearLayout)v.findViewById(R.id.linearLayout2);
				
				// For combo rows the combo table is opened and closed on every redraw to fetch the
				// caption.
				if(o.getComboID()>0){

					ly.setBackgroundResource(R.drawable.pedidos_items_background_combo);
					VDDatabaseComboAdapter cbo=new VDDatabaseComboAdapter(getApplicationContext());
					cbo.open();
					int cboid=o.getComboID();
					String sid=String.valueOf(cboid);
					String nombre="CBO:"+sid+"-"+cbo.selectDescripcion(sid);
					cbo.close();
					txtDescripcionCombo.setText(nombre);
				}else{
					ly.setBackgroundResource(R.drawable.pedidos_items_background_producto);
					txtDescripcionCombo.setText("");
				}
				if(tvDE!=null){	
					tvDE.setText(o.getProducto().getDescripcionLarga().trim());
				}
				if(tvPID!=null){
					tvPID.setText(String.valueOf(o.getProductoID()));
				}
				if(tvCA!=null){
					tvCA.setText(String.valueOf(o.getCantidad()));
				}
				if(tvPU!=null){
					tvPU.setText(String.valueOf(functions.round(o.getPrecio(),2,BigDecimal.ROUND_HALF_UP)));
				}
				if(tvST!=null){
					tvST.setText(String.valueOf(o.getSubTotal()));
				}
				if(tvBO!=null){
					// A zero discount shows blank rather than "0%".
					if(o.getBonificacion()==0){
						tvBO.setText("");
					}
					else{
						tvBO.setText(String.valueOf(o.getBonificacion())+"%");
					}
				}
								
				if(tvTI!=null){
					tvTI.setText(String.valueOf(o.getTotalItem()));
				}
				if(tvPIID!=null){
					tvPIID.setText(String.valueOf(o.getPedidoItemID()));
				}
				// onClickItemButton finds the row's fields through the edit button's tag.
				v.findViewById(R.id.pedidoItemBotonEditar).setTag(v);
			}
			return v;
		}
	}
	
	
	
}
