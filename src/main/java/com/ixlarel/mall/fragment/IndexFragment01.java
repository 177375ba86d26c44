package com.ixlarel.mall.fragment;

import android.app.Fragment;

/**
 * A page of MainActivity's pager; its content is not part of these sources.
 */
public class IndexFragment01 extends Fragment {

    public static IndexFragment01 newInstance() {
        return new IndexFragment01();
    }
}
