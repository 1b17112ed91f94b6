package com.garrilix.smzs.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.garrilix.smzs.BindingIds;
import com.garrilix.smzs.R;

public class ToolMeasureDistanceResultBindingImpl extends ToolMeasureDistanceResultBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Ten slots: 2 and 3 hold the included layouts, 4 to 9 the id-looked-up views, so the
        // count must exceed the highest index.
        sIncludes = new ViewDataBinding.IncludedLayouts(10);
        // Includes the top layout under the view at index 0 and binds it at slot 2; the three
        // arrays must match in length and order.
        sIncludes.setIncludes(0, 
            new String[] {"measure_result_top_layout"},
            new int[] {2},
            new int[] {R.layout.measure_result_top_layout});
        sIncludes.setIncludes(1, 
            new String[] {"measure_result_center_layout"},
            new int[] {3},
            new int[] {R.layout.measure_result_center_layout});
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.top_iv, 4);
        sViewsWithIds.put(R.id.flTranslucent, 5);
        sViewsWithIds.put(R.id.back_iv, 6);
        sViewsWithIds.put(R.id.title_tv, 7);
        sViewsWithIds.put(R.id.rule_tv, 8);
        sViewsWithIds.put(R.id.tt_ad_container, 9);
    }
    @NonNull
    private final ConstraintLayoutHolder unusedHolderPlaceholder = null;
}
