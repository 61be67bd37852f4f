/*
 * List adapter that shows each IntentData as its name, with its app icon drawn beside the text in
 * the platform dialog-item row layout.
 */
package net.drarivel.pochi;

import android.content.Context;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class ArrayAdapterWithDrawableIcon extends ArrayAdapter<IntentData> {

    private List<IntentData> intents;

    public ArrayAdapterWithDrawableIcon(Context context, List<IntentData> intents) {
        super(context, android.R.layout.select_dialog_item, intents);
        this.intents = intents;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        view = super.getView(position, view, parent);
        // 12 dp converted to pixels for the current screen, e.g. 24 px at density 2.0.
        int paddingDrawable = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getContext().getResources().getDisplayMetrics());

        TextView textView = view.findViewById(android.R.id.text1);
        // Sets the name explicitly, because otherwise the base adapter would show
        // IntentData.toString().
        textView.setText(this.intents.get(position).name);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // レイアウト方向に合わせて start 側にアイコンを置く
            textView.setCompoundDrawablesRelativeWithIntrinsicBounds(this.intents.get(position).appIcon, null, null, null);
        } else {
            // Before API 17 there is no relative variant, so the icon always goes on the left.
            textView.setCompoundDrawablesWithIntrinsicBounds(this.intents.get(position).appIcon, null, null, null);
        }
        textView.setCompoundDrawablePadding(paddingDrawable);

        return view;
    }
}
