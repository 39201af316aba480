/*
 * Shows a fixed crash notice followed by the message of the Throwable passed as the "error" extra,
 * in a padded TextView built in code with no layout file.
 */
package net.renberia.appsport.activities;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Screen shown by DefaultExceptionHandler after a crash, with the error's message.
 */
public class ErrorActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Throwable error = (Throwable) getIntent().getSerializableExtra("error");

        TextView textView = new TextView(this);
        // This is 16 dp in pixels, so at density 2.0 the padding is 32 px on each side.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        textView.setPadding(padding, padding, padding, padding);
        textView.setText("L'application a rencontré une erreur.\n\n"
                + (error != null && error.getMessage() != null ? error.getMessage() : ""));
        setContentView(textView);
    }
}
