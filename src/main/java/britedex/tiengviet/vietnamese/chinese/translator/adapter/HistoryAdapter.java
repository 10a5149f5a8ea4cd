/*
 * Holds its own copy of the TranslateBean list given to setDataList and binds each bean's origin
 * and result text into an item_history row. Click and long-click listeners are set on every bind
 * and capture that row's bean. They call whichever ItemClickListener is current when the tap
 * happens, so the listener can be set before or after the data.
 */
package britedex.tiengviet.vietnamese.chinese.translator.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import m.xz.universal.db.TranslateBean;

import britedex.tiengviet.vietnamese.chinese.translator.R;

/**
 * The history rows: origin and result. A tap and a long press go to the ItemClickListener.
 */
public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.ViewHolder> {

    private final Context context;
    /**
     * Starts empty, so getItemCount returns 0 until data arrives.
     */
    private List<TranslateBean> dataList = new ArrayList<>();
    private ItemClickListener itemClickListener;

    public HistoryAdapter(Context context) {
        this.context = context;
    }

    public void setDataList(List<TranslateBean> dataList) {
        // The list is copied, so later changes to the caller's list reach the adapter only through
        // another call; passing null throws. notifyDataSetChanged redraws every row, since the new
        // list may be entirely different.
        this.dataList = new ArrayList<>(dataList);
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        itemClickListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the constructor's context rather than the parent's.
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_history, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        TranslateBean bean = dataList.get(position);
        holder.tvOrigin.setText(bean.getStrOrigin());
        holder.tvResult.setText(bean.getStrResult());
        // Listeners are set again on every bind so that a recycled view reports its new bean, not
        // the one it showed before.
        holder.itemView.setOnClickListener(v -> {
            if (itemClickListener != null) {
                itemClickListener.onItemClick(bean);
            }
        });
        holder.itemView.setOnLongClickListener(v -> {
            if (itemClickListener != null) {
                itemClickListener.onItemLongClick(bean);
            }
            // Returning true consumes the long press even when no listener is set, so no click
            // follows it.
            return true;
        });
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    /**
     * Looks up the two TextViews once per inflated row, and every later bind reuses them.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView tvOrigin;
        final TextView tvResult;

        ViewHolder(View itemView) {
            super(itemView);
            tvOrigin = itemView.findViewById(R.id.tv_item_origin);
            tvResult = itemView.findViewById(R.id.tv_item_result);
        }
    }

    public interface ItemClickListener {
        void onItemClick(TranslateBean translateBean);

        void onItemLongClick(TranslateBean translateBean);
    }
}
