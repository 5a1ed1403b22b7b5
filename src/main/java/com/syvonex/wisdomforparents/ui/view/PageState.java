package com.syvonex.wisdomforparents.ui.view;

/**
 * Load state of a page, used to pick which view to show.
 */
public enum PageState {
    // 继续加载，表示有更多数据
    CONTINUE,
    // 未加载
    UNLOADED,
    // 正在加载
    LOADING,
    // 加载错误
    ERROR,
    // 加载为空
    EMPTY,
    // 加载完成
    SUCCEED
}
