/*
 * A ListView that asks for its full content height by replacing the height spec with a very large
 * AT_MOST bound.
 */
package com.valredex.mUI;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class MyListView extends ListView{
    public MyListView(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
    }
    public MyListView(Context context, AttributeSet attrs){
        super(context, attrs);
    }
    public MyListView(Context context){
        super(context);
    }
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec){

        // Shifted right by 2 so the size fits below the two mode bits of a MeasureSpec.
        int height_spec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE>>2, MeasureSpec.AT_MOST);

        super.onMeasure(widthMeasureSpec, height_spec);
    }
}
