/*
 * Lists the pedidos stored on the device, marks the ones the web service confirms and lets the
 * user delete only those. Refresh runs VerificarPedidos, which works off the UI thread: it checks
 * the service, sends each pedido's id and count, and keeps a recognised reply in webdata. Back on
 * the UI thread, fillListItems rebuilds the list. checkPedido reads webdata to mark rows, to
 * enable delete-all through eliminarPedidos, and to choose which rows deleteAllPedidos removes,
 * after which a new refresh runs. Each method that reads the database opens both adapters and
 * closes them before it returns.
 */
package net.quavato.vdapp;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class SettingsDataActivity extends Activity{
	private ImageButton btnRefresh;
	private ImageButton btnVolver;
	private ListView lvi;
	private SettingsDataAdapter m_adapter;
	private ImageButton btnDeleteAll;
	private VDDatabasePedidoAdapter pedidoDB;
	private VDDatabasePedidoItemAdapter pedidoItemDB;
	private AndroidUser usuario;
	/**
	 * True once fillListItems finds a confirmed pedido; it sets the enabled state of btnDeleteAll.
	 */
	private boolean eliminarPedidos; 
	/**
	 * Last web reply that passed verificarPedidosConServicio's check, or empty; every confirmation
	 * lookup reads it.
	 */
	private String webdata;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settingsdatos); 
        // The orientation comes from the application object, so this screen follows the app-wide
        // setting.
        functions.setActivityOrientation(this, ((MyApp) this.getApplicationContext()).getScreenOrientation());
        // Must be non-null before checkPedido runs, because checkPedido calls trim on it; empty
        // means no pedido counts as confirmed.
        webdata = "";    
        eliminarPedidos = false;
        linkControls();
    }
	/**
	 * Runs network calls on the calling thread, which is VerificarPedidos' background thread.
	 */
	private Boolean checkWebServiceConnection(){
		Boolean resp = false;
		SyncServiceVD ss = new SyncServiceVD();
		String sconn = ss.checkServiceAlive();
		// A reply containing 'Alive' anywhere counts as reachable.
		if (sconn.contains("Alive"))
			resp = true;
		return resp;											
	}
	private void linkControls(){
		btnRefresh = (ImageButton) findViewById(R.id.btnRefresh);
		createOnClickListenerBtnRefresh();
		btnDeleteAll = (ImageButton) findViewById(R.id.btnDeleteAll);
		createOnClickListenerBtnDeleteAll();
		// Stays disabled until fillListItems finds at least one confirmed pedido.
		btnDeleteAll.setEnabled(false);
		btnVolver= (ImageButton) findViewById(R.id.btnVolver);
		createOnClickListenerBtnVolver();
		lvi= (ListView) findViewById(R.id.listView1);
	}	
	private void createOnClickListenerBtnRefresh(){
		btnRefresh.setOnClickListener(new View.OnClickListener(){
		    @Override
		    public void onClick(View arg0) {	
		    	refreshPedidos();
		    }
		});		
	}			
	private void createOnClickListenerBtnDeleteAll(){
		btnDeleteAll.setOnClickListener(new View.OnClickListener(){
		    @Override
		    public void onClick(View arg0) {	
		    	deleteAllPedidos();
		    }
		});		
	}	
	private void notifySinConexion(){
		functions.messageBoxCool("NO HAY CONEXION!", "No se puede conectar con " + functions.getDomainName(), getApplicationContext(), SettingsDataActivity.this, 3);		
	}	
	private void avisoSinVerificar(){
		functions.messageBoxCool("SIN VERIFICAR!", "No es posible verificar pedidos con el servicio web en " + functions.getDomainName(), getApplicationContext(), SettingsDataActivity.this, 3);		
	}	
	private void avisoSinPedidos(){
		functions.messageBoxCool("NO HAY PEDIDOS PARA VERIFICAR!", "Base de datos sin ordenes de pedido", getApplicationContext(), SettingsDataActivity.this, 2);		
	}
	private void createOnClickListenerBtnVolver(){
		btnVolver.setOnClickListener(new View.OnClickListener(){
		    @Override
		    public void onClick(View arg0) {			
		    	finish();
		    }
		});				
	}
	/**
	 * Opens both adapters; each caller pairs it with closeDatabases.
	 */
	private void openDatabases(){
		pedidoDB = new VDDatabasePedidoAdapter(this);
		pedidoDB.open();
		pedidoItemDB = new VDDatabasePedidoItemAdapter(this);
		pedidoItemDB.open();			
	}
	private void closeDatabases() {
		pedidoDB.close();
		pedidoItemDB.close();
	}
	private void refreshPedidos(){
		// Each call starts a new task; deleteAllPedidos also calls it to re-check what is left.
		new VerificarPedidos().execute();
	}
	/**
	 * The alive check and the verification go to the web service off the UI thread (Android
	 * refuses network there); the list is filled, or the reason told, back on it.
	 */
	private class VerificarPedidos extends AsyncTask<Void, Void, Integer> {
		/**
		 * Encodes the outcome for onPostExecute: 0 when the service is unreachable, 1 when the
		 * verification reply was not recognised, and 2 when webdata holds the reply and the list
		 * can be rebuilt.
		 */
		protected Integer doInBackground(Void... params) {
			if (!checkWebServiceConnection())
				return 0;
			return verificarPedidosConServicio() ? 2 : 1;
		}
		protected void onPostExecute(Integer resp) {
			if (resp == 0)
				notifySinConexion();
			else if (resp == 2)
				fillListItems();
			else
				avisoSinVerificar();
		}
	}
	/**
	 * Serialises each pedido as its column-0 id and column-2 count under a running record number.
	 * Two rows (7, 3) and (9, 1) give
	 * '<regs>2</regs><r1><p>7</p><c>3</c></r1><r2><p>9</p><c>1</c></r2>'. With no rows the result
	 * is empty.
	 */
	private String pedidoConItemsToString(){
		String resp = "";
		openDatabases();
		Cursor cur = pedidoDB.selectCodesForSettingsDataItemsListView();
	       if (cur != null) {
	    	   if  (cur.moveToFirst()) {
	    		   resp = "<regs>" + String.valueOf(cur.getCount()) + "</regs>";
	    		   int regcount = 1; 
	   			   do{
	   				   int pedid = cur.getInt(0);
	   	               int canti = cur.getInt(2);
	   	               String crec = String.valueOf(regcount);
	   	               resp = resp + 
	   	            		   "<r" + crec + ">" +
	   	            		   "<p>" + String.valueOf(pedid)+ "</p>" +   
	   	            		   "<c>" + String.valueOf(canti)+ "</c>"+ 
	   	            		   "</r" + crec + ">";
	   	               regcount++;
	   			   }
	   			   while (cur.moveToNext()); 
	   		   }
	    	   cur.close();
	       }			
		closeDatabases();
		return resp;
	}
	private boolean verificarPedidosConServicio(){
		boolean resp = false;
		webdata = "";
		SyncServiceVD ss = new SyncServiceVD();
		// Runs on VerificarPedidos' background thread, so both the database read and the web call
		// stay off the UI thread.
		String datapedidos = pedidoConItemsToString();
		String resultado = ss.verifyPedidosEnWeb(datapedidos);	
		// Only a <regs> list or "NINGUNO" counts as verified; anything else (verifyPedidosEnWeb
		// returns its error text instead of throwing) leaves webdata empty, so checkPedido then
		// matches nothing.
		if (resultado.contains("<regs>") || resultado.contains("NINGUNO")){
			webdata = resultado;
			resp = true;
		}
		return resp;
	}
	/**
	 * Linear lookup of id among the p values of records r1 to rN, where N is the regs count. With
	 * webdata holding records 7 and 9, checkPedido(9) reads 7, then 9, and returns true; an empty
	 * webdata or a 'NINGUNO' reply returns false. It re-reads webdata on every call and is called
	 * once per row in fillListItems and on every getView.
	 */
	private boolean checkPedido(int id){
		boolean resp = false;
		if (webdata.trim().length() > 0){
			if (webdata.contains("NINGUNO")) 
				return resp;
			String cregistros = functions.extractTag(webdata, "regs");
			int registros = Integer.valueOf(cregistros);
			if (registros > 0){
				for(int i=0; i<registros;i++){
					String cped = functions.extractTag(functions.extractTag(webdata, "r" + String.valueOf(i+1)), "p");
					int pedweb = Integer.valueOf(cped);
					if (pedweb == id) return true; 
				}
			}
		}		
		return resp;
	}
	/**
	 * Runs on the UI thread and deletes only the pedidos the last reply confirmed; the refresh
	 * that follows re-verifies and rebuilds the list from what remains.
	 */
	private void deleteAllPedidos(){		
		openDatabases();
		int pedid = 0;
		Cursor cur = pedidoDB.selectCodesForSettingsDataItemsListView();
	       if (cur != null) {
	    	   if  (cur.moveToFirst()) {
	    		   do{
	    			   pedid = cur.getInt(0);
	    			   if (checkPedido(pedid))
	    				   pedidoDB.delete(String.valueOf(pedid));
	    		   }
	    		   while (cur.moveToNext()); 
	    	   }
	    	   cur.close();
	       }		
		closeDatabases();
		refreshPedidos();
	}
	/**
	 * Replaces the list with a new adapter filled from the database, one item per row, and
	 * recomputes eliminarPedidos from scratch.
	 */
	private void fillListItems() {
		openDatabases();
		int pedid = 0;
		int cant = 0;
		int cantitems = 0;
		String nombre;
		String cfech;
		int cEnviado = 0;
        m_adapter = new SettingsDataAdapter();
        eliminarPedidos = false;
        lvi.setAdapter(m_adapter);
        Cursor itemsActual = pedidoDB.selectAllForSettingsDataItemsListView();
        if (itemsActual != null && itemsActual.moveToFirst()) {
 			   do{
	               pedid = itemsActual.getInt(0);
	               cEnviado = itemsActual.getInt(1);
	               cant = itemsActual.getInt(2);
	               itemsActual.getInt(3);
	               cfech = itemsActual.getString(4);
	               nombre = itemsActual.getString(5); 
	               cantitems = itemsActual.getInt(6); 
	               SettingsDataItemClass it = new SettingsDataItemClass();
	        	   it.setPedidoID(pedid);
	        	   it.setNombre(nombre);
	        	   it.setCantidadItems(cantitems);
	        	   it.setEstaEnInternet(false);
	        	   it.setExtra(cfech);
	        	   m_adapter.addItem(it);
 			       if (checkPedido(pedid))
 			    	   eliminarPedidos = true; 
 			   }
 			   while (itemsActual.moveToNext());
        } 	   
 	    else avisoSinPedidos();
        btnDeleteAll.setEnabled(eliminarPedidos);
        if (itemsActual != null) itemsActual.close();
        closeDatabases();
	} 
	/**
	 * Backs the ListView with an in-memory list; items are added in order and each add refreshes
	 * the view.
	 */
	private class SettingsDataAdapter extends BaseAdapter{
        private ArrayList<SettingsDataItemClass> items = new ArrayList<SettingsDataItemClass>();		
        private int myposition = 0;	        
	    private LayoutInflater mInflater;		
        public SettingsDataAdapter() { 	        	
 		   mInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        public void addItem(SettingsDataItemClass it) { 
        	// myposition always equals the list size because addItem is the only writer, so each
        	// item is appended.
        	items.add(myposition, it);
		    myposition++;	        	
        	this.notifyDataSetChanged(); 
        }
        public int getCount() {
        	return items.size();
        }
        public Object getItem(int pos) { 
            return items.get(pos);
        }
        /**
         * The position doubles as the id.
         */
        public long getItemId(int pos) {
            return pos;
        }
        //Vista de cada renglon
        public View getView(int position, View convertView, ViewGroup parent) { 
            // Reuses a recycled row view when the ListView supplies one and inflates a new row
            // otherwise.
            View v = convertView; 
            if (v == null) {
		    	v = mInflater.inflate(R.layout.settingsdatositem, null);
		     }
            //Objeto (item)
            final SettingsDataItemClass o = items.get(position);
            if (o != null) {
            	final TextView tNombre = (TextView)v.findViewById(R.id.txtNombre);
            	final TextView tPedidoID = (TextView)v.findViewById(R.id.txtPedidoID);
            	final TextView tExtra = (TextView)v.findViewById(R.id.txtExtra);
            	final ImageView tImage = (ImageView) v.findViewById(R.id.localImage);
            	final ImageView tInternetImage = (ImageView) v.findViewById(R.id.internetImage);
                if (tNombre  != null){ tNombre.setText(o.getNombre());}                         
                if (tPedidoID  != null){ tPedidoID.setText(String.valueOf(o.getPedidoID()));}
                if (tExtra  != null){ tExtra.setText(o.getExtra());}
                if (tImage  != null){ 
                	tImage.setTag(v);
                }
                // The internet icon shows only for web-confirmed pedidos and the local icon is
                // always hidden.
                if (checkPedido(o.getPedidoID())){
                	tInternetImage.setVisibility(View.VISIBLE);
                	tImage.setVisibility(View.INVISIBLE);
                }else{
                	tInternetImage.setVisibility(View.INVISIBLE);
                	tImage.setVisibility(View.INVISIBLE);
                }                    
            }
            return v;
        }
 }	
}
