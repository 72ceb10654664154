/*
 * Screen that connects the app to a Bluetooth printer, prints a test page and prints a summary of
 * stored orders. The user picks a device through DeviceListActivity, and onActivityResult connects
 * to it through BluetoothService and saves its address in the config database. mService is created
 * in onCreate, started in onResume only when idle, and stopped in onDestroy. Every print writes
 * byte commands built by PrinterCommand.POS_Print_Text, and each write checks the service state
 * first. The service reports back through mHandler, which updates the status label and turns the
 * print buttons on or off.
 */
package net.quavato.vdapp;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;

public class DeviceConnectAndTest extends Activity  {

	// Message types sent from the BluetoothService Handler
	  public static final int MESSAGE_STATE_CHANGE = 1;
	  /**
	   * These codes, with MESSAGE_STATE_CHANGE, are the msg.what values that mHandler switches on;
	   * a message carrying any other value matches no case and is ignored.
	   */
	  public static final int MESSAGE_READ = 2;
	  public static final int MESSAGE_WRITE = 3;
	  public static final int MESSAGE_DEVICE_NAME = 4;
	  public static final int MESSAGE_TOAST = 5;
	  // Key names received from the BluetoothService Handler
	  public static final String DEVICE_NAME = "device_name";
	  public static final String TOAST = "toast";
	  /**
	   * These two take 6 and 7, after the five codes above, so every msg.what value the handler
	   * tests is distinct.
	   */
	  public static final int MESSAGE_CONNECTION_LOST = 6;
	    public static final int MESSAGE_UNABLE_CONNECT = 7;

	    /**
	     * Charset name passed to every POS_Print_Text call, and used by SendDataString to turn
	     * text into bytes; getBytes throws UnsupportedEncodingException if the platform lacks this
	     * charset.
	     */
	    private static final String CHINESE = "GBK";
	    
	    /**
	     * CP, F0 to F2 and X0 and X1 are plain int arguments for POS_Print_Text; several share a
	     * value (CP, F0 and X0 are 0, F1 and X1 are 1), so moving one of them into another
	     * argument slot with the same value sends the same bytes.
	     */
	    private static final int CP = 0;    
	    private static final int F0 = 0;    
	    private static final int F1 = 1;
	    private static final int F2 = 2;
	    private static final int X0 = 0;
	    private static final int X1 = 1;

	    /**
	     * linkControls binds these in onCreate before mService is created, so they are set before
	     * any service message can reach mHandler, which uses them without null checks.
	     */
	    Button btnTest = null;
	    Button btnVolver = null;
	    Button btnConectar = null;    
	    Button btnResumenPedidos = null;
	    
	    TextView txtMensaje = null;
	    
	  // Name of the connected device
	  private String mConnectedDeviceName = null;
	  // Local Bluetooth adapter
	  private BluetoothAdapter mBluetoothAdapter = null;
	  // Member object for the services
	  private BluetoothService mService = null;
	    @Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        // The layout must be set before linkControls, because findViewById looks up views in
	        // the current content view.
	        setContentView(R.layout.activity_device_connect_and_test);
	        linkControls();
	     
	        // Get local Bluetooth adapter
	          mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
	          // If the adapter is null, then Bluetooth is not supported
	          if (mBluetoothAdapter == null) {
	              Toast.makeText(this, "Bluetooth no disponible", Toast.LENGTH_LONG).show();
	              finish();
	          }
	          
	          // Initialize the BluetoothService to perform bluetooth connections
	            mService = new BluetoothService(this, mHandler);                
	    }
	 
	    
	    /**
	     * The service is started only when it reports STATE_NONE, so coming back to the screen while
	     * connecting or connected does not restart it.
	     */
	    @Override
	    public synchronized void onResume() {
	        super.onResume();
	        if(mService != null) {
	                if(mService.getState() == BluetoothService.STATE_NONE) {
	                      mService.start();
	              }
	      }
	    }

	    @Override
	    public void onDestroy() {
	        super.onDestroy();
	        // Stopping the service here releases the printer connection when the screen is
	        // destroyed, whether it closed through the exit button or otherwise.
	        if (mService != null) mService.stop();
	    }

	  /**
	   * Request code that ties the startActivityForResult call in doPrinterConnect to the matching
	   * branch in onActivityResult.
	   */
	  private static final int REQUEST_CONNECT_DEVICE = 1;

	  @Override
	  public void onActivityResult(int requestCode, int resultCode, Intent data) {
	        if(requestCode == REQUEST_CONNECT_DEVICE) {
	            if(resultCode == Activity.RESULT_OK) {
	                // The picked address comes back as an intent extra; a null or malformed string
	                // fails checkBluetoothAddress, and then nothing is connected or saved.
	                String address = data.getExtras().getString(DeviceListActivity.EXTRA_DEVICE_ADDRESS);                 
	                if (BluetoothAdapter.checkBluetoothAddress(address)) {
	                	 // connect is called before the address is saved, and this is the only
	                	 // call to updatePrinterMAC, so a saved address has always passed
	                	 // validation, even if the connection later fails.
	                	 BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
	                     // Attempt to connect to the device
	                     mService.connect(device);
	                     // la direccion es valida, la actualizo en la BD
	                     updatePrinterMAC(address);
	                }
	                
	              }
	          }
	      }

	
	  /**
	   * Opens the config table, writes the address and closes it; open must come before update,
	   * and close releases the database after each save.
	   */
	  private void updatePrinterMAC(String mac) {
		  VDDatabaseConfigAdapter conf = new VDDatabaseConfigAdapter(this.getApplicationContext());
		  conf.open();
		  conf.update(mac);
		  conf.close();
	  }
	
	    /**
	     * Binds the layout widgets. Test starts disabled and is enabled only by the handler on
	     * STATE_CONNECTED. Order summary starts enabled, but any other state message disables it.
	     */
	    private void linkControls() {
	    	
	    	// Status label that mHandler rewrites on each connection state change.
	    	txtMensaje = (TextView) findViewById(R.id.textView2);
	    	
	    	btnTest = (Button) findViewById(R.id.button_test);
	    	btnTest.setOnClickListener(new Button.OnClickListener() {
	    	        
	    	      public void onClick(View v) { 
	    	    	  doPrinterTest();
	    	      } 
	    	    });
	    	btnTest.setEnabled(false);
	    	
	    	btnConectar = (Button) findViewById(R.id.button_connect);
	    	btnConectar.setOnClickListener(new Button.OnClickListener() {
	    	        
	    	      public void onClick(View v) { 
	    	    	  doPrinterConnect();
	    	      } 
	    	    });
	    	
	    	btnVolver = (Button) findViewById(R.id.button_exit);
	    	btnVolver.setOnClickListener(new Button.OnClickListener() {
	    	        
	    	      public void onClick(View v) {                   
	    	    	  // Only closes this screen; onDestroy then stops the Bluetooth service.
	    	    	  DeviceConnectAndTest.this.finish();
	    	      } 
	    	    });
	    	
	    	
	    	btnResumenPedidos = (Button) findViewById(R.id.button_resumenpedidos);
	    	btnResumenPedidos.setOnClickListener(new Button.OnClickListener() {
	    	        
	    	      public void onClick(View v) {                   
	    	    	  doPrintResumenPedidos();
	    	      } 
	    	    });
	    	btnResumenPedidos.setEnabled(true);
	    	
	    }

	    private void doPrinterConnect() {
	    	// Opens the device picker; its choice comes back through onActivityResult under
	    	// REQUEST_CONNECT_DEVICE.
	    	Intent serverIntent = new Intent(this, DeviceListActivity.class);
	    	   startActivityForResult(serverIntent, REQUEST_CONNECT_DEVICE);
	    	
		}

		/**
		 * Prints a fixed test page as twelve separate writes, each line with a different mix of
		 * format arguments. Each write checks the connection on its own, so pressing Test while
		 * disconnected shows the NO CONECTADO toast twelve times.
		 */
		private void doPrinterTest() {    
			String separador="--------------------------------\n";
			String titulo="VD App - QUAVATO.NET\n";
			String prueba="PRINTER TEST\n";
	        String last="OK \n";
			  byte[] cmd = PrinterCommand.POS_Print_Text(separador, CHINESE, CP, F0, X0, X0);
		        SendDataByte(cmd);

		        cmd = PrinterCommand.POS_Print_Text(titulo, CHINESE, CP, F1, X1, X0);
		        SendDataByte(cmd);

		        cmd = PrinterCommand.POS_Print_Text(separador, CHINESE, CP, F0, X0, X0);
		        SendDataByte(cmd);

		        cmd = PrinterCommand.POS_Print_Text(prueba, CHINESE, CP, F0, X0, X0);
		        SendDataByte(cmd);

		        cmd = PrinterCommand.POS_Print_Text(prueba, CHINESE, CP, F0, X0, X1);
		        SendDataByte(cmd);

		        // F2 sits here in the last argument slot, where the other calls pass X0 or X1, so
		        // this line passes the value 2 there.
		        cmd = PrinterCommand.POS_Print_Text(prueba, CHINESE, CP, F0, X0, F2);
		        SendDataByte(cmd);

		        cmd = PrinterCommand.POS_Print_Text(prueba, CHINESE, CP, F0, X1, X0);
		        SendDataByte(cmd);

		        // X1 has the value 1, so these calls send the same bytes as if F1 were passed in
		        // the fourth slot.
		        cmd = PrinterCommand.POS_Print_Text(prueba, CHINESE, CP, X1, X0, X0);
		        SendDataByte(cmd);

		        cmd = PrinterCommand.POS_Print_Text(prueba, CHINESE, CP, X1, X1, X0);
		        SendDataByte(cmd);

		        cmd = PrinterCommand.POS_Print_Text(separador, CHINESE, CP, F0, X0, X0);
		        SendDataByte(cmd);

		        cmd = PrinterCommand.POS_Print_Text(last, CHINESE, CP, X1, X1, X1);
		        SendDataByte(cmd);

		        cmd = PrinterCommand.POS_Print_Text(separador, CHINESE, CP, F0, X0, X0);
		        SendDataByte(cmd);
		}
		/**
		 * Sends raw text encoded in GBK, with no format commands; an empty string sends nothing,
		 * and an encoding failure is only printed as a stack trace.
		 */
		private void SendDataString(String data) {
			 if (mService.getState() != BluetoothService.STATE_CONNECTED) {
			        Toast.makeText(this, "NO CONECTADO", Toast.LENGTH_SHORT).show();
			        return;
			    }   
			   if (data.length() > 0) {
			        try {
			              mService.write(data.getBytes(CHINESE));
			        } catch (UnsupportedEncodingException e) {
			              e.printStackTrace();
			        }
			 }
			}    


		/**
		 * Every print path comes through here. Bytes are written only when the service reports
		 * STATE_CONNECTED; otherwise they are dropped with a toast and never queued.
		 */
		private void SendDataByte(byte[] data) {

			if (mService.getState() != BluetoothService.STATE_CONNECTED) {
		        Toast.makeText(this, "NO CONECTADO", Toast.LENGTH_SHORT).show();
		        return;
		    }   
			mService.write(data);
		}

		
		/**
		 * Entry point for the summary button; it delegates to doPrintResumen.
		 */
		private void doPrintResumenPedidos() {
			
			doPrintResumen();
    		
		}
		
		/**
		 * Prints the ticket header: the date and time built from the six parts passed in, the
		 * title, the seller id and full name from AndroidUser, then a separator. The date line
		 * ends in five spaces and no newline, so the time follows on the same printed line in a
		 * different format.
		 */
		private void printMembrete(String dd, String mm, String aaaa, String hh, String mmm, String ss) {
			String lin1="<DD>/<MM>/<AAAA>     ";
            lin1 = lin1.replace("<DD>", dd).replace("<MM>",mm).replace("<AAAA>", aaaa);
            String lin1_1="<HH>:<MMM>:<SS>\n";
            lin1_1 = lin1_1.replace("<HH>", hh).replace("<MMM>", mmm).replace("<SS>", ss);
            SendDataByte(PrinterCommand.POS_Print_Text(lin1, CHINESE, CP, F1, X1, X1));
            SendDataByte(PrinterCommand.POS_Print_Text(lin1_1, CHINESE, CP, F0, X0, X0));

            String tit="RESUMEN PREVENTAS\n";
            SendDataByte(PrinterCommand.POS_Print_Text(tit, CHINESE, CP, F0, X1, X0));
            
            // String.valueOf accepts these fields whatever their type; an object field holding
            // null becomes the text null instead of throwing.
            AndroidUser usr = new AndroidUser(this.getApplicationContext());
            String vid = String.valueOf(usr.VendedorID).trim();
            String nom = String.valueOf(usr.NombreCompleto).trim();
            String cli="PREVENTISTA: ";
            String lin2="<PRE>\n";            
            lin2 = lin2.replace("<PRE>", vid);
            String clinom="NOM: ";
            String lin4="<NOM>\n";            
            lin4 = lin4.replace("<NOM>", nom);
            // Each label is sent without a newline and its value follows with one, so label and
            // value share a printed line in different formats.
            SendDataByte(PrinterCommand.POS_Print_Text(cli, CHINESE, CP, F0, X0, X1));
            SendDataByte(PrinterCommand.POS_Print_Text(lin2, CHINESE, CP, F0, X0, X0));
            SendDataByte(PrinterCommand.POS_Print_Text(clinom, CHINESE, CP, F0, X0, X1));
            SendDataByte(PrinterCommand.POS_Print_Text(lin4, CHINESE, CP, F0, X0, X0));
            
            printLineaSeparadora();
		}
		
		private void printLineaSeparadora() {		
            String lin="-------------------------------\n";
            SendDataByte(PrinterCommand.POS_Print_Text(lin, CHINESE, CP, F0, X0, X0));
		}
		
		private void printTitulosItems() {		
            // Column headings for the lines printItem builds: order number, client, date, time and
            // amount, with observations on a second line.
            String lin="PEDIDO CLIENTE      FECHA HORA  IMPORTE  \n";
            String lin1="OBSERVACIONES\n";
            SendDataByte(PrinterCommand.POS_Print_Text(lin, CHINESE, CP, F0, X0, F2));
            SendDataByte(PrinterCommand.POS_Print_Text(lin1, CHINESE, CP, F0, X0, F2));
            printLineaSeparadora();
		}
		
		/**
		 * Prints one order: number, client id and name joined by a dash, day/month, hour:minute
		 * and amount on one line, then an OBS line only when obs has text, then a separator.
		 */
		private void printItem(String numero, String cliid, String nombre, String dd, String mm, String hh, String mmm, String total, String obs) {
            String numero1=functions.padL(numero," ", 6);            
            String total1=functions.padL(total,"", 9);
            String f="<DD>/<MM>";
            f=f.replace("<DD>",dd).replace("<MM>", mm);
            String h="<HH>:<MMM>";
            h=h.replace("<HH>",hh).replace("<MMM>", mmm);
            String cliente=String.format("%s-%s", cliid.trim(), nombre.trim());
            // Example: cliid 123 and nombre Almacen Central give 123-Almacen Central, nineteen
            // characters, which is cut to the first twelve, 123-Almacen followed by a space.
            if (cliente.length()>12) {
            	cliente=cliente.substring(0, 12);
            }
            String ite= numero1+" "+ cliente+" "+f+" "+h+" "+total1+"\n";
            SendDataByte(PrinterCommand.POS_Print_Text(ite, CHINESE, CP, F0, X0, F2));
            // obs must not be null, since trim is called on it; a blank or whitespace-only value
            // skips the OBS line.
            if (!obs.trim().isEmpty()) {
	            String obs1= "OBS: "+obs.trim()+"\n";
	            SendDataByte(PrinterCommand.POS_Print_Text(obs1, CHINESE, CP, F0, X0, F2));
            }
            printLineaSeparadora();
		}
		
		/**
		 * TOTAL: has no newline, so the amount prints on the same line in another format; the
		 * three newlines leave two blank lines before the short dash line.
		 */
		private void printTotal(String total) {	
			String lin1= "TOTAL:   ";			
			String lin2= "  "+functions.padL(total,"", 11)+"\n\n\n";
            SendDataByte(PrinterCommand.POS_Print_Text(lin1, CHINESE, CP, F0, X1, X0));
            SendDataByte(PrinterCommand.POS_Print_Text(lin2, CHINESE, CP, F1, X0, X0));            
            String lin="------\n";
            SendDataByte(PrinterCommand.POS_Print_Text(lin, CHINESE, CP, F0, X0, X0));
		}
		
		/**
		 * Reads the orders for the printed summary and sends the header, the column titles, one
		 * block per order and the rounded sum. When the cursor is null or empty, nothing is
		 * printed and no message is shown.
		 */
		private void doPrintResumen() {    
			
			VDDatabasePedidoAdapter pedidoDB = new VDDatabasePedidoAdapter(getApplicationContext());
    		pedidoDB.open();
    		   		
            Cursor mCursor = pedidoDB.selectPedidosParaResumenImpreso();
            String dd="",mm="",aaaa="",hh="",mmm="",ss="";
            if (mCursor != null && mCursor.getCount() > 0) {
                if (mCursor.moveToFirst()) {

                	// The header time is the current time, not taken from any order. The
                	// substrings expect the layout year-month-day hour:minute:second: year at 0 to
                	// 3, month at 5 and 6, day at 8 and 9, hour at 11 and 12, minute at 14 and 15,
                	// second at 17 and 18. A string shorter than 19 characters throws
                	// StringIndexOutOfBoundsException.
                	String tk_fecha= functions.getDateTime();
                	
                	dd=tk_fecha.substring(8,10);
                	mm=tk_fecha.substring(5,7);
                	aaaa=tk_fecha.substring(0,4);
                	hh=tk_fecha.substring(11,13);
                	mmm=tk_fecha.substring(14,16);
                	ss=tk_fecha.substring(17,19);
                	
                	printMembrete(dd,mm,aaaa,hh,mmm,ss);
                    printTitulosItems();                
                    double sumaTotal=0;
                	do {                        
                        //VARIABLES DE ITEMS
                        String numero= mCursor.getString(2);
                        String cliid= mCursor.getString(0);
                        String nombre= mCursor.getString(6);
                        String total= mCursor.getString(3);
                        // The total is stored as text that may hold a dollar sign; after removing
                        // it, Double.valueOf must parse the rest, or a NumberFormatException stops
                        // the print partway. Example: $10.10 becomes 10.10 and is added to the
                        // sum.
                        sumaTotal+=Double.valueOf(total.replace("$", ""));
                        String obs= mCursor.getString(4);
                        
                        // Each order's timestamp is cut at the same offsets as the header; its
                        // year and seconds are not printed.
                        tk_fecha= mCursor.getString(5);
	                	dd=tk_fecha.substring(8,10);
	                	mm=tk_fecha.substring(5,7);
	                	hh=tk_fecha.substring(11,13);
	                	mmm=tk_fecha.substring(14,16);

                        printItem(numero, cliid, nombre, dd, mm, hh, mmm, total, obs);
                    } while (mCursor.moveToNext());
                    // The sum is rounded half up to two decimals, as the order screen rounds its
                    // total, so binary rounding shows no stray decimals: 10.10+20.20 prints 30.3.
                    printTotal(String.valueOf(functions.round(sumaTotal, 2, BigDecimal.ROUND_HALF_UP)));                    
                }
                
            }
            // The cursor and the adapter are closed on every path that returns normally.
            if (mCursor != null) mCursor.close();
            pedidoDB.close();		
		}

		
	// The Handler that gets information back from the BluetoothService
	    private final Handler mHandler = new Handler() {
	        @Override
	        public void handleMessage(Message msg) {
	            
	            // Codes with no case here fall through the switch and are ignored.
	            switch (msg.what) {
	            // Runs on the main thread, so the widgets can be changed directly. Both print
	            // buttons are enabled only once connected.
	            case MESSAGE_STATE_CHANGE:
	                // arg1 is the service state
	                switch (msg.arg1) {
	                case BluetoothService.STATE_CONNECTED:
	                    txtMensaje.setText("CONECTADO");
	                    btnTest.setEnabled(true);
	                    btnResumenPedidos.setEnabled(true);
	                    break;
	                case BluetoothService.STATE_CONNECTING:
	                    txtMensaje.setText("CONECTANDO...");
	                    btnTest.setEnabled(false);
	                    btnResumenPedidos.setEnabled(false);
	                    break;
	                case BluetoothService.STATE_LISTEN:
	                case BluetoothService.STATE_NONE:
	                    // Listening and idle both count as not connected and show the same text.
	                    txtMensaje.setText("SIN CONECTAR...");
	                    btnTest.setEnabled(false);
	                    btnResumenPedidos.setEnabled(false);
	                    break;
	                }
	                break;
	            case MESSAGE_DEVICE_NAME:
	                // save the connected device's name
	                mConnectedDeviceName = msg.getData().getString(DeviceConnectAndTest.DEVICE_NAME);
	                Toast.makeText(getApplicationContext(), "Connected to "
	                               + mConnectedDeviceName, Toast.LENGTH_SHORT).show();
	
	                break;
	            case MESSAGE_TOAST:
	                Toast.makeText(getApplicationContext(), msg.getData().getString(DeviceConnectAndTest.TOAST),
	                               Toast.LENGTH_SHORT).show();                     
	                break;
	            case MESSAGE_CONNECTION_LOST:    //表示设备连接已经断开
	                Toast.makeText(getApplicationContext(), "La conexion se perdio",
	                        Toast.LENGTH_SHORT).show();
	                // Only the test button is disabled here; the summary button keeps its state
	                // until the next state-change message.
	                btnTest.setEnabled(false);
	                break;
	            case MESSAGE_UNABLE_CONNECT:     //表示无法连接设备
	                Toast.makeText(getApplicationContext(), "Unable to connect device",
	                        Toast.LENGTH_SHORT).show();
	                break;
	            }
	        }
	    };	
	
}
