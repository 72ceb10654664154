/*
 * Shows one product's details, looked up by the numeric ID passed as the string extra "prid".
 * onCreate applies the app-wide screen orientation and wires the controls. It then fills the
 * fields, opening and closing the product database inside fillDatosProducto.
 */
package net.quavato.vdapp;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

public class ProductoActivity extends Activity
{
	private VDDatabaseProductoAdapter productoDB;
	private int productoID;
	private ImageButton btnVolver;
	
	private TextView txtDescripcion;
	private TextView txtProductoID;
	private TextView txtMarca;
	private TextView txtFamilia;
	private TextView txtUnidadesCajaMadre;
	private TextView txtUnidadesCaja;
	private TextView txtPrecio;
	private TextView txtDetalles;
	
	public void onCreate(Bundle savedInstanceState)
	{		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.producto);
		
		Intent intent = getIntent();					
		int ori = ((MyApp)getApplicationContext()).getScreenOrientation();
		functions.setActivityOrientation(this, ori);

		String prid = intent.getStringExtra("prid");
		// Integer.valueOf throws NumberFormatException if the extra is missing or not a whole
		// number.
		productoID = Integer.valueOf(prid);					

		// Must run before fillDatosProducto, which writes into the fields set here.
		linkControls();
		fillDatosProducto();
	}

	
	private void createOnClickListenerBtnVolver()
   	{		
		btnVolver.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) 
			{
				finish();
			}
   		});
   	}
	
	private void linkControls() 
	{
		btnVolver = (ImageButton)findViewById(R.id.btnProductoVolver);
		createOnClickListenerBtnVolver();		
		
		txtDescripcion = (TextView)findViewById(R.id.txtProductoDescripcion);
		txtProductoID = (TextView)findViewById(R.id.txtProductoProductoID);
		txtMarca = (TextView)findViewById(R.id.txtProductoMarcaDescripcion);
		txtFamilia = (TextView)findViewById(R.id.txtProductoFamiliaDescripcion);
		txtUnidadesCajaMadre = (TextView)findViewById(R.id.txtProductoUnidadesCajaMadre);
		txtUnidadesCaja = (TextView)findViewById(R.id.txtProductoUnidadesCaja);
		txtPrecio = (TextView)findViewById(R.id.txtProductoPrecioFinal);
		txtDetalles =(TextView)findViewById(R.id.txtProductoDescripcionExtra);
	}
	
	private void fillDatosProducto()
	{
		openDatabases();		
		Cursor pr = productoDB.selectProductoInfo(String.valueOf(productoID));
		// Only exactly one matching row fills the screen. Zero rows, several rows or a null cursor
		// show the "No existe el producto" message instead.
		if(pr != null && pr.getCount()==1)
		{
			pr.moveToFirst();
			// Cursor columns used: 1 price, 3 brand, 5 family, 6 description, 8 details and 9
			// units per box.
			String precio = String.valueOf(pr.getDouble(1));
			String marca = pr.getString(3);
			String desc = pr.getString(6);
			String deta = pr.getString(8);
			String unicaja = String.valueOf(pr.getInt(9));
			String fami=pr.getString(5);
			
			txtDescripcion.setText(desc);							
			txtProductoID.setText(String.valueOf(productoID));
			txtMarca.setText(marca);
			txtFamilia.setText(fami);						
			// Receives the open productoDB, so it must be built before closeDatabases runs.
			ProductoClass prc = new ProductoClass(productoID, getApplicationContext(), productoDB, 0);
			txtUnidadesCajaMadre.setText(String.valueOf(prc.getUnidadesCajaMadre()));
			txtUnidadesCaja.setText(unicaja);						
			txtPrecio.setText(precio);
			txtDetalles.setText(deta);
		}
		else
		{
			txtDescripcion.setText("No existe el producto: " + String.valueOf(productoID));
		}
		closeDatabases();
	}
	
	/**
	 * Creates a new adapter on every call, replacing the field.
	 */
	private void openDatabases()
	{			
		productoDB = new VDDatabaseProductoAdapter(this);
		productoDB.open();
	}
	private void closeDatabases()
	{
		productoDB.close();
	}
}
