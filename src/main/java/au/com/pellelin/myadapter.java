/*
 * Shows model rows in a RecyclerView as suburb, state and postcode text, and passes taps on a row
 * or its radio button to a RecyclerViewclickListener with the row position. The list can be
 * emptied in place with clear or replaced by a filtered list with setfilterlist; both notify the
 * view. Bound rows play the anim2 animation.
 */
package au.com.pellelin;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class myadapter extends RecyclerView.Adapter<myadapter.myviewholder> {

    LayoutInflater inflater;
    List<model> modelList;

    /**
     * Stays -1 in this class, so every bound row at position 0 or above animates.
     */
    int selectedPosition = -1;
    private RecyclerViewclickListener listener;
    public myadapter(Context ctx, List<model> modelList,RecyclerViewclickListener listener){

        this.inflater = LayoutInflater.from(ctx);
        this.modelList = modelList;
        this.listener = listener;
    }
    /**
     * Empties the list object last passed in, so its owner sees it empty too; the size is read
     * before clearing so the removed range is right.
     */
    public void clear() {
        final int size = modelList.size();
        modelList.clear();
        notifyItemRangeRemoved(0, size);
    }

    /**
     * Keeps the given list by reference and redraws all rows; later edits to it appear only after
     * another notify.
     */
    public void setfilterlist(List<model> filterlist){
        this.modelList = filterlist;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public myviewholder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View item =  LayoutInflater.from((parent.getContext())).inflate(R.layout.item_list,parent,false);
        return new myviewholder(item);
    }

    @Override
    public void onBindViewHolder(@NonNull myviewholder holder, int position) {

        // Loaded on every bind, whether or not it is then played.
        Animation animation = AnimationUtils.loadAnimation(inflater.getContext(), R.anim.anim2);
        String postcode = modelList.get(position).getPostcode();
        String stateIso = modelList.get(position).getStateIso();
        String suburb = modelList.get(position).getSuburb();

        // The ids are crossed: t1 (name_itempost) shows the suburb, t2 the state and t3
        // (name_itemsub) the postcode, for example "Suburb, ", "VIC, ", "3000".
        holder.setStateIso(stateIso);
        holder.setSuburb(suburb);
        holder.setPostcode(postcode);

        if(holder.getAdapterPosition() > selectedPosition) {
            holder.itemView.startAnimation(animation);
        }
    }

    @Override
    public int getItemCount() {
        return modelList.size();
    }

    class myviewholder extends RecyclerView.ViewHolder implements View.OnClickListener{
        TextView t1;
        TextView t2;
        TextView t3;

        RadioButton radioButton;


        public myviewholder(@NonNull View item)
        {
            super(item);
            t1 = item.findViewById(R.id.name_itempost);
            t2 = item.findViewById(R.id.name_itemstat);
            t3 = item.findViewById(R.id.name_itemsub);
            radioButton = item.findViewById(R.id.radio_button);
            // Row and radio button share one handler; getAdapterPosition gives -1
            // (RecyclerView.NO_POSITION) while the row is being removed, and that value is passed
            // on as is.
            item.setOnClickListener(this::onClick);
            radioButton.setOnClickListener(this::onClick);

        }

        private void setSuburb(String txt){
            t1.setText(txt+", ");
        }
        private void setStateIso(String txt){
            t2.setText(txt+", ");
        }
        private void setPostcode(String txt){
            t3.setText(txt);
        }


        @Override
        public void onClick(View v) {
            listener.onClick(v ,getAdapterPosition());
        }
    }

   public interface RecyclerViewclickListener{
        void onClick(View v, int position);
    }

}
