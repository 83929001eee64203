/*
 * Shows one text label as a header row in a staggered grid, where the constructor makes the item
 * span every column and update only replaces the text.
 */
package com.teltarix.firetv.mobile.widgets.content.label;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teltarix.firetv.R;

/**
 * Holder of the content label.
 **/
public class MobileContentLabelViewHolder extends RecyclerView.ViewHolder {
	
	private TextView labelView;
	private View spacerTop;
	private View spacerBottom;

	public MobileContentLabelViewHolder(View itemView) {
		super(itemView);
		
		
		StaggeredGridLayoutManager.LayoutParams layoutParams = new StaggeredGridLayoutManager.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// Full span places the label on its own row across all columns rather than in a single
		// column beside other items.
		layoutParams.setFullSpan(true);
	    itemView.setLayoutParams(layoutParams);
		labelView = (TextView) itemView.findViewById(R.id.mobile_content_label);
		spacerTop = itemView.findViewById(R.id.mobile_content_label_spacer_top);
		spacerBottom = itemView.findViewById(R.id.mobile_content_label_spacer_bottom);
	}

	public void update(String label) {
		labelView.setText(label);
	}
}
