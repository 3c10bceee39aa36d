/*
 * Abstract fragment base; each subclass decides how refresh() reloads its own list.
 */
package fragment;

import android.support.v4.app.Fragment;

/**
 * 订单列表页面的基类，切换到该页时由 Activity_Order 调用 refresh() 重新加载
 */
public abstract class BaseFragment extends Fragment {

    public abstract void refresh();
}
