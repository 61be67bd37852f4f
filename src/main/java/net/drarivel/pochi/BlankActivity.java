/*
 * Activity with no UI that starts one of six window services, chosen by the serviceIndex extra,
 * and then closes at once. Index 0 maps to ServiceWindow0 and so on up to 5 for ServiceWindow5. A
 * service that Utils.isServiceRunning reports as running is left alone, so launching this activity
 * again does not issue a second start for it.
 */
package net.drarivel.pochi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import net.drarivel.pochi.services.ServiceWindow0;
import net.drarivel.pochi.services.ServiceWindow1;
import net.drarivel.pochi.services.ServiceWindow2;
import net.drarivel.pochi.services.ServiceWindow3;
import net.drarivel.pochi.services.ServiceWindow4;
import net.drarivel.pochi.services.ServiceWindow5;

public class BlankActivity extends Activity {

    private int serviceIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);

            Class toStartService = null;

            Bundle extras = this.getIntent().getExtras();
            // getExtras returns null when the intent carries no extras, so callers must supply
            // serviceIndex; if only the key is missing, getInt gives 0 and window 0 is chosen.
            serviceIndex = extras.getInt("serviceIndex");

            switch (serviceIndex) {
                case 0:
                    if (!Utils.isServiceRunning(getApplicationContext(), ServiceWindow0.class)) {
                        toStartService = ServiceWindow0.class;
                    }
                    break;
                case 1:
                    if (!Utils.isServiceRunning(getApplicationContext(), ServiceWindow1.class)) {
                        toStartService = ServiceWindow1.class;
                    }
                    break;
                case 2:
                    if (!Utils.isServiceRunning(getApplicationContext(), ServiceWindow2.class)) {
                        toStartService = ServiceWindow2.class;
                    }
                    break;
                case 3:
                    if (!Utils.isServiceRunning(getApplicationContext(), ServiceWindow3.class)) {
                        toStartService = ServiceWindow3.class;
                    }
                    break;
                case 4:
                    if (!Utils.isServiceRunning(getApplicationContext(), ServiceWindow4.class)) {
                        toStartService = ServiceWindow4.class;
                    }
                    break;
                case 5:
                    if (!Utils.isServiceRunning(getApplicationContext(), ServiceWindow5.class)) {
                        toStartService = ServiceWindow5.class;
                    }
                    break;
            }

            // Stays null for an index outside 0 to 5 or when the chosen service is already
            // running, and in that case nothing is started.
            if (toStartService != null) {
                startService(new Intent(getApplicationContext(), toStartService));
            }

        } finally {
            // Placed in finally so the activity closes even when reading the extras or starting
            // the service throws.
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }
}
