/*
 * An Android bound service that returns the binder of a new INoorAuthenticator each time it is
 * bound.
 */
package org.valrito.account;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class INoorAuthenticatorService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return new INoorAuthenticator(this).getIBinder();
    }
}
