package com.dalrirex.virtualdiary.adapters;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.util.SparseBooleanArray;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrirex.virtualdiary.R;
import com.dalrirex.virtualdiary.objects.ObjectNotes;
import com.dalrirex.virtualdiary.util.Consts;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import io.realm.Realm;

/**
 * Rows of the notes list: an icon in the note's colour (a check while selected), the title, the
 * start of the text, the date and the star. Selection is kept by position; the listener receives
 * positions into the same list that was given here.
 */
public class AdapterNotesLists extends RecyclerView.Adapter<AdapterNotesLists.NoteViewHolder> {

    private final String TAG = "AdapterNotesLists";
    // Format of DatePublish as the server sends it
    private static final String FORMAT_DATE_SERVER = "yyyy-MM-dd HH:mm:ss";
    // Characters of the text shown under the title
    private static final int MAX_PREVIEW = 80;

    private Context mContext;
    private ArrayList<ObjectNotes> arrayNotes;
    private ItemsAdapterListener listener;
    private boolean readOnly;
    private boolean showStar;

    // Selected positions, and the positions whose icon has been turned to the check
    private SparseBooleanArray selectedItems;
    private SparseBooleanArray animationItemsIndex;
    // Set by clearSelections so every turned icon turns back once
    private boolean reverseAllAnimations = false;
    // Row just toggled: only its icon is animated
    private int currentSelectedIndex = -1;

    public interface ItemsAdapterListener {
        void onIconClicked(int position);

        void onIconStarClicked(int position);

        void onMessageRowClicked(int position);

        void onRowLongClicked(int position);
    }

    /**
     * @param context Context of the screen
     * @param arrayNotes Notes shown; rows are removed from this same list
     * @param listener Receives the clicks on the rows
     * @param readOnly If true the rows are shown only: no selection and no star clicks
     * @param showStar If true every row shows its star
     */
    public AdapterNotesLists(Context context, ArrayList<ObjectNotes> arrayNotes, ItemsAdapterListener listener, boolean readOnly, boolean showStar) {
        this.mContext = context;
        this.arrayNotes = arrayNotes;
        this.listener = listener;
        this.readOnly = readOnly;
        this.showStar = showStar;
        selectedItems = new SparseBooleanArray();
        animationItemsIndex = new SparseBooleanArray();
    }

    public class NoteViewHolder extends RecyclerView.ViewHolder {
        public View contentRowNote;
        public TextView iconNote, titleNote, textNote, dateNote;
        public ImageView iconStar;

        public NoteViewHolder(View view) {
            super(view);
            contentRowNote = view.findViewById(R.id.contentRowNote);
            iconNote = (TextView) view.findViewById(R.id.iconNote);
            titleNote = (TextView) view.findViewById(R.id.titleNote);
            textNote = (TextView) view.findViewById(R.id.textNote);
            dateNote = (TextView) view.findViewById(R.id.dateNote);
            iconStar = (ImageView) view.findViewById(R.id.iconStar);
        }
    }

    @Override
    public NoteViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_note, parent, false);
        NoteViewHolder holder = new NoteViewHolder(itemView);
        applyClickEvents(holder);
        return holder;
    }

    @Override
    public void onBindViewHolder(final NoteViewHolder holder, int position) {
        ObjectNotes note = arrayNotes.get(position);

        holder.titleNote.setText(note.getTitle());
        holder.textNote.setText(getPreview(note));
        holder.dateNote.setText(getDateText(note.getDatePublish()));

        // Filled amber star when highlighted, grey outline otherwise
        if (showStar) {
            holder.iconStar.setVisibility(View.VISIBLE);
            if (note.getHighlighted() == 1) {
                holder.iconStar.setImageResource(R.drawable.ic_star_white_24dp);
                holder.iconStar.clearColorFilter();
            } else {
                holder.iconStar.setImageResource(R.drawable.ic_star_border_white_24dp);
                holder.iconStar.setColorFilter(ContextCompat.getColor(mContext, R.color.star_unselected), PorterDuff.Mode.SRC_IN);
            }
        } else {
            holder.iconStar.setVisibility(View.GONE);
        }

        boolean selected = selectedItems.get(position, false);
        holder.contentRowNote.setActivated(selected);
        holder.contentRowNote.setBackgroundColor(selected ? ContextCompat.getColor(mContext, R.color.row_note_selected) : Color.TRANSPARENT);
        applyIcon(holder, note, position, selected);
    }

    /**
     * Clicks report the row's current position; a row on its way out (no position) takes none.
     */
    private void applyClickEvents(final NoteViewHolder holder) {
        holder.contentRowNote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                    listener.onMessageRowClicked(holder.getAdapterPosition());
                }
            }
        });

        // A read-only row only opens its note
        if (readOnly) {
            return;
        }

        holder.iconNote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                    listener.onIconClicked(holder.getAdapterPosition());
                }
            }
        });

        holder.iconStar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                    listener.onIconStarClicked(holder.getAdapterPosition());
                }
            }
        });

        holder.contentRowNote.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) {
                    return false;
                }
                listener.onRowLongClicked(holder.getAdapterPosition());
                v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                return true;
            }
        });
    }

    /**
     * The icon is a circle in the note's colour with the first letter of the title, or a grey
     * circle with a check while the row is selected. The row just toggled turns with an animation.
     */
    private void applyIcon(NoteViewHolder holder, ObjectNotes note, int position, boolean selected) {
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);

        if (selected) {
            circle.setColor(ContextCompat.getColor(mContext, R.color.icon_note_selected));
            holder.iconNote.setText("\u2713");
        } else {
            circle.setColor(note.getColor());
            String title = note.getTitle();
            holder.iconNote.setText(title == null || title.trim().length() == 0 ? "" : title.trim().substring(0, 1).toUpperCase(Locale.getDefault()));
        }
        holder.iconNote.setBackground(circle);

        boolean turnBack = !selected && reverseAllAnimations && animationItemsIndex.get(position, false);
        if (currentSelectedIndex == position || turnBack) {
            ObjectAnimator.ofFloat(holder.iconNote, "rotationY", 90f, 0f).setDuration(200).start();
            if (currentSelectedIndex == position) {
                currentSelectedIndex = -1;
            }
        }
    }

    private String getPreview(ObjectNotes note) {
        String text = Consts.getTextOfNote(note).replace('\n', ' ').trim();
        if (text.length() > MAX_PREVIEW) {
            text = text.substring(0, MAX_PREVIEW) + "\u2026";
        }
        return text;
    }

    /**
     * Time for a note of today, the date otherwise; the text as it came if it cannot be read.
     */
    private String getDateText(String datePublish) {
        if (datePublish == null) {
            return "";
        }
        try {
            Date date = new SimpleDateFormat(FORMAT_DATE_SERVER, Locale.ENGLISH).parse(datePublish);
            if (DateUtils.isToday(date.getTime())) {
                return DateFormat.getTimeFormat(mContext).format(date);
            }
            return DateFormat.getMediumDateFormat(mContext).format(date);
        } catch (ParseException e) {
            return datePublish;
        }
    }

    @Override
    public int getItemCount() {
        return arrayNotes == null ? 0 : arrayNotes.size();
    }

    public void toggleSelection(int pos) {
        currentSelectedIndex = pos;
        if (selectedItems.get(pos, false)) {
            selectedItems.delete(pos);
            animationItemsIndex.delete(pos);
        } else {
            selectedItems.put(pos, true);
            animationItemsIndex.put(pos, true);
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
     * @return The selected positions in ascending order
     */
    public List<Integer> getSelectedItems() {
        // SparseBooleanArray keeps its keys sorted
        List<Integer> items = new ArrayList<>(selectedItems.size());
        for (int i = 0; i < selectedItems.size(); i++) {
            items.add(selectedItems.keyAt(i));
        }
        return items;
    }

    /**
     * @return The ids of the selected notes, in the order of their positions
     */
    public List<String> getIdsSelectedItems() {
        List<String> ids = new ArrayList<>(selectedItems.size());
        for (Integer position : getSelectedItems()) {
            ids.add(arrayNotes.get(position).getIdNote());
        }
        return ids;
    }

    /**
     * Removes the note of a row from the list and from the notes kept on the phone, so a list built
     * later from Realm does not show it again
     * @param position Position of the row
     */
    public void removeData(int position) {
        ObjectNotes note = arrayNotes.remove(position);

        Realm realm = Realm.getDefaultInstance();
        ObjectNotes stored = realm.where(ObjectNotes.class).equalTo("idNote", note.getIdNote()).findFirst();
        if (stored != null) {
            realm.beginTransaction();
            stored.deleteFromRealm();
            realm.commitTransaction();
        }
        realm.close();

        resetCurrentIndex();
        notifyItemRemoved(position);
    }

    /**
     * Forgets which icons were turned, so no animation runs on rows that moved after a removal
     */
    public void resetAnimationIndex() {
        reverseAllAnimations = false;
        animationItemsIndex.clear();
    }

    private void resetCurrentIndex() {
        currentSelectedIndex = -1;
    }
}
