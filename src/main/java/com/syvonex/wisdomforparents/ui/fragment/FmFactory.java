/*
 * Creates the four tab fragments by position and caches each one in a per-factory map, so repeated
 * calls with the same position return the same instance.
 */
package com.syvonex.wisdomforparents.ui.fragment;

import com.syvonex.wisdomforparents.ui.base.BaseFragment;

import java.util.HashMap;
import java.util.Map;

public class FmFactory {

    private static final int ONE = 0;
    private static final int TWO = 1;
    private static final int THREE = 2;
    private static final int FOUR = 3;

    private Map<Integer,BaseFragment> fmCache = new HashMap<>();
    /**
     * 用Fragment工厂 + map 做Fragment的缓存
     * 提高Fragment的使用效率。
     * @param position 页码 缓存时的key
     */
    public BaseFragment createFragment(int  position){
        BaseFragment fragment = fmCache.get(position);
        if (fragment == null){
            // Position 0 gives Msgfm, 1 Dynamicfm, 2 Teachfm and 3 Mefm. Any other position leaves
            // fragment null, and that null is cached and returned too.
            switch (position){
                case ONE:
                    fragment = new Msgfm();
                    break;
                case TWO:
                    fragment = new Dynamicfm();
                    break;
                case THREE:
                    fragment = new Teachfm();
                    break;
                case FOUR:
                    fragment = new Mefm();
                    break;
            }
            fmCache.put(position,fragment);
        }
        return fragment;
    }
}
