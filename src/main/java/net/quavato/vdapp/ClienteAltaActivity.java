/*
 * Lets a user enter a new customer, optionally attach the device location with a map preview, and
 * send the record to a web service. onCreate wires the views and starts an alive check, and the
 * save button stays disabled until that check sees "Alive". Saving validates the name, CUIT and
 * address, escapes the free-text fields, fills an XML template and posts it on a background task.
 * An answer holding <KEY> opens ClienteAltaOkActivity with the name and the raw answer. The
 * location button fills currentLocation and starts a map image download; save reads
 * currentLocation, and the clear button resets it to null.
 */
package net.quavato.vdapp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class ClienteAltaActivity extends Activity {

    //region Variables
    private EditText txtNombre;
    private EditText txtCUIT;
    private TextView txtError;
    private EditText txtDomicilio;
    private EditText txtTelefono;
    private EditText txtEmail;
    /**
     * Null until the location button succeeds, and null again after the clear button; while it is
     * null, save sends "0" for both coordinates.
     */
    private Location currentLocation;
    private RadioButton radioButtonLista1;
    private RadioButton radioButtonLista2;
    private RadioButton radioButtonLista3;
    /**
     * Set to true on the alive-check worker thread and read in both tasks' onPostExecute;
     * GetNewCustomer opens the key screen only while it is true.
     */
    private boolean conectado;
    private Button clienteAltaBotonGuardar;
    private TextView txtLatLng;
    private ImageButton clienteAltaBotonCompratirKey;
    private AndroidUser usuario;
    private TextView txtAccuracy;
    private ImageView imgLocation;
    /**
     * Written by GetNewCustomer's background step with the service answer and read in its
     * onPostExecute; it is reset to "" first, so a thrown exception leaves no earlier answer
     * behind.
     */
    private String newCustomerText;
    private ImageButton clienteAltaBotonBorrarUbicacion;
    private RadioButton radioButtonGeneral;
    private Drawable okIcon;

    //endregion

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cliente_alta);
        //region inicializar
        usuario = new AndroidUser(getApplicationContext());
        //endregion

        linkControls();
        checkWebServiceConnection();
    }

    private void mostrarMapa(Location currentLocation) {
        // String.replace swaps every match, so both lat,lng pairs in the template (map centre and
        // pin) get the same coordinates.
        String linkServicio = "http://dev.virtualearth.net/REST/v1/Imagery/Map/Road/<lat>,<lng>/<zoom>?mapSize=<w>,<h>&AA&pp=<lat>,<lng>;66;&key=YOUR_BING_MAPS_KEY";
        //<h> height
        //<w> width
        //<lat>
        //<lng>
        //<zoom>
        String lat =  String.valueOf(currentLocation.getLatitude()).trim();
        String lng =  String.valueOf(currentLocation.getLongitude()).trim();
        String zom = "17";
        String w = "500";
        String h = "500";

        // With zoom 17 and a 500 by 500 size, a location at -34.6, -58.4 yields
        // Road/-34.6,-58.4/17?mapSize=500,500 and pp=-34.6,-58.4;66;.
        linkServicio = linkServicio.replace("<lat>", lat).replace("<lng>", lng).replace("<h>", h).replace("<w>", w).replace("<zoom>", zom);

        CargaImagenes nuevaTarea = new CargaImagenes();
        // The download runs in CargaImagenes off the UI thread, and the bitmap is placed in
        // imgLocation when it finishes.
        nuevaTarea.execute(linkServicio);

    }

    /**
     * Runs on the task's worker thread. An IOException is printed and null is returned, and
     * decodeStream also yields null for data it cannot decode.
     */
    private  Bitmap descargarImagen (String imageHttpAddress){
        URL imageUrl = null;
        Bitmap imagen = null;
        try{
            imageUrl = new URL(imageHttpAddress);
            HttpURLConnection conn = (HttpURLConnection)imageUrl.openConnection();
            conn.connect();
            imagen = BitmapFactory.decodeStream(conn.getInputStream());
        }catch(IOException ex){
            ex.printStackTrace();
        }

        return imagen;
    }

    /**
     * Must run after setContentView, because findViewById searches that layout. The save button
     * starts disabled, and only SyncServiceCheckAlive enables it.
     */
    private void linkControls()
    {

        okIcon = functions.GetIcon_Ok_Green(ClienteAltaActivity.this);

        //region Botones

        clienteAltaBotonCompratirKey = (ImageButton) findViewById(R.id.clienteAltaBotonCompratirKey);
        createOnClickListenerBtnclienteAltaBotonCompratirKey();


        //endregion

        //region TextViews
        txtLatLng =  (TextView)findViewById(R.id.txtLatLng);
        txtAccuracy = (TextView) findViewById(R.id.txtAccuracy);

        imgLocation = (ImageView)findViewById(R.id.imgLocation);
        txtError = (TextView)findViewById(R.id.txtError);
        // This status stays shown until SyncServiceCheckAlive reports back.
        txtError.setText("CONECTANDO...");
        txtError.setTextColor(Color.rgb(0, 0, 255));

        //endregion

        //region EditTexts
        txtCUIT = (EditText) findViewById(R.id.txtCUIT);
        txtNombre = (EditText) findViewById(R.id.txtNombre);
        txtDomicilio = (EditText) findViewById(R.id.txtDomicilio);
        txtTelefono = (EditText) findViewById(R.id.txtTelefono);
        txtEmail = (EditText) findViewById(R.id.txtEmail);

        //endregion

        //region RadioButtons
        radioButtonGeneral = (RadioButton) findViewById(R.id.radioButtonGeneral);
        radioButtonLista1 = (RadioButton) findViewById(R.id.radioButtonLista1);
        radioButtonLista2 = (RadioButton) findViewById(R.id.radioButtonLista2);
        radioButtonLista3 = (RadioButton) findViewById(R.id.radioButtonLista3);

        //endregion

        //region Botones
        clienteAltaBotonGuardar = (Button) findViewById(R.id.clienteAltaBotonGuardar);
        createOnClickListenerBtnclienteAltaBotonGuardar();
        clienteAltaBotonGuardar.setEnabled(false);

        clienteAltaBotonBorrarUbicacion = (ImageButton) findViewById(R.id.clienteAltaBotonBorrarUbicacion);
        createOnClickListenerBtnclienteAltaBotonBorrarUbicacion();

        //endregion

        txtNombre.setText("");
        txtCUIT.setText("");
        txtDomicilio.setText("");
        txtEmail.setText("");
        txtTelefono.setText("");

    }



    //region OnclickListeners

    private void createOnClickListenerBtnclienteAltaBotonBorrarUbicacion() {
        clienteAltaBotonBorrarUbicacion.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Resource id 0 clears the image; txtAccuracy keeps its last text.
                        imgLocation.setImageResource(0);
                        txtLatLng.setText("");
                        currentLocation = null;

                    }
                });
    }

    private void createOnClickListenerBtnclienteAltaBotonGuardar() {
        clienteAltaBotonGuardar.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Invalid input leaves the form unsent, and validateAllFields has already
                        // marked the first bad field.
                        if(validateAllFields())
                        {
                            save();

                        }
                    }
                });
    }

    private Boolean validateCuitEditText() {
        String cuit = txtCUIT.getText().toString().trim();
        if (functions.ValidarCuit(cuit)) {
            return true;
        } else {
            return false;
        }
    }

    private Boolean validateNombre() {
        // A name made only of spaces trims to empty and fails.
        if (TextUtils.isEmpty(txtNombre.getText().toString().trim())) {
            return false;
        }
        return true;
    }

    private Boolean validateDomicilio() {
        if (TextUtils.isEmpty(txtDomicilio.getText().toString().trim())) {
            return false;
        }
        return true;
    }


    private void createOnClickListenerBtnclienteAltaBotonCompratirKey() {
        clienteAltaBotonCompratirKey.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        testGpsGetLocation();
                    }
                });
    }


    /**
     * Fills the template from getClienteXmlRegister(), and an empty CUIT is sent as "0". The
     * free-text values arrive already escaped by save, so a typed "<CUIT>" has become
     * "&lt;CUIT&gt;" and cannot match a placeholder replaced later.
     */
    private String getClienteXmlRegister(String nombre, String cuit,String domicilio,String listaid,String telefono,String latitud,String longitud,String vendedorID,String email)
    {
        String resp;
        resp = getClienteXmlRegister();

        String cuit2 = TextUtils.isEmpty(cuit)?"0":cuit;
        resp = resp.replace("<NOMBRE>",nombre.trim());
        resp = resp.replace("<CUIT>",cuit2.trim());
        resp = resp.replace("<DOMICILIO>",domicilio.trim());
        resp = resp.replace("<LISTAID>",listaid.trim());
        resp = resp.replace("<TELEFONO>",telefono.trim());
        resp = resp.replace("<LATITUD>",latitud.trim());
        resp = resp.replace("<LONGITUD>",longitud.trim());
        resp = resp.replace("<VENDEDORID>",vendedorID.trim());
        resp = resp.replace("<EMAIL>",email.trim());
        return resp;
    }

    private String getClienteXmlRegister()
    {
        // Each value sits inside a short tag pair, and the angle-bracket words inside are
        // placeholders that the overload above replaces, one value each.
        String resp =
                "<CLI>" +
                        "<NOM><NOMBRE></NOM>" +
                        "<CUI><CUIT></CUI>" +
                        "<DOM><DOMICILIO></DOM>" +
                        "<LIS><LISTAID></LIS>" +
                        "<TEL><TELEFONO></TEL>" +
                        "<LAT><LATITUD></LAT>" +
                        "<LNG><LONGITUD></LNG>" +
                        "<VEN><VENDEDORID></VEN>" +
                        "<EMA><EMAIL></EMA>" +
                        "</CLI>";
        return resp;
    }


    // <editor-fold desc="Utiles GPS">
    private void testGpsGetLocation()
    {
        VDGpsService gps = new VDGpsService(ClienteAltaActivity.this);

        // Check if GPS enabled
        if(gps.canGetLocation()) {

            double lat = gps.getLatitude();
            double lng = gps.getLongitude();
            Location loc = gps.getLocation();

            // Shows the raw doubles, for example Lat=-34.6 Lng=-58.4.
            String ll = "Lat=" + lat + " Lng=" + lng;
            txtLatLng.setText(ll);
            // Math.round on the float accuracy gives an int, so an accuracy of 12.6 metres shows
            // as 13mts.
            String ac = String.valueOf(Math.round(loc.getAccuracy())).trim() + "mts";
            txtAccuracy.setText(ac);
            currentLocation = loc;

            mostrarMapa(loc);
        }
        // Stop using GPS listener
        gps.stopUsingGPS();
    }
    // </editor-fold>


    // <editor-fold desc="OTHER">
    private boolean validateAllFields()
    {

        // Checks run in the order name, CUIT, address and stop at the first failure, so only one
        // field gets the error and focus at a time. Phone and email are not checked here.
        if (!validateNombre()) {
            txtNombre.setError(Html.fromHtml("<font color='red'>Ingresar nombre o razon social.</font>"));
            txtNombre.requestFocus();
            return false;
        }

        if (!validateCuitEditText()) {
            txtCUIT.setError(Html.fromHtml("<font color='red'>CUIT no v\u00e1lido.</font>"));
            txtCUIT.requestFocus();
            return false;

        }

        if (!validateDomicilio()) {
            txtDomicilio.setError(Html.fromHtml("<font color='red'>Ingresar domicilio.</font>"));
            txtDomicilio.requestFocus();
            return false;
        }
        return true;
    }

    /**
     * Replaces the listed symbols with entity text before they go into the XML body. Null or empty
     * input gives "". The replacements run in the order written, so each one sees the output of
     * the ones before it: "&" and "#" go first, so that no entity added later is escaped again.
     */
    private String parsedSimbolsToWebServiceXML(String s)
    {
        if(!TextUtils.isEmpty(s)) {
            s = s.replace("&", "&amp;");
            s = s.replace("#", "&#35;");
            s = s.replace("'", "&#39;");
            s = s.replace("\"", "&quot;");
            s = s.replace("$", "&#36;");
            s = s.replace("%", "&#37;");
            s = s.replace("`", "&#39;");
            s = s.replace("/", "&#47;");
            s = s.replace("\\", "&#92;");
            s = s.replace("@", "&#64;");
            s = s.replace("^", "&#94;");
            s = s.replace("<", "&lt;");
            s = s.replace(">", "&gt;");
            return s;
        }
        return  "";
    }

    private void save()
    {
        // Name, address, phone and email go through parsedSimbolsToWebServiceXML, while the CUIT
        // is only trimmed.
        String nombre = parsedSimbolsToWebServiceXML(txtNombre.getText().toString().trim());
        String cuit = txtCUIT.getText().toString().trim();
        String domicilio = parsedSimbolsToWebServiceXML(txtDomicilio.getText().toString().trim());
        String telefono = parsedSimbolsToWebServiceXML(txtTelefono.getText().toString().trim());
        String latitud = "0";
        String longitud = "0";
        if(currentLocation!=null){
            latitud = String.valueOf(currentLocation.getLatitude()).trim();
            longitud = String.valueOf(currentLocation.getLongitude()).trim();
        }

        String vendedorID = String.valueOf(usuario.VendedorID).trim();

        String email = parsedSimbolsToWebServiceXML(txtEmail.getText().toString().trim());

        // "1" is the default, used when the general option or no option is checked. Lista1 to
        // Lista3 map to "2" to "4" and are tested in that order, so the first checked one wins.
        String listaid = "1";

        if(radioButtonLista1.isChecked())
            listaid = "2";
        else {
            if(radioButtonLista2.isChecked())
                listaid= "3";
            else {
                if(radioButtonLista3.isChecked())
                    listaid = "4";
            }

        }


        String params = getClienteXmlRegister(nombre, cuit,domicilio,listaid,telefono,latitud,longitud,vendedorID,email);
        // The XML string is the only parameter, and the outcome is handled in
        // GetNewCustomer.onPostExecute.
        new GetNewCustomer().execute(params);
    }


    /**
     * The key extra carries the whole service answer, and ClienteAltaOkActivity reduces it to the
     * key itself.
     */
    private void openokactivity(String nombre,String key)
    {
                    Intent myIntent = new Intent(ClienteAltaActivity.this, ClienteAltaOkActivity.class);
                    myIntent.putExtra("nombre", nombre);
                    myIntent.putExtra("key", key);
                    ClienteAltaActivity.this.startActivity(myIntent);
    }

    /**
     * The task runs asynchronously, so this returns the false just assigned. The real result
     * arrives through SyncServiceCheckAlive.onPostExecute, which enables or disables the save
     * button.
     */
    private Boolean checkWebServiceConnection()
    {
        conectado = false;
        Boolean hayRuteoAyer = false;
        new SyncServiceCheckAlive().execute("");
        return conectado;
    }

    // <editor-fold desc="AsyncTask - Get New CUSTOMER">

    class GetNewCustomer extends AsyncTask<String, Void, Boolean> {

        private Exception exception;

        /**
         * params[0] is the XML built by save.
         */
        protected Boolean doInBackground(String... params) {
            try {
                newCustomerText = "";
                SyncServiceVD ss = new SyncServiceVD();
                newCustomerText = ss.putNuevoClienteWeb(params[0]);

                return true;
            } catch (Exception e) {
                this.exception = e;

                return false;
            }
        }

        protected void onPostExecute(Boolean resp) {
            // A failed request, or an answer without a <KEY> (putNuevoClienteWeb returns the error
            // text instead of throwing), disables saving. Otherwise the key screen opens only when
            // the earlier alive check set conectado.
            if(this.exception != null || !newCustomerText.contains("<KEY>"))
            {
                notifySinConexion();
            }
            else if(conectado) {
                notifyConexion();
            }
        }

        private void notifySinConexion()
        {
            txtError.setText("SIN CONEXION!");
            txtError.setTextColor(Color.rgb(255, 0, 0));
            clienteAltaBotonGuardar.setEnabled(false);

        }

        /**
         * Leaves the save button as it is and opens the key screen with the name as typed, not the
         * escaped form sent to the service.
         */
        private void notifyConexion()
        {
            txtError.setText("CONECTADO!");
            txtError.setTextColor(Color.rgb(16, 115, 29));

            if(!TextUtils.isEmpty(newCustomerText)) {
                openokactivity(txtNombre.getText().toString(), newCustomerText);
            }

        }
    }
    // </editor-fold>

    // <editor-fold desc="AsyncTask - Check Service Alive">

    class SyncServiceCheckAlive extends AsyncTask<String, Void, Boolean> {

        private Exception exception;

        protected Boolean doInBackground(String... urls) {
            try {
                Boolean resp = false;
                SyncServiceVD ss = new SyncServiceVD();
                // Only a response containing "Alive" enables saving. checkServiceAlive returns its
                // error text instead of throwing, so any other response shows "SIN CONEXION!".
                if(ss.checkServiceAlive().contains("Alive")){
                    resp = true;
                    conectado = true;
                }
                return resp;
            } catch (Exception e) {
                this.exception = e;

                return false;
            }
        }

        protected void onPostExecute(Boolean resp) {
            // Any exception, or a response without "Alive", disables saving, and the status turns
            // green only after a positive check.
            if(this.exception != null || !conectado)
            {
                notifySinConexion();
            }
            else if(conectado) {
                notifyConexion();
            }
        }

        private void notifySinConexion()
        {
            txtError.setText("SIN CONEXION!");
            txtError.setTextColor(Color.rgb(255, 0, 0));
            clienteAltaBotonGuardar.setEnabled(false);

        }

        private void notifyConexion()
        {
            txtError.setText("CONECTADO!");
            txtError.setTextColor(Color.rgb(16, 115, 29));
            // The only place that enables the save button.
            clienteAltaBotonGuardar.setEnabled(true);


        }
    }
    // </editor-fold>



    // <editor-fold desc="AsyncTask - Mapa">
    private class CargaImagenes extends AsyncTask<String, Void, Bitmap>{

        ProgressDialog pDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Created on the UI thread before the download starts and dismissed in onPostExecute.
            // Because it is cancelable, the user may close it early while the download continues.
            pDialog = new ProgressDialog(ClienteAltaActivity.this);
            pDialog.setMessage("Cargando Imagen");
            pDialog.setCancelable(true);
            pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pDialog.show();
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            Log.i("doInBackground", "Entra en doInBackground");
            String url = params[0];
            Bitmap imagen = descargarImagen(url);
            return imagen;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            // A null bitmap from a failed download clears the image view.
            imgLocation.setImageBitmap(result);
            pDialog.dismiss();
        }
    }

    // </editor-fold>

    //endregion
}
