/*
 * Shows an about screen that reads the installed package's version name, builds an HTML page
 * containing the app name and that version, and renders it in a WebView from the inflated layout.
 * A return button asks the host activity, reached through the interaction interface, to swap in
 * the home fragment. That host reference is set in onAttach and cleared in onDetach, so the button
 * only works while the fragment is attached to a host that implements the interface.
 */
package net.renberia.appsport.fragments;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import net.renberia.appsport.R;
import net.renberia.appsport.activities.MainActivityMenu;
import net.renberia.appsport.interfaces.FragmentInteractionInterface;

public class AboutFragment extends Fragment
{
    /**
     * Host activity, assigned only when it implements the interaction interface; null before
     * attach, after detach, or for other hosts.
     */
    private FragmentInteractionInterface mainActivity;

    /**
     * An empty public constructor lets the fragment manager recreate this fragment on its own.
     */
    public AboutFragment() { }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
    {
        PackageManager manager = MainActivityMenu.getContext().getPackageManager();
        PackageInfo info = null;
        try
        {
            // Flags of 0 request only the basic package info, which is enough to read versionName.
            info = manager.getPackageInfo(MainActivityMenu.getContext().getPackageName(), 0);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }
        String version = info.versionName;
        String app = getString(R.string.app_name);
        // The page uses inline CSS, inserts the app name twice and the version once, and its text
        // is in French.
        String strContent = "<head><style type='text/css'>body { font-family:'Roboto Condensed';   text-decoration:none;   font-size:14px;   font-weight:normal;   text-align:left;}</style></head><body>"+ app +" -  version <strong>"+ version +" – version à usage privé, non commercial</strong>.<br /><br/><strong>"+ app +"</strong> est une application pour téléphone mobile à destination des supporters du club et du grand public sans distinction. Elle permet de suivre en temps réel les informations relatives à une rencontre sportive du club (modification du score, pénalités,...). L’application est alimentée en information en temps réel par le Staff du club et pour chaque rencontre à l’aide de l’application <strong>Club Score Hub</strong>. Vous recevez l’information soit sous forme de notification dans le téléphone, soit sous forme de flux d’information au sein de l’application.<br /><br />Vous souhaitez disposer d’une application similaire pour votre club sportif ? Contactez-nous sans attendre : <a href=\"mailto:contact@clubscorehub.example\">contact@clubscorehub.example</a> – <a href=\"tel:01 23 45 67 89\">01 23 45 67 89</a>.<br /><br />Suivez-nous sur Facebook : <a href=\"https://www.facebook.com/Club.Score.Hub/\">https://www.facebook.com/Club.Score.Hub/</a><br />Club Score Hub est une marque déposée par Atelier Exemple tous droit réservés.</body>";

        View rootView = inflater.inflate(R.layout.fragment_about, container, false);

        WebView content = rootView.findViewById(R.id.text_about_content);
        // A null encoding means the string is not read as base64, and the utf-8 charset in the
        // MIME type covers the accented characters.
        content.loadData(strContent, "text/html; charset=utf-8", null);

        // BUTTON
        Button btn = rootView.findViewById(R.id.btnReturn);
        btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The tag "home" is passed along with the new fragment so the host can identify
                // it.
                mainActivity.loadFragment(new HomeFragment(), "home");
            }
        });
        return rootView;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The instanceof check leaves mainActivity null for any host that does not implement the
        // interface.
        if (context instanceof FragmentInteractionInterface) {
            mainActivity = (FragmentInteractionInterface) context;
        }
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        // Clearing the field stops the fragment from keeping a reference to an activity it no
        // longer belongs to.
        mainActivity = null;
    }
}
