/*
 * Fills a list of News rows with the team name, title, a French "dd MMMM yyyy" date and an image.
 * getView reuses recycled rows through a NewsHolder stored in the view's tag, so findViewById runs
 * only when a row is first inflated. Images load through Picasso while a loader view is shown. A
 * news item without an image gets a flat colour chosen from COLORS by row position. Count and
 * items come from the adapter's own mDataset reference.
 */
package net.renberia.appsport.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.loopj.android.image.SmartImageView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import net.renberia.appsport.R;
import net.renberia.appsport.models.News;

public class NewsAdapter extends ArrayAdapter<News> {
    /**
     * Cycled by row position, so row 7 uses index 7 % 6 = 1.
     */
    private static final String[] COLORS =
            {"#16a085", "#c0392b", "#2980b9", "#472d52", "#34495e", "#7f8c8d"};
    private LayoutInflater inflater;
    private int resource;
    private List<News> mDataset;

    private static class NewsHolder {
        View shadow;
        TextView title;
        TextView team;
        TextView date;
        SmartImageView image;
        View loader;
    }
    /**
     * context must be an Activity, because its layout inflater is taken through a cast. resource
     * is the row layout inflated for new rows.
     */
    public NewsAdapter(Context context, int resource, List<News> objects) {
        super(context, resource, objects);
        mDataset = objects;
        this.resource = resource;
        inflater = ((Activity) context).getLayoutInflater();
    }
    @Override
    public int getCount() {
        return mDataset.size();
    }
    @Override
    public News getItem(int position) {
        return mDataset.get(position);
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NewsHolder holder = null;
        News news = mDataset.get(position);
        // A null convertView means there is no row to recycle, so one is inflated and its views
        // are cached in the tag.
        if (convertView == null) {
            convertView = inflater.inflate(resource, parent, false);
            holder = new NewsHolder();
            holder.title = convertView.findViewById(R.id.text_title_news);
            holder.team = convertView.findViewById(R.id.text_team_news);
            holder.date = convertView.findViewById(R.id.text_title_date);
            holder.image = convertView.findViewById(R.id.image_news);
            holder.shadow = convertView.findViewById(R.id.shadow);
            holder.loader = convertView.findViewById(R.id.loader);
            convertView.setTag(holder);
        } else {
            holder = (NewsHolder) convertView.getTag();
        }
        holder.team.setText(news.getTeamName());
        holder.title.setText(news.getTitle());
        SimpleDateFormat format = new SimpleDateFormat("dd MMMM yyyy", Locale.FRENCH);
        holder.date.setText(format.format(news.getDate()));
        // An empty path or "not_found" shows the not_found drawable without a network load. A
        // recycled row first drops the load of its earlier item.
        Picasso.with(getContext()).cancelRequest(holder.image);
        // The loader is hidden first so that a recycled row does not keep a spinner from an
        // earlier load.
        holder.loader.setVisibility(View.GONE);
        if (news.hasImage()) {
            if (news.getPathImage().equalsIgnoreCase("")
                    || news.getPathImage().equalsIgnoreCase("not_found")) {
                holder.image.setImageResource(R.drawable.not_found) ;
            } else {
                // The loader stays visible until Picasso calls back and is hidden on both success
                // and error. On error Picasso shows not_found.
                holder.loader.setVisibility(View.VISIBLE);
                final NewsHolder finalHolder = holder;
                Picasso.with(getContext()).load(news.getPathImage()).error(R.drawable.not_found).into(holder.image, new Callback() {
                    @Override
                    public void onSuccess() {
                        finalHolder.loader.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError() {
                        finalHolder.loader.setVisibility(View.GONE);
                    }
                });
            }
        } else {
            // Without an image the row shows the none drawable over the colour that COLORS gives
            // for this position.
            holder.image.setImageResource(R.drawable.none);
            holder.image.setBackgroundColor(Color.parseColor(
                    COLORS[position % COLORS.length]));
        }
        return convertView;
    }
}
