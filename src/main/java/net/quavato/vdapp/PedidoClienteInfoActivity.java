/*
 * Shows one client's stored details, looked up by the "clienteID" extra, and lets the user open a
 * map screen with the client's saved coordinates. When the current user is a client, their web key
 * is shown and can be drawn as a QR code in the image view. fillLabels keeps the coordinates in
 * fields that the map button reads, and returning from the map screen runs fillLabels again so the
 * screen matches the database row.
 */
package net.quavato.vdapp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.WriterException;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class PedidoClienteInfoActivity extends Activity {


    private String clienteID;
    private TextView txtRazonSocial;
    private TextView txtClienteID;
    private TextView txtTelefono;
    private TextView txtDomicilio;
    private TextView txtCUIT;
    private TextView txtTipoDeResponsable;
    private TextView txtWebKey;

    private ImageView imgMapa;
    private Button btnMapa;

    private Button btnVolver;
    private Button btnQr;
    private Intent intent;

    /**
     * Client coordinates read by fillLabels and sent to the map screen; they stay 0 when the
     * stored values cannot be read.
     */
    private float lat;
    private float lng;

    private AndroidUser usuario;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pedidoclienteinfo);

        intent = getIntent();
        clienteID  = intent.getStringExtra("clienteID");

        usuario = new AndroidUser(getApplicationContext());

        btnVolver = (Button) findViewById(R.id.pedidoClienteInfoBotonVolver);
        createOnClickBotonVolver();

        getWindow().setTitle("Información de Cliente");
        MyApp appState = ((MyApp) getApplicationContext());
        functions.setActivityOrientation(this,appState.getScreenOrientation());

        txtClienteID = (TextView)findViewById(R.id.pedidoClienteInfoTxtClienteID);
        txtRazonSocial = (TextView)findViewById(R.id.pedidoClienteInfoTxtRazonSocial);
        txtDomicilio = (TextView)findViewById(R.id.pedidoClienteInfoTxtDomicilio);
        txtTelefono = (TextView)findViewById(R.id.pedidoClienteInfoTxtTelefono);
        txtCUIT= (TextView)findViewById(R.id.pedidoClienteInfoTxtCUIT);
        txtTipoDeResponsable = (TextView)findViewById(R.id.pedidoClienteInfoTxtTipoDeResponsable);
        txtWebKey = (TextView) findViewById(R.id.pedidoClienteInfoTxtWebKey);
        imgMapa = (ImageView)findViewById(R.id.imgMapa);

        btnQr = (Button) findViewById(R.id.pedidoClienteInfoBotonQr);
        btnQr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The QR is drawn only for a non-empty key of exactly 20 characters after
                // trimming. It replaces whatever imgMapa showed, and an encoding failure leaves
                // the image unchanged.
                String wkey_param = txtWebKey.getText().toString().trim();
                if (!TextUtils.isEmpty(wkey_param)) {
                    if (wkey_param.length() == 20)
                    {
                        try {
                            Bitmap bitmap = functions.encodeAsBitmap(txtWebKey.getText().toString().trim(), 400, 400);
                            imgMapa.setImageBitmap(bitmap);
                        } catch (WriterException e) {
                        }

                    }
                }
            }
        });

        btnMapa = (Button) findViewById(R.id.pedidoClienteInfoBotonMapa);
        btnMapa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Coordinates go as strings, so a latitude of -34.6 becomes "-34.6"; request code
                // 1 is the value onActivityResult checks.
                Intent myIntent = new Intent(PedidoClienteInfoActivity.this, MapsActivity2.class);
                myIntent.putExtra("lat", String.valueOf(lat));
                myIntent.putExtra("lng", String.valueOf(lng));
                myIntent.putExtra("nombre", txtRazonSocial.getText().toString().trim());
                myIntent.putExtra("clienteid", String.valueOf(clienteID));
                PedidoClienteInfoActivity.this.startActivityForResult(myIntent, 1);
            }
        });

        fillLabels();



    }
    /**
     * Fills the labels only when the query returns exactly one row. Column 0 is the ID, 1 the
     * name, 2 the CUIT, 3 the address, 4 the phone, 5 the responsible type, and 11 and 12 the
     * latitude and longitude.
     */
    private void fillLabels()
    {
        VDDatabaseClienteAdapter clienteDB = new VDDatabaseClienteAdapter(this);
        clienteDB.open();
        Cursor curcli = clienteDB.select(clienteID);
        if (curcli.getCount() == 1)
        {
            txtClienteID.setText(curcli.getString(0));
            txtRazonSocial.setText(curcli.getString(1));
            txtDomicilio.setText(curcli.getString(3));
            txtTelefono.setText(curcli.getString(4));
            txtCUIT.setText(curcli.getString(2));
            txtTipoDeResponsable.setText(curcli.getString(5));
            // The web key comes from the logged-in user, not from the client row, and the QR
            // button is shown only alongside it.
            if (usuario.getEsCliente() == true) {
                txtWebKey.setText(usuario.getWebKey());
                btnQr.setVisibility(View.VISIBLE);
            } else {
                txtWebKey.setText("");
                btnQr.setVisibility(View.INVISIBLE);
            }

            // The reset comes first, so a failed read of column 11 or 12 leaves 0 rather than
            // values from an earlier load.
            lat = 0;
            lng = 0;
            try
            {
                 lat = curcli.getFloat(11);
                 lng = curcli.getFloat(12);
            }
            catch (Exception ex)
            {

            }

        }
        curcli.close();
        clienteDB.close();
    }
    private void createOnClickBotonVolver() {
        btnVolver.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();



            }
        });
    }
    private void mostrarMapa( float lat_param, float lng_param)
    {
        String url = "http://dev.virtualearth.net/REST/v1/Imagery/Map/Road/<lat>,<lng>/<zoom>?mapSize=<w>,<h>&AA&pp=<lat>,<lng>;66;&key=YOUR_BING_MAPS_KEY";
        String lat = String.valueOf(lat_param);
        lat = lat.replace(",",".");
        String lng = String.valueOf(lng_param);
        lng = lng.replace(",",".");
        String zom = "17";
        String w = "500";
        String h = "500";
        url = url.replace("<lat>",lat);
        url = url.replace("<lng>",lng);
        url = url.replace("<h>",h);
        url = url.replace("<w>",w);
        url = url.replace("<zoom>",zom);

        CargaImagenes nuevaTarea = new CargaImagenes();
        nuevaTarea.execute(url);
    }

    /**
     * Returns null when the connection or the read throws IOException. BitmapFactory also yields
     * null for data it cannot decode, so callers may receive null.
     */
    private Bitmap descargarImagen (String imageHttpAddress)
    {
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

    @Override
    protected void onActivityResult(int requestCode,
                                    int resultCode,
                                    Intent data)
    {
        super.onActivityResult(requestCode,
                resultCode,
                data);
        if (requestCode == 1) { // el 1 es el defeul porque es el unico request code que tenemos. id - 1 en este caso.
            fillLabels();
        }
    }
    /**
     * onPreExecute and onPostExecute run on the UI thread, which is why the dialog and the
     * ImageView are touched only there, while doInBackground runs on a worker thread.
     */
    private class CargaImagenes extends AsyncTask<String,Void,Bitmap>
    {
        //Clase que se encarga de descargarnos la
        //imagen en un hilo secundario
        //para una mayor fluidez de la applicacion

        ProgressDialog pDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            //Creamos un ProgressDialog para mostrar
            //al usuario mientras se descarga la imagen
            pDialog = new ProgressDialog(PedidoClienteInfoActivity.this);
            pDialog.setMessage("Cargando Imagen");
            // Cancelable, so the user can dismiss the spinner with back; this closes only the
            // dialog, not the download task.
            pDialog.setCancelable(true);
            pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pDialog.show();

        }

        @Override
        protected Bitmap doInBackground(String... params) {
            Log.i("doInBackground","Entra en doInBackground");
            //Descargamos la imagen
            //y la guardamos en un bitmap
            return descargarImagen(params[0]);
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            //Asignamos al ImageView
            //el Bitmap con la imagen descargada
            //como resultado de doInBackground
            imgMapa.setImageBitmap(result);
            // A null result clears the image view before the dialog closes.
            pDialog.dismiss();
        }
    }
}
