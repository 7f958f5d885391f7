/*
 * Feeds an ExpandableListView whose group titles come from the wizard_group string array and whose
 * child titles come from wizard_titles. The groupChildren map decides which titles appear under
 * each group: getChild and getChildrenCount read a group's index list, and getChildView and
 * getGroupView inflate rows and fill them. onGroupExpanded uses the listView passed in to collapse
 * the previously expanded group.
 */
package com.zendezo.tutorial.slideit;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class WizardContentsAdapter extends BaseExpandableListAdapter {

	private Context context;
	private LayoutInflater inflater;

	/**
	 * Keys are group positions stored as Integer, and int arguments autobox on get. Each value
	 * lists indices into childTitles, so child c of group g is titled childTitles[list.get(c)].
	 */
	private HashMap groupChildren; // <Integer, ArrayList<Integer>>

	private String[] groupTitles;
	private String[] childTitles;

	/**
	 * -1 means no group has been expanded yet, so the first expansion passes -1 to collapseGroup.
	 */
	private int expandedGroup = -1;

	private ExpandableListView listView;

	public WizardContentsAdapter(HashMap groupChildren, Context context, ExpandableListView listView) {
		this.groupChildren = groupChildren;
		this.context = context;
		this.groupTitles = this.context.getResources().getStringArray(WizardArrayIds.wizard_group);
		this.childTitles = this.context.getResources().getStringArray(WizardArrayIds.wizard_titles);
		this.inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.listView = listView;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		String result = null;
		if (groupChildren != null && groupChildren.size() >= 0) {
			if (childTitles != null && childTitles.length >= 0) {
				// Throws if no list is stored under groupPosition or if childPosition is past the
				// list's end. For example, a list [2, 5] makes child 1 show childTitles[5].
				int index = ((ArrayList<Integer>)groupChildren.get(groupPosition)).get(childPosition);
				result = childTitles[index];
			}
		}
		return result;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {

		if (inflater == null) {
			inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		View view = convertView;
		if (view == null) {
			view = inflater.inflate(LayoutIds.list_item_child, null);
		}

		Object o = getChild(groupPosition, childPosition);
		if (o != null) {
			if (o instanceof String) {
				String item = (String)o;
				// An empty title clears the text a reused row already had.
				((TextView)view.findViewById(ViewIds.txt_child_title)).setText(item);
			}
		}

		return view;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		int result = 0;
		// A group position with no stored list throws here instead of returning 0.
		if (groupChildren != null && ((ArrayList<Integer>)groupChildren.get(groupPosition)).size() >= 0) {
			result = ((ArrayList<Integer>)groupChildren.get(groupPosition)).size();
		}
		return result;
	}

	@Override
	public Object getGroup(int groupPosition) {
		Object result = null;
		if (groupChildren != null && groupChildren.size() >= 0) {
			if (groupTitles != null && groupTitles.length >= 0) {
				result = groupTitles[groupPosition];
			}
		}
		return result;
	}

	@Override
	public int getGroupCount() {
		int result = 0;
		// Reports one group fewer than the map holds. For example, a map with 4 entries gives 3
		// groups, at positions 0 to 2.
		if (groupChildren != null && groupChildren.size() - 1 >= 0) {
			result = groupChildren.size() - 1;
		}
		return result;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

		if (inflater == null) {
			inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		// A fresh parent row is always inflated; convertView is not reused
		View view = inflater.inflate(LayoutIds.list_item_parent, null);

		Object o = getGroup(groupPosition);

		if (o != null) {
			if (o instanceof String) {
				String item = (String)o;
				TextView t = ((TextView)view.findViewById(ViewIds.txt_parent_title));
				t.setText(item);
				// Only group 0 turns yellow. Other rows keep the layout's colour, because each row
				// is newly inflated.
				if (groupPosition == 0) {
					t.setTextColor(Color.YELLOW);
				}
			}
		}

		return view;

	}

	@Override
	public boolean hasStableIds() {
		// Ids are the positions themselves, so they stay stable only while groupChildren and the
		// title arrays stay unchanged.
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public void onGroupExpanded(int groupPosition) {
		// Expanding a different group first collapses the one recorded last, so opening a group
		// closes the previous one. expandedGroup is updated only after the superclass has been
		// notified.
		if (expandedGroup != groupPosition) {
			listView.collapseGroup(expandedGroup);
		}
		super.onGroupExpanded(groupPosition);
		expandedGroup = groupPosition;
	}

}
