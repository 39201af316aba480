/*
 * Replaces crash handling for a thread: it logs the error, opens ErrorActivity with the Throwable
 * attached, and then ends the process.
 */
package net.renberia.appsport;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import net.renberia.appsport.activities.ErrorActivity;

public final class DefaultExceptionHandler implements Thread.UncaughtExceptionHandler {

    private Context context;

    public DefaultExceptionHandler(Context context) {
        this.context = context;

    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Log.e("LSM", "L'appli a plant\u00e9 : \n" + ex.getMessage());
        ex.printStackTrace();
        Intent intent = new Intent(context, ErrorActivity.class);
        // The Throwable is stored as a Serializable extra under the key error.
        intent.putExtra("error", ex);
        context.startActivity(intent);
        // Exit status 2 ends the process right after the launch request.
        System.exit(2);
    }

}
