package net.quavato.vdapp;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

class functions {

	private static final boolean DEBUG = true;
	public static final Boolean USES_BLUETOOTH_PRINTER = false;
	/**
	 * These flags are all derived from USES_BLUETOOTH_PRINTER, so changing that one value switches
	 * remote SQL, price sequencing, local data and the stock field together.
	 */
	private static final Boolean ISREMOTESQLDATABASE = USES_BLUETOOTH_PRINTER;
	private static final Boolean ISPRICESEQUENCED = ISREMOTESQLDATABASE;
	private static final Boolean ISLOCALDATA = USES_BLUETOOTH_PRINTER;
	private static final Boolean MOSTRARPRODUCTOSSINPRECIO = true;
	private static final Boolean MOSTRARCAMPOSTOCKENPRODUCTOS = ISPRICESEQUENCED;

	private static final String APPDOWNLOADLINK ="www.vendor.example/dwn/app.apk";
	private static final String APPVERSION = "1.8.1";
	private static final String CHINESE = "GBK";
	private static final String BIG5 ="BIG5";
	private static final String KOREAN ="EUC-KR";
	private static final String THAI ="CP874";

	public static final String VALIDCHARS = " .\ufffd\ufffd-%0123456789qwertyuiopasdfghjklzxcvbnmQWERTYUIOPASDFGHJKLZXCVBNM";
	
	private static final String TAG = "Main_Activity";

	// Intent request codes
	private static final int REQUEST_CONNECT_DEVICE = 1;
	private static final int REQUEST_ENABLE_BT = 2;
	private static final int REQUEST_CHOSE_BMP = 3;
	private static final int REQUEST_CAMER = 4;

	// Tamaño del QR
	private final static int QR_WIDTH = 350;
	private final static int QR_HEIGHT = 350;

	// BlackandWhite
	public static final int WHITE = 0xFFFFFFFF;
	public static final int BLACK = 0xFF000000;
	
	// Message types
	public static final int MESSAGE_STATE_CHANGE = 1;
	public static final int MESSAGE_READ = 2;
	public static final int MESSAGE_WRITE = 3;
	public static final int MESSAGE_DEVICE_NAME = 4;
	public static final int MESSAGE_TOAST = 5;
	public static final int MESSAGE_CONNECTION_LOST = 6;
	public static final int MESSAGE_UNABLE_CONNECT = 7;
	
	// Key names
	public static final String DEVICE_NAME = "device_name";
	public static final String TOAST = "toast";	
	
	private static final String DOMAINNAME = "ftp.hosting.example",
			FTPUSERNAME = "ftpuser@ftp.hosting.example",
			FTPPASSWORD = "YOUR_FTP_PASSWORD",
			SRVUSERNAME = "srvuser",
			SRVPASSWORD = "YOUR_SRV_PASSWORD";

	public static Bitmap encodeAsBitmap(String str, Integer WIDTH, Integer HEIGHT) throws WriterException {
		BitMatrix result;
		try {
			result = new MultiFormatWriter().encode(str,
					BarcodeFormat.QR_CODE, WIDTH, HEIGHT, null);
		} catch (IllegalArgumentException iae) {
			// Unsupported format
			return null;
		}
		int w = result.getWidth();
		int h = result.getHeight();
		int[] pixels = new int[w * h];
		for (int y = 0; y < h; y++) {
			int offset = y * w;
			for (int x = 0; x < w; x++) {
				// Module set gives black, clear gives white. The row offset is y*w, which matches
				// the stride of w passed to setPixels.
				pixels[offset + x] = result.get(x, y) ? BLACK:WHITE;
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
		return bitmap;
	}

	public static String getAppDownloadLink(){
		return APPDOWNLOADLINK;
	}

	public static Boolean getMostrarProductosSinPrecio(){
		return MOSTRARPRODUCTOSSINPRECIO;
	}

	public static Boolean getMostrarCampoStockEnProductos(){
		return MOSTRARCAMPOSTOCKENPRODUCTOS;
	}

	public static boolean checkValidText(String txt){
		String s = txt.trim();
		String ch = "";
		 boolean resp = true;
		 
		 if ( s.length()>0){
		 
		  int lng = s.length();
		  
		  for (int i=0; i<lng; i++){
			  // Each character is looked up as a one-character substring. Empty input, or input
			  // made only of spaces, is valid. A null txt throws on trim.
			  ch = s.substring(i,i+1);
			  if (!VALIDCHARS.contains(ch)){
				  resp = false;
				  break;
			  }
		  }
		  
		 }
		
		return resp;
		
	}

	public static String Redondear (double numero, int digitos){
		 int cifras=(int) Math.pow(10,digitos);
		 
		 // Math.rint rounds halves to the even neighbour. Example: 0.125 with 2 digits gives 12.5,
		 // which becomes 12, so the result is 0.12.
		 double r = Math.rint(cifras*numero)/cifras;

		 String completo = String.valueOf(r);
		 String resp = "";
		
		 // This is a string of digitos zeros. With digitos 0 the format becomes "%-0s", which the
		 // formatter rejects and throws.
		 String ceros = String.format("%-" + digitos + "s", "").replace(' ', '0');
		 
		 if (completo.contains(".")){
			 String[]matriz;
			 matriz = completo.split("\\.");
			 // The fraction is padded on the right to digitos places. Example: 2.5 with 2 digits
			 // gives "2.50". A fraction that is already longer, or a value printed in exponent
			 // form, is returned unchanged.
			 if (matriz[1].trim().length()<digitos){
				 resp = matriz[0].trim()+"."+String.format("%-" + digitos + "s", matriz[1].trim()).replace(' ', '0');			 
			 }
			 else resp = completo;
		 }
		 else{resp =  completo.trim()+ceros;}
		 
		return resp;
	 }

	public static void setActivityOrientation(Activity activity, int preferenceOrientation){

		if (preferenceOrientation == 2){

			// 2 means landscape and 1 means portrait. Any other value falls back to sensor. The
			// orientation is set only when it differs, to avoid a request that changes nothing.
			if (activity.getRequestedOrientation()!=ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE){
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
		}

		else if (preferenceOrientation == 1){
			if (activity.getRequestedOrientation()!=ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		}

		else  if (activity.getRequestedOrientation()!=ActivityInfo.SCREEN_ORIENTATION_SENSOR){
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		}


	}

	public static Boolean getIspricesequenced(){return ISPRICESEQUENCED;}

	public static Boolean getIsLocalApplication(){
		return ISLOCALDATA;
	}
		
	/**
	 * Devuelve la etiqueta del precio por unidad (precio/unidades)
	 * si hay mas de una unidad, o una cadena vacia en otro caso.
	 * 
	 * @param precio (Precio original tal como viene de la base de datos es decir el precio por Bulto).
	 * @param unides (unidades por bulto).
	 * @return etiqueta del precio por unidad
	 * */
	public static String getPrecioBultoUnidadLabel(double precio, int unides){
		
		// This uses the string-based round, half up to 2 places. Example: 10 over 3 units gives
		// "/PU:$3.33".
		return ( unides > 1)?"/PU:$"+String.valueOf(functions.round((precio/unides), 2)):"";
		
	}
	public static String getDomainName(){return DOMAINNAME;}
	
	public static Boolean getIsRemoteSqlDatabase(){
		return ISREMOTESQLDATABASE;
	}
	
	/* FTP DATA */
	public static String getFtpUserName(){return FTPUSERNAME;}
	
	public static String getFtpPassword(){return FTPPASSWORD;}
	
	/* SERVER DATA */
	public static String getSrvUserName(){return SRVUSERNAME;}
	
	public static String getSrvPassword(){return SRVPASSWORD;}
	
	public static String getAppVersion(){return APPVERSION;}
		
	/**
	 * Muestra un Toast con un mensaje. Requiere de dos parametros el
	 * primero es el texto del mensaje y el segundp es el contesto donde se va a
	 * usar.
	 * 
	 * @param txt
	 *            (el texto del mensaje).
	 * @param Context
	 *            (el contexto donde se y para el cual se busca mostrar el
	 *            mensaje).
	 * @return none sin valor de retorno
	 * */
	public static void messageBox(final String txt, final Context context) {
		if (Looper.myLooper() != Looper.getMainLooper()) {
			// Called from a background task: the toast is shown on the UI thread.
			new Handler(Looper.getMainLooper()).post(() -> messageBox(txt, context));
			return;
		}
		CharSequence text = txt;
		int duration = Toast.LENGTH_LONG;
		Toast toast = Toast.makeText(context, text, duration);
		toast.show();
	}

	// si el value es 1 = info 2 = alert 3 = stop
	public static void messageBoxCool(final String title, final String txt, final Context context, final Activity act, final Integer value) {
		if (Looper.myLooper() != Looper.getMainLooper()) {
			// Called from a background task: the toast is shown on the UI thread.
			new Handler(Looper.getMainLooper()).post(() -> messageBoxCool(title, txt, context, act, value));
			return;
		}

		LayoutInflater inflater = (LayoutInflater) act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.messagebox_toast, null);

		TextView titulo = (TextView) layout.findViewById(R.id.title);
		titulo.setText(title);

		TextView text = (TextView) layout.findViewById(R.id.text);
		text.setText(txt);

		ImageView imagen = (ImageView) layout.findViewById(R.id.image);


		// A value outside 1 to 3 keeps the default image and colors from the layout. A null value
		// throws when it is unboxed.
		if(value == 1){
			imagen.setImageResource(R.drawable.toast_info);
			titulo.setTextColor(Color.BLUE);
			text.setTextColor(Color.BLACK);
		}

		if (value == 2){
			imagen.setImageResource(R.drawable.toast_alert);
			titulo.setTextColor(Color.YELLOW);
			text.setTextColor(Color.BLACK);
		}

		if (value == 3){
			imagen.setImageResource(R.drawable.toast_stop);
			titulo.setTextColor(Color.RED);
			text.setTextColor(Color.BLACK);
		}

		Toast toast = new Toast(context);
		toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setView(layout);
		toast.show();

	}	
	
	/**
	 * Devuelve una cadena la cual se encuentra encerrada por tags especificos
	 * 
	 * @param txt
	 *            cadena que contiene las tags y que se debe buscar
	 * @param tag
	 *            el tag cerrado buscado
	 * @return cadena extraida entre los tags si se encontro o un string vacio
	 * *
	 */
	public static String extractTag(String txt, String tag){
		
		String resp = "";
		
		String tagIn = "<" + tag + ">";
		String tagOut = "</" + tag + ">";
				
		if (txt.contains(tagIn) && txt.contains(tagOut)){
			// The closing tag is searched for only after the opening tag. If the closing tag
			// appears only before the opening tag, indexOf returns -1 and substring throws.
			resp = txt.substring(txt.indexOf(tagIn) + (tagIn).length(), txt.indexOf(tagOut, txt.indexOf(tagIn)));
		}
		
		return resp;
	}		
	
	/**
	 * Devuelve una cadena la cual se encuentra encerrada por tags especificos
	 * 
	 * @param txt
	 *            cadena que se quiere insertar entre los tags seleccionados
	 * @param tag
	 *            el nombre del tag que va a contener al txt       
	 * @return cadena tagueada * 
	 */
	public static String insertTag(String txt, String tag){
		String resp;
				
		String tagIn = "<" + tag + ">";
		String tagOut = "</" + tag + ">";
		
		resp = tagIn + txt.trim() + tagOut;
		
		return resp;
	}		

	
	public static boolean getBooleanFromData(int data){
		boolean respuesta = (data==0)?false:true;
		
		return  respuesta;		
	}

	/**
	 * Devuelve una cadena la cual se encuentra encerrada por tags especificos
	 * 
	 * @param txt
	 *            cadena que contiene las tags y que se debe buscar
	 * @param tagIn
	 *            el tag de apertura buscado
	 * @param tagOut
	 *            el tag de cierre buscado
	 * @return cadena extraida entre los tags si se encontro o un string vacio
	 * *
	 */
	public static String extractTagDesdeHasta(String txt, String tagIn, String tagOut){
		
		String resp = "";
		
		if (txt.contains(tagIn) && txt.contains(tagOut)){
			// The same rule as extractTag applies: the end tag must come after the start tag, or
			// substring throws.
			resp = txt.substring(txt.indexOf(tagIn) + (tagIn).length(), txt.indexOf(tagOut, txt.indexOf(tagIn)));
		}
		
		return resp;
	}	
	
	/**
	 * Retorna la cantidad de dias transcurridos desde la fecha dada hasta hoy
	 * 
	 * @param dt
	 *            fecha de inicio
	 * @return cantidad de dias
	 * */
	public static int getDiasDesdeFechaHastaHoy(Date dt){
			
		long ltime = System.currentTimeMillis();
		
		Date du = new Date(ltime);
		
		// Integer division truncates toward zero, so partial days are dropped, and a future date
		// gives zero or a negative count.
		long dif = ((du.getTime() - dt.getTime()) / (1000 * 60 * 60 * 24) );
		
		// dif is converted through its text form into an int. A count outside the int range throws
		// NumberFormatException.
		return Integer.valueOf(String.valueOf(dif));
		
	}	
	
	/**
	 * Retorna una cadena con el dia - mes y año separado por barras. Requiere de una fecha
	 * tipo Date.
	 * 
	 * 
	 * @param Date
	 *            .
	 * @return String : fecha formateada
	 * */
	public static String getDateTimeString(Date dt){
		
		DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
		String datetime = dateFormat.format(dt);
		return datetime; 		
		
	}	
	
	/**
	 * Retorna una cadena con la fecha y hora actual con el formato
	 * yyyy/MM/dd HH:mm:ss.
	 * 
	 * 
	 * @param none.
	 * @return String : fecha formateada
	 * */
	public static String getDateTime(){
		DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		long ltime = System.currentTimeMillis();
		Date date = new Date(ltime);
		return dateFormat.format(date); 
	}
	
	/**
	 * Retorna una cadena con la fecha y hora actual formateada
	 * para ser utilizada como parte de nombres de archivos.
	 * 
	 * 
	 * @param none.
	 * @return String : fecha formateada {formato: yyyyMMddHHmmss}
	 * */
	public static String getDateTimeForTempFileName(){
		DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		long ltime = System.currentTimeMillis();
		Date date = new Date(ltime);
		// Removing the separators turns the shared pattern into yyyyMMddHHmmss. Example:
		// 2020/01/02 03:04:05 becomes 20200102030405.
		return dateFormat.format(date).replace("/", "").replace(" ", "").replace(":",""); 
	}	
	
	/**
	 * Retorna la fecha y hora actual.
	 * 
	 * @param none
	 * @return Date 
	 * */
	public static Date getDateToday(){
		long ltime = System.currentTimeMillis();
		Date date = new Date(ltime);
		return date; 		
		
	}	
	
	/**
	 * Retorna una un objeto tipo date con los valores resultantes de convertir la cadena, 
	 * ejemplo del formato esperado: 2015-05-31T00:00:00 toma solo los primeros 10 caracteres.
	 * Retorna null sin ocurre algun error durante la conversion.
	 * 
	 * 
	 * @param String
	 *            .
	 * @return Date : fecha convertida
	 * */
	public static Date getDateFromString(String f){
		Date d = null;
		
		try{
            DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
            // Only the first 10 characters, the yyyy-MM-dd part, are parsed. Shorter input throws
            // inside the try block, and the method then returns null.
            String dtc = f.substring(0,10);
            d = df.parse(dtc);
        }
        catch (Exception ex) {
        	ex.getMessage();
        }
		return d; 		
		
	}	
	
	
	/**
	 * agrega caracteres/cadenas a la izquierda de una cadena .
	 * Todos los espacios de la cadena resultante se reemplazan.
	 * ejemplo 1
	 * variables: "mi cadena", "-", 14
	 * respuesta: -----mi-cadena
	 * ejemplo 2
	 * variables: "mi cadena", "*", 14
	 * respuesta: *****mi*cadena
	 *  * 
	 * @param str
	 *            (cadena sin modificar).
	 * @param reemp
	 *            (caracteres/cadena a utilizar como relleno a la izquierda).
	 * @param n
	 *            (total de caracteres en la cadena de respuesta).
	 * @return una cadena formatada.
	 * */
	public static String padL(String str, String reemp, int n){
		
		 // Every space is replaced, including spaces inside str, not only the padding. A string
		 // longer than n is returned whole.
		 return String.format("%" + String.valueOf(n)
		 + "s", str).replace(" ", reemp);
		 
	 }	 

	/**
	 * agrega caracteres/cadenas a la derecha de una cadena .
	 * Todos los espacios de la cadena resultante se reemplazan.
	 * ejemplo
	 * variables: "mi cadena", "*", 14
	 * respuesta: mi*cadena*****
	 * 
	 * @param str
	 *            (cadena sin modificar).
	 * @param reemp
	 *            (caracteres/cadena a utilizar como relleno).
	 * @param n
	 *            (cantidad total de caracteres de la cadena a devolver).
	 * @return una cadena formatada.
	 * */
	public static String padR(String str, String reemp, int n){
		
		 // As with padL, the spaces inside str are replaced as well as the padding spaces.
		 return String.format("%-" + String.valueOf(n)
		 + "s", str).replace(" ", reemp);
		 
	 }	
	
	/**
	* genera un prid para identificar pedidos a partir 
	* del id de vendedor y un id incremental para pedidos
	*
	*
	* @param id de vendedor
	* @param numeroPedido numero dentro de la tablet en si
	*
	* @return pedidoid.
	*/
	public static int pedidoIDBuilder(int vendedorID, int numeroPedido){
		
		// The vendor id is placed before the order number padded to 6 digits. Example: vendor 12
		// and order 34 give 12000034. A vendor id of 4 or more digits goes past the int range, and
		// Integer.valueOf throws.
		String strPedidoId = String.valueOf(vendedorID) + functions.padL(String.valueOf(numeroPedido),"0",6);
		
		return Integer.valueOf(strPedidoId);
		
	}
	
	/**
	* genera un prid para identificar cobros a partir 
	* del id de vendedor y un id incremental para cobros
	*
	*
	* @param id de vendedor
	* @param numero numero dentro de la tablet en si
	*
	* @return cobrosid.
	*/
	public static int cobroIDBuilder(int vendedorID, int numero){
		
		// The layout is the same as for orders: vendor 7 and number 5 give 7000005. The id
		// overflows the int range under the same conditions.
		String strCobroId = String.valueOf(vendedorID) + functions.padL(String.valueOf(numero),"0",6);
		
		return Integer.valueOf(strCobroId);
		
	}	
		
	/**
	* genera un prid para identificar cada item de un pedido, 
	* a partir de del id de pedido.
	*
	*
	* @param vendedorID id de vendedor
	* @param pedidoID id de pedido
	* @param itemID item dentro de la transaccion
	*
	* @return pedidositemid.
	*/
	public static long pedidoItemIDBuilder(int vendedorID, int pedidoID, int itemID){
		
		String cpid = String.valueOf(pedidoID);
		// The item number fills the last three digits; vendedorID is not used.
		String ciid = functions.padL(String.valueOf(itemID),"0",3);		
		
		String strPedidoItemId =  cpid + ciid;
		
		return Long.valueOf(strPedidoItemId);
		
	}
	

	/**
	* genera un id para identificar cada item de un cobro, 
	* a partir de del id de cobro.
	*
	*
	* @param vendedorID id de vendedor
	* @param cobroID id de cobro
	* @param itemID item dentro de la transaccion
	*
	* @return cobroitemid.
	*/
	public static long cobroItemIDBuilder(int vendedorID, int cobroID, int itemID){
		
		String cpid = String.valueOf(cobroID);
		// The item number fills the last three digits; vendedorID is not used.
		String ciid = functions.padL(String.valueOf(itemID),"0",3);		
		
		String strCobroItemId =  cpid + ciid;
		
		return Long.valueOf(strCobroItemId);
		
	}	
	
	/**
	* genera una descripcion a partir de un prefijo y un numero
	* por ejemplo:
	* prefijo 1 y numero 1 el mensaje será 0001-00000001
	*
	*
	* @param prefijo prefijo
	* @param numero numero
	* @return a formatted string to be shown.
	*/
	public static String prefijoNumeroToString(int prefijo, int numero){
		
		// Numbers wider than 4 or 8 digits are not cut, which breaks the fixed positions that the
		// two parsers below depend on.
		return functions.padL(String.valueOf(prefijo), "0", 4) 
				+ "-" 
				+ functions.padL(String.valueOf(numero), "0", 8);
		
	}
	
	/**
	* devuelve un int entre 1 y 9999 que es el contenido de una cadena
	* proveniente de un generador prefijo numero
	*
	*
	* @param prenum
	* @return el prefijo.
	*/
	public static int prefijoFromPrefijoNumero(String prenum){
		
		// The first 4 characters are the zero-padded prefix. Example: "0001-00000001" gives 1.
		String n = prenum.substring(0, 4);
		
		return Integer.valueOf(n);
		
	}	
	
	/**
	* devuelve un int que es el contenido de una cadena
	* proveniente de un generador prefijo numero
	*
	*
	* @param prenum
	* @return el numero.
	*/
	public static int numeroFromPrefijoNumero(String prenum){
		
		// This reads the 8 digits after the dash in "PPPP-NNNNNNNN", at positions 5 to 12. A
		// shorter string throws StringIndexOutOfBoundsException.
		String n = prenum.substring(5,13);
		
		return Integer.valueOf(n);
		
	}
	
	/**
	* devuelve el id de familia rellenado con ceros a 4 digitos
	* y encerrado entre guiones bajos, para ordenar
	*
	*
	* @param fid
	* @return a formatted string.
	*/
	public static String familiaIDToOrder(int fid){
		
		String txtnum = String.valueOf(fid).trim();
		return "_" + functions.padL(txtnum, "0", 4) + "_";
		
	}
	
	public static double round(double unrounded, int precision, int roundingMode){
		// The BigDecimal(double) constructor keeps the exact binary value. So 2.675 is really
		// slightly less than 2.675, and rounding it half up to 2 places gives 2.67.
		BigDecimal bd = new BigDecimal(unrounded);
		BigDecimal rounded = bd.setScale(precision, roundingMode);
		return rounded.doubleValue();
		}
	
	public static double round (double unrounded, int precision){

        // This builds 10^precision as a string. Example: precision 2 gives "100". A precision of
        // 10 or more no longer fits in an int, and Integer.valueOf throws.
        String potencia = functions.padR("1","0",precision+1);
        int p = Integer.valueOf(potencia);
        
        // Adding zeros to the decimal text does not change its value, and it still parses. A value
        // printed in exponent form, such as 1.0E-5, gets the zeros added to the exponent, which
        // changes the number.
        String snum = String.valueOf(unrounded).trim() + "000000";
        
        double t = Math.round(Double.valueOf(snum) * p);
        
        // t is rounded half up by Math.round. Example: 2.345 with precision 2 gives 234.5, which
        // rounds to 235, so the result is 2.35.
        return t/p;				
	}
		
	public static boolean isComboProductoID(int prid){
		boolean resp;
		int cboRubroFromPrid;
		
		resp = false;
		// The expected length is the digits of the combo rubro plus 5. For rubro 999 that is 8,
		// which matches ids built by getProductoIDFromComboID, such as 99900042.
		int largoCboRubro = String.valueOf(functions.getComboRubro()).length()+1 + (5-1); 
		int largoProductoID = String.valueOf(prid).length();
		
		if (largoProductoID == largoCboRubro) {
			
			// The id has the expected length here, so the leading digits can be compared with the
			// rubro as a number.
			cboRubroFromPrid = Integer.valueOf(String.valueOf(prid).substring(0,String.valueOf(functions.getComboRubro()).length()));
			
			if (cboRubroFromPrid == functions.getComboRubro()){
				resp = true;
			}
		
		}
		return resp;
	}

	public static int getComboIDFromProductoID (int prid){
		
			String cprid = String.valueOf(prid);
			int n = cprid.length();
			// The cut starts at index 3, which matches the 3-digit rubro 999. If getComboRubro
			// changes length, this offset no longer lines up. Example: 99900042 gives 42.
			return Integer.valueOf(cprid.substring(3,n));
		
	}
	
	public static int getComboRubro(){
		return 999;
	}
	
	public static int getProductoIDFromComboID (String cboID){
		
		// The combo id is padded to 5 digits. Example: "42" gives 99900042. A cboID longer than 5
		// characters is not cut, and with "999" in front, 7 or more digits go past the int range,
		// so Integer.valueOf throws.
		return Integer.valueOf(String.valueOf(getComboRubro()) + functions.padL(cboID, "0", 5));
		
	}
	
	/**
	* devuelve el codigo de familia "n1/n2" a partir de un id de producto
	* rellenado a 10 digitos (5 digitos para cada parte)
	*
	*
	* @param pid
	* @return a formatted string.
	*/
	public static String getFamiliaCodigoFromProductoID(int pid){
		
		// The id is padded to 10 digits and split into two groups of 5. Example: 100002 gives
		// 0000100002, which becomes "1/2". Leading zeros disappear when each group is parsed.
		String c1 = functions.padL(String.valueOf(pid).trim(), "0", 10);
		
		String r1 = c1.substring(0,5);
		String r2 = c1.substring(5,10);

		int n1 = Integer.valueOf(r1);
		int n2 = Integer.valueOf(r2);
		
		return String.valueOf(n1).trim() + "/" + String.valueOf(n2).trim();
	}	
	
	public static String getDeviceName() {
	    String manufacturer = Build.MANUFACTURER;
	    String model = Build.MODEL;
	    String deviceProd = Build.PRODUCT;
	    String deviceCpuAbi = Build.CPU_ABI;
	    
	    // Solo capitalize si es necesario
	    String capDeviceData ="";
		// The manufacturer name is added only when the model does not already start with it, which
		// avoids printing it twice.
		if (model.startsWith(manufacturer)) {
	        capDeviceData = capitalize(model);
	    } else {
	        capDeviceData = capitalize(manufacturer) + " " + model;
	    }
		
		return capDeviceData + " - " + deviceProd + " - " + deviceCpuAbi;
	}
	
	private static String capitalize(String s) {
	    if (s == null || s.length() == 0) {
	        return "";
	    }
	    char first = s.charAt(0);
	    if (Character.isUpperCase(first)) {
	        return s;
	    } else {
	        return Character.toUpperCase(first) + s.substring(1);
	    }
	} 
	
	public static Double getMyRoundedDouble(double num){
		
		double x = (num * 100);
				
		// Math.round rounds half up after scaling by 100. Because of binary representation, a
		// value such as 1.005 scales to 100.49999, so it rounds to 1.0.
		double xx = Math.round(x);
		
		return  xx/100;
		
	}
	
	public static Float getMyRoundedFloat(float num){
		
		float x = (num * 100);
				
		float xx = Math.round(x);
		
		return  xx/100;
		
	}	
	
	// si el cuit es valido es imposible que el digito verificador sea mayor a 9
	// porque el modulo 11 genera un numero del 0 al 9
	public static Boolean ValidarCuit(String cuit){
		
		boolean valido = true;
		
		// Null and empty input count as valid, so an optional empty field passes.
		if (cuit == null) {
			return valido;
		}
		
		if (TextUtils.isEmpty(cuit) == true) {
			return valido;
		}
		
		// si el usuario escribio mas de 11 caracteres
		// retornar false
		else if (cuit.trim().length() > 11) {
			valido = false;	
		}
		// si el usuario escribio mas de 0 y hasta 8 caracteres
		// retornar true
		else if (cuit.trim().length() > 0 && cuit.trim().length() <= (11-3)) {			
			valido = true;	
		}				
		
		else if (cuit.trim().length() == 11) {			
			int calculado;
			int digito;

			cuit = cuit.trim();
			try {
				calculado = CalcularDigitoVerificadorCuit(cuit);
				// The check digit is the last of the 11 characters; a non-digit makes the cuit invalid.
				digito = Integer.valueOf(cuit.substring(11-1, 11));

				if (calculado != digito) {
					valido = false;
				}
			} catch (NumberFormatException e) {
				valido = false;
			}
		}
		
		// 9 o 10 caracteres, o solo espacios
		else {
			valido = false;
		}
		
		return valido;
	}

	// el cuit debe ser una cadena de 11 caracteres
	public static int CalcularDigitoVerificadorCuit(String cuit) {

		// Lista de numeros de validacion
		int[] mult = new int[] { 5, 4, 3, 2, 7, 6, 5, 4, 3, 2 };

		// Definicion de vector para calculo
		char[] nums = cuit.toCharArray();

		// Acumulador
		int total = 0;

		// Realiza en calculo
		for (int i = 0; i < mult.length; i++) {
			// Only the first 10 characters are weighted; the 11th is the check digit. A non-digit
			// character throws NumberFormatException, and fewer than 10 characters throws
			// ArrayIndexOutOfBoundsException.
			total += Integer.valueOf(String.valueOf(nums[i])) * mult[i];
		}

		// Resto
		int resto = total % 11;

		// Modulo 11
		return resto == 0 ? 0 : resto == 1 ? 9 : 11 - resto;

	}	
	
	public static Drawable GetIcon_Ok_Green(Activity act){
		
		Drawable myIcon = act.getResources().getDrawable( R.drawable.ic_menu_tick );
		myIcon.setBounds(0, 0, myIcon.getIntrinsicWidth(), myIcon.getIntrinsicHeight());
		// MULTIPLY tints the icon green while keeping its alpha, so white areas become green.
		myIcon.setColorFilter(Color.parseColor("#00FF00"), PorterDuff.Mode.MULTIPLY);
		
		return myIcon;
		
	}

}
