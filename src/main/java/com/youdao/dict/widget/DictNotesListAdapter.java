/*
 * Feeds a notes list from a cursor of saved words and puts one or two header rows ahead of the
 * note rows. setRealPosition runs from notifyDataSetChanged and rebuilds the inherited
 * realPosition list. It adds negative markers for a review entry or a review-guide entry, then a
 * description entry, then hands over to the base class when the cursor has rows. getCount and
 * getItemId read that list, and getView uses it to position the cursor before binding. The private
 * operator shares the same cursor and deletes notes by cursor position through the application's
 * review-plan operator.
 */
package com.youdao.dict.widget;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.youdao.dict.DictApplication;
import com.youdao.dict.R;

public class DictNotesListAdapter extends DictNoteListBaseAdapter
{
    private static final String TAG = "DictNotesListAdapter";

    /**
     * Holding the item views of notes list.<br>
     * This static class is for ViewHolder pattern, reducing the number of
     * "findViewById()" calls, to reduce UI jamming when scroll.
     */
    public static class DictNotesListItemViewCache
    {
        /**
         * Filled once in newView and reused on every bind of a recycled row; bindView expects the
         * tag to hold this type.
         */
        public TextView wordView;
        public TextView detailView;
    }

    /**
     * The view display mode of notes list item.
     * */
    public static class DictNoteListShowMode
    {
        // Only show the word-name.
        public static final int ONLY_SHOW_WORD = 0;
        // Always show the detail of the word explanation.
        public static final int ALWAYS_SHOW_DETAIL = 1;
        // Show detail when the word is focused.
        public static final int SHOW_DETAIL_ON_FOCUS = 2;
    }

    private Context mContext = null;

    /**
     * Created with the sync user in the constructor, but it only gets its cursor when
     * setRealPosition runs, so a delete before the first notifyDataSetChanged finds no cursor.
     */
    private DictNotesDataBaseOperator dbOper = null;

    /**
     * The constructor.
     * 
     * @param context
     *        the context of main app.
     * @param username
     *        the username when sync.
     */
    public DictNotesListAdapter(Context context, String username)
    {
        super(context);
        mContext = context;

        dbOper = new DictNotesDataBaseOperator(mContext, username);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor)
    {
        // The tag is set by newView, so every view that reaches here must have come from newView.
        DictNotesListItemViewCache cache = (DictNotesListItemViewCache) view
                .getTag();

        int columnIndex = cursor.getColumnIndex("word");
        cache.wordView.setText(cursor.getString(columnIndex));

        // ALWAYS_SHOW_DETAIL and SHOW_DETAIL_ON_FOCUS take the same branch here; visibility and
        // padding are set on every bind because a recycled view keeps whatever its last row set.
        int mode = showMode;
        switch (mode)
        {
            case DictNoteListShowMode.ALWAYS_SHOW_DETAIL:
            case DictNoteListShowMode.SHOW_DETAIL_ON_FOCUS:
                cache.detailView.setVisibility(View.VISIBLE);
                cache.wordView.setPadding(8, 8, 0, 0);
                cache.detailView.setPadding(8, 0, 0, 8);
                columnIndex = cursor.getColumnIndex("detail");
                String detailString = cursor.getString(columnIndex);
                // A null detail clears the previous text in a recycled view.
                if (detailString != null)
                {
                    // Each match of the space-flanked pattern is cut down to a single space before
                    // display.
                    detailString = detailString.replaceAll(" \\u007C ", " ");
                    cache.detailView.setText(detailString);
                }
                else
                {
                    cache.detailView.setText("");
                }
                break;
            case DictNoteListShowMode.ONLY_SHOW_WORD:
                cache.detailView.setVisibility(View.GONE);
                // With no detail line, the word row carries the bottom padding of 8 that the
                // detail line carries in the other modes.
                cache.wordView.setPadding(8, 8, 0, 8);
                break;
            // An unknown mode changes nothing, so the view keeps the visibility and padding it
            // last had.
            default:
                break;
        }
    }

    @Override
    public void changeCursor(Cursor cursor)
    {
        // Cleared before the swap so that a click index taken from the old cursor never points
        // into the new one.
        lastClickedItem = -1;
        super.changeCursor(cursor);
    }

    public void changeUser(String username)
    {
        dbOper.setPreUser(username);
    }

    /**
     * Deletes every row of the cursor last given to the operator; with no cursor it deletes
     * nothing and returns true.
     */
    public boolean deleteAllNotes()
    {
        return dbOper.deleteAllNotes();
    }

    /**
     * clickedItem is a cursor position, not a list position or a row id; with no cursor this
     * returns false.
     */
    public boolean deleteNote(long clickedItem)
    {
        return dbOper.deleteNote(clickedItem);
    }

    @Override
    public int getCount()
    {
        // Header markers count as rows, so an empty but non-null cursor still gives one or two
        // rows, and a null cursor gives none.
        return realPosition.size();
    }

    @Override
    public long getItemId(int position)
    {
        // Out-of-range positions give 0, and header rows give their negative marker as the id.
        if (position < 0 || position >= realPosition.size())
        {
            return 0;
        }
        return realPosition.get(position).intValue();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // A non-null view from the base class is returned as it is; only otherwise is a cursor row
        // bound below.
        View v = super.getView(position, convertView, parent);
        if (null != v)
        {
            return v;
        }

        // The list position is mapped through realPosition to a cursor row, because the header
        // rows shift the two apart.
        mCursor.moveToPosition(super.getRealPosition(position));
        View view = null;
        // A recycled view is reused only when it carries a tag, since bindView reads the tag as
        // its view cache.
        if (convertView != null && convertView.getTag() != null)
        {
            view = convertView;
        }
        else
        {
            view = newView(mContext, mCursor, parent);
        }

        bindView(view, mContext, mCursor);
        return view;
    }

    @Override
    public boolean isEnabled(int position)
    {
        // Rows that the base class maps to -1 cannot be clicked.
        if (super.getRealPosition(position) == -1)
        {
            return false;
        }
        return true;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent)
    {

        LayoutInflater mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = mInflater.inflate(R.layout.notes_list_item, parent, false);

        DictNotesListItemViewCache cache = new DictNotesListItemViewCache();
        cache.wordView = (TextView) view.findViewById(R.id.text1);
        cache.detailView = (TextView) view.findViewById(R.id.text2);
        view.setTag(cache);

        return view;
    }

    @Override
    public void notifyDataSetChanged()
    {
        Log.d("DictNotesListAdapter", "notifyDataSetChanged called");
        // Positions are rebuilt before observers are told, so the list reads the new count and
        // mapping.
        setRealPosition();
        super.notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetInvalidated()
    {
        super.notifyDataSetInvalidated();
    }

    /*
     * (non-Javadoc)
     * @see com.youdao.dict.widget.DictNoteListBaseAdapter#setRealPosition()
     */
    @Override
    protected void setRealPosition()
    {
        // Cleared first, so a null cursor leaves zero rows.
        realPosition.clear();

        mCursor = super.getCursor();
        if (null == mCursor)
        {
            return;
        }
        // The operator's cursor is refreshed on each rebuild.
        dbOper.setCursor(mCursor);

        // Example: three words due for review put marker -2 first; with none due, guide marker -4
        // goes first only when the tip is wanted, the cursor has rows and no review plan exists
        // yet.
        int reviewCount = DictApplication.getInstance()
                .getReviewPlanDataBaseOperator().getNeedToReviewCount();

        if (reviewCount > 0)
        {
            // Review entry
            realPosition.add(Integer.valueOf(-2));
        }
        else
        {
            // 显示复习引导文
            if (DictApplication.needShowRemUseTip(mContext))
            {
                if (mCursor != null && mCursor.getCount() > 0)
                {
                    if (!DictApplication.getInstance()
                            .getReviewPlanDataBaseOperator()
                            .alreadyHaveReviewPlan())
                    {
                        // Review guide entry
                        realPosition.add(Integer.valueOf(-4));
                    }
                }
            }
        }
        // Description entry
        realPosition.add(Integer.valueOf(-3));
        // An empty cursor stops after the header markers; with 5 notes and 3 reviews due, the list
        // begins -2, -3 before the base class takes over.
        if (mCursor == null || mCursor.getCount() <= 0)
        {
            return;
        }
        super.setRealPosition();
    }

    /*
     * Private inner class: operate with database.
     */
    private static class DictNotesDataBaseOperator
    {
        private Cursor mCursor = null;
        private Context mContext = null;
        private String preUser = null;

        public DictNotesDataBaseOperator(Context context, String username)
        {
            mContext = context;
            preUser = username;
        }

        private void setCursor(Cursor cursor)
        {
            this.mCursor = cursor;
        }

        public void setPreUser(String username)
        {
            this.preUser = username;
        }

        /**
         * Walks positions 0 to count minus one through deleteNote, which leaves the cursor on its
         * last row; the result is the AND of every call.
         */
        public boolean deleteAllNotes()
        {
            boolean allPass = true;
            if (mCursor != null)
            {
                for (int i = 0; i < mCursor.getCount(); i++)
                {
                    allPass &= deleteNote(i);
                }
            }
            return allPass;
        }

        /**
         * Reads the row's _id, isdeleted flag and word, and passes them to the review-plan
         * operator that does the delete; it returns true once that call returns.
         */
        public boolean deleteNote(long i)
        {
            if (mCursor == null)
            {
                return false;
            }
            // Delete the note at the given cursor position
            mCursor.moveToPosition((int) i);
            int idColumnIndex = mCursor.getColumnIndex("_id");
            long id = mCursor.getLong(idColumnIndex);
            idColumnIndex = mCursor.getColumnIndex("isdeleted");
            int isdeleted = mCursor.getInt(idColumnIndex);
            idColumnIndex = mCursor.getColumnIndex("word");
            String word = mCursor.getString(idColumnIndex);
            DictApplication.getInstance().getReviewPlanDataBaseOperator()
                    .deleteNote(id, isdeleted, word);
            return true;
        }

    }

    public static class DictNoteListSortMode
    {
        /**
         * Maps a sort mode to an ORDER BY clause: 0 gives spelling ascending, SORT_BY_DATE gives
         * newest creation first, and any other value, 1 included, gives null.
         */
        public static String getOrderBy(int mode)
        {
            switch (mode)
            {
                // The label is a literal 0 because a case label must be a constant and
                // SORT_BY_SPELL is not final.
                case 0:
                    return "spell ASC";
                case SORT_BY_DATE:
                    return "created DESC";
                default:
                    return null;
            }
        }

        public static int SORT_BY_SPELL = 0;
        public static final int SORT_BY_DATE = 2;
    }

    /**
     * Read on the next bindView; nothing here refreshes rows already on screen.
     */
    public void setShowMode(int mode)
    {
        this.showMode = mode;
    }

}
