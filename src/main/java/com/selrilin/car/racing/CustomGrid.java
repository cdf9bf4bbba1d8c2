/*
 * Adapts an array of level image resources to a grid. Each cell shows its image, and when
 * PrefeUtil reports the level at that position as locked, an overlay image sits on top. Cell views
 * are reused through convertView.
 */
package com.selrilin.car.racing;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

public class CustomGrid extends BaseAdapter {

	private Context mContext;
	private LayoutInflater inflater;
	private final int[] ImageId;
	private int coins;

	public CustomGrid(LevelSelectionActivity context, int[] ImageId, int mCoins) {
		mContext = context;
		this.ImageId = ImageId;
		coins = mCoins;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return ImageId.length;
	}

	@Override
	public Object getItem(int position) {
		// The adapter returns no items and a fixed ID of 0, so callers must work from the position
		// alone.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View grid = convertView;
		// A new cell is inflated only when there is no view to reuse; attachToRoot is false
		// because the grid adds the view itself.
		if (convertView == null) {
			grid = inflater.inflate(R.layout.singlegrid, parent, false);
		}

		ImageView imageview = (ImageView) grid.findViewById(R.id.image);
		ImageView lockLevelImage = (ImageView) grid
				.findViewById(R.id.image_lock);
		boolean isOpen = false;



		// lock_level for backGround world
		imageview.setImageResource( ImageId[position]);

		// lock system
		isOpen = PrefeUtil.getInstance().getUnlockedLevel(
				mContext.getApplicationContext(), position);

		// Both branches set the overlay's visibility, because a reused cell may still carry the
		// lock state of another position.
		if (isOpen) {
			lockLevelImage.setVisibility(View.INVISIBLE);

		} else {

			lockLevelImage.setImageResource(R.drawable.level_1_press_1);
			lockLevelImage.setVisibility(View.VISIBLE);
		}

		return grid;
	}

	/**
	 * Stores the new coin total and redraws every cell. getView does not read coins, so
	 * the redraw works only through the unlock flags.
	 */
	public void updateLevel(int mCoins) {
		coins = mCoins;
		notifyDataSetChanged();
	}
}
