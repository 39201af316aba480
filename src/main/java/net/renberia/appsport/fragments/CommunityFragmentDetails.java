/*
 * Shows one community news item in detail and records the user's vote and view state on the
 * device. The caller hands in a News through setNews before the view is built. onCreateView then
 * wires the buttons and calls fillNewsData, which fetches the full item from the API, fills the
 * text, counters and image, and marks the item seen. Liked, disliked and seen IDs are kept as
 * string sets in the default SharedPreferences; they are read once when the view is created and
 * replaced by each save method. Votes update the screen at once and send the matching API call,
 * and tapping the picture fades a full-screen zoomable overlay in and out.
 */
package net.renberia.appsport.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.chrisbanes.photoview.PhotoView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.HashSet;
import java.util.Locale;
import java.util.Properties;
import java.util.Set;
import java.util.TimeZone;

import net.renberia.appsport.APIServices;
import net.renberia.appsport.AssetsPropertyReader;
import net.renberia.appsport.MyAPI;
import net.renberia.appsport.MyResponse;
import net.renberia.appsport.R;
import net.renberia.appsport.activities.MainActivityMenu;
import net.renberia.appsport.interfaces.FragmentInteractionInterface;
import net.renberia.appsport.models.News;
import net.renberia.appsport.services.APICallback;
import net.renberia.appsport.services.Tools;

import okhttp3.ResponseBody;

public class CommunityFragmentDetails extends Fragment {

    /**
     * Default shared preferences, holding the three ID sets under the keys newsLiked, newsUnliked
     * and newsSeen.
     */
    private SharedPreferences myPrefs;
    /**
     * Set by setNews before the view exists and replaced by the API result in fillNewsData; the
     * vote buttons, seenLiked and shareNews all read its ID.
     */
    private News news;
    /**
     * Host activity, set in onAttach only when it implements the interface and cleared in
     * onDetach; used to go back to the community list.
     */
    private FragmentInteractionInterface mainActivity;
    private TextView newTitle, newContent, newTeam, newDate;
    private ImageView newImage;
    private View newContainer;
    /**
     * imageLoader spins only while the news picture downloads, while loader covers the screen
     * during the news request.
     */
    private ProgressBar imageLoader;
    private FrameLayout imageHolder, loader;

    /**
     * News IDs stored as strings; these fields point to the sets last read or written, and
     * seenLiked checks them.
     */
    private Set<String> newsLiked;
    private Set<String> newsUnliked;
    private Set<String> newsSeen;

    private ImageView pictoLike, pictoDislike, pictoShare;
    private TextView likeCount, dislikeCount;

    private FrameLayout expandedImageHolder;
    private PhotoView expandedImage;
    /**
     * True only from the end of the fade-in until the end of the fade-out, so closing has no
     * effect while the overlay is still appearing.
     */
    private boolean imageExpanded;

    private Animator mCurrentAnimator;
    private int mShortAnimationDuration = 300;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        myPrefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        View v = inflater.inflate(R.layout.fragment_community_details, container, false);

        // Back loads a new CommunityFragment under the "community" tag through mainActivity.
        v.findViewById(R.id.backbtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainActivity.loadFragment(new CommunityFragment(), "community");
            }
        });

        // The sets returned by getStringSet are only read here; the save methods copy them before
        // adding, since SharedPreferences does not allow changing the returned instance.
        newsLiked = myPrefs.getStringSet("newsLiked", new HashSet<String>());
        newsUnliked = myPrefs.getStringSet("newsUnliked", new HashSet<String>());
        newsSeen = myPrefs.getStringSet("newsSeen", new HashSet<String>());

        newTitle = v.findViewById(R.id.textTitle);
        imageHolder = v.findViewById(R.id.imageHolder);
        newImage = v.findViewById(R.id.imageNews);
        imageLoader = v.findViewById(R.id.imageLoader);
        newTeam = v.findViewById(R.id.textTeam);
        newDate = v.findViewById(R.id.textDate);
        newContent = v.findViewById(R.id.textNews);

        likeCount = v.findViewById(R.id.text_like_counter);
        dislikeCount = v.findViewById(R.id.text_not_like_counter);

        pictoDislike = v.findViewById(R.id.picto_not_like);
        pictoLike = v.findViewById(R.id.picto_like);

        pictoShare = v.findViewById(R.id.picto_share);
        newContainer = v.findViewById(R.id.newContainer);

        LinearLayout shareButton = v.findViewById(R.id.holder_share);
        ImageButton closeZoneButton = v.findViewById(R.id.close_image);

        loader = v.findViewById(R.id.loader);
        expandedImageHolder = v.findViewById(R.id.image_expanded_holder);
        expandedImage = v.findViewById(R.id.image_expanded);

        // Copies the current drawable into the PhotoView, shows the holder and fades its alpha to
        // 1 over 500 ms; taps while already expanded are ignored.
        newImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!imageExpanded){
                    expandedImageHolder.setVisibility(View.VISIBLE);
                    expandedImage.setImageDrawable(newImage.getDrawable());
                    expandedImageHolder.animate().setDuration(500).alpha(1).setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            imageExpanded = true;
                            expandedImageHolder.setVisibility(View.VISIBLE);
                        }
                    });
                }
            }
        });

        closeZoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeExpandedImage();
            }
        });

        pictoLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The vote is stored locally before the request is sent, so reopening the news
                // shows it as liked whatever the request returns.
                saveNewsLike(news.getIDNews());

                pictoLike.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.encourager_user));
                // Locking both icons allows one vote per news; fillNewsData locks them the same
                // way on reopen from the stored sets.
                pictoLike.setClickable(false);
                pictoDislike.setClickable(false);
                jump(pictoLike);
                // The counter is raised locally from the value loaded earlier, e.g. 12 shows as
                // 13, without waiting for the server; the response body is not read.
                likeCount.setText((news.getLikeCounter()+1)+"");

                MyAPI
                    .init(getContext(), News.class, "basic")
                    .likeNews(news.getIDNews())
                    .enqueue(new APICallback<ResponseBody>(getContext(), null) {
                        @Override
                        public void onSuccess(ResponseBody object) {

                        }
                    });
            }
        });

        pictoDislike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same flow as the like button, with the disliked set, the siffler icon, the scale
                // animation and the notlikeNews call.
                saveNewsUnlike(news.getIDNews());

                pictoDislike.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.siffler_user));
                pictoDislike.setClickable(false);
                pictoLike.setClickable(false);
                scale(pictoDislike);
                dislikeCount.setText((news.getNotLikeCounter()+1)+"");

                MyAPI
                    .init(getContext(), News.class, "basic")
                    .notlikeNews(news.getIDNews())
                    .enqueue(new APICallback<ResponseBody>(getContext(), null) {
                        @Override
                        public void onSuccess(ResponseBody object) {

                        }
                    });
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareNews();
            }
        });

        // Requires news to be set already, because fillNewsData reads its ID before any request
        // returns.
        fillNewsData();

        return v;
    }

    public void fillNewsData(){
        // Index 0 is liked, 1 disliked and 2 seen, in the order seenLiked builds them.
        boolean voteState[] = seenLiked();

        // Liked is checked first, so if an ID sits in both sets only the like icon changes; either
        // way both buttons end up locked.
        if(voteState[0] == true) { //have been liked
            pictoLike.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.encourager_user));
            pictoLike.setClickable(false);
            pictoDislike.setClickable(false);
        } else if(voteState[1] == true) { //have been disliked
            pictoDislike.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.siffler_user));
            pictoDislike.setClickable(false);
            pictoLike.setClickable(false);
        }

        // loader shows at once and is hidden again in both onSuccess and onFail.
        APIServices services = MyAPI.init(getContext(), News.class, "basic");
        loader.setVisibility(View.VISIBLE);

        // second argument is 1 when the news has not been seen yet
        services.getNotification(news.getIDNews(), voteState[2] ? 0 : 1).enqueue(new APICallback<MyResponse<News>>(getContext(), new DialogInterface.OnClickListener() {
            // This listener, handed to APICallback, returns to the community list; APICallback
            // decides when it runs.
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mainActivity.loadFragment(new CommunityFragment(), "community");
            }
        }) {
            @Override
            public void onSuccess(MyResponse<News> object) {
                // The API result replaces the News passed to setNews, so later votes and sharing
                // use the server's counters and fields.
                news = object.getData();

                // Formats the date as two-digit day, full French month name and four-digit year,
                // read in GMT so the day does not follow the phone's time zone.
                SimpleDateFormat format=new SimpleDateFormat("dd MMMM yyyy", Locale.FRANCE);
                format.setTimeZone(TimeZone.getTimeZone("GMT"));

                String strDate = format.format(news.getDate());

                // A null or empty team name hides the team line instead of leaving it blank.
                if(news.getTeamName() != null && news.getTeamName().length() > 0) {
                    newTeam.setText(news.getTeamName());
                } else {
                    newTeam.setVisibility(View.GONE);
                }
                newDate.setText(strDate);
                newTitle.setText(news.getTitle());
                newContent.setText(news.getComment());

                likeCount.setText(news.getLikeCounter()+"");
                dislikeCount.setText(news.getNotLikeCounter()+"");

                // Only a first view is saved, matching the flag sent to getNotification.
                if(!voteState[2]) { //not seen yet
                    saveNewsSeen(news.getIDNews());
                }

                if(news.hasImage()) {
                    imageHolder.setVisibility(View.VISIBLE);
                    // The path "not_found" shows the bundled placeholder without a network load;
                    // other paths go through Picasso, which also falls back to not_found on error.
                    if(news.getPathImage().equalsIgnoreCase("not_found")) {
                        imageLoader.setVisibility(View.GONE);
                        newImage.setImageResource(R.drawable.not_found);
                    } else {
                        imageLoader.setVisibility(View.VISIBLE);

                        Picasso.with(getContext())
                                .load(news.getPathImage())
                                .error(R.drawable.not_found)
                                .into(newImage, new Callback() {
                                    // The spinner is hidden on success and on error alike.
                                    @Override
                                    public void onSuccess() {
                                        imageLoader.setVisibility(View.GONE);
                                    }

                                    @Override
                                    public void onError() {
                                        imageLoader.setVisibility(View.GONE);
                                    }
                                });
                    }
                } else {
                    imageHolder.setVisibility(View.GONE);

                    // Without an image the text container fills the parent with a 15 dp margin on
                    // left, top and right and none at the bottom; applyDimension turns dp into
                    // pixels, e.g. 30 px at density 2.0.
                    final LinearLayout.LayoutParams linParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                    int extraSpaceTop = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, getContext().getResources().getDisplayMetrics());
                    linParams.setMargins(extraSpaceTop, extraSpaceTop, extraSpaceTop, 0);

                    newContainer.setLayoutParams(linParams);
                }
                loader.setVisibility(View.GONE);
            }

            @Override
            public void onFail(boolean networkError) {
                loader.setVisibility(View.GONE);
                super.onFail(networkError);
            }
        });
    }

    /**
     * Looks up the current news ID, as a string, in the three sets and returns them as {liked,
     * disliked, seen}.
     */
    private boolean[] seenLiked(){
        boolean liked = newsLiked.contains(String.valueOf(news.getIDNews()));
        boolean unliked = newsUnliked.contains(String.valueOf(news.getIDNews()));
        boolean seen = newsSeen.contains(String.valueOf(news.getIDNews()));

        return new boolean[]{liked, unliked, seen};
    }

    /**
     * Copies the stored set, adds the ID, points newsLiked at the copy and writes it back with
     * apply, which saves asynchronously; adding an ID already present leaves the set unchanged.
     */
    private void saveNewsLike(int idNews) {

        SharedPreferences.Editor prefsEditor = myPrefs.edit();

        Set<String> likedIds = new HashSet<>(myPrefs.getStringSet("newsLiked", new HashSet<String>()));
        likedIds.add(String.valueOf(idNews));
        newsLiked = likedIds;

        prefsEditor.putStringSet("newsLiked", likedIds);
        prefsEditor.apply();
    }

    /**
     * Same pattern as saveNewsLike, for the newsUnliked key and field.
     */
    private void saveNewsUnlike(int idNews) {
        SharedPreferences.Editor prefsEditor = myPrefs.edit();

        Set<String> unlikedIds = new HashSet<>(myPrefs.getStringSet("newsUnliked", new HashSet<String>()));
        unlikedIds.add(String.valueOf(idNews));
        newsUnliked = unlikedIds;

        prefsEditor.putStringSet("newsUnliked", unlikedIds);
        prefsEditor.apply();
    }

    /**
     * Same pattern as saveNewsLike, for the newsSeen key and field.
     */
    private void saveNewsSeen(int idNews) {
        SharedPreferences.Editor prefsEditor = myPrefs.edit();

        Set<String> seenIds = new HashSet<>(myPrefs.getStringSet("newsSeen", new HashSet<String>()));
        seenIds.add(String.valueOf(idNews));
        newsSeen = seenIds;

        prefsEditor.putStringSet("newsSeen", seenIds);
        prefsEditor.apply();
    }

    /**
     * Must be called before the fragment's view is created, since onCreateView and fillNewsData
     * read this object's ID.
     */
    public void setNews(News newsToShow){
        news = newsToShow;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The back button and the APICallback listener navigate through this reference, so the
        // host is expected to implement the interface.
        if (context instanceof FragmentInteractionInterface) {
            mainActivity = (FragmentInteractionInterface) context;
        }
    }

    /**
     * Lifts the icon 40 px up and back down over 1000 ms with an accelerating curve; translationY
     * moves it relative to its layout position.
     */
    private void jump(ImageView button){
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(button, "translationY", 0f, -40f, 0f)
        );
        animatorSet.setDuration(1000);
        animatorSet.setInterpolator(new AccelerateInterpolator());
        animatorSet.start();
    }

    /**
     * Grows the icon to 1.5 times its size and back while it rocks between -20 and 20 degrees
     * twice, all within one 1000 ms set.
     */
    private void scale(ImageView button){
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(button, "scaleX", 1.0f, 1.5f, 1.0f),
                ObjectAnimator.ofFloat(button, "scaleY", 1.0f, 1.5f, 1.0f),
                ObjectAnimator.ofFloat(button, "rotation", -20f, 0f, 20f, 0f, -20f, 0f, 20f, 0f)
        );
        animatorSet.setDuration(1000);
        animatorSet.setInterpolator(new AccelerateInterpolator());
        animatorSet.start();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the reference stops the fragment from holding the activity after detach.
        mainActivity = null;
    }

    private void zoomImageFromThumb(final ImageView expandedImageView, final ImageView thumbView) {
        if (mCurrentAnimator != null) {
            mCurrentAnimator.cancel();
        }

        final int width = getContext().getResources().getDisplayMetrics().widthPixels;
        final int height = getContext().getResources().getDisplayMetrics().heightPixels - 100;

        final Rect startBounds = new Rect();
        final Rect finalBounds = new Rect(0, 0, width, height);
        final Point globalOffset = new Point();

        thumbView.getGlobalVisibleRect(startBounds);

        startBounds.offset(-globalOffset.x, -globalOffset.y);
        finalBounds.offset(-globalOffset.x, -globalOffset.y);

        float startScale;
        if ((float) finalBounds.width() / finalBounds.height()
                > (float) startBounds.width() / startBounds.height()) {

            startScale = (float) startBounds.height() / finalBounds.height();
            float startWidth = startScale * finalBounds.width();
            float deltaWidth = (startWidth - startBounds.width()) / 2;
            startBounds.left -= deltaWidth;
            startBounds.right += deltaWidth;
        } else {
            startScale = (float) startBounds.width() / finalBounds.width();
            float startHeight = startScale * finalBounds.height();
            float deltaHeight = (startHeight - startBounds.height()) / 2;
            startBounds.top -= deltaHeight;
            startBounds.bottom += deltaHeight;
        }

        final float startScaleFinal = startScale;

        thumbView.setAlpha(0f);
        expandedImageView.setVisibility(View.VISIBLE);

        expandedImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

        final RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        lp.height = height-110-100;
        lp.width = width;
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);

        expandedImageView.setLayoutParams(lp);

        expandedImageView.setPivotX(0f);
        expandedImageView.setPivotY(0f);

        AnimatorSet set = new AnimatorSet();
        set
                .play(ObjectAnimator.ofFloat(expandedImageView,
                        View.X, startBounds.left, finalBounds.left))
                .with(ObjectAnimator.ofFloat(expandedImageView,
                        View.Y,startBounds.top, finalBounds.top))
                .with(ObjectAnimator.ofFloat(expandedImageView,
                        View.SCALE_X, startScaleFinal, 1f))
                .with(ObjectAnimator.ofFloat(expandedImageView,
                        View.SCALE_Y, startScaleFinal, 1f));
        set.setDuration(mShortAnimationDuration);
        set.setInterpolator(new DecelerateInterpolator());
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mCurrentAnimator = null;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                mCurrentAnimator = null;
            }
        });
        set.start();
        mCurrentAnimator = set;

        expandedImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mCurrentAnimator != null) {
                    mCurrentAnimator.cancel();
                }

                AnimatorSet set = new AnimatorSet();
                set.play(ObjectAnimator
                        .ofFloat(expandedImageView, View.X, startBounds.left))
                        .with(ObjectAnimator
                                .ofFloat(expandedImageView,
                                        View.Y,startBounds.top))
                        .with(ObjectAnimator
                                .ofFloat(expandedImageView,
                                        View.SCALE_X, startScaleFinal))
                        .with(ObjectAnimator
                                .ofFloat(expandedImageView,
                                        View.SCALE_Y, startScaleFinal));
                set.setDuration(mShortAnimationDuration);
                set.setInterpolator(new DecelerateInterpolator());
                set.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        thumbView.setAlpha(1f);
                        expandedImageView.setVisibility(View.GONE);
                        mCurrentAnimator = null;
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        thumbView.setAlpha(1f);
                        expandedImageView.setVisibility(View.GONE);
                        mCurrentAnimator = null;
                    }
                });
                set.start();
                mCurrentAnimator = set;
            }
        });
    }

    /**
     * Fades the overlay holder to alpha 0 over 500 ms, then hides it and clears the flag; does
     * nothing unless the fade-in has finished.
     */
    public void closeExpandedImage(){
        if(imageExpanded){
            expandedImageHolder.animate().setDuration(500).alpha(0).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    imageExpanded = false;
                    expandedImageHolder.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * True only while the overlay is fully shown, between the end of the fade-in and the end of
     * the fade-out.
     */
    public boolean isImageExpanded(){
        return imageExpanded;
    }

    /**
     * Builds the public link from asset properties and hands it to Tools.shareImage. IDClub and
     * IDSport must be present and numeric, otherwise parseInt throws NumberFormatException. With
     * URLPathShare P, sport 3, club 12 and news 45 the link is P/?type=news&sport=3&club=12&id=45.
     */
    public void shareNews(){
        AssetsPropertyReader assetsPropertyReader = new AssetsPropertyReader(getContext());
        Properties custom_props = assetsPropertyReader.getProperties("custom.properties");
        Properties config_props = assetsPropertyReader.getProperties("config.properties");

        int idClub = Integer.parseInt(custom_props.getProperty("IDClub"));
        int idSport = Integer.parseInt(custom_props.getProperty("IDSport"));
        String pathURL = config_props.getProperty("URLPathShare");

        String news_url = pathURL+"/?type=news&sport="+idSport+"&club="+idClub+"&id="+news.getIDNews();

        Tools.shareImage(null, getContext(), news_url, "Partager cette actualité");
    }

    @Override
    public Context getContext() {
        return MainActivityMenu.getContext();
    }
}
