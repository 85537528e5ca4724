/*
 * List of tag names where each row shows the name with surrounding brackets removed. A tap opens
 * SearchTagsActivity with that name and the tag's url. setList stores the given list and caches
 * its size as the row count.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenbetec.reader.activity.SearchTagsActivity;
import com.fenbetec.reader.bean.rank.TagNameBean;
import com.v3reader.book.R;

import java.util.List;

public class TagListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    private Context mContext;
    private LayoutInflater inflater;
    private List<TagNameBean.TNameBean> tagList;
    /**
     * Row count cached by setList; it is 0 until then, so an unset list is never read.
     */
    private int count = 0;
    private int kind;

    public TagListAdapter(Context mContext, int kind){
        this.mContext = mContext;
        this.kind = kind;
        inflater = LayoutInflater.from(mContext);
    }

    public void setList(List<TagNameBean.TNameBean> list) {
        // Keeps the caller's list rather than a copy; changes to it show only after another
        // setList.
        this.tagList = list;
        this.count = tagList.size();
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return new TagViewHolder(inflater.inflate(R.layout.book_tag_classify,parent,false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof TagViewHolder){
            String stringName = tagList.get(position).name;
            String finalName = "";
            // A name starting with '[' loses its first and last characters, so "[Novel]" becomes
            // "Novel"; names must be non-empty, since charAt(0) is read.
            if ('['==stringName.charAt(0)){
                finalName = stringName.substring(1,stringName.length() - 1);
            }else {
                finalName = stringName;
            }
            ((TagViewHolder) holder).nameView.setText(finalName);

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Recomputes the same trimmed name at click time from the row at the bound
                    // position.
                    TagNameBean.TNameBean tNameBean = tagList.get(position);
                    String stringName = tNameBean.name;
                    String finalName = "";
                    if ('['==stringName.charAt(0)){
                        finalName = stringName.substring(1,stringName.length() - 1);
                    }else {
                        finalName = stringName;
                    }
                    SearchTagsActivity.start(mContext,finalName,tNameBean.url);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return count;
    }

    public class TagViewHolder extends RecyclerView.ViewHolder{
        TextView nameView;

        public TagViewHolder(View v){
            super(v);
            nameView = v.findViewById(R.id.book_name);
            // Empty listener; onBindViewHolder sets the working one on each bind.
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });
        }

    }

}
