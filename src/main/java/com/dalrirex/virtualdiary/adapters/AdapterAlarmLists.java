package com.dalrirex.virtualdiary.adapters;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.util.SparseBooleanArray;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.dalrirex.customfonts.MaterialIconsTextView;
import com.dalrirex.customfonts.RobotoTextView;
import com.dalrirex.virtualdiary.R;
import com.dalrirex.virtualdiary.objects.ObjectAlarms;

import java.util.ArrayList;
import java.util.List;

/**
 * List of the user's alarms with multi selection. Each row shows the time, title and text of the
 * reminder and a switch that reflects whether it is active. Tapping the round icon or long pressing
 * a row selects it; the activity decides what the other taps do through ItemsAdapterListener.
 */
public class AdapterAlarmLists extends RecyclerView.Adapter<AdapterAlarmLists.MyViewHolder> {

    // Length of the flip played by the icon when its row is selected or deselected.
    private static final int ICON_FLIP_DURATION = 150;

    private Context mContext;
    // The same list the activity holds, so removeData is seen by the activity too.
    private ArrayList<ObjectAlarms> arrayAlarms;
    private ItemsAdapterListener listener;
    private SparseBooleanArray selectedItems;
    // Rows whose icon has already flipped to the selected face, so it only flips once.
    private SparseBooleanArray animationItemsIndex;
    // Set when every selection is cleared at once, so the selected icons flip back.
    private boolean reverseAllAnimations;
    private boolean animateIcons;
    // Row tapped last, the only one whose icon flips on the next bind.
    private int currentSelectedIndex = -1;

    public interface ItemsAdapterListener {
        void onEnableDisableAlarmClicked(int position);

        void onIconClicked(int position);

        void onIconStarClicked(int position);

        void onMessageRowClicked(int position);

        void onRowLongClicked(int position);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout contentRowAlarm;
        public FrameLayout contentIconAlarm;
        public MaterialIconsTextView iconAlarm;
        public RobotoTextView textHourAlarm, textTitleAlarm, textContentAlarm;
        public SwitchCompat switchAlarm;

        public MyViewHolder(View view) {
            super(view);
            contentRowAlarm = (LinearLayout) view.findViewById(R.id.contentRowAlarm);
            contentIconAlarm = (FrameLayout) view.findViewById(R.id.contentIconAlarm);
            iconAlarm = (MaterialIconsTextView) view.findViewById(R.id.iconAlarm);
            textHourAlarm = (RobotoTextView) view.findViewById(R.id.textHourAlarm);
            textTitleAlarm = (RobotoTextView) view.findViewById(R.id.textTitleAlarm);
            textContentAlarm = (RobotoTextView) view.findViewById(R.id.textContentAlarm);
            switchAlarm = (SwitchCompat) view.findViewById(R.id.switchAlarm);
        }
    }

    /**
     * @param reverseAllAnimations True to start as if every selection had just been cleared
     * @param animateIcons True to flip the row icon when its row is selected or deselected
     */
    public AdapterAlarmLists(Context mContext, ArrayList<ObjectAlarms> arrayAlarms, ItemsAdapterListener listener,
                             boolean reverseAllAnimations, boolean animateIcons) {
        this.mContext = mContext;
        this.arrayAlarms = arrayAlarms;
        this.listener = listener;
        this.reverseAllAnimations = reverseAllAnimations;
        this.animateIcons = animateIcons;
        selectedItems = new SparseBooleanArray();
        animationItemsIndex = new SparseBooleanArray();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_alarm, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        ObjectAlarms alarm = arrayAlarms.get(position);

        holder.textHourAlarm.setText(alarm.getHourAlarmString());
        holder.textTitleAlarm.setText(alarm.getReminderTitle());
        holder.textContentAlarm.setText(alarm.getReminderText());
        // The switch only shows the stored flag; the activity changes the flag and refreshes.
        holder.switchAlarm.setChecked(alarm.isActive());

        boolean selected = selectedItems.get(position, false);
        holder.itemView.setActivated(selected);
        holder.contentRowAlarm.setBackgroundColor(selected
                ? ContextCompat.getColor(mContext, R.color.alarm_row_selected) : Color.TRANSPARENT);

        applyIcon(holder, selected, position);
        applyClickEvents(holder);
    }

    private void applyClickEvents(final MyViewHolder holder) {
        holder.contentIconAlarm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onIconClicked(holder.getAdapterPosition());
            }
        });

        holder.contentRowAlarm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onMessageRowClicked(holder.getAdapterPosition());
            }
        });

        holder.contentRowAlarm.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                listener.onRowLongClicked(holder.getAdapterPosition());
                view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                return true;
            }
        });

        // A click (not a checked-change listener), so rebinding the row does not fire it.
        holder.switchAlarm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onEnableDisableAlarmClicked(holder.getAdapterPosition());
            }
        });
    }

    /**
     * A selected row shows a check on a grey circle, any other the alarm icon on the accent circle.
     * Only the row tapped last flips, or every row when the selections were all cleared.
     */
    private void applyIcon(MyViewHolder holder, boolean selected, int position) {
        holder.iconAlarm.setText(selected ? mContext.getString(R.string.icon_alarm_selected)
                : mContext.getString(R.string.icon_alarm));
        holder.contentIconAlarm.setBackgroundResource(selected
                ? R.drawable.bg_alarm_icon_selected : R.drawable.bg_alarm_icon);

        boolean flip;
        if (selected) {
            flip = currentSelectedIndex == position && !animationItemsIndex.get(position, false);
            animationItemsIndex.put(position, true);
        } else {
            flip = (reverseAllAnimations && animationItemsIndex.get(position, false))
                    || currentSelectedIndex == position;
            animationItemsIndex.delete(position);
        }

        holder.contentIconAlarm.animate().cancel();
        holder.contentIconAlarm.setRotationY(0);
        if (flip && animateIcons) {
            holder.contentIconAlarm.setRotationY(90);
            holder.contentIconAlarm.animate().rotationY(0).setDuration(ICON_FLIP_DURATION).start();
        }
        if (currentSelectedIndex == position)
            currentSelectedIndex = -1;
    }

    @Override
    public int getItemCount() {
        return arrayAlarms == null ? 0 : arrayAlarms.size();
    }

    public void toggleSelection(int pos) {
        currentSelectedIndex = pos;
        if (selectedItems.get(pos, false)) {
            selectedItems.delete(pos);
        } else {
            selectedItems.put(pos, true);
        }
        notifyItemChanged(pos);
    }

    public void clearSelections() {
        reverseAllAnimations = true;
        selectedItems.clear();
        notifyDataSetChanged();
    }

    public int getSelectedItemCount() {
        return selectedItems.size();
    }

    /**
     * Positions of the selected rows, in ascending order.
     */
    public List<Integer> getSelectedItems() {
        List<Integer> items = new ArrayList<>(selectedItems.size());
        for (int i = 0; i < selectedItems.size(); i++) {
            items.add(selectedItems.keyAt(i));
        }
        return items;
    }

    /**
     * The alarms of the selected rows, in the order of their positions.
     */
    public List<ObjectAlarms> getObjectsSelectedItems() {
        List<ObjectAlarms> items = new ArrayList<>(selectedItems.size());
        for (Integer position : getSelectedItems()) {
            items.add(arrayAlarms.get(position));
        }
        return items;
    }

    public void removeData(int position) {
        arrayAlarms.remove(position);
        currentSelectedIndex = -1;
        notifyItemRemoved(position);
    }

    public void resetAnimationIndex() {
        reverseAllAnimations = false;
        animationItemsIndex.clear();
    }
}
