/*
 * Shows store_model rows in a RecyclerView as name, formatted address and phone, and passes taps
 * on a row or its radio button to a RecyclerViewclickListener with the row position. clear empties
 * the held list in place and setfilterlist swaps in a filtered list; both notify the view. Bound
 * rows play the anim2 animation.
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

public class store_Adapter extends RecyclerView.Adapter<store_Adapter.myviewholder> {

    LayoutInflater inflater;
    List<store_model> storemodelList;

    /**
     * Stays -1 in this class, so every bound row at position 0 or above animates.
     */
    int selectedPosition = -1;
    private RecyclerViewclickListener listener;
    public store_Adapter(Context ctx, List<store_model> storemodelList,RecyclerViewclickListener listener){

        this.inflater = LayoutInflater.from(ctx);
        this.storemodelList = storemodelList;
        this.listener = listener;
    }
    /**
     * Clears the list last passed in, shared with its owner; the size is taken first so the
     * removed range covers every old row.
     */
    public void clear() {
        final int size = storemodelList.size();
        storemodelList.clear();
        notifyItemRangeRemoved(0, size);
    }

    /**
     * Holds the filtered list by reference and rebinds every row.
     */
    public void setfilterlist(List<store_model> filterlist){
        this.storemodelList = filterlist;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public myviewholder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View item =  LayoutInflater.from((parent.getContext())).inflate(R.layout.store_item_list,parent,false);
        return new myviewholder(item);
    }

    @Override
    public void onBindViewHolder(@NonNull myviewholder holder, int position) {

        String name = storemodelList.get(position).getName();
        // getAddress() must return non-null for each row, since address and phone are both read
        // from it.
        String formattedAddress = storemodelList.get(position).getAddress().getFormattedAddress();
        String phone = storemodelList.get(position).getAddress().getPhone();

        holder.setTown(name);
        holder.setAddress(formattedAddress);
        holder.setphone(phone);

        // Unlike myadapter, the animation is loaded only when it is about to play.
        if(holder.getAdapterPosition() > selectedPosition) {
            Animation animation = AnimationUtils.loadAnimation(inflater.getContext(), R.anim.anim2);
            holder.itemView.startAnimation(animation);
        }
    }

    @Override
    public int getItemCount() {
        return storemodelList.size();
    }

    class myviewholder extends RecyclerView.ViewHolder implements View.OnClickListener{
        TextView town;
        TextView address;
        TextView phone;

        RadioButton radioButton;


        public myviewholder(@NonNull View item)
        {
            super(item);
            town = item.findViewById(R.id.store_town);
            address = item.findViewById(R.id.store_address);
            phone = item.findViewById(R.id.store_phone);
            radioButton = item.findViewById(R.id.store_radio_button);
            // Both the row and its radio button report the same adapter position, which is -1
            // while the row is being removed.
            item.setOnClickListener(this::onClick);
            radioButton.setOnClickListener(this::onClick);

        }

        private void setphone(String phones){
            phone.setText(phones);
        }
        private void setAddress(String formattedAddress){
            address.setText(formattedAddress);
        }
        private void setTown(String towns){
            town.setText(towns);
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
