/*
 * Edits and applies the settings of one floating-button slot, chosen by the "position" argument.
 * onCreateView loads that slot's ServiceWindowContext from AppContext and copies its values into
 * fields, then wires each control so a change updates a field and usually calls showButton.
 * showButton calls saveSetting, which reloads the slot, writes every field back, stores it, and
 * then starts the slot's ServiceWindow service and restarts the main switch through MainActivity.
 * The URL/app dialog either resolves handler activities for a typed URL and fetches its favicon
 * and title in the background, or lists launcher apps from a worker thread. modeInit runs last: it
 * picks the ad view for the payment mode and, in IROHA and POKEGO modes, replaces the URL and
 * title with presets.
 */
package net.drarivel.pochi;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

import net.drarivel.pochi.services.ServiceWindow0;
import net.drarivel.pochi.services.ServiceWindow1;
import net.drarivel.pochi.services.ServiceWindow2;
import net.drarivel.pochi.services.ServiceWindow3;
import net.drarivel.pochi.services.ServiceWindow4;
import net.drarivel.pochi.services.ServiceWindow5;

/**
 * Fragment for one slot. Its fields mirror the slot's stored settings between saves, and
 * saveSetting copies them back, so any new setting needs a field, a load step in onCreateView and
 * a write in saveSetting.
 */
public class PochiConfigFragment extends Fragment{

    /**
     * Read once in onCreateView from Utils.isLimit. When true, the fix-position and swipe-disable
     * toggles are forced back to off, and an interval under 1 second is raised to 1.
     */
    boolean isLimitMode;

    /**
     * Payment mode read in onCreateView. modeInit uses it to pick the ad view and presets, and the
     * interval default uses it to choose 15 seconds for POKEGO.
     */
    private Utils.PaymentMode mode;

    /**
     * Root of the inflated layout. updateStyleRadio and modeInit look up their views through it,
     * so they only work after onCreateView has inflated it.
     */
    View view;
    LayoutInflater inflater;
    /**
     * Application object that holds the array of slot contexts and loads and saves them by
     * position.
     */
    AppContext appContext;
    /**
     * Current slot context. saveSetting and the clear action reassign this field, so code should
     * read it when needed rather than keep its own reference.
     */
    ServiceWindowContext serviceWindowContext;
    /**
     * Shared by preExecute and postExecute of the favicon task, so a second task started before
     * the first finishes replaces the reference.
     */
    ProgressDialog progressDialog;
    EditText titleText;
    Button clearButton;
    Button proCmButton;

    RadioButton iconRadioButton;
    RadioButton textRadioButton;
    RadioGroup styleRadioGroup;

    Button appUrlButton;
    Button selectUriButton;
    Button selectAllUriButton;
    Button createWindowButton;
    Button freeCmButton;

    /**
     * Indexed by buttonSizeIndex together with BUTTON_TEXT_SIZES and sizeItems; saveSetting stores
     * the entry with setButtonSize.
     */
    public int[] BUTTON_SIZES;            /** ボタンサイズ */
    public int[] BUTTON_TEXT_SIZES;        /** ボタン文字サイズ */
    /**
     * Fractions saved as 0–255 ints by multiplying by 255 and truncating. For example 0.35 gives
     * 89 and 0.50 gives 127, and onCreateView applies the same conversion when matching a stored
     * value back to an index.
     */
    public double[] BUTTON_ALPHA;  /** ボタン透過値 */
    /**
     * Slot index from the arguments. It picks the entry in the context array and the ServiceWindow
     * class; a value outside 0–5 makes showButton and hideButton return without doing anything.
     */
    int position;
    Button sizeButton;
    /**
     * Stays 2, the middle size, when the stored size matches no entry of BUTTON_SIZES.
     */
    int buttonSizeIndex;
    /**
     * Labels for the size dialog, built in onCreateView because getString needs the fragment
     * attached.
     */
    String[] sizeItems;
    Button intervalButton;
    /**
     * Labels parallel to BUTTON_ALPHA, so label i describes alpha i.
     */
    String[] alphaItems;
    /**
     * Stays 2 (50%) when the stored alpha matches no table entry.
     */
    int buttonAlphaIndex;
    Button colorAlphButton;
    Button colorTextButton;
    Button colorButton;
    /**
     * Icon chosen for the slot. saveSetting stores it Base64-encoded, and a null here stores no
     * icon data.
     */
    Drawable selectedIcon;
    boolean isFix;
    /**
     * Run count for auto mode. Zero means no limit, and 1 turns auto-run off when saved.
     */
    int autoLimit;
    /**
     * Target written to the context as its URI: either the trimmed text from the URL box, which
     * may hold several lines, or a "package:" URI picked from the launcher list.
     */
    String urlValue;
    /**
     * True when the slot shows as an icon, false for text. It follows the style radio group.
     */
    boolean isIcon;
    /**
     * Inverse of disableSwipeButton: the toggle checked means swiping stays allowed, so this is
     * false.
     */
    boolean isSwipeDisable;
    boolean isAuto;
    /**
     * Position-fix toggle, loaded from isFix and written back through showButton.
     */
    ToggleButton fixModeButton;
    ToggleButton autoModeButton;
    ToggleButton disableSwipeButton;
    ToggleButton autoLimitButton;
    /**
     * Opens the run-count dialog and shows the count or the no-limit label.
     */
    Button autoLimitNumButton;
    /**
     * Seconds between automatic runs, at least 0.1 once edited, and at least 1 in limit mode.
     */
    double interval;
    /**
     * Package and class of the handler activity picked in the URL dialog, saved with the slot.
     */
    private String packageName;
    private String className;
    /**
     * Held so showUriSelectButton can refuse to open a second app list while one is on screen.
     */
    AlertDialog listAlertDialog;
    /**
     * Written by the favicon task's doInBackground and read in its postExecute. Both are reset on
     * each run.
     */
    private Drawable favicon;
    private String title;
    /**
     * Holds the trimmed URL text from the last confirm of the URL dialog.
     */
    String beforeUrl = "";

    /**
     * Fills the parallel lookup tables. A public no-argument constructor is needed because the
     * framework re-creates fragments through it.
     */
    public PochiConfigFragment() {
        BUTTON_TEXT_SIZES = new int[]{8, 16, 18, 24, 32};
        BUTTON_SIZES = new int[]{64, 128, 192, 256, 320};
        buttonSizeIndex = 2;
        alphaItems = new String[]{"20%", "35%", "50%", "65%", "80%", "100%"};
        BUTTON_ALPHA = new double[]{0.20d, 0.35d, 0.50d, 0.65d, 0.80d, 1.0d};
        buttonAlphaIndex = 2;
    }

    /**
     * Passes the slot index in the arguments Bundle, which the framework keeps across re-creation,
     * unlike a constructor argument.
     */
    public static PochiConfigFragment newInstance(int position) {
        PochiConfigFragment f = new PochiConfigFragment();
        Bundle b = new Bundle();
        b.putInt("position", position);
        f.setArguments(b);
        return f;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Order must match BUTTON_SIZES, since one index selects the label, the size and the text
        // size.
        sizeItems = new String[]{getString(R.string.sizeItem_ss),
                getString(R.string.sizeItem_s),
                getString(R.string.sizeItem_m),
                getString(R.string.sizeItem_l),
                getString(R.string.sizeItem_ll)};

        this.inflater = inflater;
        // Keeps the soft keyboard hidden when the screen opens, so the title box does not pop it
        // up by itself.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        Bundle args = getArguments();
        // Bundle.getInt returns 0 when the key is missing, so a fragment built without newInstance
        // edits slot 0.
        position = args.getInt("position");
        isLimitMode = Utils.isLimit(getActivity().getApplicationContext());
        mode = Utils.getAppMode(getActivity().getApplicationContext());

        view = inflater.inflate(R.layout.poch_config_fragment, container, false);

        appContext = (AppContext) getActivity().getApplication();
        // Loads the slot from storage before reading it, so the fields start from saved values
        // rather than whatever is in memory.
        appContext.loadServiceWindowContext(getActivity().getApplicationContext(), position);
        serviceWindowContext = appContext.getServiceWindowContexts()[position];
        urlValue = serviceWindowContext.getUri();
        className = serviceWindowContext.getClassName();
        packageName = serviceWindowContext.getMyPackageName();
        // On a decode failure selectedIcon stays null, so the next saveSetting stores no icon for
        // the slot.
        try {
            selectedIcon = Utils.decodeBase64D(getActivity().getApplication(), serviceWindowContext.getIcon());
        } catch (Exception e) {
            e.printStackTrace();
        }


        //URL指定ボタン
        appUrlButton = view.findViewById(R.id.appUrlButton);
        // Opens a dialog that chooses between a typed URL, resolved to a handler app, and an
        // installed app from the launcher list.
        appUrlButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                //Inflate
                final View dialogView = PochiConfigFragment.this.inflater.inflate(R.layout.app_url_dialog, null, false);

                final RadioGroup typeRadioGroup = dialogView.findViewById(R.id.appuulRadioGroup);
                final EditText urlEditText = dialogView.findViewById(R.id.urlEditText);


                //ラジオ初期値セット
                final RadioButton urlRadioButton = typeRadioGroup.findViewById(R.id.urlRadioButton);
                final RadioButton appRadioButton = typeRadioGroup.findViewById(R.id.appRadioButton);
                // Chooses the starting radio: no URL yet selects URL mode with an empty box, a
                // stored "package:" URI selects app mode because launcher picks are stored that
                // way, and any other text selects URL mode with that text.
                if (urlValue == null) {
                    urlRadioButton.setChecked(true);
                    appRadioButton.setChecked(false);
                    urlEditText.setText(urlValue);
                } else if (PochiConfigFragment.this.serviceWindowContext.getUri().startsWith("package:")) {
                    urlRadioButton.setChecked(false);
                    appRadioButton.setChecked(true);
                    urlEditText.setText("");
                } else {
                    urlRadioButton.setChecked(true);
                    appRadioButton.setChecked(false);
                    urlEditText.setText(urlValue);
                }

                //選択によるEditText変化
                //ラジオボタン変更時の処理
                typeRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    // Only the URL choice leaves the text box editable, since app mode does not
                    // read it.
                    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                        //選択されたラジオボタンを取得する
                        RadioButton radioButton = radioGroup.findViewById(checkedId);
                        if (radioButton.isChecked()) {
                            if (checkedId==R.id.urlRadioButton) {
                                urlEditText.setEnabled(true);
                            } else {
                                urlEditText.setEnabled(false);
                            }
                        }
                    }
                });

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                        .setIcon(android.R.drawable.ic_dialog_info)
                        .setTitle(getResources().getString(R.string.dialog_app_url_title))
                        .setView(dialogView)
                        .setPositiveButton(getResources().getString(R.string.dialog_app_choise_btn), new DialogInterface.OnClickListener() {
                            // With URL mode checked, resolves handler activities for the text and
                            // offers them in a second dialog. Otherwise opens the launcher app
                            // list.
                            public void onClick(DialogInterface dialog, int whichButton) {
                                RadioButton urlRadioButton = typeRadioGroup.findViewById(R.id.urlRadioButton);
                                RadioButton appRadioButton = typeRadioGroup.findViewById(R.id.appRadioButton);
                                if (urlRadioButton.isChecked()) {
                                    try {
                                        final List<IntentData> items = new ArrayList<IntentData>();
                                        String trimUrlVal = urlEditText.getText().toString().trim();
                                        beforeUrl = trimUrlVal;
                                        String[] mixUrls = trimUrlVal.split("\n", 0);
                                        Uri uri = Uri.parse(mixUrls[0]);

                                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                        PackageManager packageManager = getActivity().getPackageManager();
                                        int listFlg;
                                        // MATCH_ALL on Android M and later also lists handlers not
                                        // marked as default. Older versions get
                                        // MATCH_DEFAULT_ONLY.
                                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                                            listFlg = PackageManager.MATCH_ALL;
                                        }else{
                                            listFlg = PackageManager.MATCH_DEFAULT_ONLY;
                                        }
                                        List<ResolveInfo> infoList = packageManager.queryIntentActivities(intent, listFlg);
                                        // With no activity able to open the URI, this shows an
                                        // error and returns, which also skips the echo toast at
                                        // the end of this handler.
                                        if (infoList.size() < 1) {
                                            Toast.makeText(getActivity(), getResources().getString(R.string.dialog_app_no_app_err_message)+"["+urlEditText.getText().toString()+"]", Toast.LENGTH_LONG).show();
                                            return;
                                        }
                                        // Each resolved activity becomes one row with its label,
                                        // package, class and a 100×100 icon. If getting or scaling
                                        // the icon throws, the row keeps a null icon and the loop
                                        // continues.
                                        for (ResolveInfo info : infoList) {
                                            BitmapDrawable myIcon = null;
                                            IntentData info2 = new IntentData(null, "", "", "");
                                            if (info.loadLabel(packageManager).toString() != null) {
                                                info2.name = info.loadLabel(packageManager).toString();
                                                info2.packageName = info.activityInfo.packageName;
                                                info2.className = info.activityInfo.name;
                                            }
                                            try {
                                                Drawable icon = packageManager.getApplicationIcon(info.activityInfo.packageName);
                                                Bitmap bi = Utils.getBitmapFromDrawable(icon);
                                                // Scales without filtering to a fixed 100×100,
                                                // regardless of the source aspect ratio.
                                                Bitmap bitmap = Bitmap.createScaledBitmap(bi, 100, 100, false);
                                                Resources resource = getActivity().getApplicationContext().getResources();
                                                myIcon = new BitmapDrawable(resource, bitmap);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            info2.appIcon = myIcon;
                                            items.add(info2);
                                        }
                                        ArrayAdapterWithDrawableIcon adapter = new ArrayAdapterWithDrawableIcon(getActivity(), items);

                                        // Picking a row starts a background task that fetches the
                                        // page title and favicon, then applies the choice.
                                        new AlertDialog.Builder(getActivity())
                                                .setTitle(getResources().getString(R.string.dialog_app_choise))
                                                .setAdapter(adapter, new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog2, final int item) {
                                                        // Reads the box again at pick time, which is the
                                                        // same text the first dialog resolved, since that
                                                        // dialog has closed.
                                                        final String url = urlEditText.getText().toString().trim();
                                                        CallBackAsyncTask asyncTask = new CallBackAsyncTask(new CallBackAsyncTask.CallbackAsync() {
                                                            @Override
                                                            public void preExecute() {
                                                                progressDialog = new ProgressDialog(getActivity());
                                                                progressDialog.setTitle(getResources().getString(R.string.dialog_app_serch_title));
                                                                progressDialog.setMessage(getResources().getString(R.string.dialog_app_serch_message));
                                                                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                                                                progressDialog.show();
                                                            }

                                                            @Override
                                                            public String doInBackground(Void... params) {
                                                                // Network work done off the main thread. Index 0
                                                                // holds the page title and index 1 the favicon
                                                                // bitmap, either of which can be null.
                                                                Object[] obj = Utils.getFaviconAndTitleFromURL(url.split("\n", 0)[0]);
                                                                Bitmap favi = (Bitmap) obj[1];
                                                                title = (String)obj[0];
                                                                // Cleared on every run, so a favicon from an earlier
                                                                // fetch is never reused.
                                                                favicon = null;
                                                                if (favi != null) {
                                                                    Resources resource = getActivity().getApplicationContext().getResources();
                                                                    favicon = new BitmapDrawable(resource, favi);
                                                                }
                                                                return null;
                                                            }

                                                            @Override
                                                            public void postExecute(String result) {
                                                                // Dismissed only if still shown, since a dismissed
                                                                // dialog needs no second call.
                                                                if (progressDialog.isShowing()) {
                                                                    progressDialog.dismiss();
                                                                }
                                                                if (title != null) Toast.makeText(getActivity(), title, Toast.LENGTH_LONG).show();
                                                                urlValue = url;
                                                                // The item index from the adapter matches the order
                                                                // of items, because the adapter was built from that
                                                                // list.
                                                                final IntentData info = items.get(item);
                                                                selectedIcon = null;
                                                                serviceWindowContext.setIcon(false);
                                                                // Icon priority is favicon first, then the app icon,
                                                                // then none. For example, a page without a favicon
                                                                // opened by an app whose icon loaded gets that app
                                                                // icon.
                                                                if (favicon != null) {
                                                                    selectedIcon = favicon;
                                                                    serviceWindowContext.setIcon(true);
                                                                } else if (info.appIcon != null) {
                                                                    selectedIcon = info.appIcon;
                                                                    serviceWindowContext.setIcon(true);
                                                                } else {
                                                                    selectedIcon = null;
                                                                    serviceWindowContext.setIcon(false);
                                                                }
                                                                // IntentData rows start with empty strings, so a
                                                                // picked row normally replaces both package and
                                                                // class.
                                                                if (info.className != null) {
                                                                    packageName = info.packageName;
                                                                    className = info.className;
                                                                }
                                                                // The page title wins over the app label. For
                                                                // example, a fetch that finds no title leaves the
                                                                // handler's label as the slot name.
                                                                if (title != null) {
                                                                    titleText.setText(title);
                                                                } else {
                                                                    titleText.setText(info.name);
                                                                }
                                                                // updateStyleRadio re-reads the icon flag just set,
                                                                // so the style radio follows the new icon. After
                                                                // that showButton saves and starts the slot.
                                                                updateStyleRadio();
                                                                showButton();
                                                            }

                                                            @Override
                                                            public void cancel() {

                                                            }

                                                            @Override
                                                            public void progressUpdate(int value) {

                                                            }
                                                        });
                                                        asyncTask.execute();
                                                    }
                                                }).show();
                                    } catch (Exception e) {
                                        // Any failure while resolving or building the list, such
                                        // as the activity being gone, shows this error with the
                                        // entered text and skips the picker.
                                        Toast.makeText(getActivity(), getResources().getString(R.string.dialog_app_serch_err_message)+"["+urlEditText.getText().toString()+"]", Toast.LENGTH_LONG).show();
                                        e.printStackTrace();
                                    }
                                } else {
                                    // App mode ignores the text box and lists launcher activities
                                    // instead.
                                    showUriSelectButton();
                                }
                                Toast.makeText(getActivity(), urlEditText.getText().toString(), Toast.LENGTH_LONG).show();
                            }

                        })
                        .setNegativeButton(getResources().getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {

                            }

                        });

                builder.show();
            }
        });

        // The title box also shows the slot icon as its left drawable, set by loadIcon.
        titleText = view.findViewById(R.id.inputTitle);
        String title = serviceWindowContext.getTitle();
        // loadIcon needs titleText, so it runs after the lookup above.
        loadIcon();
        if (title != null) {
            titleText.setText(serviceWindowContext.getTitle());
        }

        // Gaining focus hides the keyboard, and losing focus saves, so a typed title is kept
        // without pressing any button.
        titleText.setOnFocusChangeListener(new View.OnFocusChangeListener(){
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){

                    // フォーカスが当たった時の処理
                    InputMethodManager inputMethod =
                            (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethod.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }else{
                    // フォーカスが外れた時の処理
                    saveSetting();
                }
            }
        });

        // Starts the slot again only when the stored URI is non-empty; showButton repeats that
        // check after saving.
        createWindowButton = view.findViewById(R.id.showWindowButton);
        createWindowButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.showWindowButton:
                        if (serviceWindowContext.getUri().length()<=0) {
                            return;
                        }
                        showButton();
                        break;
                }
            }
        });


        // After confirmation, clears the title, URL, auto flag and icon and stops the slot. The
        // new blank context is used only by loadIcon, because hideButton's saveSetting reloads the
        // stored slot and writes the current fields over it, so fix, swipe, interval, size and
        // alpha keep their present values.
        clearButton = view.findViewById(R.id.clearButton);
        clearButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                new AlertDialog.Builder(getActivity())
                        .setTitle(getResources().getString(R.string.dialog_clear_title))
                        .setMessage(getResources().getString(R.string.dialog_clear_message))
                        .setPositiveButton(getResources().getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                titleText.setText("");
                                urlValue = "";
                                isAuto = false;
                                selectedIcon = null;
                                serviceWindowContext = new ServiceWindowContext();
                                loadIcon();
                                hideButton();
                            }
                        })
                        .setNegativeButton(getResources().getString(R.string.dialog_cancel), null)
                        .show();
            }
        });

        // Opens the URL from the url_pro string in whatever app handles ACTION_VIEW.
        proCmButton = view.findViewById(R.id.proCmButton);
        proCmButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Uri uri = Uri.parse(getResources().getString(R.string.url_pro));
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });

        colorAlphButton = view.findViewById(R.id.colorAlphButton);
        // Matches the stored 0–255 alpha with the same truncating conversion saveSetting uses. A
        // stored 89 selects index 1, shown as "35%".
        for (int i = 0; i < BUTTON_ALPHA.length; i++) {
            if (serviceWindowContext.getButtonAlpha() == (int) (BUTTON_ALPHA[i] * 255)) {
                buttonAlphaIndex = i;
            }
        }
        colorAlphButton.setText(alphaItems[buttonAlphaIndex]);
        // A pick updates the index and label, and showButton saves and re-applies it at once.
        colorAlphButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                new AlertDialog.Builder(getActivity())
                        .setTitle(getString(R.string.dialog_btn_tp_title))
                        .setItems(alphaItems, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                buttonAlphaIndex = which;
                                colorAlphButton.setText(alphaItems[buttonAlphaIndex]);
                                showButton();
                            }
                        })
                        .show();
            }
        });

        sizeButton = view.findViewById(R.id.sizeButton);
        // Matches the stored size exactly. A stored 256 selects index 3, and any value not in the
        // table keeps index 2.
        for (int i = 0; i < BUTTON_SIZES.length; i++) {
            if (serviceWindowContext.getButtonSize() == BUTTON_SIZES[i]) {
                buttonSizeIndex = i;
            }
        }
        sizeButton.setText(sizeItems[buttonSizeIndex]);
        // Like the alpha dialog: a pick sets the index, relabels the button and re-applies through
        // showButton.
        sizeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                new AlertDialog.Builder(getActivity())
                        .setTitle(getString(R.string.dialog_btn_size_title))
                        .setItems(sizeItems, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                buttonSizeIndex = which;
                                sizeButton.setText(sizeItems[buttonSizeIndex]);
                                showButton();
                            }
                        })
                        .show();
            }
        });

        // Starts from the stored fix flag. In limit mode any change is undone with a toast and the
        // context flag cleared, otherwise the new state is kept; either way showButton saves and
        // re-applies.
        fixModeButton = view.findViewById(R.id.positionFixButtonButton);
        isFix = serviceWindowContext.isFix();
        fixModeButton.setChecked(isFix);
        fixModeButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                switch (buttonView.getId()) {
                    case R.id.positionFixButtonButton:
                        if (isLimitMode) {
                            Toast.makeText(getActivity().getApplicationContext(),
                                    getResources().getString(R.string.dialog_fix_free_message),
                                    Toast.LENGTH_SHORT).show();
                            serviceWindowContext.setFix(false);
                            isFix = false;
                            fixModeButton.setChecked(false);
                        } else {
                            isFix = isChecked;
                            fixModeButton.setChecked(isFix);
                        }
                        showButton();
                        break;
                }

            }
        });
        // The toggle shows the inverse of the stored flag: checked means swiping is allowed.
        disableSwipeButton = view.findViewById(R.id.upSwipeDisableButton);
        isSwipeDisable = serviceWindowContext.isDisabeSwipe();
        disableSwipeButton.setChecked(!isSwipeDisable);
        disableSwipeButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
                switch (buttonView.getId()) {
                    case R.id.upSwipeDisableButton:
                        // Limit mode keeps swiping allowed: it clears the stored flag and
                        // re-checks the toggle.
                        if (isLimitMode) {
                            Toast.makeText(getActivity().getApplicationContext(),
                                    getResources().getString(R.string.dialog_disable_upswipe_free_message),
                                    Toast.LENGTH_SHORT).show();
                            serviceWindowContext.setDisabeSwipe(false);
                            isSwipeDisable = false;
                            disableSwipeButton.setChecked(true);
                        } else {
                            // Unchecking turns swiping off, which needs confirmation. OK applies
                            // it and re-applies the slot, while Cancel re-checks the toggle, which
                            // re-enters this listener through the checked branch.
                            if (!isChecked) {
                                new AlertDialog.Builder(getActivity())
                                        .setTitle(getString(R.string.alert_disable_upswipe_title))
                                        .setMessage(getString(R.string.alert_disable_upswipe_message))
                                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                isSwipeDisable = !isChecked;
                                                disableSwipeButton.setChecked(isChecked);
                                                serviceWindowContext.setDisabeSwipe(true);
                                                showButton();
                                            }
                                        })
                                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                isSwipeDisable = isChecked;
                                                serviceWindowContext.setDisabeSwipe(false);
                                                isSwipeDisable = false;
                                                disableSwipeButton.setChecked(true);
                                            }
                                        })
                                        .show();
                            } else {
                                // Re-allowing swiping needs no confirmation and is applied
                                // immediately.
                                isSwipeDisable = !isChecked;
                                disableSwipeButton.setChecked(isChecked);
                                showButton();
                            }
                        }
                        break;
                }
            }
        });


        intervalButton = view.findViewById(R.id.intervalButton);
        // A stored interval of zero or less is replaced by the default, or by 15 seconds in POKEGO
        // mode, and written into the context.
        interval = serviceWindowContext.getAutoInterval();
        if (interval <= 0) {
            serviceWindowContext.setAutoInterval(Utils.DEFAULT_INTERVAL_SEC);
            interval = Utils.DEFAULT_INTERVAL_SEC;
            if (mode == Utils.PaymentMode.POKEGO) {
                serviceWindowContext.setAutoInterval(15.0d);
                interval = 15.0d;
            }
        }
        // The label is built from the context value, which matches interval after the default step
        // above.
        intervalButton.setText(serviceWindowContext.getAutoInterval()+"[" + getResources().getString(R.string.unit_name_sec)+"]");
        intervalButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                final EditText editView = new EditText(getActivity());
                editView.setText(""+serviceWindowContext.getAutoInterval());
                // Allows digits and a decimal point only.
                editView.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                        .setIcon(android.R.drawable.ic_dialog_info)
                        .setTitle(getResources().getString(R.string.dialog_interval_title))
                        .setView(editView)
                        .setPositiveButton(getResources().getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {

                                double inputVal;
                                boolean intParse = false;
                                try {
                                    // Truncates the typed digits to two decimals before validation,
                                    // so 2.3 stays 2.3. For example, 1.239 becomes 1.23 and 0.099
                                    // becomes 0.09, which is then rejected as below 0.1.
                                    inputVal = new BigDecimal(editView.getText().toString()).setScale(2, RoundingMode.DOWN).doubleValue();
                                } catch (Exception e) {
                                    inputVal = 0;
                                    intParse = true;
                                }

                                // Unparseable text, or a value under 0.1 after truncation, is
                                // refused with a toast and nothing changes.
                                boolean err = inputVal < 0.1 || intParse;

                                if (err) {
                                    Toast.makeText(getActivity().getApplicationContext(),
                                            editView.getText().toString() + getString(R.string.dialog_interval_err_message),
                                            Toast.LENGTH_LONG).show();
                                    return;
                                }
                                // In limit mode a value such as 0.5 is raised to 1 with a notice,
                                // while 1 and above pass unchanged.
                                if (isLimitMode && inputVal < 1) {
                                    Toast.makeText(getActivity().getApplicationContext(),
                                            getString(R.string.dialog_interval_cm_message),
                                            Toast.LENGTH_LONG).show();
                                    inputVal = 1;
                                }
                                // Only the field is updated here. showButton then writes it to the
                                // slot through saveSetting.
                                interval = inputVal;
                                intervalButton.setText(interval + "[" + getString(R.string.unit_name_sec)+"]");
                                showButton();
                            }
                        })
                        .setNegativeButton(getResources().getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {

                            }

                        });

                builder.show();
            }
        });

        // Sets the initial radio before the listener is attached, so opening the screen does not
        // trigger showButton.
        updateStyleRadio();

        //表現タイプラジオボタン変更時の処理
        styleRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                //選択されたラジオボタンを取得する
                RadioButton radioButton = radioGroup.findViewById(checkedId);
                // Checking a radio also fires this for the button being unchecked, so only the
                // checked one is acted on.
                if (radioButton.isChecked()) {

                    switch (radioButton.getId()) {
                        case R.id.iconRadioButton:
                            isIcon = true;
                            break;
                        default:
                            isIcon = false;
                            break;
                    }
                    showButton();
                }
            }
        });
        autoLimitNumButton = view.findViewById(R.id.autoLimitNumButton);
        // The field keeps the stored count, read before the context adjustments below, and the
        // button label is based on that field.
        autoLimit = serviceWindowContext.getAutoLimit();
        if (!serviceWindowContext.isAutoRun()) {
            serviceWindowContext.setAutoLimit(1);
        }
        // Zero or less is shown as no limit and stored as 0.
        if (autoLimit <= 0) {
            serviceWindowContext.setAutoLimit(0);
            autoLimitNumButton.setText(getResources().getString(R.string.no_limit));
        } else {
            autoLimitNumButton.setText(autoLimit + "[" + getString(R.string.unit_name_count)+"]");
        }
        autoLimitNumButton.setOnClickListener(new View.OnClickListener() {
            // Opens a dialog with a count box and a single "no limit" check box that disables the
            // box while checked.
            public void onClick(View v) {

                int autoLimit = serviceWindowContext.getAutoLimit();
                String textBoxVal = "";
                if (autoLimit <= 0) {
                    getResources().getString(R.string.no_limit);
                } else {
                    textBoxVal = autoLimit + "";
                }
                final EditText editView = new EditText(getActivity());
                editView.setText(textBoxVal);
                editView.setHint(getString(R.string.dialog_count_hint));
                String[] items = {getResources().getString(R.string.no_limit)};
                boolean[] checkeds = new boolean[items.length];
                // A current count under 1 starts with "no limit" checked and the box disabled.
                if (autoLimit < 1) {
                    checkeds[0] = true;
                    editView.setEnabled(false);
                } else {
                    checkeds[0] = false;
                    editView.setEnabled(true);
                }
                editView.setInputType(InputType.TYPE_CLASS_NUMBER);
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                        .setIcon(android.R.drawable.ic_dialog_info)
                        .setMultiChoiceItems(items, checkeds, new DialogInterface.OnMultiChoiceClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                                // Checking clears and disables the box, and unchecking restores
                                // the fragment's current count, or an empty box when there is
                                // none.
                                if (isChecked) {
                                    editView.setText("");
                                    editView.setEnabled(false);
                                } else {
                                    if (PochiConfigFragment.this.autoLimit < 1) {
                                        editView.setText("");
                                    } else {
                                        editView.setText(Integer.toString(PochiConfigFragment.this.autoLimit));
                                    }
                                    editView.setEnabled(true);
                                }
                            }
                        })
                        .setTitle(getString(R.string.dialog_count_title))
                        .setView(editView)
                        .setPositiveButton(getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {

                                String message = getString(R.string.unit_name_count);
                                int addCount = 0;
                                boolean intParse;
                                try {
                                    // Empty or non-numeric text leaves addCount at 0, so it saves
                                    // as no limit. For example "5" becomes count 5, shown as 5
                                    // plus the unit name.
                                    addCount = Integer.parseInt(editView.getText().toString());
                                    intParse = false;
                                } catch (Exception e) {
                                    intParse = true;
                                }

                                boolean err = addCount == 0 || intParse;
                                if (err) {
                                    message = getResources().getString(R.string.no_limit);
                                } else {
                                    message = addCount + message;
                                }
                                // The dialog's result replaces the field, and showButton saves it
                                // together with the matching auto-run flag.
                                PochiConfigFragment.this.autoLimit = addCount;
                                if (PochiConfigFragment.this.autoLimit == 1) {
                                    isAuto = false;
                                } else {
                                    isAuto = true;
                                }
                                autoLimitNumButton.setText(message);
                                showButton();
                            }

                        })
                        .setNegativeButton(getResources().getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {

                            }

                        });

                builder.show();
            }
        });

        // Runs last so its preset URL and title override what was loaded from the slot. In POKEGO
        // mode it may also save.
        modeInit();
        return view;
    }


    /**
     * Re-reads the icon/text style from the current context and reflects it in the radio group.
     * Once the style listener in onCreateView is attached, a change of checked button here also
     * reaches showButton through it.
     */
    private void updateStyleRadio() {
        // Reads the flag from the context, not the field, so callers must set the context flag
        // first.
        isIcon = serviceWindowContext.isIcon();

        styleRadioGroup = view.findViewById(R.id.iconTextRadioGroup);
        iconRadioButton = styleRadioGroup.findViewById(R.id.iconRadioButton);
        textRadioButton = styleRadioGroup.findViewById(R.id.textRadioButton);

        // check() fires the style listener when it is attached and the selection changes, so
        // isIcon and the slot are then updated through showButton.
        if (!isIcon) {
            styleRadioGroup.check(R.id.textRadioButton);
        } else {
            styleRadioGroup.check(R.id.iconRadioButton);
        }
    }

    /**
     * Saves when the fragment pauses, so edits not yet applied through showButton are not lost.
     */
    @Override
    public void onPause() {
        saveSetting();
        super.onPause();
    }

    /**
     * Maps the slot index to its service class and returns early for any index outside 0–5. It
     * saves first, so the service sees current settings, and does nothing more when the URI is
     * empty.
     */
    private void showButton() {
        Class service = null;
        switch (position) {
            case 0:
                service = ServiceWindow0.class;
                break;
            case 1:
                service = ServiceWindow1.class;
                break;
            case 2:
                service = ServiceWindow2.class;
                break;
            case 3:
                service = ServiceWindow3.class;
                break;
            case 4:
                service = ServiceWindow4.class;
                break;
            case 5:
                service = ServiceWindow5.class;
                break;
        }
        if (service == null) return;

        saveSetting();
        if (serviceWindowContext.getUri().length()<=0) {
            return;
        }
        Intent intent = new Intent(getActivity(), service);
        // On Android M and later, without overlay permission the service is not started and
        // MainActivity handles the permission request instead.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(getActivity().getApplicationContext())) {
                ((MainActivity)getActivity()).checkPermission();
                return;
            }
        }
        // Starting an already running service delivers a new start to it rather than creating a
        // second one. The restart that follows is forced on.
        getActivity().startService(intent);
        motherServiceRestart(true);
    }

    /**
     * Same slot-to-service mapping as showButton. Saves, marks the context stopped, stops the
     * service, and restarts the main switch only if it is on.
     */
    private void hideButton() {
        Class service = null;
        switch (position) {
            case 0:
                service = ServiceWindow0.class;
                break;
            case 1:
                service = ServiceWindow1.class;
                break;
            case 2:
                service = ServiceWindow2.class;
                break;
            case 3:
                service = ServiceWindow3.class;
                break;
            case 4:
                service = ServiceWindow4.class;
                break;
            case 5:
                service = ServiceWindow5.class;
                break;
        }
        if (service == null) return;
        saveSetting();
        // Set after saveSetting has written the slot, so the stop flag lives on the in-memory
        // context only, not in the copy it saved.
        serviceWindowContext.setStop(true);
        Intent intent = new Intent(getActivity(), service);
        getActivity().stopService(intent);
        motherServiceRestart(false);
    }

    /**
     * Turns MainActivity's switch off and on when it is on or when forced. For example, hideButton
     * with the switch off leaves it off, while showButton switches it on.
     */
    private void motherServiceRestart(boolean forceStart) {
        if(((MainActivity)getActivity()).isSwitchChecked() ||
                forceStart) {
            ((MainActivity)getActivity()).setSwitchOff();
            ((MainActivity)getActivity()).setSwitchOn();
        }
    }

    /**
     * Lists launcher apps in a dialog. The package query runs on a new thread behind a spinner,
     * and the dialog is posted back through a Handler. A second call while the list is showing
     * does nothing.
     */
    private void showUriSelectButton() {

        if (listAlertDialog != null && listAlertDialog.isShowing()) {
            return;
        }
        final ProgressDialog progDialog = new ProgressDialog(getActivity());
        progDialog.setTitle(getString(R.string.dialog_app_serch_title));
        progDialog.setMessage(getString(R.string.dialog_app_serch_app_message));
        progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progDialog.show();
        // Created on the calling thread, the main thread when reached from a dialog click, so the
        // posted dialog runs on the UI thread.
        final Handler mHandler = new Handler();

        new Thread(new Runnable() {
            @Override
            public void run() {
                List<AppInfoItem> items = new ArrayList<AppInfoItem>();

                final PackageManager pm = getActivity().getPackageManager();
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                List<ResolveInfo> rList = pm.queryIntentActivities(intent, 0);
                // Each launcher activity becomes one item whose value is a "package:" URI of its
                // package, for example "package:" followed by the package name. The icon is null
                // when the package cannot be found.
                for (ResolveInfo r : rList) {
                    String text = r.loadLabel(pm).toString();
                    String packageName = r.activityInfo.packageName;
                    String className = r.activityInfo.name;
                    Drawable icon = null;
                    try {
                        icon = pm.getApplicationIcon(packageName);
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }

                    AppInfoItem item = new AppInfoItem(
                            text,
                            Uri.fromParts("package", packageName, null).toString(),
                            icon);
                    items.add(item);
                }
                final AppInfoItem[] items2 = items.toArray(new AppInfoItem[items.size()]);

                final ListAdapter listAdapter = new ArrayAdapter<AppInfoItem>(
                        getActivity(),
                        android.R.layout.select_dialog_item,
                        android.R.id.text1,
                        items2
                ) {
                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        View view = super.getView(position, convertView, parent);
                        TextView textView = view.findViewById(android.R.id.text1);
                        Drawable icon;
                        try {
                            icon = Utils.drawableReSize(getActivity(), items2[position].icon, 100, 100);
                        } catch (Exception e) {
                            Bitmap bi = ((BitmapDrawable) getResources().getDrawable(R.drawable.ic_launcher_disabled)).getBitmap();
                            Bitmap bitmap = Bitmap.createScaledBitmap(bi, 100, 100, false);
                            Resources resource = getResources();
                            icon = new BitmapDrawable(resource, bitmap);
                        }

                        textView.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
                        // 5 dp converted to pixels and rounded. At density 2.0 that is 10.5,
                        // truncated to 10.
                        textView.setCompoundDrawablePadding(
                                (int) (5 * getResources().getDisplayMetrics().density + 0.5f));
                        return view;
                    }
                };
                progDialog.dismiss();
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Kept in listAlertDialog so the guard at the top of this method can see
                        // it is showing.
                        listAlertDialog = new AlertDialog.Builder(getActivity())
                                .setTitle(getString(R.string.dialog_app_choise_title))
                                .setAdapter(listAdapter, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The pick sets the URL to the package URI, the title to
                                        // the app label and the icon, turning icon style on only
                                        // when an icon exists, then syncs the radio and applies
                                        // the slot.
                                        urlValue = items2[which].value;
                                        titleText.setText(items2[which].text);
                                        selectedIcon = items2[which].icon;
                                        if (selectedIcon != null) {
                                            serviceWindowContext.setIcon(true);
                                        }
                                        updateStyleRadio();
                                        showButton();
                                    }
                                }).show();
                    }
                });

            }
        }).start();
    }

    /**
     * Reloads the slot from storage and overwrites each setting with the fragment's fields, so the
     * stored slot ends up matching the screen, not earlier in-memory changes to the context. The
     * icon is re-encoded from selectedIcon, and the title icon is refreshed at the end.
     */
    private void saveSetting() {
        appContext.loadServiceWindowContext(getActivity().getApplicationContext(), position);
        serviceWindowContext = appContext.getServiceWindowContexts()[position];
        serviceWindowContext.setUri(urlValue);
        serviceWindowContext.setTitle(titleText.getText().toString());
        serviceWindowContext.setFix(isFix);
        serviceWindowContext.setDisabeSwipe(isSwipeDisable);
        serviceWindowContext.setIcon(isIcon);
        // A limit of exactly 1 means a single run, so auto-run is off. Zero (no limit) and any
        // count above 1 turn it on. The run-count dialog applies the same rule.
        if (autoLimit == 1) {
            isAuto = false;
        } else {
            isAuto = true;
        }
        serviceWindowContext.setAutoRun(isAuto);
        serviceWindowContext.setAutoLimit(autoLimit);
        serviceWindowContext.setAutoInterval(interval);
        // One index drives both the pixel size and the text size, so BUTTON_SIZES,
        // BUTTON_TEXT_SIZES and sizeItems must keep the same length and order. Index 2 saves 192
        // and 18.
        serviceWindowContext.setButtonSize(BUTTON_SIZES[buttonSizeIndex]);
        serviceWindowContext.setButtonTextSize(BUTTON_TEXT_SIZES[buttonSizeIndex]);
        serviceWindowContext.setButtonAlpha((int) (BUTTON_ALPHA[buttonAlphaIndex] * 255));

        serviceWindowContext.setMyPackageName(packageName);
        serviceWindowContext.setClassName(className);

        // A null selects the String overload, since a boolean cannot be null, and clears the
        // stored icon data while the style flag set above stays.
        serviceWindowContext.setIcon(null);
        if (selectedIcon != null) {
            try {
                String encode64String = Utils.encodeToBase64(selectedIcon);
                serviceWindowContext.setIcon(encode64String);
            } catch (Exception e) {
                String encode64String = Utils.encodeToBase64(getResources().getDrawable(R.drawable.ic_launcher_disabled));
                serviceWindowContext.setIcon(encode64String);
            }
        }

        // Persists the slot by position, then loadIcon shows what was stored.
        appContext.saveServiceWindowContext(getActivity().getApplicationContext(), position, serviceWindowContext);
        loadIcon();
    }


    /**
     * Shows the stored icon at 72×72 beside the title when icon style is on. In text style, or
     * when decoding or resizing fails, the default Android icon is shown instead.
     */
    private void loadIcon() {
        Drawable iconForBtn = null;
        if (serviceWindowContext.isIcon()) {
            try {
                //ボタン画像の設定
                iconForBtn = Utils.decodeBase64D(getActivity().getApplication(), serviceWindowContext.getIcon());

                iconForBtn = Utils.drawableReSize(getActivity(), iconForBtn, 72, 72);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (iconForBtn == null) {
            iconForBtn = getActivity().getResources().getDrawable(R.drawable.ic_action_android);
        }
        titleText.setCompoundDrawablesWithIntrinsicBounds(iconForBtn, null, null, null);
    }

    /**
     * Hides all three ad views and then shows only the one for the current mode. IROHA and POKEGO
     * also replace the URL and title with presets and lock editing, and PRO hides the promotion
     * row.
     */
    private void modeInit() {
        AdView adFree  = view.findViewById(R.id.adViewFree);
        AdView adIroha = view.findViewById(R.id.adViewIroha);
        AdView adPokego = view.findViewById(R.id.adViewPokego);
        adFree.setVisibility(View.GONE);
        adIroha.setVisibility(View.GONE);
        adPokego.setVisibility(View.GONE);

        //アプリ有料チェック
        if (mode==Utils.PaymentMode.IROHA) {
            adIroha.setVisibility(View.VISIBLE);
            AdRequest adRequest = getAdRequest();
            adIroha.loadAd(adRequest);
            // In IROHA mode slot 1 gets one preset and every other slot gets the other. The URL is
            // set only in the field, so it is stored at the next save.
            if (position==1) {
                urlValue = getResources().getString(R.string.url_iroha_kassen);
                titleText.setText(getResources().getString(R.string.name_iroha_kassen));
            } else {
                urlValue = getResources().getString(R.string.url_iroha_koudou);
                titleText.setText(getResources().getString(R.string.name_iroha_koudou));
            }
            appUrlButton.setEnabled(false);
            appUrlButton.setVisibility(View.INVISIBLE);
            titleText.setEnabled(false);

        } else if (mode==Utils.PaymentMode.POKEGO) {
            adPokego.setVisibility(View.VISIBLE);
            AdRequest adRequest = getAdRequest();
            adPokego.loadAd(adRequest);
            urlValue = getResources().getString(R.string.url_pokego);
            titleText.setText(getResources().getString(R.string.name_pokego));
            appUrlButton.setVisibility(View.INVISIBLE);
            titleText.setEnabled(false);
            // POKEGO mode hides the run-count row, so only the interval can be set for auto runs.
            TableRow autoNumRow = view.findViewById(R.id.autoRunConfRowNum);
            autoNumRow.setVisibility(View.GONE);
            // With no stored icon, tries the icon of the package named here. On success it saves
            // so the icon is stored, and on failure it shows a toast and leaves the slot without
            // icon data.
            if (serviceWindowContext.getIcon() == null) {
                Drawable iconFromPackage = null;
                try {
                    iconFromPackage = getActivity().getPackageManager().getApplicationIcon("com.nianticlabs.pokemongo");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (iconFromPackage == null) {
                    Toast.makeText(getActivity().getApplicationContext(), "ポケモンGOのアイコンが取得できませんでした。",
                            Toast.LENGTH_LONG).show();
                    serviceWindowContext.setIcon(null);
                } else {
                    selectedIcon = iconFromPackage;
                    saveSetting();
                }
            }
        } else if (mode==Utils.PaymentMode.FREE) {
            adFree.setVisibility(View.VISIBLE);
            AdRequest adRequest = getAdRequest();
            adFree.loadAd(adRequest);
        } else if (mode==Utils.PaymentMode.PRO) {
            // PRO mode shows no ad and hides the row with the upgrade button.
            TableRow table = view.findViewById(R.id.proCmButtonRaw);
            table.setVisibility(View.GONE);
        }
    }

    /**
     * Builds an ad request with two registered test devices. When the request is from the EEA or
     * an unknown location and consent is non-personalized, it builds the request again with the
     * AdMob "npa" extra set to "1".
     */
    private AdRequest getAdRequest() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .addTestDevice("0CBF58F00B0ED252FF949AD555F9271D")
                .build();

        // 非パーソナライズ広告の同意時はnpa指定で再作成
        ConsentInformation consentInformation = ConsentInformation.getInstance(getActivity());
        boolean isRequestLocationInEeaOrUnknown = consentInformation.isRequestLocationInEeaOrUnknown();
        if (isRequestLocationInEeaOrUnknown &&
                consentInformation.getConsentStatus() == ConsentStatus.NON_PERSONALIZED) {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            adRequest = new AdRequest.Builder()
                    .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                    .addTestDevice("0CBF58F00B0ED252FF949AD555F9271D")
                    .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                    .build();
        }
        return adRequest;
    }



}
