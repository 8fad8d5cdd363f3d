/*
 * onCreateViewHolder inflates layoutId for each row and installs one click listener per holder.
 * onBindViewHolder passes the item at that position to convert. The list is held by the caller's
 * reference, so the caller changes it and then calls the adapter's notify methods; a null list
 * shows zero rows.
 */
package cn.valririo.www.view.CommonAdapter.recyclerview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import cn.valririo.www.view.CommonAdapter.recyclerview.base.ViewHolder;

/**
 * Adapter over a list the caller owns: every row is inflated from one layout and bound by
 * {@link #convert}. A tap on a row goes to the item click listener with the row's position.
 */
public abstract class CommonRecyclerViewAdapter<T> extends RecyclerView.Adapter<ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(View view, ViewHolder holder, int position);
    }

    /**
     * Kept by the caller's reference; it may be null, which only getItemCount handles.
     */
    private final List<T> mDatas;
    private final int mLayoutId;
    private final LayoutInflater mInflater;
    private OnItemClickListener onItemClickListener;

    public CommonRecyclerViewAdapter(Context context, List<T> datas, @LayoutRes int layoutId) {
        mDatas = datas;
        mLayoutId = layoutId;
        mInflater = LayoutInflater.from(context);
    }

    public abstract void convert(ViewHolder holder, T t, int position);

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final ViewHolder holder = new ViewHolder(mInflater.inflate(mLayoutId, parent, false));
        // The listener and the position are both read at click time. A listener set later still
        // works, and the position follows moved rows, but it can be NO_POSITION (-1) for a row
        // that is being removed.
        holder.itemView.setOnClickListener(v -> {
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(v, holder, holder.getAdapterPosition());
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // The position is passed along so that convert can vary a row by its index.
        convert(holder, mDatas.get(position), position);
    }

    @Override
    public int getItemCount() {
        return mDatas == null ? 0 : mDatas.size();
    }
}
