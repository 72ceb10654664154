package net.quavato.vdapp;

import android.app.Application;
import android.content.Context;
import android.location.LocationManager;

/**
 * Application-wide holder for values shared between screens, and owner of the GPS listener
 * registration.
 */
public class MyApp extends Application {

    private int lastClientSendPicture;

    private int actual_zona;
    private int actual_orientation;

    private int actual_precioid;

    public int getZona() {
        return actual_zona;
    }

    public void setZona(int zona) {
        actual_zona = zona;
    }

    public int getScreenOrientation()
    {
        return actual_orientation;
    }

    public void setScreenOrientation(int orientation)
    {
        actual_orientation = orientation;
    }

    public int getActualPrecioID()
    {
        return actual_precioid;
    }

    public void setActualPrecioID(int precioID)
    {
        actual_precioid = precioID;
    }

    public void setLastFotoClientID(int cID)
    {
        lastClientSendPicture = cID;
    }

    public int getLastFotoClient()
    {
        return lastClientSendPicture;
    }

    /**
     * Registers for GPS updates with zero minimum time and distance, so every fix from the
     * provider is delivered to the listener.
     */
    private void initGps()
    {
        // Acquire a reference to the system Location Manager
        LocationManager mlocManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        // Define a listener that responds to location updates
        VDLocationListener mlocListener = new VDLocationListener();
        // The application context is handed over so the listener does not keep an activity alive.
        mlocListener.setContext(getApplicationContext());

        // Without location permission the registration throws; it is swallowed so the app keeps
        // running without tracking.
        try {
            // Register the listener with the Location Manager to receive location updates
            mlocManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, mlocListener);
        } catch (SecurityException e) {
            // por algun motivo no se puede en este dispositivo, pero forward
        }

    }

    public void startGps()
    {
        initGps();
    }

}
