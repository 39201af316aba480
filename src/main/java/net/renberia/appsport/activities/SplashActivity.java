/*
 * Runs at launch: clears the cache, switches to immersive full screen, then asks the server
 * whether the club is in maintenance. The answer either forwards to SplashSponsorActivity or shows
 * a blocking maintenance dialog that exits the process. Sentry error reporting is initialised
 * after the request is queued.
 */
package net.renberia.appsport.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import io.sentry.Sentry;
import io.sentry.SentryClient;
import io.sentry.android.AndroidSentryClientFactory;

import net.renberia.appsport.AssetsPropertyReader;
import net.renberia.appsport.DefaultExceptionHandler;
import net.renberia.appsport.MyAPI;
import net.renberia.appsport.R;
import net.renberia.appsport.services.APICallback;
import net.renberia.appsport.services.Tools;

import okhttp3.ResponseBody;

import org.json.JSONObject;

public class SplashActivity extends AppCompatActivity {

    private static SentryClient sentry;

    @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The whole cache directory tree is deleted on every launch, before the rest of setup.
    Tools.deleteDirectoryTree(getCacheDir());
    Thread.setDefaultUncaughtExceptionHandler(new DefaultExceptionHandler(this));
    View decorView = getWindow().getDecorView();
    int uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        | View.SYSTEM_UI_FLAG_FULLSCREEN;
    decorView.setSystemUiVisibility(uiOptions);

      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
          Window window = this.getWindow();

        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

          window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

          // Same darkening as the main screen, scaling the HSV value by 0.7; black has value 0, so
          // the status bar stays black.
          float[] hsv = new float[3];
          Color.colorToHSV(ContextCompat.getColor(this, R.color.black), hsv);
          hsv[2] *= 0.7f; // value component
          window.setStatusBarColor(Color.HSVToColor(hsv));
      }

    // IDClub in custom.properties must be numeric or parseInt throws.
    final int idClub = Integer.parseInt(new AssetsPropertyReader(this).getProperties("custom.properties").getProperty("IDClub"));

    MyAPI.init(this, Void.class, "basic").isMaintenanceMode(idClub).enqueue(new APICallback<ResponseBody>(this, null) {

        @Override
        public void onSuccess(ResponseBody responseBody) {
            try {
                JSONObject json = new JSONObject(responseBody.string());

                // maintenance_compagnon set to true shows the server's message; false opens the
                // sponsor screen and finishes this one. A missing key, bad JSON or unreadable body
                // lands in the catch and shows the default maintenance text with "5 min" filled
                // in.
                if (json.getBoolean("maintenance_compagnon")) {
                    modeMaintenance(json.getString("message"));
                } else {
                    startActivity(new Intent(SplashActivity.this, SplashSponsorActivity.class));
                    finish();
                }
            } catch (Exception e) {
                e.printStackTrace();
                modeMaintenance(getString(R.string.content_maintenance, "5 min"));
            }
        }

        @Override
        public void onFail(boolean serverError) {
            // A failed call is treated as maintenance too, so the sponsor screen opens only after
            // a successful answer with the flag false.
            modeMaintenance(getString(R.string.content_maintenance, "5 min"));
        }
    });

    initSentry();
  }

  /**
   * Non-cancelable dialog whose only button finishes the activity and ends the process with
   * System.exit(0).
   */
  public void modeMaintenance(String message) {
      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      builder.setTitle(getResources().getString(R.string.title_maintenance));
      builder.setCancelable(false);
      builder.setMessage(message);
      builder.setNegativeButton(R.string.ok_text, new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int id) {
              SplashActivity.this.finish();
              System.exit(0);
          }
      });
      builder.create().show();
  }

    public void initSentry(){
        Sentry.init(new AndroidSentryClientFactory(getApplicationContext()));
    }
}
