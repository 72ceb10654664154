/*
 * Screen where one client's payment (cobro) is spread over that client's sales with an open
 * balance. onCreate reads the cobro, seller and client IDs from the intent, loads this cobro's
 * existing items into itemsActual and the client's sales into cursor, and builds the list from
 * both. Applying an amount, applying the whole balance or deleting all items writes cobro items,
 * then closes and reloads itemsActual and rebuilds the list, so these two cursors are the state
 * every step reads. The databases are opened for each operation and closed right after.
 */
package net.quavato.vdapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;

public class CobroVentaActivity extends Activity{

	private Intent intent;
    private int cobroID;
	private int clienteID;
	private int vendedorID;
	
	private ListView lv;
	private EditText edtAplicar;
	private ImageButton btnVolver;
	private Button btnAplicar, btnTodo;
	private TextView txtSaldo, txtAsignado;
	private String clienteNombre;
	/**
	 * Total open balance of the client's sales, refreshed by preFillList only when sales are
	 * found; aplicarTodo applies this value.
	 */
	private float saldo;
	
	private VDDatabaseCobroAdapter cobroDB;
	private VDDatabaseCobroItemAdapter cobroItemDB;
	private VDDatabaseVentaAdapter ventaDB;

	// Cursores 
	private Cursor cursor;
	/**
	 * itemsActual holds this cobro's items with columns id, cobroID, ventaID, importe and
	 * cobranzaID, and cursor holds the client's sales with a balance; both are replaced on every
	 * refresh.
	 */
	private Cursor itemsActual;
	
	// rendering del customData
    private BuscarVentaAdapter m_adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cobroventa);
		
		//Set Orientacion Appview
		functions.setActivityOrientation(this, ((MyApp) getApplicationContext()).getScreenOrientation());
		
		//obtener parametros
		
		intent = getIntent();
		String coid = intent.getStringExtra("cobroID");
		String vid  = intent.getStringExtra("vendedorID");
		String clid = intent.getStringExtra("clienteID");
		
		// The extras arrive as strings and each must hold a decimal integer, or Integer.valueOf
		// throws NumberFormatException while the screen is being created. clienteNombre must be
		// present too, since it is trimmed for the title.
		cobroID = Integer.valueOf(coid);
		vendedorID = Integer.valueOf(vid);
		clienteID = Integer.valueOf(clid);
		
		clienteNombre = intent.getStringExtra("clienteNombre");
		
		String titulo = "Cobro:" + coid.trim() + " / Cliente:[" + clid.trim() + "]" + clienteNombre.trim();
		setTitle(titulo);
		
		// Order matters: preFillList builds the list from itemsActual and draws into lv, so the
		// controls must be linked and the items loaded first.
		linkControls();           // linkear contrles Windows
		fillItemsActual();
		preFillList();          // Grilla de datos
	}
	
	
    private void linkControls()
    {
    	lv = (ListView) findViewById(R.id.listView1);
    	
    	txtSaldo = (TextView) findViewById(R.id.txtTotalDeuda);
    	txtAsignado = (TextView) findViewById(R.id.txtTotalAsignado);
    	
    	edtAplicar = (EditText) findViewById(R.id.cobroEditAplicar);
    	
    	btnAplicar = (Button) findViewById(R.id.cobroBotonVentaAplicar);
    	createOnClickCobroVentaBotonAplicar();
    	
    	btnTodo = (Button) findViewById(R.id.cobroBotonVentaCancelar);
    	createOnClickCobroVentaBotonTodo();
    	
    	btnVolver = (ImageButton) findViewById(R.id.cobroVentaBotonVolver);
    	createOnClickCobroVentaBotonVolver();
    }
    
    
    private void createOnClickCobroVentaBotonVolver()
    {
    	btnVolver.setOnClickListener(new View.OnClickListener()
    	{
    		public void onClick(View v)
    		{
    			finish();
    		}
    	});
    }
    
    
    
    private void createOnClickCobroVentaBotonAplicar()
    {
    	// Evento del boton aplicar
    	
    	btnAplicar.setOnClickListener(new View.OnClickListener()
    	{
    		public void onClick(View v)
    		{
    			try{
    			
	    			String edt = String.valueOf(edtAplicar.getText()).trim();
	    			if (edt.length()>0)
	    			{   	
			    		// Text that does not parse as a float throws here, and the empty catch
			    		// makes the click do nothing; zero and negative values get a warning
			    		// instead.
			    		float aplicar = Float.valueOf(edt);
			    		
			    		if (aplicar > 0)
			    		   aplicar(aplicar);
			    		else
			    		   avisoNoPuedeAplicar0(); 
	    			}	
	    			else
	    			{
	    				// no se ingreso numero a aplicar
	    				avisoNoHayQueAplicar();
	    			}
	    			
    			}
    			catch (Exception e){}
    		}
    	});
    	
    }
    
    
    private void  avisoNoHayQueAplicar()
    {
    	// Aviso no se ingreso importe a aplicar
        String msg = "No se ingreso un importe a aplicar!";
        functions.messageBoxCool("Ingrear importe", msg, getApplicationContext(), this,1);
        edtAplicar.requestFocus();
    }
    
    
    private void avisoNoPuedeAplicar0()
    {
    	// Aviso no se puede aplicar importe cero
        String msg = "No se puede aplicar cero (0) pesos!";
        functions.messageBoxCool("Ingrear importe", msg, getApplicationContext(), this,1);
        edtAplicar.requestFocus();
    }
    

    private void createOnClickCobroVentaBotonTodo()
    {
    	// Click aplica todo el saldo, click largo elimina lo aplicado
    	
    	btnTodo.setOnClickListener(new View.OnClickListener()
    	{
    		public void onClick(View v)
    		{
    			aplicarTodo();
    		}
    	});
    	
    	// Returning true consumes the long press, so the plain click handler does not also apply
    	// the whole balance; the delete itself still waits for the confirmation dialog.
    	btnTodo.setOnLongClickListener(new View.OnLongClickListener()
		{
	
			@Override
			public boolean onLongClick(View v) {
		    		cancelarTodo();
		    		return true;
			}
		});
    	
    }
    
    
    private void aplicarTodo()
    {
       // saldo is the figure from the last preFillList. In aplicar, any part of it that exceeds
       // the open balances of the listed sales becomes an advance.
       aplicar(saldo);		
    }
    

    private void dialogSeguroEliminar()
    {
    	// Diálogo que pregunta si desea eliminar los importes aplicados
    	
    	DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
    	    @Override
    	    public void onClick(DialogInterface dialog, int which) {
    	        // Only the Si button deletes; No just closes the dialog.
    	        switch (which){
    	        case DialogInterface.BUTTON_POSITIVE:
    	            //Eliminar los items del cobro
    	        	borrarTodosLosItems();
    	            break;

    	        case DialogInterface.BUTTON_NEGATIVE:
    	            break;
    	        }
    	    }
    	};

    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	builder
    		.setMessage("Seguro de eliminar importes aplicados?")
    		.setPositiveButton("Si", dialogClickListener)        		
    		.setNegativeButton("No", dialogClickListener).show();
    }
	
    
    private void cancelarTodo()
    {
      dialogSeguroEliminar();
    }
    
    
    private void borrarTodosLosItems()
    {
       openDatabases();
       // Removes every item of this cobro, including the advance row with ventaID 0, then reloads
       // itemsActual and the list so the screen shows no amounts applied.
       cobroItemDB.deleteItems(cobroID);
       closeDatabases();
       
       itemsActual.close();
       itemsActual = null;
  	   lv.invalidateViews();	   
       fillItemsActual();
       preFillList();
    }

    
    private void fillItemsActual()
    {
    	// A cobroID of 0 or less loads nothing and leaves itemsActual as it was.
    	if (cobroID > 0)
    	{
    		
    		openDatabases();
    		itemsActual = cobroItemDB.selectItems(cobroID);
    		closeDatabases();
    	}
    }
    
    
    private CobroItemClass checkItemInCobroItems(int vID)
    {
    	
    	CobroItemClass resp = null;
    	// Linear scan that returns the first item whose ventaID matches, so a vID of 0 finds the
    	// advance row. It moves itemsActual's position, so it must not be called from inside a
    	// loop that walks itemsActual. The item gets this screen's vendedorID and the application
    	// context so that its save() can open the database.
    	if (itemsActual != null && itemsActual.getCount() > 0)
    	{
            itemsActual.moveToFirst();
            do
            {
                int ventaID = itemsActual.getInt(2);
                if (ventaID == vID)
                {
                	// retorna el item
                	long cItemID = itemsActual.getLong(0);
                	int cID = itemsActual.getInt(1);
                	float imp = itemsActual.getFloat(3);
                	int cbzaID = itemsActual.getInt(4);
                	
                	resp = new CobroItemClass(cItemID, cID, vID, cbzaID, imp, this.vendedorID, getApplicationContext());
                	return resp;              	
                }
            }    
            while (itemsActual.moveToNext());
    	}

    	return  resp;
    }
    
    
    /**
     * The amount is spread over the sales in cursor order, each taking up to its open balance
     * (its saldo less what any cobro already applied to it), and is added to what this cobro
     * already holds; any leftover is added to the cobro's advance. For example, 150 against open
     * balances 100 and 80 gives 100 to the first sale and 50 to the second. The amount is only
     * applied when the client has sales.
     */
    private void aplicar(float importe)
    {
        float totalAAplicar = importe;
        	
    	if (cursor != null && cursor.getCount() > 0)
    	{
	        cursor.moveToFirst();    // Start at first entry
	        do
	        {
	            int vID = cursor.getInt(0);
	            float saldoVenta = cursor.getFloat(12);
	            int cbzaID = cursor.getInt(9);
	            float aplicarEstaVenta;
	            // A continue in a do-while jumps to the loop condition, so sales with no balance
	            // are skipped and the loop ends once nothing is left to apply.
	            if (saldoVenta <= 0 || totalAAplicar <= 0)
	                continue;
	            
	            // With 50 left and a sale balance of 80, the else branch puts all 50 on this sale
	            // and sets the remainder to 0, which ends the loop.
	            if (saldoVenta <= totalAAplicar)
	            {
	                aplicarEstaVenta =  saldoVenta;  // aplica todo el saldo
	                totalAAplicar = totalAAplicar - aplicarEstaVenta;
	            }
	            else
	            {
	                // aplica el restante
	                aplicarEstaVenta = totalAAplicar;
	                totalAAplicar = 0;
	            }

	            
	            // aplicar en esta venta (update) totalmentre
	            // Se debe agregar un cobroItem 
	            // si existe ya un item en la cobranza entonces queda unico 
	            // y debo update el importe
	            
	            CobroItemClass it = checkItemInCobroItems(vID);
	                
	                // Si el item existe entonces actualizo su importe
	                // si no lo agrego
	                if (it != null)
	                {
	                   // Adds to the item's existing amount rather than replacing it, so applying
	                   // 30 twice to one sale leaves an item of 60.
	                   it.setImporte(it.getImporte() + aplicarEstaVenta);
	                   it.save();
	                }
	                else
	                {
	                   // ID 0 makes save() insert a new row for this sale before it writes the
	                   // fields.
	                   CobroItemClass itAgregar = new CobroItemClass(0,cobroID, vID, cbzaID,
	                		                                         aplicarEstaVenta,
	                		                                         vendedorID,
	                		                                         getApplicationContext());
	                   itAgregar.save();                
	                }
	                
	        }    
	        while (cursor.moveToNext() && totalAAplicar > 0);

        // Si quedo algo por aplicar lo grabo como cobranza adelantada
        // en ese caso le dejo un numero de venta = 0
        if (totalAAplicar > 0)
        {
        	// aplicar como adelanto
        	CobroItemClass itAdelantada = checkItemInCobroItems(0);
        	// The advance is kept as one item per cobro, with ventaID 0 and cobranzaID 0. A later
        	// leftover is added to it: an advance of 20 plus a leftover of 15 becomes 35.
        	if (itAdelantada != null)
        		itAdelantada.setImporte(itAdelantada.getImporte() + totalAAplicar);
        	else
        		itAdelantada = new CobroItemClass(0,
        			                                         cobroID,
        			                                         0, 0,
        			                                         totalAAplicar,
        			                                         vendedorID,
        			                                         getApplicationContext());
        	itAdelantada.save();
        }
        
        // itemsActual still holds the rows from before these saves, so it is closed and reloaded
        // before the list is rebuilt; otherwise the list and later lookups would not see the new
        // items.
        itemsActual.close();
        itemsActual = null;
   	    lv.invalidateViews();	
        fillItemsActual();
        preFillList();              // Grilla de datos
    	}
    }
    
    
    /**
     * Opens the sale, cobro and cobro-item adapters together; each caller closes them again with
     * closeDatabases once its queries are done.
     */
    private void openDatabases()
    {
    	// Abrir databases a usar
    	ventaDB = new VDDatabaseVentaAdapter(this);
    	ventaDB.open();
    	
    	cobroDB = new VDDatabaseCobroAdapter(this);
    	cobroDB.open();
    	
    	cobroItemDB = new VDDatabaseCobroItemAdapter(this);
    	cobroItemDB.open();
    }
    
   
    private void closeDatabases()
    {
    	// Cerrar databases usadas
    	ventaDB.close();
    	cobroDB.close();
    	cobroItemDB.close();
    }
    
    
    private void preFillList()
    {
    	// preparar lista
    	
    	String textoImporte = "";
    	// The cursor field is replaced on each refresh, and aplicar walks this same cursor.
    	openDatabases();
    	
    	// cargo las ventas del cliente
    	cursor = ventaDB.selectVentasClienteConSaldo(String.valueOf(clienteID));
    	
    	// Si hay ventas entonces las dibujo
    	if (cursor!=null && cursor.getCount() > 0)
    	{
    		// saldo and the debt text are updated only when sales are found; with none, both keep
    		// their previous values.
    		fillList(cursor);
    		
    		// Calculo el saldo total de las ventas         
            saldo = ventaDB.selectSaldo(String.valueOf(clienteID));
            
            // An exact 0 is written as $ 0.00, and any other value uses Java's default float text,
            // so 1250.5 shows as $ 1250.5.
            if (saldo == 0)
            	textoImporte = "$ 0.00";
            else
            	textoImporte = "$ " + saldo;
            	
            txtSaldo.setText(textoImporte);	
    	}
    	
    	// The assigned total comes from the cobro table, not from summing the list, and it is
    	// shown even when the client has no sales.
    	float aplicado = cobroDB.selectTotalCobrado(cobroID);
        txtAsignado.setText(String.valueOf(aplicado));
        
    	closeDatabases();
    	
    	
    	
    }
    
    
    private void fillList(Cursor cursor)
    {
        
        ArrayList<CobroBuscarVentaClass> m_items;
        
     	// When the cursor has no rows, a single blank row is added; with every field 0, its
     	// description reads No hay ventas!.
     	if (cursor != null && cursor.getCount() > 0)
     	{
		   // Creo el array de visualizacion que se llena con los registros del cursor
           m_items = new ArrayList<CobroBuscarVentaClass>();
     	}
     	else
     	{
     	   // No encontro registros y seteo para que genere una vez vacia
           CobroBuscarVentaClass cli = new CobroBuscarVentaClass();
           m_items = new ArrayList<CobroBuscarVentaClass>();
           m_items.add(cli);
     	}
            
        int i = 0;
        if (cursor.moveToFirst()) { 		
            do {
	        	
	            int xventaID = cursor.getInt(0);
	            int xclienteID = cursor.getInt(1);
	            Date xfecha = functions.getDateFromString(cursor.getString(2));
	            String xtipoComprobante = cursor.getString(3);
	            int xprefijo = cursor.getInt(4);
	            int xnumero = cursor.getInt(5);
	            float xtotal = cursor.getFloat(6);
	            float xcobrado = cursor.getFloat(7);
	            float xsaldo = cursor.getFloat(8);
	            int xcobranzaID = cursor.getInt(9);
	            int xvendedorID = cursor.getInt(10);
	            int xcobradorID = cursor.getInt(11);

	            // Creo el objeto para el rendering
	            CobroBuscarVentaClass vta = new CobroBuscarVentaClass();
	            
	            vta.setVentaID(xventaID);
	            vta.setClienteID(xclienteID);
	            vta.setFecha(xfecha);
	            vta.setTipoComprobante(xtipoComprobante);
	            vta.setPrefijo(xprefijo);
	            vta.setNumero(xnumero);
	            vta.setTotal(xtotal);
	            vta.setSaldoOld(xsaldo);
	            vta.setCobrado(xcobrado);
	            vta.setSaldoNew(xsaldo);
	            vta.setCobranzaID(xcobranzaID);
	            vta.setCobradorID(xcobradorID);
	            vta.setVendedorID(xvendedorID);
	            
	            // verifico si el item tiene algun importe asignado y si existe se lo pongo
	        	
	        	CobroItemClass it = checkItemInCobroItems(xventaID);
	        	
                // Si el item existe entonces calculo el saldo con su importe
	            // descontado 
                if (it != null)
                {
                   // The lookup above moves itemsActual, which is safe here because this loop
                   // walks cursor, and the advance loop below restarts itemsActual with
                   // moveToFirst.
                   vta.setEsItem(true);
                   vta.setCobrado(it.getImporte());
                   // A sale with a balance of 100 and an item of 30 in this cobro shows 30 applied
                   // and a new balance of 70.
                   float newtot = vta.getSaldoOld() - vta.getCobrado();
	               vta.setSaldoNew(newtot);
                }
	            
	            // Agrego al arreglo dibujable
	            m_items.add(vta);
	            
	            i++;
	            
            } 		
            while (cursor.moveToNext()); 
        } 
     	
        // ponerle los creditos adelantados
     	if (itemsActual.moveToFirst())
     	{
     		do {
     			int vtaid = itemsActual.getInt(2);
                // Items with ventaID 0 are advances with no sale row, so each gets a row of its
                // own dated today. Its total and balances are 0 and its cobrado is the item's
                // amount, which makes its description read ADELANTO.
                if (vtaid  == 0)
                {
                    int xclienteID = clienteID;
                	Date xfecha = functions.getDateToday();
                	String xtipoComprobante = "RBO";
                	int xprefijo = 0;
                	int xnumero = 0;
                	float xtotal = 0;
                	float xcobrado = itemsActual.getFloat(3);
                	float xsaldo = 0;
                	int xcobranzaID = 0;
                	int xvendedorID = vendedorID;
                	int xcobradorID = vendedorID;

	                CobroBuscarVentaClass vta = new CobroBuscarVentaClass();
		            vta.setVentaID(vtaid);
		            
		            vta.setClienteID(xclienteID);
		            vta.setFecha(xfecha);
		            vta.setTipoComprobante(xtipoComprobante);
		            vta.setPrefijo(xprefijo);
		            vta.setNumero(xnumero);
		            vta.setTotal(xtotal);
		            vta.setSaldoOld(xsaldo);
		            vta.setCobrado(xcobrado);
		            vta.setSaldoNew(xsaldo);
		            vta.setCobranzaID(xcobranzaID);
		            vta.setCobradorID(xcobradorID);
		            vta.setVendedorID(xvendedorID);
		            
		            // Agrego al arreglo dibujable
		            m_items.add(vta);
		            i++;
                }
            } 		
            while (itemsActual.moveToNext());
     	}
     	
     	
        // Creo un adaptador para el arreglo de objetos
        m_adapter = new BuscarVentaAdapter(getApplicationContext(),
        		R.layout.cobroventaitemlistviewrow, m_items);
        //Asigno el adaptador a la lista
        lv.setAdapter(m_adapter);
    }

    
    /**
     * Renders CobroBuscarVentaClass rows into the row layout, reusing convertView when the list
     * passes one in.
     */
    private class BuscarVentaAdapter extends ArrayAdapter<CobroBuscarVentaClass>
    {
        private ArrayList<CobroBuscarVentaClass> items;

        public BuscarVentaAdapter(Context context, int textViewResourceId, ArrayList<CobroBuscarVentaClass> items) {
            super(context, textViewResourceId, items);
            this.items = items;
        }

		@Override
        public View getView(int position, View convertView, ViewGroup parent)
		{
            View v = convertView;
            if (v == null) {
                LayoutInflater vi;
                vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.cobroventaitemlistviewrow, null);
            }
            CobroBuscarVentaClass o = items.get(position);
            if (o != null) {
                    TextView desc1 = (TextView) v.findViewById(R.id.cobroVentaDescripcion1);
                    TextView desc2 = (TextView) v.findViewById(R.id.cobroVentaDescripcion2);
                    TextView tv = (TextView) v.findViewById(R.id.textViewTV);
                    TextView pg = (TextView) v.findViewById(R.id.textViewPG);
                    TextView co = (TextView) v.findViewById(R.id.textViewCO);
                    TextView sa = (TextView) v.findViewById(R.id.textViewSA);
                    
                    if (desc1 != null) {
                    	  String t1 = o.getDescripcionCompleta();
                    	  desc1.setTextColor(Color.BLUE);
                    	  desc1.setText(t1);
                    }
                    if(desc2 != null){
                    	 // The second line shows the bare sale ID, which is 0 for advance rows.
                    	 String t2 = String.valueOf(o.getVentaID());
                    	 desc2.setTextColor(Color.BLACK);       
                    	 desc2.setText(t2);  
                    }
                    
                    if (tv != null)
                    {
                    	String t4 = String.valueOf(o.getTotal());
           				tv.setTextColor(Color.BLUE);
           				tv.setText(t4);
                    }
                    if (pg != null)
                    {
                    	String t5 = String.valueOf(o.getSaldoOld());
           				pg.setTextColor(Color.BLUE);
           				pg.setText(t5);
                    }

                    if (co != null)
                    {
                    	// Applied amounts show blue when positive and red otherwise; the new
                    	// balance shows red while above zero and blue once it is zero or less.
                    	String t7 = String.valueOf(functions.getMyRoundedFloat(o.getCobrado()));
                    	if (o.getCobrado() > 0)
                    	  co.setTextColor(Color.BLUE);
                    	else
                    	  co.setTextColor(Color.RED);
           				co.setText(t7);
                    }
                    if (sa != null)
                    {
                    	String t6 = String.valueOf(functions.getMyRoundedFloat( o.getSaldoNew() ));
                    	
                    	if (o.getSaldoNew() > 0)
                    	    sa.setTextColor(Color.RED); // muestro en color rojo el saldo de la venta post cobro
                    	else
                    		sa.setTextColor(Color.BLUE);
           				sa.setText(t6);
                    }
            }

            return v;
        }
}
}
