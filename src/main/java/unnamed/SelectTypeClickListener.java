/*
 * Handles clicks in FileListFragment's sort and filter bar: actions 0, 1 and 2 pass their own code
 * to FileListFragment.toggleSort, and action 3 opens or closes the type-selection panel. Toggling
 * flips the fragment's selectTypeExpanded flag, and the label's right arrow, the radio group's
 * clickability and the tip's position are all set from that one flag, so they stay in step. The
 * tip moves through a ConstraintSet applied after beginDelayedTransition, which animates the
 * change. Unknown codes throw a NullPointerException.
 */
package unnamed;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.transition.TransitionManager;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.tordaro.install.R;
import com.tordaro.install.widget.LineWrapRadioGroup;

import app.download.task.FileListFragment;
import kotlin.jvm.internal.Intrinsics;

public final class SelectTypeClickListener implements View.OnClickListener {
    public final int action;
    public final FileListFragment target;

    @Override
    public final void onClick(View view) {
        int i;
        Drawable arrow;
        if (this.action != 0) {
            if (this.action == 1) {
                FileListFragment.toggleSort(this.target, 1);
                return;
            } else if (this.action == 2) {
                FileListFragment.toggleSort(this.target, 2);
                return;
            } else if (this.action == 3) {
                // Flipped first; every later step reads the new value.
                this.target.selectTypeExpanded = !this.target.selectTypeExpanded;
                TextView textView = (TextView) this.target.findCachedViewById(R.id.tv_select_type);
                Intrinsics.checkExpressionValueIsNotNull(textView, "tv_select_type");
                // Index 2 is the right drawable (order: left, top, right, bottom); its bounds are
                // copied onto the new arrow because setCompoundDrawables uses the drawable's own
                // bounds, so the arrow keeps its size and place.
                Drawable drawable = textView.getCompoundDrawables()[2];
                Intrinsics.checkExpressionValueIsNotNull(drawable, "tv_select_type.compoundDrawables[2]");
                Rect bounds = drawable.getBounds();
                Intrinsics.checkExpressionValueIsNotNull(bounds, "tv_select_type.compoundDrawables[2].bounds");
                if (this.target.selectTypeExpanded) {
                    arrow = this.target.getResources().getDrawable(R.mipmap.ic_arrow_up);
                } else {
                    arrow = this.target.getResources().getDrawable(R.mipmap.ic_arrow_down);
                }
                Intrinsics.checkExpressionValueIsNotNull(arrow, "right");
                arrow.setBounds(bounds);
                ((TextView) this.target.findCachedViewById(R.id.tv_select_type)).setCompoundDrawables(null, null, arrow, null);
                ((LineWrapRadioGroup) this.target.findCachedViewById(R.id.rg_select_type)).setChildClickable(this.target.selectTypeExpanded);
                ConstraintLayout constraintLayout = (ConstraintLayout) this.target.findCachedViewById(R.id.cl_root);
                Intrinsics.checkExpressionValueIsNotNull(constraintLayout, "cl_root");
                boolean z = this.target.selectTypeExpanded;
                // Must run before applyTo so the transition captures the old layout and animates
                // to the new one.
                TransitionManager.beginDelayedTransition(constraintLayout);
                ConstraintSet constraintSet = new ConstraintSet();
                // Cloned from the live layout so every other constraint is kept and only rl_tip's
                // vertical links change.
                constraintSet.clone(constraintLayout);
                // ConstraintSet sides: 3 = TOP, 4 = BOTTOM
                if (z) {
                    i = 3;
                } else {
                    i = 4;
                }
                // When expanded, the tip's top is pinned to the panel's bottom, placing it below;
                // otherwise its bottom is, placing it above. The other side is cleared so both are
                // never attached.
                constraintSet.connect(R.id.rl_tip, i, R.id.cl_select_type, 4);
                if (z) {
                    constraintSet.clear(R.id.rl_tip, 4);
                } else {
                    constraintSet.clear(R.id.rl_tip, 3);
                }
                // Applying the set ends the delayed transition's capture, so the tip slides
                // between above and below the panel.
                constraintSet.applyTo(constraintLayout);
                return;
            } else {
                throw null;
            }
        } else {
            FileListFragment.toggleSort(this.target, 0);
        }
    }

    public SelectTypeClickListener(int i, FileListFragment obj) {
        this.action = i;
        this.target = obj;
    }
}
