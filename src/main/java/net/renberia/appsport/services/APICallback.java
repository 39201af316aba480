package net.renberia.appsport.services;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import net.renberia.appsport.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * APICallback is an abstract callback class
 * containing error handling
 */
public abstract class APICallback<T> implements Callback<T> {

    private DialogInterface.OnClickListener listener;
    private Context context;

    /**
     * Constructor
     *
     * @param context  Android app context
     * @param listener
     */
    public APICallback(Context context, DialogInterface.OnClickListener listener) {
        this.listener = listener;
        this.context = context;
    }

    /**
     * Generate Alert Dialog
     * Display message for connection errors
     *
     * @param serverError
     */
    public void generateDialog(boolean serverError) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setTitle(R.string.err_title);
        dialog.setPositiveButton(R.string.ok_text, this.listener);

        // true selects the server error text, false the network error text.
        if (serverError)
            dialog.setMessage(R.string.err_server);
        else
            dialog.setMessage(R.string.err_network);

        // The dialog needs a context that can host windows, normally an Activity; its OK button
        // runs the listener given to the constructor.
        dialog.create().show();
    }

    /**
     * On Success
     *
     * @param result
     */
    public abstract void onSuccess(T result);

    /**
     * On Fail
     *
     * @param serverError
     */
    public void onFail(boolean serverError) {
        this.generateDialog(serverError);
    }

    /**
     * On Response handling and/or parsing
     *
     * @param call
     * @param response
     */
    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        // Any non-2xx status is treated as a server error, the same as a 2xx with an empty body.
        if (response.isSuccessful()) { // Status 2xx
            if (response.body() != null) {
                onSuccess(response.body());
            } else {
                onFail(true);
            }
        } else {
            onFail(true);
        }
    }

    /**
     * On Failure (due to network)
     *
     * @param call
     * @param t
     */
    @Override
    public void onFailure(Call<T> call, Throwable t) {
        // Transport failures (no connection, timeout) show the network message instead of the
        // server one.
        onFail(false);
    }
}
