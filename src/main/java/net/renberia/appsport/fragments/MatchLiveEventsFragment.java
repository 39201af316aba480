/*
 * Shows the event list of one match, plus an overlay that fades a chosen image in and out. The
 * match id and status come from the arguments. onCreateView fetches the match and builds an
 * EventAdapter, handing it this fragment. refresh repeats the fetch, and rebuilds the adapter only
 * once the first load has built one. While started with status 2, the fragment subscribes to a
 * Firebase Messaging topic named after the match, and it unsubscribes on each stop.
 */
package net.renberia.appsport.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.github.chrisbanes.photoview.PhotoView;
import com.google.firebase.messaging.FirebaseMessaging;

import net.renberia.appsport.APIServices;
import net.renberia.appsport.MyAPI;
import net.renberia.appsport.MyResponse;
import net.renberia.appsport.R;
import net.renberia.appsport.activities.MainActivityMenu;
import net.renberia.appsport.adapters.EventAdapter;
import net.renberia.appsport.interfaces.FragmentInteractionInterface;
import net.renberia.appsport.models.Event;
import net.renberia.appsport.models.Match;
import net.renberia.appsport.services.APICallback;

import retrofit2.Call;

public class MatchLiveEventsFragment extends Fragment {

    private static final String TAG = "LiveEventsFragment";
    /**
     * Kept as a string from the arguments and parsed with Integer.parseInt wherever a number is
     * needed: in both fetches and in the topic calls.
     */
    private String idMatch;
    /**
     * Zero when the arguments lack the key, since getInt defaults to 0.
     */
    private int statusMatch;

    private RecyclerView.Adapter mAdapterEvent;
    RecyclerView eventRecyclerView;
    APIServices apiServices;
    LinearLayout loader;
    private Event []list_events_match;
    private Match details_match;

    private FragmentInteractionInterface mainActivity;

    private PhotoView imageExpanded;
    private FrameLayout imageExpandedHolder;

    /**
     * Becomes true only after a fade-in ends and false only after a fade-out ends; both overlay
     * methods check it.
     */
    private boolean isImageExpanded;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // PagerLiveAdapter sets these arguments under the keys id_match and status_match.
        if (getArguments() != null) {
            idMatch = getArguments().getString("id_match");
            statusMatch = getArguments().getInt("status_match");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_live_events, container, false);
        apiServices = MyAPI.init(getActivity(), Match.class, "basic");
        loader = view.findViewById(R.id.loader);
        // The loader stays visible until the fetch succeeds or its error dialog is clicked.
        loader.setVisibility(View.VISIBLE);


        eventRecyclerView = view.findViewById(R.id.matchs_events);
        eventRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        imageExpanded = view.findViewById(R.id.image_expanded);
        imageExpandedHolder = view.findViewById(R.id.image_expanded_holder);
        ImageButton closeImage = view.findViewById(R.id.close_image);
        closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeImageExpanded();
            }
        });

        // The listener passed to APICallback hides the loader when its dialog is clicked; on
        // success the adapter gets the match, the recycler, the status, the second team's id, the
        // manager value and this fragment.
        apiServices.getMatch(Integer.parseInt(idMatch)).enqueue(new APICallback<MyResponse<Match>>(getContext(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                loader.setVisibility(View.GONE);
            }
        }) {
            @Override
            public void onSuccess(MyResponse<Match> data) {
                details_match = data.getData();

                mAdapterEvent = new EventAdapter(details_match, eventRecyclerView, statusMatch, details_match.getIDTeam2(), details_match.getMyTeamManager(), MatchLiveEventsFragment.this);
                loadDataInRecycler(eventRecyclerView, (EventAdapter) mAdapterEvent);
                loader.setVisibility(View.GONE);
            }
        });


        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof FragmentInteractionInterface) {
            mainActivity = (FragmentInteractionInterface) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mainActivity = null;
    }

    @Override
    public Context getContext() {
        return MainActivityMenu.getContext();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Only status 2 subscribes to the refresh topic, at each start, yet onStop always
        // unsubscribes, whatever the status.
        if (statusMatch == 2) {
            // idMatch must parse as an int, or onStart throws NumberFormatException.
            subscribe_topic_refresh(Integer.parseInt(idMatch));
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Unsubscribing happens on every stop; onStart subscribes again.
        unsubscribe_topic_refresh(Integer.parseInt(idMatch));
    }

    /**
     * The topic name is built from the id, e.g. 42 gives "match-42-refresh"; unsubscribing builds
     * the same form, so the two names match.
     */
    private void subscribe_topic_refresh(int idMatch) {
        FirebaseMessaging.getInstance().subscribeToTopic("match-" + idMatch + "-refresh");
        Log.d(TAG, "Subcribe to topic: match-" + idMatch + "-refresh");
    }

    private void unsubscribe_topic_refresh(int idMatch) {
        FirebaseMessaging.getInstance().unsubscribeFromTopic("match-" + idMatch + "-refresh");
        Log.d(TAG, "Unsubcribe to topic: match-" + idMatch + "-refresh");
    }

    /**
     * Called by PagerLiveAdapter for the LIVE tab; shows the loader and fetches the match again
     * with a newly built service.
     */
    public void refresh() {

        apiServices = MyAPI.init(getActivity(), Match.class, "basic");
        Call<MyResponse<Match>> apiServiceMatch = apiServices.getMatch(Integer.parseInt(idMatch));
        loader.setVisibility(View.VISIBLE);
        apiServiceMatch.enqueue(new APICallback<MyResponse<Match>>(getContext(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                loader.setVisibility(View.GONE);
            }
        }) {
            @Override
            public void onSuccess(MyResponse<Match> data) {
                details_match = data.getData();

                // Skips the rebuild when the first fetch never succeeded, so an earlier refresh
                // only updates details_match.
                if(mAdapterEvent != null) {
                    mAdapterEvent = new EventAdapter(details_match, eventRecyclerView, statusMatch, details_match.getIDTeam2(), details_match.getMyTeamManager(), MatchLiveEventsFragment.this);
                    loadDataInRecycler(eventRecyclerView, (EventAdapter) mAdapterEvent);
                }
                loader.setVisibility(View.GONE);
            }
        });
    }

    private void loadDataInRecycler(RecyclerView recyclerView, EventAdapter mAdapter) {
        // Setting a new adapter replaces the old one and binds every row again.
        recyclerView.setAdapter(mAdapter);
    }

    public void showLoader() {
        loader.setVisibility(View.VISIBLE);
    }

    public void hideLoader() {
        loader.setVisibility(View.GONE);
    }


    /**
     * Does nothing while the overlay is marked expanded or when the bitmap is null; the holder is
     * made visible first so that its alpha fade up to 1 over 500 ms can be seen.
     */
    public void showImageExpanded(Bitmap image) {
        if (!isImageExpanded && image != null) {
            imageExpanded.setImageBitmap(image);
            imageExpandedHolder.setVisibility(View.VISIBLE);
            imageExpandedHolder.animate()
                    .setDuration(500)
                    .alpha(1.0f)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // Marked expanded only when the fade ends, so closeImageExpanded
                            // ignores calls made during the fade-in.
                            isImageExpanded = true;
                            imageExpandedHolder.setVisibility(View.VISIBLE);
                        }
                    });
        }
    }

    /**
     * Fades to alpha 0 over 500 ms and then sets the holder to GONE, so it no longer takes space
     * or touches.
     */
    public void closeImageExpanded() {
        if (isImageExpanded) {
            imageExpandedHolder.animate()
                    .setDuration(500)
                    .alpha(0.0f)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            isImageExpanded = false;
                            imageExpandedHolder.setVisibility(View.GONE);
                        }
                    });
        }
    }

    /**
     * Lets other code check whether the overlay is fully shown.
     */
    public boolean isImageExpanded() {
        return isImageExpanded;
    }
}
