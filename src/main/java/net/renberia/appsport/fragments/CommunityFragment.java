/*
 * Lists club news. The club id comes from an assets properties file, and the teams the user
 * selected in the default shared preferences are joined into a comma-separated id string. These
 * are used to request up to NB_NEWS notifications through the API layer. A loader view stays
 * visible while the request runs: on success it is hidden and the grid gets a news adapter, and on
 * failure it is hidden and the base callback handles the rest. Tapping a grid item hands that News
 * object to a detail fragment, which the host activity loads through the interaction interface.
 * The host is held only between onAttach and onDetach.
 */
package net.renberia.appsport.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import net.renberia.appsport.AssetsPropertyReader;
import net.renberia.appsport.MyAPI;
import net.renberia.appsport.MyResponse;
import net.renberia.appsport.R;
import net.renberia.appsport.activities.MainActivityMenu;
import net.renberia.appsport.adapters.NewsAdapter;
import net.renberia.appsport.interfaces.FragmentInteractionInterface;
import net.renberia.appsport.models.News;
import net.renberia.appsport.services.APICallback;

public class CommunityFragment extends Fragment
{

    private GridView listeNews;
    private NewsAdapter mAdapterNews;
    /**
     * Upper limit on how many notifications are requested per load; it is public, static and not
     * final, so other code can change it.
     */
    public static int NB_NEWS = 30;
    private Properties properties;
    /**
     * Parsed later with Integer.parseInt, so the IDClub property must hold a decimal integer.
     */
    public String ID_Club;
    private FrameLayout loader;

    private FragmentInteractionInterface mainActivity;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public CommunityFragment() {}


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState)
    {
        // The properties file is read once per fragment instance, and later view creations reuse
        // it.
        if(properties == null) {
            AssetsPropertyReader myPropertyReader = new AssetsPropertyReader(MainActivityMenu.getContext());
            properties = myPropertyReader.getProperties("custom.properties");
        }

        ID_Club = properties.getProperty("IDClub");

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getActivity());
        Set<String> teams = new HashSet<>();
        // The empty set is returned as the default when no team selection has been stored.
        teams = settings.getStringSet("teamsSelected", teams);
        Iterator itr = teams.iterator();
        String idteams = "";
        // For the teams {"3","7"}, this loop builds "3,7," and the trim below turns it into "3,7".
        // HashSet does not fix the order of ids.
        while( itr.hasNext() ) {
            idteams = idteams+itr.next();
            idteams = idteams+",";
        }
        // The guard keeps substring from running on an empty string when no team is selected, so
        // idteams stays "".
        if (idteams.length() > 0) {
            idteams = idteams.substring(0,idteams.length()-1);
        }

        View rootView = inflater.inflate(R.layout.fragment_community, container, false);

        loader = rootView.findViewById(R.id.loader);
        loader.setVisibility(View.VISIBLE);

        // The request is asynchronous. Its callbacks use listeNews, which is assigned further down
        // in this method.
        MyAPI.init(getActivity(), News.class, "basic")
                .getListNotifications(Integer.parseInt(ID_Club), NB_NEWS, idteams)
                    .enqueue(new APICallback<MyResponse<List<News>>>(MainActivityMenu.getContext(), null) {
                        @Override
                        public void onSuccess(MyResponse<List<News>> response) {

                            // Each item is shown with the item_news_image layout, in the order of
                            // the response's data list.
                            mAdapterNews = new NewsAdapter(MainActivityMenu.getContext(), R.layout.item_news_image, response.getData());

                            loader.setVisibility(View.GONE);
                            listeNews.setAdapter(mAdapterNews);
                        }

                        @Override
                        public void onFail(boolean serverError) {
                            loader.setVisibility(View.GONE);
                            // The loader is hidden first, then failure handling is left to the
                            // base callback.
                            super.onFail(serverError);
                        }
                    });

        listeNews = rootView.findViewById(R.id.news_list);
        listeNews.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                CommunityFragmentDetails fragment = new CommunityFragmentDetails();
                // The item is read from whatever adapter the grid currently has, so the position
                // maps into the list from the last successful response.
                News item = (News) listeNews.getAdapter().getItem(position);
                fragment.setNews(item);
                mainActivity.loadFragment(fragment, "news");
            }
        });

        // The shared dialog is dismissed once the view is built, without waiting for the news
        // request to finish.
        MainActivityMenu.dialog.dismiss();

        return rootView ;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // As in the other fragments, a host that does not implement the interface leaves
        // mainActivity null.
        if (context instanceof FragmentInteractionInterface) {
            mainActivity = (FragmentInteractionInterface) context;
        }
    }


    @Override
    public void onDetach() {
        super.onDetach();
        // After this point an item click cannot reach the host, because mainActivity is null.
        mainActivity = null;
    }

}
