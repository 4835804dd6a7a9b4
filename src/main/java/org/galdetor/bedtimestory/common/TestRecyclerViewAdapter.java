/*
 * Binds each StoryModel in a list to an item_story row that shows its title and a button. The
 * button reads 已缓存 when the story's isCached flag is set and 下载 otherwise. The ViewHolder sends
 * taps on the row and on its button to one listener, split by which view was hit, and passes the
 * adapter position.
 */
package org.galdetor.bedtimestory.common;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.util.List;

import org.galdetor.bedtimestory.R;
import org.galdetor.bedtimestory.tool.api.model.StoryModel;

//故事列表：一行显示标题和下载按钮
public class TestRecyclerViewAdapter extends RecyclerView.Adapter<TestRecyclerViewAdapter.ViewHolder> {

    public interface OnItemClickLitener {
        void onItemClick(View view, int position);

        void onButtonClick(View view, int position);
    }

    /**
     * A raw List, so the fragment's List<Object> can be passed in; every element must be a
     * StoryModel, or binding throws ClassCastException.
     */
    private List mItems;
    private OnItemClickLitener mOnItemClickLitener;

    public void setItems(List items) {
        mItems = items;
        notifyDataSetChanged();
    }

    public void setOnItemClickLitener(OnItemClickLitener listener) {
        mOnItemClickLitener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_story, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        StoryModel story = (StoryModel) mItems.get(position);
        holder.mTitle.setText(story.title);
        holder.mButton.setText(story.getIsCached() ? "已缓存" : "下载");
    }

    @Override
    public int getItemCount() {
        // setItems must be called before the first layout, because mItems starts as null.
        return mItems.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView mTitle;
        Button mButton;

        ViewHolder(View view) {
            super(view);
            mTitle = view.findViewById(R.id.title);
            mButton = view.findViewById(R.id.button);
            view.setOnClickListener(this);
            mButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // A listener must be set before any tap. The position is RecyclerView.NO_POSITION (-1)
            // while the row is being removed.
            if (v == mButton) {
                mOnItemClickLitener.onButtonClick(v, getAdapterPosition());
            } else {
                mOnItemClickLitener.onItemClick(v, getAdapterPosition());
            }
        }
    }
}
