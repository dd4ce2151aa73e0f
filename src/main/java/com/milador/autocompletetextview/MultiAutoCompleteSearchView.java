package com.milador.autocompletetextview;

import android.content.Context;
import android.support.v7.widget.SearchView;
import android.util.AttributeSet;

//the search box of the product categories screen; its text field is R.id.search_src_text
public class MultiAutoCompleteSearchView extends SearchView {

    public MultiAutoCompleteSearchView(Context context) {
        super(context);
    }

    public MultiAutoCompleteSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
