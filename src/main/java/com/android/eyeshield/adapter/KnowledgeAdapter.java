/*
 * Shows KnowledgeItem titles in a RecyclerView, one knowledge_list_item row per list entry.
 * RecyclerView calls onCreateViewHolder, which delegates to inflateViewHolder, and
 * onBindViewHolder, which casts to KnowledgeViewHolder and delegates to bindItem. The caller
 * supplies the list and, optionally, an OnItemClickListener that receives the tapped item and its
 * position.
 */
package com.android.eyeshield.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.eyeshield.R;
import com.android.eyeshield.model.KnowledgeItem;
import com.android.eyeshield.util.ScreenUtils;

import java.util.List;

public class KnowledgeAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<KnowledgeItem> items;
    private OnItemClickListener itemClickListener;
    private boolean enabled = true;
    private int itemWidth = 0;

    public KnowledgeAdapter(Context context, List<KnowledgeItem> items) {
        this.context = context;
        this.items = items;
        // Screen width minus padding_15 on both sides; for example, a 1080 px screen with 30 px
        // padding gives 1020.
        itemWidth = ScreenUtils.getScreenWidth(context) - (int) (this.context.getResources().getDimension(
                R.dimen.padding_15) * 2);
    }

    @Override
    public KnowledgeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    /**
     * A new click listener is attached on every bind, so a recycled row reports the position it
     * was last bound with. The listener field is read at click time, so one set after binding
     * still takes effect.
     */
    public void bindItem(KnowledgeViewHolder holder, final int position) {
        holder.titleView.setText(items.get(position).getTitle());
        holder.layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (KnowledgeAdapter.this.itemClickListener != null) {
                    KnowledgeAdapter.this.itemClickListener.onItemClick(items.get(position), position);
                }
            }
        });
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindItem((KnowledgeViewHolder) viewHolder, position);
    }

    public KnowledgeViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; parent is still
        // passed so the row's layout params resolve against it.
        View view = LayoutInflater.from(context).inflate(R.layout.knowledge_list_item, parent, false);
        return new KnowledgeViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    class KnowledgeViewHolder extends RecyclerView.ViewHolder {
        ViewGroup layout;
        TextView titleView;

        public KnowledgeViewHolder(View itemView) {
            super(itemView);
            layout = (ViewGroup) itemView.findViewById(R.id.layout);
            titleView = (TextView) itemView.findViewById(R.id.knowledge_item_title);
        }
    }

    /**
     * Passing null stops click reports, since bindItem checks for null before calling.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    public interface OnItemClickListener {
        public void onItemClick(KnowledgeItem item, int position);
    }
}
