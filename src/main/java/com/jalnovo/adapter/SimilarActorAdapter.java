/*
 * Feeds a RecyclerView with actor entries, each row showing the entry's image and name, where a
 * tap opens that actor's page through SkipPageManager using ActorInfoID. The constructor keeps the
 * activity and list it is given, and getItemCount reads the list's current size, so the list must
 * not be null. onCreateViewHolder builds a row from similar_data_item, and onBindViewHolder passes
 * only the position on, so the holder reads the LifeTypeActorsInfo entry itself.
 */
package com.jalnovo.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnovo.R;
import com.jalnovo.base.BaseActvity;
import com.jalnovo.bean.LifeTypeActorsInfo;
import com.jalnovo.manager.BitmapManager;
import com.jalnovo.manager.SkipPageManager;

import java.util.List;

public class SimilarActorAdapter extends RecyclerView.Adapter<SimilarActorAdapter.MovieActorViewHolder> {

    private  List<LifeTypeActorsInfo> similarMovies;
    private BaseActvity act;
    public SimilarActorAdapter(BaseActvity act,List<LifeTypeActorsInfo> similarMovies) {
        this.act=act;
        this.similarMovies=similarMovies;
    }
    @Override
    public void onBindViewHolder(MovieActorViewHolder holder, int position) {
        holder.setData(position);
    }

    @Override
    public MovieActorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the activity passed to the constructor as context, and with no parent
        // view.
        View view = View.inflate(act, R.layout.similar_data_item, null);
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

        public void setData(int position) {
            final LifeTypeActorsInfo lyp = similarMovies.get(position);
            BitmapManager.displayImageView(img, lyp.ActorImagePath);
            nameCn.setText(lyp.ActorName);
            // A new listener is set on every bind and replaces the one from the row's earlier
            // position, so a recycled row always opens the actor it now shows; lyp is final so the
            // anonymous class can capture it.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SkipPageManager.toActorsAct(act,lyp.ActorInfoID);
                }
            });

        }
    }

}
