package com.elvizo.EHSPocketGuide;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;

/**
 * A class that extends CursorAdapter and controls the layout of the items in the ListView.
 *
 */
public class LVCursorAdapter extends CursorAdapter implements Constants {

	private MainActivity mainAct;
	private DBHelper dbHelper;
	
	/**
	 * The original cursor from the DBHelper. It is never closed by this adapter and is restored
	 * by resetCursor(). <br>
	 * The original cursor should only be assigned once!
	 */
	private final Cursor mainCursor;
	
	/**
	 * The cursor that is currently being actively used
	 */
	private Cursor currentCursor;
	private int queryType;
	private String title;
	private String queryParam;
	
	/**
	 * Constructor tasked with filling the ListView.
	 * @param mainAct is the main activity calling the ListView
	 */
	public LVCursorAdapter(MainActivity mainAct, int queryType, String title, String queryParam) {
		// autoRequery is false.
		super(mainAct, mainAct.getDBHelper().getCursor(), false);

		//assign variables
		this.mainAct = mainAct;
		this.dbHelper = mainAct.getDBHelper();
		this.queryType = queryType;
		this.title = title;
		this.queryParam = queryParam;

		mainCursor = dbHelper.getCursor();
		currentCursor = mainCursor;
		
	}

	
	/**
	 * Not used; the items are built in newView and getView.
	 */
	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		//Empty body - required by CursorAdapter, the views are built in newView and getView
	}

	
	/**
	 * Here, determine the LVItem that should be in the position searched for
	 * @param position the position in the ListView
	 * @return the newly inflated item based on cursor
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View itemLayout = null;
		
		//Display the special show all layout first when a title is set
		if (position == 0 && title != null && queryType != QUERY_TYPE_DISPLAY_ALL_KEYWORDS && queryType != QUERY_TYPE_DISPLAY_KEYWORD) {
			itemLayout = ItemLayout.showAllLayout(mainAct, title);
		}
		else {
			//the show all item takes the first row
			if (title != null && queryType != QUERY_TYPE_DISPLAY_ALL_KEYWORDS && queryType != QUERY_TYPE_DISPLAY_KEYWORD) {
				// Shifts past the show-all row, so list row 1 reads cursor row 0. Parity uses the
				// shifted index, so the first data row gets the even template.
				position--;
				currentCursor.moveToPosition(position);
			}
			else {
				currentCursor.moveToPosition(position);
			}
			
			// A queryType other than 1, 2 or 3 leaves itemLayout null.
			switch (queryType) {
			
			case QUERY_TYPE_NEXT_DOM:
				// A heading with at least one child (parentSN equal to column 1) is shown as a
				// domain, otherwise as a citation. Column 0 is the display text.
				if (dbHelper.getCount(S_QUERY_CHECK_FOR_CHILDREN, new String[]{currentCursor.getString(1)}) > 0) {
					itemLayout = ItemLayout.domainLayout(mainAct, currentCursor.getString(0), currentCursor.getString(1), position % 2 == 0);
				}
				else {
					itemLayout = ItemLayout.citationLayout(mainAct, currentCursor.getString(0), currentCursor.getString(1), position % 2 == 0);
	    		}
				break;
				
			case QUERY_TYPE_DISPLAY_KEYWORD:
				itemLayout = ItemLayout.keywordLayout(mainAct, currentCursor.getString(0), currentCursor.getString(1), 
						currentCursor.getString(2), position % 2 == 0);
				break;
				
			case QUERY_TYPE_DISPLAY_ALL_KEYWORDS:
				itemLayout = ItemLayout.keywordLayout(mainAct, currentCursor.getString(0), currentCursor.getString(1), 
						currentCursor.getString(2), position % 2 == 0);
				break;
			}
			
		}
						
		return itemLayout;
	}

	
	/**
	 * Determines what view should be used for a new list item once views need to be created
	 */
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View itemLayout = null;
		
		// Reads the row where currentCursor now stands, not the cursor argument.
		switch (queryType) {
		case QUERY_TYPE_NEXT_DOM:
			if (dbHelper.getCount(S_QUERY_CHECK_FOR_CHILDREN, new String[]{currentCursor.getString(1)}) > 0) {
				itemLayout = ItemLayout.domainLayout(mainAct, currentCursor.getString(0), currentCursor.getString(1), currentCursor.getPosition() % 2 == 0);
			}
			else {
				itemLayout = ItemLayout.citationLayout(mainAct, currentCursor.getString(0), currentCursor.getString(1), currentCursor.getPosition() % 2 == 0);
    		}
			break;
			
		case QUERY_TYPE_DISPLAY_KEYWORD:
			itemLayout = ItemLayout.keywordLayout(mainAct, currentCursor.getString(0), currentCursor.getString(1), 
					currentCursor.getString(2), currentCursor.getPosition() % 2 == 0);
			break;
			
		case QUERY_TYPE_DISPLAY_ALL_KEYWORDS:
			itemLayout = ItemLayout.keywordLayout(mainAct, currentCursor.getString(0), currentCursor.getString(1), 
					currentCursor.getString(2), currentCursor.getPosition() % 2 == 0);
			break;
		}

		
		return itemLayout;
	}

	
	/**
	 * Returns the number of children of the current list view, including the show all button
	 */
	@Override
	public int getCount() {
		// One extra row for the show-all item, under the same condition as getView.
		if (title != null && queryType != QUERY_TYPE_DISPLAY_ALL_KEYWORDS && queryType != QUERY_TYPE_DISPLAY_KEYWORD) { //accounts for the show all item
			return currentCursor.getCount() + 1;
		}
		else {
			return currentCursor.getCount();
		}
	}

	
	/**
	 * Resets the adapter to the main cursor.
	 */
	public void resetCursor() {
		// mainCursor is never closed by changeCursor, so it can always be restored.
		changeCursor(mainCursor);
	}


	/**
	 * Changes the current cursor to a new cursor.  The old cursor is closed unless it equals the main
	 * cursor or the new cursor. Cursors are compared with the .equals() method.
	 */
	@Override
	public void changeCursor(Cursor newCursor) {
		// Does not call the superclass, so only currentCursor is swapped. getView, newView and
		// getCount all read currentCursor.
		Cursor oldCursor = currentCursor;
		currentCursor = newCursor;
		// Passing the cursor already in use keeps it open. The main cursor is never closed here.
		if (!oldCursor.equals(mainCursor) && !oldCursor.equals(currentCursor)) {
			oldCursor.close();
		}
		
		//Update the ListView
		this.notifyDataSetChanged();
	}
	
	
	public int getQueryType() {
		return queryType;
	}

	
	public String getQueryParam() {
		return queryParam;
	}
	
	
}
