/*
 * Builds the rows of a list as ItemLayout views. Static factories pick one of several inflated
 * templates by row kind, by locked or unlocked state, and by even or odd position. Each factory
 * then stores the row's display text, a type constant and the query parameters the row carries,
 * and puts the text in the template's text view. Callers read these values back through the
 * getters, for example when a row is tapped.
 */
package com.elvizo.EHSPocketGuide;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class ItemLayout extends RelativeLayout implements Constants {

	/**
	 * Holds one of the ITEM_LAYOUT_TYPE constants, set by whichever factory built the row.
	 */
	private int type;
	/**
	 * One element for domain, citation and show-all rows, and two for keyword rows.
	 */
	private String[] queryParams;
	private String text;

	/**
	 * Called by the inflater for the XML templates; making the row clickable lets it take taps
	 * itself.
	 */
	public ItemLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setClickable(true);

	}

	/**
	 * Uses the unlocked template when the app is activated or when checkDomainPermission accepts
	 * the row text. That gives four templates: even or odd, each locked or unlocked.
	 */
	public static ItemLayout domainLayout(MainActivity mainAct, String text, String queryParam, boolean isEven) {
		ItemLayout newLayout;

		//select special template if domain is locked.
		if (mainAct.getActivated() || mainAct.checkDomainPermission(text)) {
			if (isEven) {
				// The throwaway ListView parent with attachToRoot false lets the inflater apply
				// the template's root layout params without attaching the row to any view.
				newLayout = (ItemLayout)mainAct.getLayoutInflater().inflate(R.layout.item_template_even_domain_unlocked,
					new ListView(mainAct), false);
			}
			else {
				newLayout = (ItemLayout)mainAct.getLayoutInflater().inflate(R.layout.item_template_odd_domain_unlocked,
					new ListView(mainAct), false);
			}
		}
		else {
			if (isEven) {
				newLayout = (ItemLayout)mainAct.getLayoutInflater().inflate(R.layout.item_template_even_domain_locked, 
					new ListView(mainAct), false);
			}
			else {
				newLayout = (ItemLayout)mainAct.getLayoutInflater().inflate(R.layout.item_template_odd_domain_locked, 
					new ListView(mainAct), false);
			}
		}

		newLayout.text = text;
		newLayout.type = ITEM_LAYOUT_TYPE_DOMAIN;
		newLayout.queryParams = new String[]{queryParam};
		((TextView)newLayout.findViewById(R.id.item_template_text_view)).setText(newLayout.text);
		// Turning off clicks on the inner text view leaves clicks to the row.
		newLayout.findViewById(R.id.item_template_text_view).setClickable(false);

		return newLayout;
	}

	/**
	 * Chooses among four templates in the same way as domainLayout, and also checks permission
	 * against the row text.
	 */
	public static ItemLayout citationLayout(MainActivity mainAct, String text, String queryParam, boolean isEven) {
		ItemLayout newLayout;

		//select special template if citation is locked.
		if (mainAct.getActivated() || mainAct.checkDomainPermission(text)) {
			if (isEven) {
				newLayout = (ItemLayout)mainAct.getLayoutInflater().inflate(R.layout.item_template_even_citation_unlocked, new ListView(mainAct), false);
			}
			else {
				newLayout = (ItemLayout)mainAct.getLayoutInflater().inflate(R.layout.item_template_odd_citation_unlocked, new ListView(mainAct), false);
			}
		}
		else {
			if (isEven) {
				newLayout = (ItemLayout)mainAct.getLayoutInflater().inflate(R.layout.item_template_even_citation_locked, new ListView(mainAct), false);
			}
			else {
				newLayout = (ItemLayout)mainAct.getLayoutInflater().inflate(R.layout.item_template_odd_citation_locked,	new ListView(mainAct), false);
			}
		}

		newLayout.text = text;
		newLayout.type = ITEM_LAYOUT_TYPE_CITATION;
		newLayout.queryParams = new String[]{queryParam};
		((TextView)newLayout.findViewById(R.id.item_template_text_view)).setText(newLayout.text);
		newLayout.findViewById(R.id.item_template_text_view).setClickable(false);
		Rect bounds = new Rect();
		TextView domView = (TextView)newLayout.findViewById(R.id.item_template_right_view);
		// Measures the domains string with the right view's own paint so the view is sized to that
		// text. For example, a measured width of 60 px gives a width of 64.
		domView.getPaint().getTextBounds(mainAct.getResources().getString(R.string.domains), 0, 
				mainAct.getResources().getString(R.string.domains).length(), bounds);
		domView.setWidth(bounds.width() + 4); //small padding beyond the measured text width
		
		return newLayout;
	}

	/**
	 * Returns a new keyword ItemLayout.
	 * @param text the String shown in the TextView
	 * @param isEven selects the even or the odd template
	 * @return the new ItemLayout 
	 */
	public static ItemLayout keywordLayout(MainActivity mainAct, String text, String queryParam, String queryParam2, boolean isEven) {
		ItemLayout newLayout;

		if (isEven) {
			newLayout = (ItemLayout)mainAct.getLayoutInflater().inflate(R.layout.item_template_even_keyword, new ListView(mainAct), false);
		}
		else {
			newLayout = (ItemLayout)mainAct.getLayoutInflater().inflate(R.layout.item_template_odd_keyword, new ListView(mainAct), false);
		}

		newLayout.text = text;
		newLayout.type = ITEM_LAYOUT_TYPE_KEYWORD;
		// Keyword rows have no locked variant and carry two query values, in this order.
		newLayout.queryParams = new String[]{queryParam,  queryParam2};
		((TextView)newLayout.findViewById(R.id.item_template_text_view)).setText(newLayout.text);
		newLayout.findViewById(R.id.item_template_text_view).setClickable(false);

		return newLayout;
	}

	/**
	 * Always uses an odd template. The permission check runs on the combined text (pre-text +
	 * title + post-text), not on the title alone.
	 */
	public static ItemLayout showAllLayout(MainActivity mainAct, String title) {
		ItemLayout newLayout;
		String text = mainAct.getResources().getString(R.string.show_all_pre_text) + title + mainAct.getResources().getString(R.string.show_all_post_text);

		//select special template if domain is locked.
		if (mainAct.getActivated() || mainAct.checkDomainPermission(text)) {
			newLayout = (ItemLayout)mainAct.getLayoutInflater().inflate(R.layout.item_template_odd_citation_unlocked,
				new ListView(mainAct), false);
		}
		else {
			newLayout = (ItemLayout)mainAct.getLayoutInflater().inflate(R.layout.item_template_odd_citation_locked, 
				new ListView(mainAct), false);
		}

		newLayout.text = text;
		newLayout.type = ITEM_LAYOUT_TYPE_SHOW_ALL;
		// The row's query value is the activity's current path, not a cursor value.
		newLayout.queryParams = new String[]{mainAct.getPath()};
		((TextView)newLayout.findViewById(R.id.item_template_text_view)).setText(newLayout.text);
		newLayout.findViewById(R.id.item_template_text_view).setClickable(false);
		Rect bounds = new Rect();
		TextView domView = (TextView)newLayout.findViewById(R.id.item_template_right_view);
		domView.getPaint().getTextBounds(mainAct.getResources().getString(R.string.domains), 0, 
				mainAct.getResources().getString(R.string.domains).length(), bounds);
		domView.setWidth(bounds.width() + 4); //small padding beyond the measured text width

		return newLayout;
	}

	public int getType() {
		return type;
	}

	/**
	 * Returns the stored array itself, so any change a caller makes to it also changes this row.
	 */
	public String[] getQueryParams() {
    	return queryParams;
    }

	public String getText() {
		return text;
	}
	
}
