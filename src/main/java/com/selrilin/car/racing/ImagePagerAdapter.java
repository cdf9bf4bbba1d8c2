/*
 * Supplies a ViewPager with one full-size ImageView per help drawable, creating each page view on
 * demand and removing it when the pager discards it. The page view itself serves as the key object
 * that instantiateItem returns, so isViewFromObject compares by equality. onNext drives the owning
 * pager one page at a time in the current direction and reverses at the first and last pages,
 * keeping that direction in the right field between calls. Saving and restoring pager state do
 * nothing.
 */
package com.selrilin.car.racing;

import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

public class ImagePagerAdapter extends PagerAdapter {

	private ViewPager mPager;

    private int[] imagehelp = new int[]{
            R.drawable.help1,
            R.drawable.help2,
            R.drawable.help3,
            R.drawable.help4
    };

    public ImagePagerAdapter(ViewPager pager) {
        this.mPager = pager;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return imagehelp.length;

    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view.equals(object);
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    @Override
    public Parcelable saveState() {
        return null;
    }

    /**
     * Direction of the next onNext step; true means toward higher indexes.
     */
    boolean right = true;

    // Moves back and forth through the pages, turning around at either end
    public void onNext() {
    	  int currentItem = mPager.getCurrentItem();
    	  int pos;

    	  if(right){
    	  pos = currentItem + 1;
    	 
            // At the last index (3 of 4 pages) the step reverses to index 2 instead of going past
            // the end.
            if( currentItem>=getCount() -1)
            {
            	right = false;
            	pos = getCount()-2;
            }

    	  }else{
    	    pos = currentItem - 1;
    	  }
    	  // Checked after either branch, so reaching index 0 while moving left turns around and
    	  // goes to index 1.
    	  if( currentItem<=0) 
      	{
      	right = true;
      	pos =1;
      	}



    	  mPager.setCurrentItem(pos, true);
    	}
    
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView mImageView = new ImageView(container.getContext());

        mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        container.addView(mImageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mImageView.setAdjustViewBounds(true);

       
        // The position indexes imagehelp directly, which stays in range because getCount returns
        // its length.
        mImageView.setImageResource(imagehelp[position]);
        
        return mImageView;
    }
}
