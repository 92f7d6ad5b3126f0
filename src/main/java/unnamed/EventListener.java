/*
 * Callback contract that receives an event's name, origin, parameter bundle and push id.
 */
package unnamed;

import android.os.Bundle;

public interface EventListener {
    void onEvent(String eventName, String eventOrigin, Bundle eventParams, long pushId);
}
