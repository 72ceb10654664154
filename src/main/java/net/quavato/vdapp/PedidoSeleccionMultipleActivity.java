/*
 * Asks for a quantity and a discount and hands both back to the caller as the activity result. The
 * save button reuses the received intent to carry the extras "returnedData" and
 * "returnedDataBonif" as strings, with RESULT_OK. Nothing is returned until both fields parse as
 * numbers.
 */
package net.quavato.vdapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;

public class PedidoSeleccionMultipleActivity extends Activity {
	private ImageButton btnVolver;
	private EditText editCantidad, editBonificacion;
	/**
	 * Kept from onCreate so the save button can attach the result extras to it.
	 */
	private Intent intent;
	    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pedidoseleccionmultiple);	    
        intent = getIntent();
        linkControls();
        functions.setActivityOrientation(this,((MyApp) getApplicationContext()).getScreenOrientation());
    }

    private void linkControls() {
    	btnVolver = (ImageButton) findViewById(R.id.pedidoSeleccionMultipleGuardar);
    	createOnClickListenerBtnVolver();
    	editCantidad=(EditText) findViewById(R.id.pedidoSeleccionMultipleEditCantidad);
    	editBonificacion=(EditText) findViewById(R.id.pedidoSeleccionMultipleEditBonificacion);    	
    }
    
    private void createOnClickListenerBtnVolver(){
    	btnVolver.setOnClickListener(new View.OnClickListener() {
    		   public void onClick(View v) {
    			   // RECUPERAR SI O SI UN NUMERO VALIDO o DAR AVISO
    			   try {
    				   // Both fields must parse; for example quantity "5" with an empty discount
    				   // throws in Double.valueOf and only shows the warning. No range check is
    				   // applied here.
    				   int cantidad = Integer.valueOf(editCantidad.getText().toString()).intValue();
    				   double bonificacion = Double.valueOf(editBonificacion.getText().toString()).doubleValue();
    				   intent.putExtra("returnedData", String.valueOf(cantidad));
					   intent.putExtra("returnedDataBonif", String.valueOf(bonificacion));
					   setResult(RESULT_OK, intent);	
					   //cerrar el teclado por las dudas		        
					   InputMethodManager imm = (InputMethodManager)
					   getSystemService(INPUT_METHOD_SERVICE);

					   imm.hideSoftInputFromWindow(editCantidad.getWindowToken(), 0);

					   finish();
    				   
    			   } catch (Exception e) {
    				   avisoNumeroValido();
    			   }    	       
    		   }

    		});  	
    }
    
	private void avisoNumeroValido() {
    	// The screen stays open after this message so the input can be corrected.
    	functions.messageBoxCool("NO ES UN NUMERO",
    			"Debe ingresar un n\u00famero v\u00e1lido",
    			getApplicationContext(),this,3);
        
    }

}
