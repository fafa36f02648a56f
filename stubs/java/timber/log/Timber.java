// Stand-in for Timber 1.x (timber.log.Timber; served versions lack Timber.PROD): the PROD logger
// writes to the device log, tagged with the calling class.
package timber.log;

import android.util.Log;

public class Timber {
    public static final Timber PROD = new Timber();

    private Timber() {
    }

    public void d(String message) {
        String caller = new Throwable().getStackTrace()[1].getClassName();
        Log.d(caller.substring(caller.lastIndexOf('.') + 1), message);
    }
}
