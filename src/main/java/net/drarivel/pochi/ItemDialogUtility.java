/*
 * Builds and shows a list dialog whose rows are ListItem entries, each drawn as its text with an
 * icon taken from a drawable resource id. show puts a ListAdapter into an AlertDialog, dismisses
 * the dialog when a row is tapped, and then reports that row's position to the Listener.
 */
package net.drarivel.pochi;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

public class ItemDialogUtility {
    /**
     * 選択肢を表すクラス
     */
    public static class ListItem {

        public final String text;//選択肢の文字列
        public final String value;//選択肢に対応する値
        public final int icon;//アイコンを指す値

        public ListItem(String text, String value, Integer icon) {
            this.text = text;
            this.value = value;
            // The Integer icon is unboxed here, so passing null throws NullPointerException;
            // passing 0 gives a row with no icon.
            this.icon = icon;
        }

        @Override
        public String toString() {
            // ArrayAdapter shows this string in text1, so it sets each row's label.
            return text;
        }
    }

    /**
     * 各リストアイテムに対応するクラス
     */
    public static class ListAdapter extends ArrayAdapter<ListItem> {
        private Context mContext = null;

        public ListAdapter(Context context, ListItem[] textArray) {
            /* アダプタの生成。text1 に各 ListItem の toString() の文字列が表示される */
            super(context, android.R.layout.select_dialog_item, android.R.id.text1, textArray);
            mContext = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ListItem item = getItem(position);
            View v = super.getView(position, convertView, parent);
            TextView textView = v.findViewById(android.R.id.text1);
            // The icon id goes on the left side, and the zeros leave the other three sides empty.
            textView.setCompoundDrawablesWithIntrinsicBounds(item.icon, 0, 0, 0);
            // 5 dp rounded to pixels, e.g. density 1.5 gives 7.5 + 0.5 = 8 px.
            int dp5 = (int) (5 * mContext.getResources().getDisplayMetrics().density + 0.5f);
            textView.setCompoundDrawablePadding(dp5);
            return v;
        }
    }

    /**
     * 選択肢が選ばれた際のリスナーへのコールバック
     */
    public interface Listener {
        public void onClickItem(int index);
    }

    /**
     * ダイアログの生成
     *
     * @param context  呼び出し元のコンテキスト
     * @param listener リスナ
     * @param title    ダイアログのタイトル
     * @param items    ダイアログに表示したい内容を乗せた配列
     */
    public static void show(final Context context, final Listener listener, String title, ListItem[] items) {
        final ListAdapter adapter = new ListAdapter(context, items);
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setTitle(title);

        dialog.setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is the tapped row's position in items, so it can index that array
                // directly.
                Log.v("ItemDialogUtility", which + "番目が選択されました");
                dialog.dismiss();
                // Called after dismiss, so the listener runs while the dialog is already closing.
                listener.onClickItem(which);
            }
        });
        dialog.show();
    }
}
