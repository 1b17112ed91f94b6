/*
 * Builds a data binding for a measurement result screen by finding its views once and passing them
 * to the superclass constructor. A static table maps six view ids to slots 4 to 9, and two
 * included layouts take slots 2 and 3. mapBindings fills a 10-slot array from the root view, and
 * the private constructor casts each slot to the type the superclass expects.
 */
package com.garrilix.smzs.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.garrilix.smzs.R;

public class ToolMeasureDistanceResultBindingImpl extends ToolMeasureDistanceResultBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = new ViewDataBinding.IncludedLayouts(10);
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

    public ToolMeasureDistanceResultBindingImpl(@NonNull View root) {
        // mapBindings must finish before the superclass constructor runs, since its array is the
        // constructor's argument.
        this(root, mapBindings(root));
    }

    private ToolMeasureDistanceResultBindingImpl(View root, Object[] bindings) {
        // Slots 0 and 1 are never filled or passed; a view missing from the layout reaches the
        // superclass as null through findViewById.
        super(root, (MeasureResultTopLayoutBinding) bindings[2], (MeasureResultCenterLayoutBinding) bindings[3],
            (android.widget.ImageView) bindings[4], (View) bindings[5], (View) bindings[6],
            (android.widget.TextView) bindings[7], (View) bindings[8], (android.widget.FrameLayout) bindings[9]);
    }

    /** The views of the binding slots: the id-looked-up views, and the included layouts by their root's tag. */
    private static Object[] mapBindings(View root) {
        Object[] bindings = new Object[10];
        for (int i = 0; i < sViewsWithIds.size(); i++) {
            // The id is the key and the slot is the value, so R.id.back_iv lands in slot 6.
            bindings[sViewsWithIds.valueAt(i)] = root.findViewById(sViewsWithIds.keyAt(i));
        }
        // Included roots are found by tag, here "layout/measure_result_top_layout_0", not by id.
        bindings[2] = MeasureResultTopLayoutBinding.bind(root.findViewWithTag("layout/" + sIncludes.getLayouts()[0][0] + "_0"));
        bindings[3] = MeasureResultCenterLayoutBinding.bind(root.findViewWithTag("layout/" + sIncludes.getLayouts()[1][0] + "_0"));
        return bindings;
    }
}
