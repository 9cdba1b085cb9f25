/*
 * Backs a list of note words, one row per cursor row, where each row shows the word, its detail
 * text and a check image that the user toggles by tapping the row. Selection state is kept per
 * word id in a map that pairs the state read from the rem_status column with the current one, so
 * toggles survive view recycling and cursor swaps. selectAll and deSelect change that map for
 * every cursor row at once, and generateModifyList then turns the differences into lists of ids to
 * add and to remove. Row positions go through the realPosition mapping inherited from the base
 * adapter.
 */
package com.youdao.dict.widget;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.youdao.dict.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReviewManagerAdapter extends DictNoteListBaseAdapter {
    private Context mContext;
    /**
     * Ids whose selection was turned on since the last commit; filled only by generateModifyList,
     * as is removeList below.
     */
    private List<Integer> addList;
    private List<Integer> removeList;
    /**
     * Keyed by the _id column. Entries are created on first bind or bulk action and never removed
     * here, so they outlive cursor swaps.
     */
    private HashMap<Integer, NoteSelectStatus> selectStatus;
    private View.OnClickListener checkListener;

    public ReviewManagerAdapter(Context context) {
        super(context);
        mContext = context;
        // Must exist before any row is inflated, since newView attaches this listener to each row.
        setCheckListener();
        addList = new ArrayList<Integer>();
        removeList = new ArrayList<Integer>();
        selectStatus = new HashMap<Integer, NoteSelectStatus>();
    }

    /**
     * Held as the row view's tag so bindView and the click listener reach the row's widgets
     * without lookups.
     */
    private static class ViewItem {
        public TextView Word;
        public TextView wordDetail;
        public ImageView isSelected;
        public wordSelectedItem selectItem;
    }

    /**
     * initialSelection is the committed state and currentSelection the state shown; they differ
     * only for pending changes.
     */
    private static final class NoteSelectStatus {
        public boolean initialSelection;
        public boolean currentSelection;
    }

    /**
     * One per row view and reused when that view is rebound, so wordID and isSelected hold the
     * values set by the most recent bindView.
     */
    private class wordSelectedItem {
        public int wordID;
        public boolean isSelected;

        public void changeSelection(View view) {
            this.isSelected = !this.isSelected;
            if (this.isSelected) {
                ((ImageView) view).setImageResource(R.drawable.btn_check_on);
            } else {
                ((ImageView) view).setImageResource(R.drawable.btn_check_off);
            }
            // The map entry exists only if this id was bound or bulk-changed before; otherwise
            // only the image changes.
            NoteSelectStatus tmp = selectStatus.get(wordID);
            if (tmp != null) {
                tmp.currentSelection = this.isSelected;
            }
        }
    }

    private void addToAddList(int noteID) {
        this.addList.add(noteID);
    }

    private void addToRemoveList(int noteID) {
        this.removeList.add(noteID);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // The tag is the ViewItem set in newView, so the view must come from newView.
        ViewItem mView = (ViewItem) view.getTag();
        if (cursor.isClosed()) {
            return;
        }

        mView.Word.setText(cursor.getString(cursor.getColumnIndex("word")));

        // Pipe separators in the stored detail become spaces, e.g. "n.|noun" shows as "n. noun".
        String detail = cursor.getString(cursor.getColumnIndex("detail"))
                .replace('|', ' ').toString();
        mView.wordDetail.setText(detail);

        wordSelectedItem item = mView.selectItem;
        item.wordID = cursor.getInt(cursor.getColumnIndex("_id"));
        int status = cursor.getInt(cursor.getColumnIndex("rem_status"));
        NoteSelectStatus tmp = selectStatus.get(item.wordID);
        // Seed from the database only the first time this id is seen: a rem_status of -1 means
        // unchecked, any other value checked. Later binds keep the user's toggles.
        if (tmp == null) {
            tmp = new NoteSelectStatus();
            if (status != -1) {
                tmp.initialSelection = true;
                tmp.currentSelection = true;
            } else {
                tmp.initialSelection = false;
                tmp.currentSelection = false;
            }
            selectStatus.put(item.wordID, tmp);
        }

        // Syncs the per-view item with the map so the next tap toggles from the state shown.
        if (tmp.currentSelection) {
            item.isSelected = true;
            mView.isSelected.setImageResource(R.drawable.btn_check_on);
        } else {
            item.isSelected = false;
            mView.isSelected.setImageResource(R.drawable.btn_check_off);
        }
    }

    @Override
    public void changeCursor(Cursor cursor) {
        // Reset before the swap so a click index from the old cursor is not kept, then rebuild the
        // position mapping for the new cursor.
        lastClickedItem = -1;
        super.changeCursor(cursor);
        setRealPosition();
    }

    public void cleanSelectStatus() {

    }

    /**
     * Inverts the current selection of every cursor row; ids not yet in the map start from the
     * opposite of their database state, e.g. rem_status -1 becomes checked. Only the map changes,
     * so rows already on screen keep their images until rebound.
     */
    public void deSelect() {
        Cursor tmp = getCursor();
        if (tmp == null || tmp.getCount() <= 0 || tmp.isClosed()) {
            return;
        }
        // The scan moves the shared cursor, so its position is saved here and restored after the
        // loop.
        int position = tmp.getPosition();
        tmp.moveToFirst();
        while (!tmp.isAfterLast()) {
            int wordID = tmp.getInt(tmp.getColumnIndex("_id"));
            int status = tmp.getInt(tmp.getColumnIndex("rem_status"));
            NoteSelectStatus item = selectStatus.get(wordID);
            if (item == null) {
                item = new NoteSelectStatus();
                if (status != -1) {
                    item.initialSelection = true;

                } else {
                    item.initialSelection = false;
                }
                item.currentSelection = !item.initialSelection;
                selectStatus.put(wordID, item);
            } else {
                item.currentSelection = !item.currentSelection;
            }

            tmp.moveToNext();
        }
        tmp.moveToPosition(position);
    }

    /**
     * Compares each map entry: checked before and unchecked now goes to the remove list, the
     * reverse to the add list. Copying current into initial commits the change, so an immediate
     * second call yields two empty lists.
     */
    public void generateModifyList() {
        removeList.clear();
        addList.clear();
        for (Map.Entry<Integer, NoteSelectStatus> item : selectStatus.entrySet()) {
            NoteSelectStatus tmp = item.getValue();
            int wordID = item.getKey();
            if (tmp.currentSelection != tmp.initialSelection) {
                if (tmp.initialSelection) {
                    addToRemoveList(wordID);
                } else {
                    addToAddList(wordID);
                }
                tmp.initialSelection = tmp.currentSelection;
            }
        }
    }

    /**
     * Returns the adapter's own list, which the next generateModifyList clears and refills.
     */
    public List<Integer> getAddList() {
        return this.addList;
    }

    @Override
    public int getCount() {
        // Counts the mapping entries, including the -3 entry that setRealPosition puts first, not
        // the cursor rows.
        return realPosition.size();
    }

    @Override
    public long getItemId(int position) {
        return realPosition.get(position);
    }

    public List<Integer> getRemoveList() {
        return this.removeList;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A non-null view from the base class is used as is; otherwise the cursor is moved to the
        // mapped row and a row view is built or reused.
        View tmp = super.getView(position, convertView, parent);
        if (tmp != null) {
            return tmp;
        }
        mCursor.moveToPosition(getRealPosition(position));

        // A recycled view without a tag carries no ViewItem, so a new row is inflated.
        if (convertView == null || convertView.getTag() == null) {
            convertView = newView(mContext, mCursor, parent);
        }

        bindView(convertView, mContext, mCursor);
        return convertView;
    }

    @Override
    public boolean isEnabled(int position) {
        // Rows the mapping resolves to -1 cannot be clicked.
        if (getRealPosition(position) != -1) {
            return true;
        }
        return false;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        ViewItem item = new ViewItem();
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.dict_review_manager_list_item,
                parent, false);

        item.Word = (TextView) view.findViewById(R.id.word_name);
        item.wordDetail = (TextView) view.findViewById(R.id.word_detail);
        item.isSelected = (ImageView) view.findViewById(R.id.word_selector);
        item.selectItem = new wordSelectedItem();
        view.setTag(item);
        // All rows share this one listener, which finds the row's state through the tag.
        view.setOnClickListener(checkListener);
        return view;
    }

    @Override
    public void notifyDataSetChanged() {
        // Rebuild the mapping before observers are told, so they read the new count.
        setRealPosition();
        super.notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetInvalidated() {
        super.notifyDataSetInvalidated();
    }

    /**
     * Checks every cursor row. New entries take their committed state from rem_status, counting
     * only values above 0 as checked.
     */
    public void selectAll() {
        Cursor tmp = getCursor();
        if (tmp == null || tmp.getCount() <= 0 || tmp.isClosed()) {
            return;
        }
        int position = tmp.getPosition();
        tmp.moveToFirst();
        while (!tmp.isAfterLast()) {
            int wordID = tmp.getInt(tmp.getColumnIndex("_id"));
            int status = tmp.getInt(tmp.getColumnIndex("rem_status"));
            NoteSelectStatus item = selectStatus.get(wordID);
            if (item == null) {
                item = new NoteSelectStatus();
                if (status > 0) {
                    item.initialSelection = true;

                } else {
                    item.initialSelection = false;
                }
                item.currentSelection = true;
                selectStatus.put(wordID, item);
            } else {
                item.currentSelection = true;
            }

            tmp.moveToNext();
        }
        tmp.moveToPosition(position);
    }

    public void setCheckListener() {
        checkListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ViewItem tag = (ViewItem) view.getTag();
                // Toggles the word's state and redraws the check image of the tapped row.
                tag.selectItem.changeSelection(tag.isSelected);
            }
        };
    }

    @Override
    public void setRealPosition() {
        // mCursor is refreshed from the base class first, and -3 is placed at index 0 before the
        // base implementation runs.
        realPosition.clear();
        mCursor = super.getCursor();
        realPosition.add(-3);
        super.setRealPosition();
    }
}
