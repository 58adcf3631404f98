/*
 * Fragment base class that loads its data only once, and only after its view exists and it is
 * visible to the user. onCreateView and setUserVisibleHint each set one flag and then call
 * tryLoadData, so whichever of them comes last starts the load. Subclasses supply the layout id,
 * initView and initData.
 */
package app.base;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/**
 * Fragment的懒加载基类
 */
public abstract class BaseLazyFragment extends Fragment {
    public View rootView = null;             // 根view
    public boolean needsLoad = true;         // 是否需要加载数据
    public boolean isViewCreated = false;    // view是否已完成创建
    public boolean isVisibleToUser = false;  // Fragment是否可见

    // 获取Fragment所应用的布局layout的id
    public abstract int getLayoutId();

    /**
     * 初始化布局内的所有View
     */
    public abstract void initView();

    /**
     * 装载数据,只在View已创建且第一次可见时执行
     */
    public abstract void initData();

    /**
     * 在数据加载后的回调
     */
    public void afterLoad() {

    }

    /**
     * 判断装载需求和可见
     */
    public final void tryLoadData() {
        // All three flags must hold at once, so the order of view creation and visibility does not
        // matter.
        if (needsLoad && isVisibleToUser && isViewCreated) {
            initData();
            afterLoad();
            // Cleared only after the load, so later visibility changes never reload.
            needsLoad = false;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayoutId(), container, false);
        initView();
        // Set after initView, so initData always sees views that are already set up.
        isViewCreated = true;
        tryLoadData();
        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (isVisibleToUser) {
            this.isVisibleToUser = true;
            tryLoadData();
        } else {
            this.isVisibleToUser = false;
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * 提供方便使用的Toast
     */
    public void showToast(String msg) {
        if (TextUtils.isEmpty(msg)) {
            // A null or empty message shows the literal text "null".
            msg = "null";
        }
        Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findView(@IdRes int id) {
        // Needs onCreateView to have run first, since rootView is null before that. T is inferred
        // from the assignment at the call site.
        return (T) rootView.findViewById(id);
    }

}
