/*
 * Receives location updates and provider on/off events, keeps the latest message in status for
 * getStatus(), and shows each one as a short Toast using the stored context; fixes are also
 * written to the log under the tag "gps". Status changes are ignored.
 */
package net.quavato.vdapp;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

public class VDLocationListener  implements LocationListener {

    private String status;
    private Context context;

    public String getStatus(){
        return this.status;
    }

    /**
     * Must be called before the first callback, because each callback shows a Toast built from
     * this context.
     */
    public void setContext(Context cn){
        this.context = cn;
    }

    @Override
    public void onLocationChanged(Location loc) {
        loc.getLatitude();
        loc.getLongitude();
        String Text = "Loction: Lat=" + loc.getLatitude() + " Lon=" + loc.getLongitude() + " Accu=" + loc.getAccuracy();
        // Only the latest event is kept; getStatus() returns null until the first callback
        // arrives.
        status = Text;
        aviso(Text);

        Log.i("gps", Text);

    }

    private void aviso(String text){
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onProviderDisabled(String provider) {
        status = "Gps Disabled";
        aviso ("Gps Disabled");
    }

    @Override
    public void onProviderEnabled(String provider) {
        status = "Gps Enabled";
        aviso ("Gps Enabled");
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }
}
