/*
 * Feeds a RecyclerView with film entries, each row showing the entry's still image and film name,
 * where a tap opens that production's page through SkipPageManager using ProductionInfoID. The
 * constructor keeps the activity and list it is given, and getItemCount reads the list's current
 * size, so the list must not be null. Rows come from the same similar_data_item layout, and the
 * holder reads the LifeTypeProductionInfo entry at the bound position itself.
 */
package com.jalnovo.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnovo.R;
import com.jalnovo.base.BaseActvity;
import com.jalnovo.bean.LifeTypeProductionInfo;
import com.jalnovo.manager.BitmapManager;
import com.jalnovo.manager.SkipPageManager;

import java.util.List;

public class SimilarMovieAdapter extends RecyclerView.Adapter<SimilarMovieAdapter.MovieActorViewHolder> {

    private  List<LifeTypeProductionInfo> similarMovies;
    private BaseActvity act;
    public SimilarMovieAdapter(BaseActvity act,List<LifeTypeProductionInfo> similarMovies) {
        this.act=act;
        this.similarMovies=similarMovies;
    }
    @Override
    public void onBindViewHolder(MovieActorViewHolder holder, int position) {
        holder.setData(position);
    }

    @Override
    public MovieActorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Takes its context from the parent view, so the stored activity is used only for the page
        // jump on tap.
        View view = View.inflate(parent.getContext(), R.layout.similar_data_item, null);
        return new MovieActorViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return similarMovies.size();
    }

    /**
     * Finds the image and name views once per inflated row, so each later bind only sets data and
     * a listener.
     */
    class MovieActorViewHolder extends RecyclerView.ViewHolder {
        private TextView nameCn;
        private ImageView img;
        private View view;
        public MovieActorViewHolder(View view) {
            super(view);
            this.view = view;
            img = (ImageView) view.findViewById(R.id.similar_data_item_img);
            nameCn = (TextView) view.findViewById(R.id.similar_data_item_name_cn);
        }

        public void setData(final int position) {
            final LifeTypeProductionInfo lyp = similarMovies.get(position);
            BitmapManager.displayImageView(img, lyp.FilmImagePath);
            nameCn.setText(lyp.FilmName);
            // Replaced on every bind, so a recycled row always opens the production it now shows
            // rather than the one from its earlier position.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SkipPageManager.toMovieAct(act,lyp.ProductionInfoID);
                }
            });
        }
    }





}
