/*
 * Hosts the app's main screen: a sliding left menu whose entries swap fragments into one content
 * container, with a two-slot record (current and previous fragment) that drives back navigation.
 * onCreate checks connectivity, asks the server for version limits and may prompt an update, then
 * builds the window, the menu and the first fragment. It also follows any notification action in
 * the launch intent, loads the club logo and subscribes to push topics from saved preferences. A
 * broadcast receiver, registered only between onResume and onPause, refreshes whichever live,
 * lives or home fragment is visible. Static fields expose the context, progress dialog, screen
 * width and fetched version to other code.
 */
package net.renberia.appsport.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.messaging.FirebaseMessaging;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import net.renberia.appsport.AssetsPropertyReader;
import net.renberia.appsport.DefaultExceptionHandler;
import net.renberia.appsport.MyAPI;
import net.renberia.appsport.MyResponse;
import net.renberia.appsport.R;
import net.renberia.appsport.fragments.AboutFragment;
import net.renberia.appsport.fragments.CommunityFragment;
import net.renberia.appsport.fragments.CommunityFragmentDetails;
import net.renberia.appsport.fragments.HistoryFragment;
import net.renberia.appsport.fragments.HomeFragment;
import net.renberia.appsport.fragments.LiveFragment;
import net.renberia.appsport.fragments.LivesFragment;
import net.renberia.appsport.fragments.MatchLiveEventsFragment;
import net.renberia.appsport.fragments.ParametersFragment;
import net.renberia.appsport.fragments.PdfReaderFragment;
import net.renberia.appsport.fragments.TicketFragment;
import net.renberia.appsport.interfaces.FragmentInteractionInterface;
import net.renberia.appsport.models.Club;
import net.renberia.appsport.models.News;
import net.renberia.appsport.models.Versionning;
import net.renberia.appsport.services.APICallback;
import net.renberia.appsport.services.RegistrationIntentService;
import net.renberia.appsport.services.Tools;

public class MainActivityMenu extends AppCompatActivity
    implements NavigationView.OnNavigationItemSelectedListener, FragmentInteractionInterface {

  /**
   * Shared by all instances; it is created on the first onCreate that finds it null and reused
   * after that, shown during setup and dismissed at the end of onCreate.
   */
  public static ProgressDialog dialog;
  /**
   * Set to the newest instance in onCreate and handed out by getContext(); the receiver is also
   * registered and unregistered through it.
   */
  private static Context context;
  /**
   * Screen width in pixels from the default display metrics, set again on every onCreate.
   */
  public static int widthScreen;
  /**
   * Read from the IDClub property of custom.properties; subscribe_notifications also builds the
   * club-wide info topic name from it.
   */
  public String ID_Club;
  public String ID_Sport;
  private SlidingMenu menu;
  private SharedPreferences myPrefs;
  /**
   * currentFragment and backFragment form a one-step history that loadFragment updates and
   * onBackPressed reads.
   */
  private Fragment currentFragment;
  private Fragment backFragment;

  /**
   * Last version record returned by the server; it stays null until the version call succeeds.
   */
  public static Versionning currentVersion;

  /**
   * Request code passed to the Play services error dialog.
   */
  private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
  private Properties customProperties;

  public static int isLive;

  // Refreshes the visible live, lives or home fragment when a "unique_name" broadcast arrives
  private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      // These tags match the tags given to loadFragment, so only fragments loaded under "live",
      // "lives" or "home" are refreshed.
      Fragment liveFragment = getSupportFragmentManager().findFragmentByTag("live");
      if (liveFragment != null && liveFragment.isVisible()) {
        ((LiveFragment) liveFragment).refresh();
      }
      Fragment livesFragment = getSupportFragmentManager().findFragmentByTag("lives");
      if (livesFragment != null && livesFragment.isVisible()) {
        ((LivesFragment) livesFragment).refresh();
      }
      Fragment homeFragment = getSupportFragmentManager().findFragmentByTag("home");
      if (homeFragment != null && homeFragment.isVisible()) {
        // Detaching and reattaching the same home fragment rebuilds its view without creating a
        // new fragment instance or changing currentFragment.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.detach(homeFragment);
        ft.attach(homeFragment);
        ft.commit();
      }
    }
  };

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    context = this;

    // Installed before the rest of setup, so crashes later in onCreate reach
    // DefaultExceptionHandler.
    Thread.setDefaultUncaughtExceptionHandler(new DefaultExceptionHandler(this));

    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                         WindowManager.LayoutParams.FLAG_FULLSCREEN);

    // The notification counter in the private "prefs" file is reset to zero each time this
    // activity is created.
    SharedPreferences.Editor prefsEditor = context.getSharedPreferences("prefs",
                                                                  MODE_PRIVATE).edit();
    prefsEditor.putInt("NOTIF_COUNT", 0);
    prefsEditor.apply();

    // With no connection, only a non-cancelable close dialog is shown here; its button finishes
    // the activity, and the version check is skipped.
    if (!Tools.AppStatus.getInstance(this).isOnline()) {
      AlertDialog alertDialog = new AlertDialog.Builder(this).create();

      alertDialog.setTitle("Fermeture de l'application");
      alertDialog.setMessage(
          "Une connexion internet est nécessaire pour le fonctionnement de l'application. Celle-ci va être fermée.");
      alertDialog.setCancelable(false);
      alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "Fermer",
                            new DialogInterface.OnClickListener() {
                              public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                finish();
                              }
                            });
      alertDialog.show();
    } else {

      PackageManager myPackageManager = getPackageManager();
      PackageInfo myPackageInfo = null;
      try {
        myPackageInfo = myPackageManager.getPackageInfo(this.getPackageName(),
                                                        0);
      } catch (PackageManager.NameNotFoundException e) {
        e.printStackTrace();
      }
      final String versionName = myPackageInfo.versionName;

      // LinkedHashMap keeps insertion order, so the query holds application first and then
      // plateform.
      final LinkedHashMap<String, String> query = new LinkedHashMap<>();
      query.put("application", myPackageInfo.packageName);
      query.put("plateform", "android");

      // The request runs asynchronously; the listener handed to APICallback calls System.exit(0)
      // when it is invoked.
      MyAPI.init(this, Versionning.class, "basic").getVersion(query).enqueue(new APICallback<MyResponse<Versionning>>(this, new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
          System.exit(0);
        }
      }) {
        @Override
        public void onSuccess(MyResponse<Versionning> versionning) {
          final Versionning version = versionning.getData();
          Tools.Version vName = new Tools.Version(versionName);
          Tools.Version v1 = new Tools.Version(version.getMin_version());
          Tools.Version v2 = new Tools.Version(version.getCurrent_version());
          currentVersion = version;
          // A compareTo result of -1 is taken to mean the installed version is below the minimum,
          // which leads to an update dialog with no way to continue; for example, installed 1.2
          // with minimum 1.3 takes this branch.
          if (vName.compareTo(v1) == -1) {
            AlertDialog alertDialog = new AlertDialog.Builder(MainActivityMenu.this).create();

            alertDialog.setTitle("Mise à jour de l'application");
            alertDialog.setMessage(
                "Une nouvelle version de l'application est disponible. Merci de procéder à la mise à jour pour pouvoir utiliser l'application.");
            alertDialog.setCancelable(false);
            alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "Mettre à jour",
                                  new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                      dialog.dismiss();
                                      // Opens the server-supplied update URL with a generic VIEW
                                      // intent, then finishes this activity.
                                      Intent browserIntent = new Intent("android.intent.action.VIEW",
                                                                        Uri.parse(version.getUrl_update()));
                                      startActivity(browserIntent);
                                      finish();
                                    }
                                  });
            alertDialog.show();
          } else if (vName.compareTo(v2) == -1) {
              AlertDialog.Builder builder = new AlertDialog.Builder(MainActivityMenu.this);
              builder.setTitle("Mise à jour de l'application");
              builder.setMessage("Une nouvelle version de l'application est disponible. Vous pouvez procéder à la mise à jour de l'application.");
              builder.setCancelable(false);
              builder.setPositiveButton("Mettre à jour", new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog, int which) {
                      dialog.dismiss();
                      Intent browserIntent = new Intent("android.intent.action.VIEW",
                              Uri.parse(version.getUrl_update()));
                      startActivity(browserIntent);
                      finish();
                  }
              });
              builder.setNegativeButton("Continuer", new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog, int which) {
                      dialog.dismiss();
                  }
              });
              AlertDialog splashDialog = builder.create();
              splashDialog.show();
          }
        }
      });
  }

    // Layout, menu and fragment setup from here on runs in both the offline and the online case.
    setContentView(R.layout.main_activity_menu);

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      Window window = this.getWindow();

      window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

      window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

      // The status bar takes the primary colour darkened by scaling its HSV value by 0.7, so a
      // value of 1.0 becomes 0.7 while hue and saturation stay unchanged.
      float[] hsv = new float[3];
      Color.colorToHSV(ContextCompat.getColor(this, R.color.colorPrimary), hsv);
      hsv[2] *= 0.7f; // value component
      window.setStatusBarColor(Color.HSVToColor(hsv));
    }

    if (dialog == null) {
      dialog = Tools.createProgressDialog(this);
    }

    // If show() throws, the exception is only logged and setup continues.
    try {
      dialog.show();
    } catch (Exception e) {
      e.printStackTrace();
    }

    ImageButton openMenuButtonHamburger = (ImageButton) findViewById(R.id.menuHamburgerButton);

    //Menu
    openMenuButtonHamburger.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        menu.toggle(true);
      }
    });

    // The menu opens from the left, can be dragged from anywhere on screen and is not faded. The
    // hamburger listener above reads menu only when clicked, which is after this assignment.
    menu = new SlidingMenu(this);
    menu.setMode(SlidingMenu.LEFT);
    menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
    menu.setBehindScrollScale(1.0f);
    menu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
    menu.setFadeDegree(0.0f);
    menu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
    menu.setMenu(R.layout.left_menu);

    final DisplayMetrics displaymetrics = new DisplayMetrics();
    this.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
    widthScreen = displaymetrics.widthPixels;

    if (customProperties == null) {
      // custom.properties is read only when customProperties is null. ID_Sport and ID_Club must be numeric
      // strings, or Integer.parseInt below throws.
      customProperties = new AssetsPropertyReader(context).getProperties("custom.properties");
    }
    ID_Club = customProperties.getProperty("IDClub");
    ID_Sport = customProperties.getProperty("IDSport");

    myPrefs = PreferenceManager.getDefaultSharedPreferences(context);

    // A missing or empty team selection sends the user to ParametersFragment first; otherwise
    // HomeFragment is the start screen.
    Set<String> selectedTeams = myPrefs.getStringSet("teamsSelected", null);

    if (selectedTeams == null || selectedTeams.size() == 0) {
      loadFragment(new ParametersFragment(), "parameters");
    } else {
      loadFragment(new HomeFragment(), "home");
    }

    // ID_Sport 1 shows the rugby pictogram on the first menu item and 2 shows the football one;
    // any other number keeps the layout's image.
    if (Integer.parseInt(ID_Sport) == 1) {
      ((ImageView) menu.findViewById(R.id.picto_item_menu_1)).setImageResource(R.drawable.ic_picto_rugby);
    } else if (Integer.parseInt(ID_Sport) == 2) {
      ((ImageView) menu.findViewById(R.id.picto_item_menu_1)).setImageResource(R.drawable.ic_picto_foot);
    }

    // Menu items 1 to 4 re-read the team preference on each click and open ParametersFragment
    // while no team is selected; items 5 and 6 always open their screen. Every item closes the
    // menu after loading.
    LinearLayout menuItem1 = (LinearLayout) findViewById(R.id.item_menu_1);
    menuItem1.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {

        Set<String> selectedTeams = myPrefs.getStringSet("teamsSelected", null);

        if (selectedTeams == null || selectedTeams.size() == 0) {
          loadFragment(new ParametersFragment(), "parameters");
        } else {
          loadFragment(new HomeFragment(), "home");
        }
        menu.toggle(true);
      }
    });

    LinearLayout menuItem2 = (LinearLayout) findViewById(R.id.item_menu_2);
    menuItem2.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        Set<String> selectedTeams = myPrefs.getStringSet("teamsSelected", null);
        if (selectedTeams == null || selectedTeams.size() == 0) {
          loadFragment(new ParametersFragment(), "parameters");
        } else {
          loadFragment(new LivesFragment(), "lives");
        }
        menu.toggle(true);
      }
    });

    LinearLayout menuItem3 = (LinearLayout) findViewById(R.id.item_menu_3);
    menuItem3.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        Set<String> selectedTeams = myPrefs.getStringSet("teamsSelected", null);
        if (selectedTeams == null || selectedTeams.size() == 0) {
          loadFragment(new ParametersFragment(), "parameters");
        } else {
          loadFragment(new HistoryFragment(), "history");
        }
        menu.toggle(true);
      }
    });

    LinearLayout menuItem5 = (LinearLayout) findViewById(R.id.item_menu_5);
    menuItem5.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        loadFragment(new ParametersFragment(), "parameters");
        menu.toggle(true);
      }
    });

    LinearLayout menuItem4 = (LinearLayout) findViewById(R.id.item_menu_4);
    menuItem4.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        Set<String> selectedTeams = myPrefs.getStringSet("teamsSelected", null);
        if (selectedTeams == null || selectedTeams.size() == 0) {
          loadFragment(new ParametersFragment(), "parameters");
        } else {
          loadFragment(new CommunityFragment(), "community");
        }
        menu.toggle(true);
      }
    });

    LinearLayout menuItem6 = (LinearLayout) findViewById(R.id.item_menu_6);
    menuItem6.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        loadFragment(new AboutFragment(), "about");
        menu.toggle(true);
      }
    });

    // The registration service starts only when Play services are available; otherwise
    // checkPlayServices has already shown a dialog or finished the activity.
    if (checkPlayServices()) {
      Intent intent = new Intent(this, RegistrationIntentService.class);
      startService(intent);
    }

    Bundle extras = getIntent().getExtras();

    // Notification launches carry an action extra. Its fragment loads after the start fragment, so
    // it replaces that fragment, and the start fragment becomes backFragment.
    if (extras != null) {
      String action = extras.getString("action");
      if (action != null) {
        if (action.equals("goToFragmentNews")) {
          // id_notification must be a numeric string or parseInt throws; the News passed on
          // carries only that id.
          int idNews = Integer.parseInt(extras.getString("id_notification"));

          CommunityFragmentDetails cf = new CommunityFragmentDetails();

          News n = new News();
          n.setIDNews(idNews);

          cf.setNews(n);

          loadFragment(cf, "community_details");
        } else if (action.equals("goToFragmentLive")) {
          // Concatenating with "" turns a missing id_match into the text "null".
          loadFragment(LiveFragment.newInstance(extras.getString("id_match") + "", 2), "live");
        }
      }
    }

    // The properties file is read again here instead of reusing customProperties or ID_Club.
    int id_club = Integer.parseInt(new AssetsPropertyReader(this).getProperties("custom.properties").getProperty("IDClub"));

    // On success the club logo is downloaded into the left menu and its background is tinted;
    // onFail only defers to APICallback.
    MyAPI.init(this, Club.class, "basic").getClub(id_club).enqueue(new
                                                                       APICallback<MyResponse<Club>>(this, null) {
          @Override
          public void onSuccess(MyResponse<Club> response) {
            Club c = response.getData();

            new Tools.DownloadImageTask((ImageView) findViewById(R.id.logo_club_left_menu)).execute(c.getPathImage());

            ViewCompat.setBackgroundTintList(findViewById(R.id.logo_bg_club_left_menu), ContextCompat.getColorStateList(getApplicationContext(), R.color.colorBgLogo));
          }

          @Override
          public void onFail(boolean serverError) {
            super.onFail(serverError);
          }
        }

        );

      // Runs after ID_Club is set above, since the info topic name includes it.
      subscribe_notifications();


    // Dismissed once the synchronous setup ends; the version and club requests may still be
    // running.
    dialog.dismiss();
  }

  /**
   * Subscribes to Firebase topics built from each saved team and each enabled notification kind,
   * and does nothing unless both preference sets exist. For team 12 with notify_score enabled, the
   * topic is notifications-12-score. This method only adds subscriptions.
   */
  private void subscribe_notifications() {
      myPrefs = PreferenceManager.getDefaultSharedPreferences(context);
    Set<String> selectedTeams = myPrefs.getStringSet("teamsSelected", null);

    Set<String> selectedNotifications = myPrefs.getStringSet("notificationsSelected", null);

      if (selectedNotifications != null && selectedTeams != null) {
        if (selectedNotifications.contains("notify_startend")) {
          for (String team : selectedTeams) {
            FirebaseMessaging.getInstance().subscribeToTopic("notifications-" + team + "-startend");
          }
        }

        if (selectedNotifications.contains("notify_score")) {
          for (String team : selectedTeams) {
            FirebaseMessaging.getInstance().subscribeToTopic("notifications-" + team + "-score");
          }

        }

        if (selectedNotifications.contains("notify_other")) {
          for (String team : selectedTeams) {
            FirebaseMessaging.getInstance().subscribeToTopic("notifications-" + team + "-other");
          }
        }

        // notify_info adds one club-wide topic, notifications-<ID_Club>-info, plus a "-team" topic
        // for each selected team.
        if (selectedNotifications.contains("notify_info")) {
          FirebaseMessaging.getInstance().subscribeToTopic("notifications-" + ID_Club + "-info");

          for (String team : selectedTeams) {
            FirebaseMessaging.getInstance().subscribeToTopic("notifications-" + team + "-team");
          }
        }
    }
  }

  /**
   * Returns true only when Play services report SUCCESS. A user-resolvable problem shows the error
   * dialog with request code 9000; any other problem logs and finishes the activity. Both of these
   * cases return false.
   */
  private boolean checkPlayServices() {
    GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
    int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
    if (resultCode != ConnectionResult.SUCCESS) {
      if (apiAvailability.isUserResolvableError(resultCode)) {
        apiAvailability.getErrorDialog(this, resultCode, PLAY_SERVICES_RESOLUTION_REQUEST).show();
      } else {
        Log.i("RENBERIA", "This device is not supported.");
        finish();
      }
      return false;
    }
    return true;
  }

  /**
   * Returning false for every item means no navigation item is shown as selected.
   */
  @Override
  public boolean onNavigationItemSelected(MenuItem item) {

    return false;
  }

  /**
   * Replaces whatever is in R.id.content with the given fragment under the given tag, and
   * backFragment takes the old currentFragment. Only one step is kept: after home, then lives,
   * then history, backFragment is lives and home is forgotten. A null fragment is ignored and
   * leaves the history untouched. commit() is asynchronous, so the new fragment may not be
   * attached yet when this returns.
   */
  @Override
  public void loadFragment(Fragment fragment, String tag) {

    if (fragment != null) {
      FragmentManager fm = getSupportFragmentManager();
      FragmentTransaction ft = fm.beginTransaction();
      ft.replace(R.id.content, fragment, tag);
      ft.commit();

      backFragment = currentFragment;
      currentFragment = fragment;
    }
  }

  /**
   * This registration pairs with the unregister in onPause; unregistering a receiver that is not
   * registered throws IllegalArgumentException, so the two calls must stay balanced.
   */
  @Override
  public void onResume() {
    super.onResume();
    // Register to receive Intents with the action "unique_name".
    context.registerReceiver(mMessageReceiver, new IntentFilter("unique_name"));
  }

  @Override
  protected void onPause() {
    super.onPause();
    // Unregister since the activity is not visible

    context.unregisterReceiver(mMessageReceiver);
  }

  /**
   * Back is handled in this priority order: close an open menu; close an expanded image on the
   * events page; return from MatchLiveEventsFragment to backFragment; leave the activity from Home
   * or from a Parameters screen with no history; in CommunityFragmentDetails, close an expanded
   * image or go to the community list; otherwise go to Home.
   */
  @Override
  public void onBackPressed() {
    // The events page is shown inside LiveFragment's pager.
    Fragment shown = currentFragment instanceof LiveFragment ? ((LiveFragment) currentFragment).getLiveEventsFragment() : currentFragment;
    if (menu.isMenuShowing()) {
      menu.toggle(true);
    } else if (shown instanceof MatchLiveEventsFragment && ((MatchLiveEventsFragment) shown).isImageExpanded()) {
      ((MatchLiveEventsFragment) shown).closeImageExpanded();
    } else if (currentFragment instanceof MatchLiveEventsFragment) {
      // Reloading through loadFragment makes the events fragment the new backFragment.
      loadFragment(backFragment, backFragment.getTag());
    } else if (currentFragment instanceof HomeFragment) {
      super.onBackPressed();
    } else if (currentFragment instanceof ParametersFragment && backFragment == null) {
        super.onBackPressed();
    } else if (currentFragment instanceof CommunityFragmentDetails) {

      if (((CommunityFragmentDetails) currentFragment).isImageExpanded()) {
        ((CommunityFragmentDetails) currentFragment).closeExpandedImage();
      } else {
        loadFragment(new CommunityFragment(), "comunity");
      }
    } else {

      loadFragment(new HomeFragment(), "home");
        }
    }

  /**
   * Opens the ticket screen and closes the menu.
   */
  public void onTicketClick(View view) {
      loadFragment(new TicketFragment(), "ticket");
      menu.toggle(true);
  }

  public void onStadiumClick(View view) {
      PdfReaderFragment fragment = new PdfReaderFragment();
      Bundle bundle = new Bundle();
      // The PDF URL comes from the stadiumAccessPlan property and falls back to an empty string
      // when the property is absent.
      bundle.putString("pdfURL", customProperties.getProperty("stadiumAccessPlan", ""));
      fragment.setArguments(bundle);
      loadFragment(fragment, "stadium");
    menu.toggle(true);
  }

  /**
   * Returns the context of the most recently created instance, or null before any onCreate has
   * run.
   */
  public static Context getContext() {
    return context;
  }
}
