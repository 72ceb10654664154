/*
 * Lists the orders kept in the local order database and lets the user open one, start a new one or
 * go to the new-client screen. fillList reads every order row into a fresh array adapter. It runs
 * on each resume, and again when the order screen returns RESULT_OK for request code 1. Each row's
 * edit button carries its row view as a tag, so launchPedido can read the order ID back out of
 * that row's date text. crearPedido picks the next order number and saves it on the user object.
 * It then inserts a zero-total order row, may log a GPS fix, and opens the order screen with the
 * same request code.
 */
package net.quavato.vdapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.UUID;

public class PedidosActivity extends Activity
{
	/**
	 * Replaced with a new adapter on every fillList call.
	 */
	private BuscarPedidosAdapter m_adapter;
	private MyApp appState;
	private ListView lvx;
	private ImageButton pedidosBotonNuevopedido;
	private ImageButton pedidosBotonVolver;
	/**
	 * Built in onCreate; it supplies client mode, seller ID, order prefix and the stored order
	 * counter.
	 */
	private AndroidUser usuario;
	private ImageButton pedidosBotonNuevoCliente;
	private TextView lblNuevoCliente;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pedidos);
		getWindow().setTitle("Pedidos");

		lvx = (ListView)findViewById(R.id.pedidosItemsListView1);
		// The row view passed in is the one built by getView, so the edit button found here
		// belongs to the selected row.
		lvx.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			@Override
			public void onItemSelected(AdapterView<?> av, View v, int i, long l)
			{
				ImageButton btnX = (ImageButton)v.findViewById(R.id.pedidosItemEditarPedidoButtonN);
				btnX.setEnabled(true);
			}
			@Override
			public void onNothingSelected(AdapterView<?> av){	}
		});				
		
		usuario = new AndroidUser(getApplicationContext());
		linkControls();		
		// linkControls must have run already, or these two fields would still be null here.
		if(usuario.getEsCliente())
		{
			pedidosBotonNuevoCliente.setVisibility(View.INVISIBLE);
			lblNuevoCliente.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Because this reloads on every resume, returning from any launched screen refreshes the list.
	 */
	public void onResume()
	{
		fillList();
		super.onResume();
	}
	
	/**
	 * The tag is the whole row view set in getView, so launchPedido searches only that row's
	 * children.
	 */
	public void onItemButtonClick(View v)
	{
		launchPedido((View) v.getTag());
	}
	
	private void launchPedido(View view)
	{
		TextView tvRazonSocial = (TextView)view.findViewById(R.id.txtRazonSocial);		
		if(tvRazonSocial != null)
		{
			// Rows whose name text contains "Eliminado!" are not opened; a message is shown
			// instead.
			if(!tvRazonSocial.getText().toString().contains("Eliminado!"))
			{
				TextView tvIDFecha = (TextView)view.findViewById(R.id.txtFecha);
				if(tvIDFecha != null)
				{
					// The ID is the text between the "ID:" and "Fecha:" markers in the date field,
					// so this depends on that text containing both markers.
					String pedidoid = functions.extractTagDesdeHasta(tvIDFecha.getText().toString(), "ID:", "Fecha:").trim();
			 		Intent myIntent = new Intent(this, PedidoActivity.class);					
			 		myIntent.putExtra("alta", "0");
			 		myIntent.putExtra("pedidoid", pedidoid);
			 		// Request code 1 is the one onActivityResult checks before reloading.
			 		this.startActivityForResult(myIntent,1);
				}
			}
			else
				functions.messageBox("No se puede modificar un pedido Eliminado!",getApplicationContext());
		}
	}
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        super.onActivityResult(requestCode, resultCode, intent);

        // On Android this runs before onResume, so a RESULT_OK return reloads the list twice.
        if(resultCode==RESULT_OK)
        {               
            if(requestCode == 1)
            {
            	fillList();
            }
        }
    }    
	
	/**
	 * Each button field is assigned before its listener helper runs, because the helpers call
	 * setOnClickListener on those fields.
	 */
	private void linkControls()
	{
		pedidosBotonNuevopedido = (ImageButton)findViewById(R.id.pedidosBotonNuevoPedido);
		createOnClickListenerpedidosBotonNuevo();
		pedidosBotonVolver = (ImageButton)findViewById(R.id.pedidosBotonVolver);
		createOnClickListenerpedidosBotonVolver();
		pedidosBotonNuevoCliente = (ImageButton)findViewById(R.id.pedidosBotonNuevoCliente);
		createOnClickListenerpedidosBotonNuevoCliente();
		lblNuevoCliente = (TextView)findViewById(R.id.lblNuevoCliente);
	}
	
	private void createOnClickListenerpedidosBotonNuevoCliente()
	{			    	
		pedidosBotonNuevoCliente.setOnClickListener(new View.OnClickListener()
		{				
			@Override
			public void onClick(View v)
			{
				Intent myIntent = new Intent(PedidosActivity.this, ClienteAltaActivity.class);					
		 		PedidosActivity.this.startActivity(myIntent);
			}
		});
	}
	
	private void createOnClickListenerpedidosBotonNuevo()
	{			    	
		pedidosBotonNuevopedido.setOnClickListener(new View.OnClickListener(){				
				@Override
				public void onClick(View v){
					
					crearPedido();
				}
			});
	}
	/**
	 * Order of steps: choose the number, persist it on the user, insert the row, then optionally
	 * record location. Only after that is the order screen opened.
	 */
	private void crearPedido()
	{
		VDDatabasePedidoAdapter pedidoDB = new VDDatabasePedidoAdapter(this);		
		int numeroPedido=0;
		int prefijoPedido=0;
		
		pedidoDB.open();
		int newNumero = pedidoDB.selectNewPedidoNumero();
		// A number of zero or less from the database falls back to the user's counter plus one.
		// For example, a stored 41 gives 42. A positive database value is used as is, without
		// incrementing.
		if(newNumero <= 0)
		{
			numeroPedido = usuario.NumeroPedido;
			prefijoPedido = usuario.PrefijoPedido;
			numeroPedido++;
		}
		else
		{
			numeroPedido=newNumero;
			prefijoPedido=usuario.PrefijoPedido; //FIJO
		}
		usuario.setNumeroPedido(numeroPedido);
		
		// Saved before the insert, so the next order starts from this number.
		usuario.Save();
		int pedID=functions.pedidoIDBuilder(usuario.VendedorID, numeroPedido);
		String pedidoid = String.valueOf(pedID);
		String clienteid = "0";
		String observaciones = "";
		
		// In client mode the client ID is derived from the seller ID, and the notes mark the order
		// as coming from the client app.
		if(usuario.getEsCliente())
		{
			if(usuario.getEsClienteID() > 0)
			{
				// Seller 12 and client 345 give 12 * 1000000 + 345 = 12000345.
				Integer newcliid = usuario.VendedorID*1000000 + usuario.getEsClienteID();
				clienteid = String.valueOf(newcliid);
			}
			else
			{
				// With no client ID, the seller ID text gets "999999" appended, so seller 12 gives
				// "12999999".
				clienteid = String.valueOf(usuario.VendedorID).trim()+""+"999999";
			}
			observaciones = "APP CLIENTE";
		}
		
		String prefijo = String.valueOf(prefijoPedido);
		String numero = String.valueOf(numeroPedido);
		String total = "0";
		// One timestamp fills all three date columns and the GPS record, so they match exactly.
		final String fecha = functions.getDateTime();	
		String sended = "0";
		pedidoDB.insert(pedidoid, clienteid, prefijo, numero, total, observaciones, fecha, fecha, fecha, sended);		
		pedidoDB.close();
		
		// Location is logged only for seller users, not in client mode.
		if (!usuario.getEsCliente())
			saveLocation(pedidoid, fecha);
		
 		Intent myIntent = new Intent(this, PedidoActivity.class);					 		
 		myIntent.putExtra("alta", "0");
 		myIntent.putExtra("pedidoid", pedidoid) ;
 		this.startActivityForResult(myIntent,1);
	}

	/**
	 * A track row linked to the order is written only when a Location object was obtained and both
	 * coordinates are nonzero. Otherwise nothing is stored.
	 */
	private void saveLocation(String pedidoid, String fecha)
	{
		//Save location
		VDGpsService gps = new VDGpsService(PedidosActivity.this);
		double lat=0,lng=0;
		Location l = null;
		// check if GPS enabled		
		if(gps.canGetLocation())
		{		
			lat = gps.getLatitude();
			lng = gps.getLongitude();	
			l = gps.getLocation();	 
		}
		if((l != null))		
		{
			// A latitude or longitude of exactly zero is treated as no fix.
			if((lat != 0) && (lng != 0))
			{
				 gps.stopUsingGPS(); //libero el gps cuanto antes	
				
				String trackid = UUID.randomUUID().toString();
				String lt = String.valueOf(l.getLatitude());
				String lg = String.valueOf(l.getLongitude());
				String acc = String.valueOf(l.getAccuracy());
				String bea = String.valueOf(l.getBearing());
				String speed = String.valueOf(l.getSpeed());
				String alt = String.valueOf(l.getAltitude());
				
				// Commas are replaced so the stored text always uses a dot as the decimal
				// separator.
				lt=lt.trim().replace(",", ".");
				lg=lg.trim().replace(",", ".");
				acc=acc.trim().replace(",", ".");
				bea=bea.trim().replace(",", ".");
				speed=speed.trim().replace(",", ".");
				alt=alt.trim().replace(",", ".");
				
				String detalle = "Pedido creado";
				VDDatabaseGpsTrackAdapter gpsDB = new VDDatabaseGpsTrackAdapter(PedidosActivity.this);				
				gpsDB.open();
				gpsDB.insert(trackid, lt, lg, acc, alt, bea, speed, fecha, detalle, pedidoid,"0");
				gpsDB.close();
			}
		}
	}

	
	private void createOnClickListenerpedidosBotonVolver()
	{				
		pedidosBotonVolver.setOnClickListener(new View.OnClickListener(){				
				@Override
				public void onClick(View v){
					finish();
				}
			});		
	}
	
    /**
     * Cursor columns read here are 0 order ID, 1 client, 2 number, 3 prefix, 4 total, 5 date and 6
     * name. A null name becomes an empty string.
     */
    private void fillList()
    {

        //inicializar la lista con una lista en blanco
        
    	//Obtener lista de pedidos de la base de datos y
        //volcarlos en m_items
    	ArrayList<PedidoBucarPedidoClass> m_items;
    	VDDatabasePedidoAdapter pedidoDB;
    	pedidoDB = new VDDatabasePedidoAdapter(this);
        
        pedidoDB.open();
        Cursor cursor = pedidoDB.selectAllForListView();		
		int i=0;
		int prefijo=0,pedidoid=0;
		String razonSocial="",fecha="",total="";
		int numero=0,clienteid=0;	
		
		// An empty result gives a list holding only the placeholder row, which getView partly
		// hides.
		if(cursor.getCount()!=0)
		{
			m_items = new ArrayList<PedidoBucarPedidoClass>();
		}
		else
		{
			PedidoBucarPedidoClass ped = new PedidoBucarPedidoClass();
			ped.setRazonSocial("No hay pedidos!");
        	ped.setNumero(0);
        	ped.setPrefijo(0);
        	ped.setFecha("");
        	ped.setTotal("");
        	m_items = new ArrayList<PedidoBucarPedidoClass>();
        	m_items.add(ped);
		}		
		// moveToFirst returns false on an empty cursor, so the placeholder stays the only item.
		if (cursor.moveToFirst())
        {
        	do
			{
				razonSocial = cursor.getString(6);
				razonSocial = (null==razonSocial) ? "" : razonSocial;			
				clienteid = cursor.getInt(1);
				pedidoid = cursor.getInt(0);
				prefijo = cursor.getInt(3);				
				numero = cursor.getInt(2);
				total = cursor.getString(4);
				fecha = cursor.getString(5);
					    			    	 
				PedidoBucarPedidoClass ped = new PedidoBucarPedidoClass();
	        	ped.setRazonSocial(razonSocial);
	        	ped.setFecha(fecha);        	
	        	ped.setNumero(numero);
	        	ped.setPedidoID(pedidoid);
	        	ped.setPrefijo(prefijo);
	        	ped.setTotal(total);        	
	        	m_items.add(ped);
				
				i++;
			}while(cursor.moveToNext());
        }
		cursor.close();
		pedidoDB.close();
				
    	//Crear el adapter y asignarlo al listview
    	m_adapter = new BuscarPedidosAdapter(getApplicationContext() , R.layout.pedidoslistviewrow, m_items);    	
    	lvx.setAdapter(m_adapter);
    	
    }   
	
	
	/**
	 * Keeps its own reference to the list passed to super, and getView reads items from it by
	 * position.
	 */
	private class BuscarPedidosAdapter extends ArrayAdapter<PedidoBucarPedidoClass>
	{
	    private ArrayList<PedidoBucarPedidoClass> items;
	    public BuscarPedidosAdapter(Context context, int textViewResourceId, ArrayList<PedidoBucarPedidoClass> items)
	    {
            super(context, textViewResourceId, items);
            this.items = items;
    	}

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
                View v = convertView;
                // Recycled row views are reused; only a null convertView inflates a new row.
                if (v == null) 
                {
                    LayoutInflater vi = (LayoutInflater)PedidosActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    v = vi.inflate(R.layout.pedidoslistviewrow, null);
                }
                PedidoBucarPedidoClass o = items.get(position);
                if (o != null) 
                {
                        TextView t1 = (TextView) v.findViewById(R.id.txtRazonSocial);
                        TextView t2 = (TextView) v.findViewById(R.id.txtNumeroImporte);
                        TextView t3 = (TextView) v.findViewById(R.id.txtFecha);                                                
                        ImageButton ib =(ImageButton)v.findViewById(R.id.pedidosItemEditarPedidoButtonN);
                        
                        if(t1!=null){t1.setText(o.getRazonSocial());}
                        if(t2!=null){t2.setText(o.getNumeroTotal());}
                        if(t3!=null){t3.setText(o.getFecha());}
                        // The row view becomes the button's tag, which onItemButtonClick hands to
                        // launchPedido.
                        if(ib!=null) {ib.setTag(v);};
                        
                        // Placeholder row: number, date and button are made invisible. A recycled
                        // view keeps them hidden, since nothing here makes them visible again.
                        if(o.getRazonSocial().contains("No hay pedidos!"))
                        {
                        	ib.setVisibility(View.INVISIBLE);
                        	t2.setVisibility(View.INVISIBLE);
                        	t3.setVisibility(View.INVISIBLE);
                        }
                }
                return v;
        }
	}

	
}
