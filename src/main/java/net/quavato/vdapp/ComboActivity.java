/*
 * Shows one combo read-only: its items in a list, plus a header with description, expiry, charged
 * amount, list value and the resulting discount percentage. onCreate reads the combo id from the
 * "comboid" extra and fills the item adapter from VDDatabaseComboItemAdapter. It then builds the
 * header from those items and the combo row of VDDatabaseComboAdapter. Each fill step opens its
 * own database adapters through openDatabases and closes them through closeDatabases at its end.
 */
package net.quavato.vdapp;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.math.BigDecimal;
import java.util.ArrayList;

public class ComboActivity extends Activity {
	private int comboID;
 
	private VDDatabaseComboAdapter comboDB;
	private VDDatabaseComboItemAdapter comboItemDB;
    
	private ListView lvi;
	private net.quavato.vdapp.ComboItemAdapter m_adapter;
	
	// Objetos Controles
	private ImageButton btnVolver;
	private TextView txtDescripcion;
	private TextView txtVence;
	private TextView txtImporte;
	private TextView txtValor;
	private TextView txtBeneficio;
	// Fin Objetos Controles
    
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.combo);

        // Get data from parent activity
        comboID = Integer.valueOf(this.getIntent().getStringExtra("comboid"));
        
        linkControls();
        // Items must load first, because fillDatosCombo sums the amounts from m_adapter, which
        // fillListPedidoItems creates and fills.
        fillListPedidoItems();
        fillDatosCombo();
    }
    
    private void createOnClickListenerBtnVolver() {
		btnVolver.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
    
    private void linkControls() {

    	btnVolver = (ImageButton) findViewById(R.id.btnComboVolver);
		createOnClickListenerBtnVolver();
    	
    	lvi = (ListView) findViewById(R.id.listViewComboItems);
    	
    	txtDescripcion = (TextView) findViewById(R.id.txtComboDescripcion);
    	txtVence = (TextView) findViewById(R.id.txtComboVencimiento);
    	txtImporte = (TextView) findViewById(R.id.txtComboImporteTotal);
    	txtValor = (TextView) findViewById(R.id.txtComboImporteReal);
    	txtBeneficio = (TextView) findViewById(R.id.txtComboBeneficio);
    }
    
    private void fillDatosCombo () {
    	
    	openDatabases();
    	
    	double importe, valor, benef;
    	
    	Cursor cbo = comboDB.selectComboConPrecios(String.valueOf(comboID));
    	// Exactly one matching row is required; no row or several rows show the "No existe el
    	// combo" texts.
    	if (cbo != null && cbo.getCount() == 1) {
    		cbo.moveToFirst();
    		// The query's price columns are constant zeros: the amounts are the items' sums.
    		importe = 0;
    		valor = 0;
    		for (int i = 0; i < m_adapter.getCount(); i++) {
    			ComboItemClass it = (ComboItemClass) m_adapter.getItem(i);
    			importe += it.getTotalItem();
    			// List value is price times quantity per item, while the charged amount takes each
    			// item's own total.
    			valor += it.getPrecio() * it.getCantidad();
    		}
    		txtDescripcion.setText(String.valueOf(cbo.getInt(0)) + ": " + cbo.getString(1));
    		// Only the first ten characters of the expiry string are shown; a shorter string makes
    		// substring throw.
    		txtVence.setText(cbo.getString(2).substring(0, 10));
    		txtImporte.setText(String.valueOf(importe));
    		txtValor.setText(String.valueOf(functions.round(valor, 2, BigDecimal.ROUND_DOWN)));
    		// Equal amounts or a zero charged amount show 0%.
    		if (importe != valor && importe != 0){
    			// For example, items at 10 x 3 and 20 x 1 give a valor of 50. If their totals add
    			// up to 40, the result is 100 - 4000/50 = 20%.
    			benef = 100 - ((importe*100)/valor);
    			txtBeneficio.setText(String.valueOf(functions.round(benef, 2, BigDecimal.ROUND_DOWN))+"%");
    		}
    		else {
    			txtBeneficio.setText("0%");
    		}
    		
    	}
    	else {
    		txtDescripcion.setText("No existe el combo: "+String.valueOf(comboID));
    		txtVence.setText("");
    		txtImporte.setText("");
    		txtValor.setText("");
    		txtBeneficio.setText("");
    	}
    	if (cbo != null) cbo.close();
    	closeDatabases();
    }
    
    /**
     * New adapter instances are created on each call, so every open is paired with closeDatabases
     * in the same method.
     */
    private void openDatabases () {
    	comboDB = new VDDatabaseComboAdapter(this);
    	comboDB.open();
    	
    	comboItemDB = new VDDatabaseComboItemAdapter(this);
    	comboItemDB.open();
    }
    
    private void closeDatabases () {
    	comboDB.close();
    	comboItemDB.close();
    }

    private void fillListPedidoItems() {

		int cboid;
		String desc;
		int cant;
		double bon, pf;
		
    	openDatabases();
		
		// Items
		m_adapter = new net.quavato.vdapp.ComboItemAdapter(this);
        this.lvi.setAdapter(m_adapter);
        // Columns read below: 0 combo id, 1 description, 2 quantity, 3 discount, 4 price.
        Cursor itemsActual = comboItemDB.selectComboItemsConPrecios(String.valueOf(comboID), 1);
        if (itemsActual != null) {
        	if (itemsActual.moveToFirst()) { 
    	        do { 
    	        	cboid = itemsActual.getInt(0);
    	        	desc = itemsActual.getString(1);
    	        	cant = itemsActual.getInt(2);
    	        	bon = itemsActual.getDouble(3);
    	        	pf = itemsActual.getDouble(4);
    	        	ComboItemClass it = new ComboItemClass();
    	        	
    	        	it.setComboID(cboid);
    	        	it.setDescripcion(desc);
    	        	it.setCantidad(cant);
    	        	it.setBonificacion(bon);
    	        	it.setPrecio(pf);
    	
    	        	m_adapter.addItem(it);
    	        } while (itemsActual.moveToNext());
        	}
        	itemsActual.close();
        }
        closeDatabases();
    }
    
    /**
     * Inflates comboitem rows and fills them from a ComboItemClass list kept in the order items
     * were added.
     */
    private class ComboItemAdapter extends BaseAdapter {

        private ArrayList<ComboItemClass> items = new ArrayList<ComboItemClass>();
        private int myposition = 0;
        private LayoutInflater mInflater;

        public ComboItemAdapter() {
               super();

               mInflater = (LayoutInflater) ComboActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public void addItem(final ComboItemClass it) {
               // myposition always equals the list size, so inserting at it appends;
               // notifyDataSetChanged then refreshes any attached list.
               items.add(myposition, it);
               myposition++;
               notifyDataSetChanged();
        }

        @Override
        public int getCount() {
               return items.size();
        }

        @Override
        public Object getItem(final int pos) {
               return items.get(pos);
        }

        @Override
        public long getItemId(final int pos) {
               return pos;
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
               View v = convertView;
               if (v == null) {
                     v = mInflater.inflate(R.layout.comboitem, null);
               }
              
               ComboItemClass o = items.get(position);
               if (o != null) {
	                TextView tvDE = (TextView) v.findViewById(R.id.txtComboItemDescripcion);
	                TextView tvCA = (TextView) v.findViewById(R.id.txtComboItemCantidad);
	                TextView tvPU = (TextView) v.findViewById(R.id.txtComboItemPrecio);
	                TextView tvBO = (TextView) v.findViewById(R.id.txtComboItemBonificacion);
	                TextView tvPUBO = (TextView) v.findViewById(R.id.txtComboItemPrecioBonificado);
	                TextView tvTI = (TextView) v.findViewById(R.id.txtComboTotalItem);
	                if (tvDE != null) {
	                	tvDE.setText(o.getDescripcion());
	                }
	                if (tvCA != null) {
	                	tvCA.setText(String.valueOf(o.getCantidad()));
	                }
	                if (tvPU != null) {
	                	tvPU.setText(String.valueOf(o.getPrecio()));
	                }
	                if (tvBO != null) {
	                	// A zero discount leaves the cell empty; otherwise the value gets a
	                	// percent sign, so 15.0 shows as "15.0%".
	                	if (o.getBonificacion() == 0) {
	                		tvBO.setText("");
	                	}
	                	else {
	                		tvBO.setText(String.valueOf(o.getBonificacion())+"%");
	                	}
	                }
	                if (tvPUBO != null) {
	                	tvPUBO.setText(String.valueOf(o.getPrecioBonificado()));
	                }
	                if (tvTI != null) {	
	                	tvTI.setText(String.valueOf(o.getTotalItem()));
	                }
               }
               return v;
        }
    }

}
