/*
 * Lists the stored cobros, shows the total amount collected, and opens CobroActivity either to
 * edit an existing cobro or to edit one it has just created. fillList reads every cobro from
 * VDDatabaseCobroAdapter into a new BuscarCobrosAdapter. It runs on each resume and also when the
 * editor returns RESULT_OK for request code 1. crearCobro takes the next cobro number through
 * AndroidUser, inserts an empty cobro row, and only then starts the editor with that row's id.
 * Each row's edit button carries its row view as tag, so launchCobro can read the cobro id from
 * that row's TextViews.
 */
package net.quavato.vdapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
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

public class CobrosActivity extends Activity {

	private ListView lvx;
	/**
	 * Replaced by a new instance on every fillList call.
	 */
	private BuscarCobrosAdapter m_adapter;
	
	// Objetos Controles
	private ImageButton cobrosBotonNuevoCobro;
	private ImageButton cobrosBotonVolver;
	private TextView totalCobrado;
	// Fin Objetos Controles
	
	// Manejo de Usuario
	private AndroidUser usuario;
	// Fin Manejo de Usuario
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cobros);
        functions.setActivityOrientation(this, ((MyApp)this.getApplicationContext()).getScreenOrientation());
        
        getWindow().setTitle("Cobros");
        
        lvx = (ListView) findViewById(R.id.cobrosItemsListView1);
        
        // Selecting a row enables the edit button found inside the selected row view v.
        lvx.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
			
			@Override
			public void onItemSelected(AdapterView<?> arg0, View v, int arg2,long arg3) {
				ImageButton ib = (ImageButton) v.findViewById(R.id.imageButtonCobroEditar);
				ib.setEnabled(true);
			}
		});
        
        // Holds the numbering state that crearCobro reads and saves: NumeroCobro, PrefijoCobro and
        // VendedorID.
        usuario = new AndroidUser(getApplicationContext());
        
        linkControls(); // Enlaza los controles.
    }
    
    private void linkControls() {
    	cobrosBotonNuevoCobro = (ImageButton) findViewById(R.id.cobrosBotonNuevo);
		createOnClickListenercobrosBotonNuevo();    
		
		cobrosBotonVolver = (ImageButton) findViewById(R.id.cobrosBotonVolver);
		createOnClickListenerCobrosBotonVolver();
		
		totalCobrado = (TextView) findViewById(R.id.txtTotalCobrado);
    }

	@Override
	public void onResume() {
		// Reloading here makes the list and total reflect changes made in CobroActivity once this
		// activity is back in front.
		fillList();
		super.onResume();
	}
	
	/**
	 * Works only for views whose tag is a row view, which BuscarCobrosAdapter.getView sets on each
	 * row's edit button.
	 */
	public void onClickItemButton(View v) {
		// el tag del boton es la fila de la lista
		launchCobro((View) v.getTag());
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 is the one crearCobro and launchCobro use when starting CobroActivity;
		// any other code or a cancelled result leaves the list to the next onResume.
		if (resultCode==RESULT_OK){
			if (requestCode==1){
				fillList();
			}
		}
	}

	/**
	 * Renders each CobroBuscarCobrosClass into a cobrositemlistviewrow layout, reusing convertView
	 * when the list supplies one.
	 */
	private class BuscarCobrosAdapter extends ArrayAdapter<CobroBuscarCobrosClass> {

        private ArrayList<CobroBuscarCobrosClass> items;

        public BuscarCobrosAdapter(Context context, int textViewResourceId, ArrayList<CobroBuscarCobrosClass> items) {
                super(context, textViewResourceId, items);
                this.items = items;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
                View v = convertView;
                if (v == null) {
                    LayoutInflater vi = (LayoutInflater)CobrosActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    v = vi.inflate(R.layout.cobrositemlistviewrow, null);
                }
                CobroBuscarCobrosClass  o = items.get(position);
                if (o != null) {
	                TextView t1 = (TextView) v.findViewById(R.id.txtCobroDescripcion);
	                TextView t2 = (TextView) v.findViewById(R.id.txtCobroID);
	                TextView t3 = (TextView) v.findViewById(R.id.txtCobroComprobante);
	                TextView t4 = (TextView) v.findViewById(R.id.txtCobroFecha);
	                TextView t5 = (TextView) v.findViewById(R.id.txtCobroImporte);
	                ImageButton ib = (ImageButton) v.findViewById(R.id.imageButtonCobroEditar);
	                if (t1 != null) {
		                t1.setText(o.getDescripcion());                            
	                }
	                if (t2 != null) {
		                t2.setText(String.valueOf(o.getCobroID()));
	                }
	                if (t3 != null) {
		                t3.setText(o.getNumeroTotal());                            
	                }
				    if (t4 != null) {
					    t4.setText(o.getFecha());                            
				    }
				    if (t5 != null) {
					    t5.setText(o.getTotalString());                            
				    }
				    // Tagging the button with its whole row lets onClickItemButton reach the
				    // sibling txtCobroID and description fields.
				    if (ib != null) {
				    	ib.setTag(v);
				    }
				    // The placeholder item that fillList adds for an empty table keeps only its
				    // description visible.
				    if (o.getDescripcion().contains("No hay cobros!")) {
				     	ib.setVisibility(View.INVISIBLE);
				     	t2.setVisibility(View.INVISIBLE);
				     	t3.setVisibility(View.INVISIBLE);
				     	t4.setVisibility(View.INVISIBLE);
				    	t5.setVisibility(View.INVISIBLE);
				    }
                }
                return v;
        }
    }
	
	private void createOnClickListenercobrosBotonNuevo() {
		cobrosBotonNuevoCobro.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				crearCobro();
			}
		});
	}
	
	private void crearCobro() {
		VDDatabaseCobroAdapter cobroDB = new VDDatabaseCobroAdapter(this);
		cobroDB.open();
		
		int numero,prefijo, cobroID;
		String cobroid,clienteid,fecha,observaciones,rnum,rpre,total,pre,num;
		// A result of zero or less counts as no earlier cobro, so numbering continues from the
		// user's stored NumeroCobro: a stored 41 gives 42. A positive result is used as it is.
		numero = cobroDB.selectNewCobroNumero(); // busco el N° de COBRO en los COBROS
		if (numero <= 0) 
		{
			// si es 0 es porque por primera vez hago un comprobante, entonces traigo de la tabla USUARIO.
			numero = usuario.NumeroCobro;
			prefijo = usuario.PrefijoCobro;
			numero++;
		}
		else
		{
			// sino, guardo el numero obtenido en la tabla USUARIO para que el proximo comprobante ya tenga el numero actualizado.
			prefijo = usuario.PrefijoCobro;
		}
		// The number just taken is written back to the user before the row is inserted.
		usuario.setNumeroCobro(numero);
		usuario.Save();
		cobroID = functions.cobroIDBuilder(usuario.VendedorID, numero);
		
		cobroid = String.valueOf(cobroID);
		// The row starts with client "0", zero receipt prefix, number and total, and empty notes;
		// it exists in the database before CobroActivity opens with only its id.
		clienteid = "0";
		fecha = functions.getDateTime();
		pre = String.valueOf(prefijo);
		num = String.valueOf(numero);
		rpre = "0";
		rnum = "0";
		total = "0";
		observaciones = "";
		cobroDB.insert(cobroid, clienteid, fecha, pre, num, rpre, rnum, total, observaciones);
		cobroDB.close();
		
		Intent myIntent = new Intent(this, CobroActivity.class);
		// Uses the same extras and request code as launchCobro, so a new cobro opens in the editor
		// the same way an existing one does.
		myIntent.putExtra("alta", "0");
		myIntent.putExtra("cobroid", cobroid);
		startActivityForResult(myIntent, 1);
		
	}
	
	private void createOnClickListenerCobrosBotonVolver() {
		cobrosBotonVolver.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	private void launchCobro(View view) {
		String cobroid;
		TextView tvDescripcion = (TextView) view.findViewById(R.id.txtCobroDescripcion);
		if (tvDescripcion != null) {
			// A row whose description contains "Eliminado!" gets a message instead of opening the
			// editor.
			if (!tvDescripcion.getText().toString().contains("Eliminado!")){
				TextView tv = (TextView) view.findViewById(R.id.txtCobroID);
				if (tv != null) {
					cobroid = tv.getText().toString().trim();
					Intent myIntent = new Intent(this, CobroActivity.class);
					myIntent.putExtra("alta", "0");
					myIntent.putExtra("cobroid", cobroid);
					startActivityForResult(myIntent, 1);
				}
			}
			else {
				functions.messageBox("No se puede modificar un cobro Eliminado!", getApplicationContext());
			}
		}
	}
	
	private void fillList (){
		
		ArrayList<CobroBuscarCobrosClass> m_items;
		
		VDDatabaseCobroAdapter cobroDB = new VDDatabaseCobroAdapter(CobrosActivity.this);
		cobroDB.open();
		
		// Trae los cobros para la lista
		Cursor cobroCursor = cobroDB.selectAllForListView();
		
		// Chequea si la lista esta vacia
		if (cobroCursor.getCount() > 0) {
			m_items = new ArrayList<CobroBuscarCobrosClass>();
		}
		else
		{
			CobroBuscarCobrosClass ped = new CobroBuscarCobrosClass();
			ped.setDescripcion("No hay cobros!");
			ped.setNumero(0);
			ped.setPrefijo(0);
			ped.setFecha("");
			ped.setTotal(0.0);
			m_items = new ArrayList<CobroBuscarCobrosClass>();
			m_items.add(ped);
		}
		
		int cobroid;
		int numero;
		int prefijo;
		double total;
		String fecha;
		String razonSocial;
		CobroBuscarCobrosClass ped; 
		int i = 0;
		if (cobroCursor.moveToFirst()) { 
		    do { 
		    	// Columns of selectAllForListView as read here: 0 id, 2 number, 3 prefix, 4 total,
		    	// 5 date, 6 business name. Column 1 is read but its value is not kept.
		    	razonSocial = cobroCursor.getString(6);	// item 6 es la razon social en la query
		    	// A null name becomes empty because getView and launchCobro call contains on the
		    	// description.
		    	if (razonSocial == null)
		    	{
		    		razonSocial = "";
		    	}
		    	
		    	cobroCursor.getInt(1);
		    	cobroid = cobroCursor.getInt(0);
		    	prefijo = cobroCursor.getInt(3);
		    	numero = cobroCursor.getInt(2);
		    	total = cobroCursor.getDouble(4);
		    	fecha = cobroCursor.getString(5);

		    	//Create a new object for each list item
		    	ped = new CobroBuscarCobrosClass(); 
		    	ped.setDescripcion(razonSocial);
		    	ped.setFecha(fecha);
		    	ped.setNumero(numero);
		    	ped.setCobroID(cobroid);
		    	ped.setPrefijo(prefijo);
		    	ped.setTotal(total);
		    	
		    	//add this object to the ArrayList of objects
		    	m_items.add(ped); 
		    	i++;
		    }
		    while (cobroCursor.moveToNext()); 						//Advance to the next row 
		} 
		cobroCursor.close();
		
		// Each call builds a fresh adapter from m_items, so nothing from an earlier load remains
		// in the list.
		m_adapter = new BuscarCobrosAdapter(getApplicationContext(), R.layout.cobrositemlistviewrow, m_items);
        lvx.setAdapter(m_adapter);
        
        // si hay un cobro, (no si hay item de no hay cobro) entonces Total Cobrado debe ser actualizado.
        Float totalcobrado = cobroDB.selectTotalCobrado();
        if (totalcobrado != 0) {
            totalCobrado.setText("$ " + functions.getMyRoundedFloat(totalcobrado));
        }
        else {
        	totalCobrado.setText("$ 0.00");
        }
        
        cobroDB.close();
		
	}
}
