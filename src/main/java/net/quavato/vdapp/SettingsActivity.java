/*
 * Edits and saves the connection settings in one of two modes, chosen by
 * functions.getIsLocalApplication. Local mode takes IP, company number, user and password,
 * validates them and saves an AndroidUser built from a tagged settings string. Remote mode takes a
 * key of 4 or 20 characters and fetches the settings from the web service. onCreate picks the
 * layout, binds only that layout's controls and shows any stored settings. A remote save runs two
 * AsyncTasks in a row, an alive check and then the config download, which hand over through the
 * conectado and newUserText fields before saveNewUser parses and stores the result.
 */
package net.quavato.vdapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class SettingsActivity extends Activity {
	
	private EditText edtIP;
	private EditText edtEmpresa;
	private EditText edtUser;
	private EditText edtPass;
	private EditText edtLlave;
	private TextView txtNumero;
	private TextView txtNombre;
	private TextView lblNumero;
	private TextView lblNombre;	
	private ProgressBar progressBar;
	private TextView txtProgress;
	private LinearLayout lytProgress;
	private LinearLayout lytBody;
	private TextView txtLlave;
	private ImageButton btnGuardar;
	private ImageButton btnVolver;	
	private ImageButton buttonQr;
	/**
	 * Holds the settings last loaded or built; checkSettingsState and both save paths replace it
	 * with a new AndroidUser.
	 */
	private AndroidUser usuario;
	/**
	 * Set to true only inside SyncServiceCheckAlive's background work; both tasks' onPostExecute
	 * go on only while it is true, and each remote save resets it first.
	 */
	private boolean conectado;
	/**
	 * Raw settings text the web service returned for the entered key, written by GetNewUser in the
	 * background and parsed by saveNewUser on the UI thread.
	 */
	private String newUserText;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before linkControls, whose findViewById calls search it; each
        // layout carries only its own mode's controls.
        if (functions.getIsLocalApplication())
        	setContentView(R.layout.settingslocal); 
        else
        	setContentView(R.layout.settings); 
        functions.setActivityOrientation(this, 0);
        linkControls();
		// Runs after linkControls because it writes stored values into the fields bound there.
		checkSettingsState();  
    }
	// Funciones Propias
	private void hideVirtualKeyboard(){
    	// Any view in the window gives the token the keyboard is hidden from. The view is picked
    	// per mode because the other mode's field is never bound and stays null.
    	InputMethodManager imm = (InputMethodManager) getSystemService(this.INPUT_METHOD_SERVICE);
		if (functions.getIsLocalApplication()) //Datos desde la app
			imm.hideSoftInputFromWindow(edtPass.getWindowToken(), 0);
		else //Datos desde el webservice remoto
			imm.hideSoftInputFromWindow(edtLlave.getWindowToken(), 0);
    }
	private void checkSettingsState(){
		Context context = getApplicationContext();
		// The context-only constructor reads the stored settings; Valid tells whether there are
		// any to show, and if not the fields are blanked.
		usuario = new AndroidUser(context);
		if (functions.getIsLocalApplication()){
			if (usuario.Valid){
				edtIP.setText(String.valueOf(usuario.IP));
				edtEmpresa.setText(usuario.Empresa);
				edtUser.setText(usuario.Usuario);
				edtPass.setText(usuario.Password);					
			} else {
				edtIP.setText("");
				edtEmpresa.setText("");
				edtUser.setText("");
				edtPass.setText("");					
			}			
		} else{
			if (usuario.Valid){
				// Remote mode shows VendedorID here, while saveNewUser shows ClienteID for client
				// users.
				txtNumero.setText(String.valueOf(usuario.VendedorID));
				txtNombre.setText(usuario.NombreCompleto);	
			} else {
				txtNumero.setText("");
				txtNombre.setText("");					
			}			
		}
	}
	/**
	 * Starts the remote save chain: SyncServiceCheckAlive, then GetNewUser from its onPostExecute
	 * on success, then saveNewUser.
	 */
	private Boolean checkWebServiceConnection(){
		// Cleared so that only the alive check started here can set it back to true.
		conectado = false;
		// La verificacion es asincrona; el resultado se procesa en SyncServiceCheckAlive
		new SyncServiceCheckAlive().execute("");										
		return conectado;			
	}
	//Inicializacion.
	private void linkControls(){
		btnGuardar = (ImageButton) findViewById(R.id.buttonGuardar);
		createOnClickListenerBtnGuardar();
		buttonQr= (ImageButton) findViewById(R.id.buttonQr);
		createOnClickListenerBtnQr();
		btnVolver = (ImageButton) findViewById(R.id.btnVolver);
		createOnClickListenerBtnVolver();		
		// Only the controls of the current mode are bound; those of the other mode remain null.
		if (functions.getIsLocalApplication()) {
			edtIP = (EditText) findViewById(R.id.editTextIP);
			edtEmpresa = (EditText) findViewById(R.id.editTextEmpresa);
			edtUser = (EditText) findViewById(R.id.editTextUser);	
			edtPass = (EditText) findViewById(R.id.editTextPass);			
		} else {			
			txtLlave = (TextView) findViewById(R.id.textViewLlave);
			lblNumero = (TextView) findViewById(R.id.textViewLabelNumero);
			txtNumero = (TextView) findViewById(R.id.textViewNumero);
			lblNombre = (TextView) findViewById(R.id.textViewLabelNombre);
			txtNombre = (TextView) findViewById(R.id.textViewNombre);			
			edtLlave = (EditText) findViewById(R.id.editTextLlave);	
			createOnTextChangedListenerEdtLlave();		
		}			
        // Save starts disabled in remote mode, where only the key watcher enables it; in local
        // mode it starts enabled and validateLocalData checks the fields when it is pressed.
        btnGuardar.setEnabled(functions.getIsLocalApplication());
	}
	//Handlers Propios
	private void createOnTextChangedListenerEdtLlave(){
    	edtLlave.addTextChangedListener(new TextWatcher() {
		    @Override
		    public void onTextChanged(CharSequence s, int start, int before, int count) {
		    }
		    @Override
		    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		    }
		    @Override
		    public void afterTextChanged(Editable s) {
			    // Save is enabled only for a key of exactly 4 or 20 characters: typing the fifth
			    // character of 'ABCDE' disables it again, and the twentieth enables it.
			    int l = edtLlave.getText().toString().length();
			    if (l == 4 || l== 20)
			    	btnGuardar.setEnabled(true);
			    else
			    	btnGuardar.setEnabled(false);
			}
		});    	
    }
	private Boolean validateIP(){
		Boolean resp = false;
		try{
			if (edtIP.getText().toString().length() > 0){
				String[] ips = edtIP.getText().toString().split("\\.");
				for (int i=0; i<4; i++){
    				Integer octeto = Integer.valueOf(ips[i].trim());
    				if (octeto >= 0 && octeto <= 255) 
    					resp = true;
    				else {
    					resp = false;
    					break;
    				}
				}
    		}  	
		}catch (Exception ex){
		}			
		if (resp == false) notifyBadIP();
		return resp;
	}
	/**
	 * Accepts exactly six characters that parse to a number above zero. '000123' passes as 123,
	 * '000000' fails at zero, and '12A456' throws while parsing, which the catch turns into a
	 * failure with the message.
	 */
	private Boolean validateEmpresa(){
		Boolean resp = false;
    	try{    			
    		if (edtEmpresa.getText().toString().length() == 6){
    			Integer numeroEmpresa = Integer.valueOf(edtEmpresa.getText().toString());
    			if (numeroEmpresa > 0) resp = true;    				
    		}
    	}catch (Exception ex){
    	}			
    	if (resp == false) notifyBadEmpresaLocal();
		return resp;
	}
	/**
	 * Any non-empty text passes; trimming happens only when the settings string is built.
	 */
	private Boolean validateUsuario(){
		Boolean resp = false;
    	try{    			
    		if (edtUser.getText().toString().length() > 0){
    			resp = true;
    		}
    	}catch (Exception ex){
    	}			
    	if (resp == false) notifyBadUserLocal();
		return resp;
	}
	/**
	 * Same rule as validateUsuario, with its own message.
	 */
	private Boolean validatePass(){
		Boolean resp = false;
    	try{    			
    		if (edtPass.getText().toString().length() > 0){
    			resp = true;
    		}
    	}catch (Exception ex){
    	}			
    	if (resp == false) notifyBadPassLocal();
		return resp;
	}	
	/**
	 * The && chain stops at the first failing check, so the user sees only that field's message,
	 * in the order IP, company, user, password.
	 */
	private Boolean validateLocalData(){
		Boolean resp = false;
		if (validateIP() && 
			validateEmpresa() && 
			validateUsuario() && 
			validatePass()) resp = true;
		return resp;
	}
	// Iniciacion de Handlers OnClick
	private void createOnClickListenerBtnGuardar(){
    	btnGuardar.setOnClickListener(new View.OnClickListener(){
		    @Override
		    public void onClick(View arg0) {
		    	Context context = getApplicationContext();
		    	if (functions.getIsLocalApplication()){ //Configuracion con datos locales de la app.
		    		// If validation fails nothing is saved and no further message appears, since
		    		// each validator has already reported its field.
		    		if (validateLocalData()){
		    			// Builds the tagged text that AndroidUser parses: fixed values for every
		    			// tag except the last four, which take the trimmed IP, company, user and
		    			// password.
		    			String newconf="<uid>" +
		    					String.valueOf(1) +
		    					"</uid>" +
		    					"<nom>" +
		    					"Local" +
		    					"</nom>" +
		    					"<nco>" +
		    					"Usuario Local" +
		    					"</nco>" +			    			
		    					"<vid>" +
		    					String.valueOf(0) +
		    					"</vid>" +
		    					"<ppe>" +
		    					String.valueOf(0) +
		    					"</ppe>" +
		    					"<npe>" +
		    					String.valueOf(0) +
		    					"</npe>" +
		    					"<pcb>" +
		    					String.valueOf(0) +
		    					"</pcb>" +
		    					"<ncb>" +
		    					String.valueOf(0) +
		    					"</ncb>" +
		    					"<tid>" +
		    					String.valueOf(4) +
		    					"</tid>" +	
		    					"<lip>" +
		    					edtIP.getText().toString().trim() +
		    					"</lip>" +	
		    					"<lem>" +
		    					edtEmpresa.getText().toString().trim() +
		    					"</lem>" +		    					
		    					"<lus>" +
		    					edtUser.getText().toString().trim() +
		    					"</lus>" +		
		    					"<lpa>" +
		    					edtPass.getText().toString().trim() +
		    					"</lpa>";		
		    			// Parsing decides validity; only a valid result is stored, and only after
		    			// the success message is shown.
		    			usuario = new AndroidUser(newconf, context);
		    			if (usuario.Valid){
		    				hideVirtualKeyboard();
		    				notifyConfiguracionOkLocal();
		    				usuario.Save();	    						    					 
		    			}else{
		    				hideVirtualKeyboard();
		    				notifyBadErrorLocal();		    					
		    			}			    			
		    		}				    	
		    	} else {
		    		// Remote mode saves nothing here; the tasks started by
		    		// checkWebServiceConnection do the work.
		    		checkWebServiceConnection();
		    	}			    	
		    }
		});    	
    }
	private void saveNewUserFromWebData(){
		// The key is sent upper-cased, so 'ab12' goes out as 'AB12'.
		String param = edtLlave.getText().toString().toUpperCase();
		new GetNewUser().execute(param);		
	}
	/**
	 * Parses the text GetNewUser fetched. If it is valid, shows ClienteID for a client user or
	 * VendedorID otherwise, with the full name, then stores it. Runs on the UI thread from
	 * GetNewUser.onPostExecute.
	 */
	private void saveNewUser(){
		String sNumero = "";
		Context context = getApplicationContext();
		usuario = new AndroidUser(newUserText, context);
		if (usuario.Valid){
			if (usuario.getEsCliente() == false){
				  sNumero = String.valueOf(usuario.VendedorID);
			}else{
				  sNumero = String.valueOf(usuario.ClienteID); 		    					  
			}
			txtNumero.setText(sNumero);
			txtNombre.setText(usuario.NombreCompleto);  
			hideVirtualKeyboard();
			notifyConfiguracionOk();
			usuario.Save();  						    					 
		}else{
			hideVirtualKeyboard();
			notifyBadUser();		    					
		}		
	}
	/**
	 * Shown by both background tasks whenever they have recorded an exception.
	 */
	private void notifySinConexion(){
		functions.messageBoxCool("NO HAY CONEXION!", "No se puede conectar con " + functions.getDomainName(), getApplicationContext(), SettingsActivity.this, 3);		
	}
	private void notifyBadIP(){
		functions.messageBoxCool("Direccion IP incorrecta!", "Debe ser del formato ###.###.###.###, donde ### es de 0 a 255.", getApplicationContext(), SettingsActivity.this, 3);
	}
	private void notifyBadUser(){
		functions.messageBoxCool("USUARIO INVALIDO!", "Ingrese una llave correcta.", getApplicationContext(), SettingsActivity.this, 3);		
	}
	private void notifyBadUserLocal(){
		functions.messageBoxCool("USUARIO INVALIDO!", "Ingrese un nombre correcto.", getApplicationContext(), SettingsActivity.this, 3);		
	}
	private void notifyBadPassLocal(){
		functions.messageBoxCool("PASSWORD INVALIDO!", "Ingrese un password correcto.", getApplicationContext(), SettingsActivity.this, 3);		
	}	
	private void notifyBadEmpresaLocal(){
		functions.messageBoxCool("EMPRESA INVALIDAO!", "Ingrese un númerod e empresa correcto.", getApplicationContext(), SettingsActivity.this, 3);		
	}	
	private void notifyBadErrorLocal(){
		functions.messageBoxCool("CONFIGURACION INVALIDA!", "No se pudo guardar la configuracion.", getApplicationContext(), SettingsActivity.this, 3);		
	}	
	private void notifyConfiguracionOk(){
		functions.messageBoxCool("Configuración OK!", "Se recupero información para vendedor.", getApplicationContext(), SettingsActivity.this, 1);		
	}
	private void notifyConfiguracionOkLocal(){
		functions.messageBoxCool("Configuración OK!", "Se guardo información de conexión.", getApplicationContext(), SettingsActivity.this, 1);		
	}	
	private void createOnClickListenerBtnVolver(){
		btnVolver.setOnClickListener(new View.OnClickListener(){
		    @Override
		    public void onClick(View arg0) {			
		    	finish();
		    }
		});				
	}
	private void createOnClickListenerBtnQr(){
		buttonQr.setOnClickListener(new View.OnClickListener(){
		    @Override
		    public void onClick(View arg0) {			
		    	Context context = getApplicationContext();
		    	// Setting the text fires the edtLlave watcher, and this 20-character value enables
		    	// Save.
		    	edtLlave.setText("YOUR_20_CHAR_KEY_XXX");		    	
		    }
		});				
	}	
	/**
	 * Request code 0 is the scan result. A successful scan writes the key to edtLlave, so the key
	 * watcher enables Save for a valid length. A cancel clears the key.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (requestCode == 0) {
			if (resultCode == RESULT_OK) {
				String contents = intent.getStringExtra("SCAN_RESULT");
				String format = intent.getStringExtra("SCAN_RESULT_FORMAT");
				edtLlave.setText(contents.toString());
				// Handle successful scan
			} else if (resultCode == RESULT_CANCELED) {
				edtLlave.setText("");
				// Handle cancel
			}
		}
	}
	//Background Tasks
	class GetNewUser extends AsyncTask<String, Void, Boolean> {
	    
		/**
		 * Set in the background on failure and read in onPostExecute to choose between the error
		 * message and saveNewUser.
		 */
		private Exception exception; 

	    @Override
	    protected Boolean doInBackground(String... params) {
	        try {
				Boolean resp = false;
				// Cleared first so that a call that throws leaves no reply from an earlier key
				// behind.
				newUserText = "";
				SyncServiceVD ss = new SyncServiceVD();
				newUserText = ss.getUserConfig(params[0]);
				resp = true;
				return resp;
	        } catch (Exception e) {
	            this.exception = e;
	            return false;
	        }
	    }

	    protected void onPostExecute(Boolean resp) {
			// An exception means no connection; otherwise the fetched text is parsed only if the
			// alive check succeeded.
			if (this.exception != null)
	        { 
				hideVirtualKeyboard();
				notifySinConexion();				
	        }
	        else
	        	if (conectado)
	        		saveNewUser();	        	
	    }
	}	
	/**
	 * First step of the remote save: checks the service and, on success, starts GetNewUser from
	 * onPostExecute.
	 */
	class SyncServiceCheckAlive extends AsyncTask<String, Void, Boolean> {
	    private Exception exception;
	    @Override
	    protected Boolean doInBackground(String... params) {
	        try {
				Boolean resp = false;
				SyncServiceVD ss = new SyncServiceVD();				
				// Alive means the response contains "Alive" anywhere. checkServiceAlive does not
				// throw: any other response is its "error!..." text, shown as no connection.
				String alive = ss.checkServiceAlive();
				if (alive.contains("Alive")){ 
					resp = true;
					conectado = true;
				} else
					this.exception = new Exception(alive);
				return resp;
	        } catch (Exception e) {
	            this.exception = e;
	            return false;
	        }
	    }
	    protected void onPostExecute(Boolean resp) {
			if (this.exception != null) { 
				hideVirtualKeyboard();
				notifySinConexion();				
	        }
			else 
	        	if (conectado){
	        		saveNewUserFromWebData();
	        	}	        		        	
	    }
	}	
}
