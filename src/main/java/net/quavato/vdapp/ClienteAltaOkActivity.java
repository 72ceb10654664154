/*
 * Shows the customer name and the key returned for a new customer, with two images drawn by
 * functions.encodeAsBitmap: one for the app download link and one for the key without hyphens.
 * onCreate reads the nombre and key extras sent by ClienteAltaActivity, passes a key still holding
 * a <KEY> tag through functions.extractTag, and then builds the views.
 */
package net.quavato.vdapp;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.WriterException;

public class ClienteAltaOkActivity extends Activity {

    public static final int HEIGHT = 400;
    public static final int WIDTH = 400;
    /**
     * Read once when the class is initialised and reused for every screen.
     */
    public static final String APP_DOWNLOAD_LINK = functions.getAppDownloadLink() ;

    private ImageButton btnCompartir;
    private ImageButton btnCopiar;
    private TextView txtLlave;
    private String key;
    private String nombre;
    private TextView txtCliente;
    private ImageView imgLlave;
    private ImageView imgDownload;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cliente_alta_ok);
        getWindow().setTitle("Alta de Cliente");

        //get intent values
        Intent intent = getIntent();
        String param_key;
        String param_nombre;
        try {
            param_key = intent.getStringExtra("key");
            param_nombre = intent.getStringExtra("nombre");

            if(!TextUtils.isEmpty(param_key))
                key = param_key;
            if(!TextUtils.isEmpty(param_nombre))
                nombre = param_nombre;

            // When the key extra is missing, key stays null and this call throws. The empty catch
            // swallows the exception, so linkControls still runs and shows an empty key.
            if(key.contains("<KEY>"))
                key = functions.extractTag(key,"KEY");
        }catch (Exception ex)
        {

        }

        linkControls();
    }

    private void linkControls() {
        txtCliente = (TextView)findViewById(R.id.txtCliente);
        txtLlave = (TextView)findViewById(R.id.txtLlave);
        imgLlave = (ImageView)findViewById(R.id.imgLlave);
        imgDownload = (ImageView)findViewById(R.id.imgDownload);

        btnCompartir = (ImageButton)findViewById(R.id.btnCompartir);
        btnCopiar = (ImageButton)findViewById(R.id.btnCopiar);


        txtCliente.setText(nombre);
        txtLlave.setText(key);

        // <editor-fold desc="QRCODE GENERAR CODIGO AQUI">
        Bitmap bitmap;
        try {
            // A WriterException from either encoding leaves that image empty, and the rest of the
            // screen is unaffected.
            bitmap = functions.encodeAsBitmap(APP_DOWNLOAD_LINK, WIDTH, HEIGHT);
            imgDownload.setImageBitmap(bitmap);
        } catch (WriterException e) {
        }

        // Hyphens are stripped before encoding, so "AB-12-CD" becomes "AB12CD".
        String llaveSinGuiones = "";
        try{
            if(!TextUtils.isEmpty(key)) {
                if (key.contains("-"))
                    llaveSinGuiones = key.replace("-", "");
                else
                    llaveSinGuiones = key;
            }

            bitmap = functions.encodeAsBitmap(llaveSinGuiones, WIDTH, HEIGHT);
            imgLlave.setImageBitmap(bitmap);
        } catch (WriterException e) {
        }
        // </editor-fold>
    }
}
