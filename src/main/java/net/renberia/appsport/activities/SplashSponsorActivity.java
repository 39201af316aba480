/*
 * Runs the launch screen. It first checks the device clock against an NTP server, and a drift of
 * ten minutes or more blocks the app behind a dialog. Otherwise it fetches the club's current
 * sponsor, may show an interstitial ad first, and then shows the sponsor image from the web or a
 * bundled splash video or image. The display paths end in displayHome, which opens the main menu
 * and closes this screen, usually when the video ends or after a four-second delay. The urlClicked
 * flag is shared by the click handler, displayHome and onRestart, and holds back navigation while
 * the sponsor's link is open.
 */
package net.renberia.appsport.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.VideoView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.net.InetAddress;

import net.renberia.appsport.AssetsPropertyReader;
import net.renberia.appsport.DefaultExceptionHandler;
import net.renberia.appsport.MyAPI;
import net.renberia.appsport.MyResponse;
import net.renberia.appsport.R;
import net.renberia.appsport.models.Sponsor;
import net.renberia.appsport.services.APICallback;

import okhttp3.ResponseBody;

import org.apache.commons.net.ntp.NTPUDPClient;
import org.apache.commons.net.ntp.TimeInfo;

public class SplashSponsorActivity extends Activity {

	private VideoView video;
	private ImageView image;
	private ProgressBar loader;
	/**
	 * True while the user has left for the sponsor's web link. Any delayed displayHome call made
	 * in that time does nothing.
	 */
	private boolean urlClicked;
	/**
	 * Text of the IDClub property. It must hold an integer, because activeSponsors passes it to
	 * Integer.parseInt.
	 */
	public String ID_Club;
	/**
	 * Set in showSponsor before any counter call, so the view and click requests use the sponsor
	 * being shown.
	 */
	public int ID_Sponsor;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Installed before the rest of the setup, so a crash later in this method also reaches the
		// handler.
		Thread.setDefaultUncaughtExceptionHandler(new DefaultExceptionHandler(this));
		setContentView(R.layout.splashscreen);
		video = findViewById(R.id.splashscreen);
		image = findViewById(R.id.splashscreen_img);
		loader = findViewById(R.id.loaderSplashscreen);

		// Hides the status and navigation bars. With the sticky flag, a swipe shows them only for
		// a moment.
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
				| View.SYSTEM_UI_FLAG_LAYOUT_STABLE
				| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
				| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_FULLSCREEN);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			float[] hsv = new float[3];
			Color.colorToHSV(ContextCompat.getColor(this, R.color.black), hsv);
			// Keeps hue and saturation and scales brightness to 70 percent. A value of 1.0 becomes
			// 0.7, giving a darker shade of the color resource.
			hsv[2] *= 0.7f;
			window.setStatusBarColor(Color.HSVToColor(hsv));
		}

		// Must run before activeSponsors can build an interstitial request.
		MobileAds.initialize(this, getString(R.string.add_mob_app_id));

		ID_Club = new AssetsPropertyReader(getApplicationContext()).getProperties("custom.properties").getProperty("IDClub");

		// Starts the whole chain. The sponsor request is only sent from checkDate once the clock
		// check has finished.
		checkDate();
	}

	private void displayHome () {
		Intent intent = new Intent(SplashSponsorActivity.this, MainActivityMenu.class);
		/* On applique des flags au lancement de l'activité */
		/* L’activité s’ouvre dans une nouvelle tâche */
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// While the sponsor link is open, this skips both the launch and finish. onRestart clears
		// the flag and calls this again.
		if (!urlClicked) {
			/*On lance l'activité */
			startActivity(intent);
			/* On demande au système Android de détruire l’activité courante */
			finish();
		}
	}

	/**
	 * On récupère les infos des sponsors
	 */
	private void activeSponsors(){
		// Uses the club id read in onCreate. On success the sponsor comes from response.getData();
		// on failure the local splash media plays instead.
		MyAPI.init(SplashSponsorActivity.this, Sponsor.class,"basic").getSponsor(Integer.parseInt(ID_Club)).enqueue(new APICallback<MyResponse<Sponsor>>(SplashSponsorActivity.this, null) {

			@Override
			public void onSuccess(MyResponse<Sponsor> response) {
				final Sponsor actual_sponsor = response.getData();

				// When an ad is shown, the sponsor screen only starts after the ad is closed, or
				// at once if the ad fails to load.
				if (actual_sponsor.showAdd()) {
					final InterstitialAd interstitialAd = new InterstitialAd(SplashSponsorActivity.this);
					interstitialAd.setAdUnitId(getString(R.string.add_mob_unit_id));
					AdRequest.Builder builder = new AdRequest.Builder();
					// Each id in the resource array is sent as a test device, so those phones get
					// test ads.
					String[] testDeviceIds = getResources().getStringArray(R.array.add_mob_device_test);
					for (String deviceId : testDeviceIds) {
						builder.addTestDevice(deviceId);
					}
					interstitialAd.setAdListener(new AdListener() {
						@Override
						public void onAdLoaded() {
							// Shown as soon as it loads. Closing it, or a load failure, moves on
							// to showSponsor.
							interstitialAd.show();
						}

						@Override
						public void onAdClosed() {
							showSponsor(actual_sponsor);
						}

						@Override
						public void onAdFailedToLoad(int errorCode) {
							showSponsor(actual_sponsor);
						}
					});
					interstitialAd.loadAd(builder.build());
				} else {
					showSponsor(actual_sponsor);
				}
			}

			@Override
			public void onFail(boolean hasResponse) {
				Resources res = SplashSponsorActivity.this.getApplicationContext().getResources();
				// getIdentifier returns 0 when there is no raw resource named splashscreen, so 0
				// selects the still-image fallback.
				int resId = res.getIdentifier("splashscreen", "raw", SplashSponsorActivity.this.getApplicationContext().getPackageName());
				if (resId != 0){
					video.setVisibility(View.VISIBLE);
					loader.setVisibility(View.GONE);
					int videoResourcesId = 0;
					try {
						// Finds the resource id by reflection on the R class. If the field is
						// missing, it throws and goes straight to the menu.
						videoResourcesId = R.raw.class.getField("splashscreen").getInt(null);
						Uri video_path = Uri.parse("android.resource://" + getPackageName() + "/" + videoResourcesId);
						video.setVideoURI(video_path);
					} catch (Exception e) {
						displayHome();
					}
					video.requestFocus();
					video.setOnErrorListener(new MediaPlayer.OnErrorListener() {
						@Override
						public boolean onError(MediaPlayer mp, int what, int extra) {
							displayHome();
							return true;
						}
					});
					video.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						public void onCompletion(MediaPlayer mp) {
							displayHome();
						}
					});
					video.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
						@Override
						public void onPrepared(MediaPlayer mp) {
							video.start();
						}
					});
				}
				else {
					image.setVisibility(View.VISIBLE);
					try {
						int imageResourceID = R.drawable.class.getField("splashscreen").getInt(null);
						Uri image_path = Uri.parse("android.resource://" + getPackageName() + "/" + imageResourceID);
						image.setImageURI(image_path);
						// With no video, the bundled image stays on screen for 4000 ms before the
						// menu opens.
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								displayHome();
							}
						}, 4000);
					} catch (Exception e) {
						displayHome();
					}
				}
			}
		});

	}

	public void showSponsor(final Sponsor sponsorObj) {
		ID_Sponsor = sponsorObj.getIDSponsors();
		String pathImage = sponsorObj.getPathImage();
		// The bundled splash is used for the default sponsor, an empty image path, or the literal
		// marker not_found. Any other path is loaded as a remote image.
		if (sponsorObj.isDefaut() || pathImage.equalsIgnoreCase("") || pathImage.equals("not_found")) {
			loader.setVisibility(View.GONE);
			Resources res = SplashSponsorActivity.this.getApplicationContext().getResources();
			int resId = res.getIdentifier("splashscreen", "raw", SplashSponsorActivity.this.getApplicationContext().getPackageName());
			if (resId != 0){
				video.setVisibility(View.VISIBLE);
				int videoResourcesId = 0;
				try {
					videoResourcesId = R.raw.class.getField("splashscreen").getInt(null);
					Uri video_path = Uri.parse("android.resource://" + getPackageName() + "/" + videoResourcesId);
					video.setVideoURI(video_path);
				} catch (Exception e) {
					displayHome();
				}
				video.requestFocus();
				video.setOnErrorListener(new MediaPlayer.OnErrorListener() {
					@Override
					public boolean onError(MediaPlayer mp, int what, int extra) {
						displayHome();
						return true;
					}
				});
				video.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					public void onCompletion(MediaPlayer mp) {
						displayHome();
					}
				});
				video.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
					@Override
					public void onPrepared(MediaPlayer mp) {
						video.start();
					}
				});
			}
			else {
				image.setVisibility(View.VISIBLE);
				try {
					int imageResourceID = R.drawable.class.getField("splashscreen").getInt(null);
					Uri image_path = Uri.parse("android.resource://" + getPackageName() + "/" + imageResourceID);
					image.setImageURI(image_path);
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							displayHome();
						}
					}, 4000);
				} catch (Exception e) {
					displayHome();
				}
			}
		} else {
			image.setVisibility(View.VISIBLE);
			loader.setVisibility(View.VISIBLE);

			// Loads asynchronously. The loader stays visible until Picasso reports success or
			// error.
			Picasso.with(this)
					.load(pathImage)
					.into(image, new Callback() {

						@Override
						public void onSuccess() {
							loader.setVisibility(View.GONE);

							// A view is counted only after the sponsor image has actually been
							// drawn, not when an error occurs.
							increaseSponsors();

							if (sponsorObj.getUrl() != null) {
								image.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										// Records the click without waiting for the reply. A
										// failure only shows a dialog, and the link below still
										// opens.
										MyAPI.init(SplashSponsorActivity.this, Void.class, "basic").increaseClickSponsors(ID_Sponsor).enqueue(new APICallback<ResponseBody>(SplashSponsorActivity.this, null) {
											@Override
											public void onSuccess(ResponseBody result) {
											}

											@Override
											public void onFail(boolean isServer) {
												AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(SplashSponsorActivity.this);
												alertDialogBuilder.setTitle(R.string.err_title);
												alertDialogBuilder.setPositiveButton(R.string.ok_text, null);
												alertDialogBuilder.setMessage(R.string.err_url);

												alertDialogBuilder.create().show();
											}
										});

										// Open Web Link
										Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(sponsorObj.getUrl()));
										// Set before startActivity so the pending four-second
										// displayHome call does nothing while the browser is in
										// front.
										urlClicked = true;
										startActivity(webIntent);
									}
								});
							}
							// The timer starts whether or not a link is set, so an unclicked
							// sponsor image shows for 4 seconds.
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									displayHome();
								}
							}, 4000);
						}

						@Override
						public void onError() {
							loader.setVisibility(View.GONE);
							try {
								// If the remote image fails, the bundled drawable takes its place
								// for the same 4 seconds.
								int imageResourceID = R.drawable.class.getField("splashscreen").getInt(null);
								Uri image_path = Uri.parse("android.resource://" + getPackageName() + "/" + imageResourceID);
								image.setImageURI(image_path);
							} catch (Exception e) {
								displayHome();
							}
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									displayHome();
								}
							}, 4000);
						}
					});
		}
	}

	/**
	 * Reports one view of ID_Sponsor to the server. An empty success body is ignored, and failures
	 * go to the APICallback default handling.
	 */
	private void increaseSponsors(){
		MyAPI.init(getBaseContext(), String.class, "basic").increaseSponsors(ID_Sponsor).enqueue(new APICallback<ResponseBody>(this, null) {
			@Override
			public void onSuccess(ResponseBody result) {
			}

			@Override
			public void onFail(boolean isServer) {
				super.onFail(isServer);
			}
		});
	}

	private void checkDate() {
		try {
			new AsyncTask<Object, Object, Integer>() {
				@Override
				protected Integer doInBackground(Object... params) {
					NTPUDPClient timeClient = new NTPUDPClient();
					try {
						// The NTP server host is read from the NTPHost property in
						// config.properties. The network call runs off the main thread, in
						// doInBackground.
						TimeInfo timeInfo = timeClient.getTime(InetAddress.getByName(new AssetsPropertyReader(getApplicationContext()).getProperties("config.properties").getProperty("NTPHost")));
						long returnTime = timeInfo.getMessage().getReceiveTimeStamp().getTime();   //server time
						// Server receive time minus local return time, in milliseconds. The sign
						// is dropped below.
						returnTime -= timeInfo.getReturnTime();
						// Converts milliseconds to whole minutes (ms × 60 / 3,600,000 = ms /
						// 60,000). For example, 720,000 ms gives 43,200,000 / 3,600,000 = 12
						// minutes, which reaches the limit.
						int deltaDate = (int) Math.abs((returnTime*60/3600000));
						return deltaDate;
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						timeClient.close();
					}
					// Any lookup or network failure yields 0, so an unreachable time server lets
					// the app continue as if the clock were right.
					return 0;
				}
				@Override
				protected void onPostExecute(Integer deltaDate) {
					// Ten minutes or more of drift shows a dialog that cannot be cancelled. Below
					// that, the sponsor flow starts.
					if (deltaDate >= 10) {
						android.app.AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(SplashSponsorActivity.this);
						alertDialogBuilder.setTitle("Fermeture de l'application");
						alertDialogBuilder.setMessage("L'heure du téléphone est incorrecte, merci de la mettre à jour pour pouvoir utiliser l'application");
						alertDialogBuilder.setCancelable(false);
						// The only button ends the whole process instead of just finishing this
						// screen.
						alertDialogBuilder.setNeutralButton("Fermer", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// Fermeture de l'application
								System.exit(0);
							}
						});
						android.app.AlertDialog ble_connection_alert = alertDialogBuilder.create();
						ble_connection_alert.show();
					} else {
						activeSponsors();
					}
				}
			}.execute();
		} catch (Exception e) {
			// Reached only if starting the task throws. The clock check is then skipped.
			activeSponsors();
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// The user has come back from the sponsor link. Clearing the flag lets displayHome finally
		// open the menu.
		urlClicked = false;
		displayHome();
	}
}
