/*
 * Runs the guide's only screen. It shows a splash screen for a fixed delay, then starts a
 * BackAsyncTask; attemptStart opens the database and either shows an install-progress dialog or
 * builds the main layout. Navigation works as a stack: cursorAdapterList holds one list adapter
 * per level and pathList holds the level names, and the back key pops both together. Three tabs
 * switch between the item list, an info image and a website view, tracked in state. At most one
 * dialog is kept in currentDialogFragment, and searches either refilter the current list or
 * highlight matches in the text-block web view.
 */
package com.elvizo.EHSPocketGuide;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elvizo.EHSPocketGuide.popupWindows.ActivateDialog;
import com.elvizo.EHSPocketGuide.popupWindows.FullAccessDialog;
import com.elvizo.EHSPocketGuide.popupWindows.GenericAlert;
import com.elvizo.EHSPocketGuide.popupWindows.NoConnectionDialog;
import com.elvizo.EHSPocketGuide.popupWindows.ProgressActivationAlert;
import com.elvizo.EHSPocketGuide.popupWindows.ProgressInstallAlert;
import com.elvizo.EHSPocketGuide.popupWindows.ProgressLoadAlert;

import java.util.ArrayList;

@SuppressLint("SetJavaScriptEnabled")
public class MainActivity extends FragmentActivity implements Constants, TextView.OnEditorActionListener{
    private RelativeLayout rootLayout;
    private RelativeLayout infoViewDiv;
    private LinearLayout searchBarBorder;
    private EditText searchField;
    private ImageView titleLogo;
    private ListView itemList;
    private WebView websiteView;
    private WebView webTextView;
    private ImageView infoView;
    /**
     * Adapter stack: the last entry is the list now shown, and the first is the top-level domain
     * list that ResetUI restores.
     */
    private ArrayList<LVCursorAdapter> cursorAdapterList;
    /**
     * Level names in the order they were entered; getPath joins them into a query pattern, and
     * checkDomainPermission reads entry 1 as the domain.
     */
    private ArrayList<String> pathList;
    /**
     * True while a text block is shown in place of the list; back, search and reset read it to act
     * on the web view instead of the list.
     */
    private boolean displayingWebView;
    /**
     * Lets showItemList restore a search bar that the info or web tab removed; removeSearchBar
     * clears it only in the domains state.
     */
    private boolean displayingSearchBar;
    private Button domainsButton;
    private Button infoButton;
    private Button webButton;
    private TextView titleTV;
    /**
     * List title saved when leaving the domains tab and put back by showItemList.
     */
    private String previousTitle;
    private DBHelper dbHelper;
    /**
     * The one dialog tracked at a time; while it is non-null, back presses are swallowed.
     */
    private DialogFragment currentDialogFragment;
    private boolean activated;
    private Activation activation;
    
    /**
     * Holds one of the STATE_ values; STATE_INIT lasts until the main layout is built, so
     * onKeyDown ignores keys and onConfigurationChanged re-inflates the splash screen.
     */
    private int state;
    private final static int STATE_INIT = -1;
    private final static int STATE_DOMAINS = 1;
    private final static int STATE_INFO = 2;
    private final static int STATE_WEB = 3;
    
    /**
     * Time in nanoseconds of the last back press that showed the exit hint.
     */
    private long exitAttemptT;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        //Hides title bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        pathList = new ArrayList<String>();
       
        // Set one interval in the past so that the first back press always falls outside the
        // window and shows the hint rather than exiting.
        exitAttemptT = System.nanoTime()-TIME_EXIT_INTERVAL_NS;
        
        dbHelper = new DBHelper(this);
        // Called once, before any BackAsyncTask below is created.
        BackAsyncTask.init();
        
        //Set state to invalid state until fully initialized
        state = STATE_INIT;
        
        setContentView(R.layout.splash_screen);
        
        // The Handler is created on the main thread in onCreate, so the timeout runs there after
        // TIME_SPLASH_SCREEN_DELAY_MS.
        new Handler().postDelayed(new SplashScreenTimeout(this), TIME_SPLASH_SCREEN_DELAY_MS);
    }
    
    /**
     * Keeps the activity so the delayed runnable can pass it to the BackAsyncTask constructor,
     * with false as the second argument.
     */
    private class SplashScreenTimeout implements Runnable {
        MainActivity mainAct;
        public SplashScreenTimeout(MainActivity mainAct) {
            this.mainAct = mainAct;
        }

        @Override
        public void run() {
            new BackAsyncTask(mainAct, false).execute((Void) null);
        }
    }
    
    /**
     * dbHelper.init returns a dialog type. With no database error, the install-progress type shows
     * that dialog and any other value builds the main UI; with an error, the returned type itself
     * is shown as a dialog.
     */
    public void attemptStart() {
        int result = dbHelper.init();
        
        clearCurrentDialogFragment();
        
        //Checks for unrecoverable errors
        if(!dbHelper.getDBError()) {
            //Initializes layout
            if(result == DIALOG_TYPE_PROGRESS_INSTALL_DB) {
                showFragment(DIALOG_TYPE_PROGRESS_INSTALL_DB);
            } else {
                initViewsAndStart();
            }
        } else {
            showFragment(result);
        }
    }
    
    @Override
    public void onDestroy() {
        // The database is closed before the activity is torn down.
        dbHelper.close();
        
        super.onDestroy();
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        
        // Only the splash screen is re-inflated; after start-up nothing is re-inflated, so the
        // view references found in initViewsAndStart stay in use.
        if(state == STATE_INIT) {
            setContentView(R.layout.splash_screen);
        }
    }
    
    //Initializes the UI
    public void initViewsAndStart() {
        //Initializes layout
        setContentView(R.layout.main);
        
        //Gets references to views
        rootLayout = (RelativeLayout) findViewById(R.id.rootLayout);
        // Every later method uses these cached views, so this method must run before any of them.
        domainsButton = (Button) findViewById(R.id.domains_button);
        infoButton = (Button) findViewById(R.id.info_button);
        webButton = (Button) findViewById(R.id.web_button);
        titleLogo = (ImageView) findViewById(R.id.title_logo);
        titleTV = (TextView) findViewById(R.id.title_text_view);
        searchBarBorder = (LinearLayout) findViewById(R.id.search_bar_border);
        searchField = (EditText) findViewById(R.id.search_field);
        searchField.setOnEditorActionListener(this);
        itemList = (ListView) findViewById(R.id.item_list);
        webTextView = (WebView) findViewById(R.id.web_text_view);
        infoViewDiv = (RelativeLayout) findViewById(R.id.info_view_div);
        infoView = (ImageView) findViewById(R.id.info_view);
        websiteView = (WebView) findViewById(R.id.website_view);

        //Initializes cursor adapter list
        cursorAdapterList = new ArrayList<LVCursorAdapter>();

        // The bar starts detached. addSearchBar and removeSearchBar attach and detach the kept
        // searchBarBorder reference, and test whether it is attached through isShown.
        rootLayout.removeView(findViewById(R.id.search_bar_border));
        
        if (Utilities.isTablet(getResources().getDisplayMetrics())) {
            infoView.setImageResource(R.drawable.page_info_tablet);
        } else {
            infoView.setImageResource(R.drawable.page_info_handset);
        }

        // setActivated may already have set activated before this layout existed, so the activate
        // button is dropped here in that case.
        if(activated) {
            removeActivateButton();
        }
      
        //Resizes tabs
        Rect bounds = new Rect();
        // All three tabs share one width: the pixel width of the "domains" label plus
        // extra_space_action_bar_tab. For example, a 120 px label with 24 px extra gives three 144
        // px tabs.
        domainsButton.getPaint().getTextBounds(getResources().getString(R.string.domains), 0, getResources().getString(R.string.domains).length(), bounds);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(bounds.width() + getResources().getDimensionPixelSize(R.dimen.extra_space_action_bar_tab),LinearLayout.LayoutParams.MATCH_PARENT);
        domainsButton.setLayoutParams(params);
        infoButton.setLayoutParams(params);
        webButton.setLayoutParams(params);
        domainsButton.setSelected(true);
        
        //Sets state
        state = STATE_DOMAINS;
     
        //Displays data
        new BackAsyncTask(this, QUERY_TYPE_NEXT_DOM, null, S_QUERY_NEXT_DOM + S_ORDER_BY_CHILD_ORDER, new String[]{S_MOD_PARENT_SN}).execute((Void) null);
    }
    
    //Sets up the next set of views
    public void  initNextLayout(String title, int type, String additionalQueryParam){
        //Initializes the LVCA and the query type
        LVCursorAdapter lvca = new LVCursorAdapter(this, type, title, additionalQueryParam);

        // Domain lists are browsed without search; every other query type gets the search bar.
        if(type == QUERY_TYPE_NEXT_DOM) {
            removeSearchBar();
        } else {
            addSearchBar();
        }
        
        //Sets title bar
        setTitle(title);

        //Clear textview now that it has text
        titleTV.setBackgroundColor(Color.TRANSPARENT);
        
        //Updates the adapter list and sets the adapter for the lv
        cursorAdapterList.add(cursorAdapterList.size(), lvca);

        //Displays data
        itemList.setAdapter(lvca);
    }
    
    public void displayTextBlock(String title, String textblock, String anchorName) {
        // Set first so that back, search and reset treat the web view as current.
        displayingWebView = true;

        // Advances the shared database cursor one row; column 0 of that row is the HTML loaded
        // below.
        dbHelper.getCursor().moveToNext();

        //Sets title bar
        titleTV.setText(title);

        //Adjusts the view options for the textview
        webTextView.getSettings().setJavaScriptEnabled(true);
        webTextView.getSettings().setBuiltInZoomControls(true);
        webTextView.getSettings().setUseWideViewPort(false);
        
        //Insert anchor html at correct point
        textblock = dbHelper.getCursor().getString(0).replace("######", "#" + anchorName);
        
        //Displays data
        webTextView.clearFormData();
        webTextView.loadDataWithBaseURL(null, textblock, "text/html", "utf-8", "");

        // Passing true only swaps visibility and leaves state and title unchanged.
        showWebView(true);
    }
    
    public void addSearchBar() {
        // The isShown guard keeps the bar from being added twice, because adding a view that
        // already has a parent throws.
        if(!searchBarBorder.isShown()) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
            // One params object is shared by the list, info and text views so that all three sit
            // below the bar and reach the bottom.
            params.addRule(RelativeLayout.BELOW, R.id.search_bar_border);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            itemList.setLayoutParams(params);
            infoViewDiv.setLayoutParams(params);
            webTextView.setLayoutParams(params);

            rootLayout.addView(searchBarBorder);
            searchField.requestFocus();
            displayingSearchBar = true;
        }
    }

    public void removeSearchBar() {
        // Undoes addSearchBar: the views are anchored below the title bar, the keyboard is hidden,
        // and the bar is detached with its text cleared.
        if(searchBarBorder.isShown()) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
            params.addRule(RelativeLayout.BELOW, R.id.title_bar);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);    
            itemList.setLayoutParams(params);
            webTextView.setLayoutParams(params);
            params.height = getResources().getDimensionPixelSize(R.dimen.use_leftover_space);
            infoViewDiv.setLayoutParams(params);

            dismissKeyboard();

            rootLayout.removeView(searchBarBorder);
            searchField.setText("");

            // Outside the domains state the flag stays set, so returning to the list re-adds a bar
            // that the info or web tab removed.
            if(state == STATE_DOMAINS) {
                displayingSearchBar = false;
            }
        }
    }

    /**
     * Looks up the activate area and title filler in the current layout, removes them from the
     * title bar, and re-lays the title block to wrap its content, centred.
     */
    public void removeActivateButton() {
        RelativeLayout rl = (RelativeLayout) findViewById(R.id.title_bar);
        LinearLayout ll = (LinearLayout) findViewById(R.id.activate_div);
        rl.removeView(ll);
        View v = findViewById(R.id.title_filler);
        rl.removeView(v);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.MATCH_PARENT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        v = findViewById(R.id.title_div);
        v.setLayoutParams(lp);
    }
    
    public void dismissKeyboard() {
        // Hides the keyboard through the search field's window token, then moves focus to the
        // title so the field no longer holds it.
        InputMethodManager imm = (InputMethodManager)getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchField.getWindowToken(), 0);
        searchField.clearFocus();
        titleTV.requestFocus();
    }

    /**
     * Any exception from dismiss is ignored, and the field is still set to null so the next dialog
     * can be tracked.
     */
    public synchronized void clearCurrentDialogFragment() {
        if(currentDialogFragment != null) {
            try {
                currentDialogFragment.dismiss();
            } catch (Exception e) {}
            currentDialogFragment = null;
        }
    }
    
    /**
     * Replaces the current dialog. Seven message types share GenericAlert, which receives the type
     * under the "fragmentID" argument; full access, no connection, the three progress types and
     * activation each use their own class.
     */
    public synchronized void showFragment(int dialogType) {
        clearCurrentDialogFragment();
        
        if(dialogType == DIALOG_TYPE_ERROR_DB_GENERAL || dialogType == DIALOG_TYPE_ERROR_DB_VERSION || dialogType == DIALOG_TYPE_NO_CITATIONS
                || dialogType == DIALOG_TYPE_ACTIVATED || dialogType == DIALOG_TYPE_ACTIVATION_FAILED_LOGIN
                || dialogType == DIALOG_TYPE_ACTIVATION_FAILED_DEVICE_LIMIT || dialogType == DIALOG_TYPE_ACTIVATION_FAILED_CONNECTION) {
            Bundle args = new Bundle();
            args.putInt("fragmentID", dialogType);
            currentDialogFragment = new GenericAlert();
            currentDialogFragment.setArguments(args);
        } else if (dialogType == DIALOG_TYPE_FULL_ACCESS) {
            currentDialogFragment = new FullAccessDialog();
        } else if(dialogType == DIALOG_TYPE_NO_CONNECTION) {
            currentDialogFragment = new NoConnectionDialog();
        } else {
            switch(dialogType) {
            case DIALOG_TYPE_PROGRESS_INSTALL_DB:
                currentDialogFragment = new ProgressInstallAlert();
                break;
            case DIALOG_TYPE_PROGRESS_LOAD_CURSOR:
                currentDialogFragment = new ProgressLoadAlert();
                break;
            case DIALOG_TYPE_PROGRESS_ACTIVATION:
                currentDialogFragment = new ProgressActivationAlert();
                break;
            case DIALOG_TYPE_ACTIVATION:
                currentDialogFragment = new ActivateDialog();
                break;
            }
        }
        // Shown with the support fragment manager under an empty tag.
        currentDialogFragment.show(getSupportFragmentManager(), "");
    }
    
    public void onBackPressed() {
        // While a dialog is tracked, back never reaches the default handling.
        if(currentDialogFragment == null) {
            super.onBackPressed();
        }
    }
    
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Keys are handled only when no dialog is tracked or the key is not back.
        if(currentDialogFragment == null || keyCode != KeyEvent.KEYCODE_BACK) {
            switch(state) {
            case STATE_INIT:
                return false;
            case STATE_DOMAINS:
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    // With zero or one adapters there is no level to pop; break leaves this switch
                    // and control falls into the exit handling.
                    switch(cursorAdapterList.size()) {
                        case 0:
                        case 1:
                            break;
                        default:
                            //Adjusts path list
                            pathList.remove(pathList.size() - 1);

                            //If displaying a text block, returns to the list
                            if(displayingWebView) {
                                webTextView.clearMatches();
                                showItemList();
                                displayingWebView = false;
                            } else {
                                //Removes screen data
                                cursorAdapterList.remove(cursorAdapterList.size() - 1);
                            }
                            
                            //If it's top layer, set back to home icon
                            String path = null;
                            // An empty path means the top level, where setTitle(null) shows the
                            // logo.
                            if(pathList.size() != 0) {
                                path = pathList.get(pathList.size() - 1);
                            }
                            setTitle(path);
                            
                            //Clears filter
                            cursorAdapterList.get(cursorAdapterList.size() - 1).resetCursor();
                            
                            //Sets the adapter from the stack
                            itemList.setAdapter(cursorAdapterList.get(cursorAdapterList.size() - 1));
                            
                            //Sets the search bar visibility
                            if(cursorAdapterList.get(cursorAdapterList.size() - 1).getQueryType() == QUERY_TYPE_NEXT_DOM) {
                                removeSearchBar();
                            } else {
                                addSearchBar();
                            }
                            
                            return true;
                    }
                } 
                //Falls through to the exit handling
            case STATE_WEB:
            case STATE_INFO:
                // A press more than TIME_EXIT_INTERVAL_NS after the last hint shows the hint again
                // and restarts the window; a press inside the window goes to the default key
                // handling.
                if(keyCode == KeyEvent.KEYCODE_BACK  && (System.nanoTime() - exitAttemptT) > TIME_EXIT_INTERVAL_NS) {
                    exitAttemptT = System.nanoTime();
                    Toast.makeText(this, "Press the back button again to exit.", Toast.LENGTH_SHORT).show();
                    return true;
                } else {
                    return super.onKeyDown(keyCode, event);
                }
            }
        } 
        
        // Reached when back is pressed while a dialog is tracked; it is reported as unhandled.
        return false;
    }
      
    public boolean getSearchFieldVisibility() {
        return searchField.isShown();
    }
    
    public void addToPathList(String s) {
        pathList.add(pathList.size(), s);
    }
    
    public String getSearchText() {
        return searchField.getText().toString();
    }
    
    public void clearSearchText() {
        searchField.setText("");
    }

    public void clearWebViewSearch() {
        webTextView.clearMatches();
    }

    /**
     * Appends ">" after each entry and a final "%" for a LIKE query; for example, [A, B] gives
     * "A>B>%". An empty or null path gives "" with no "%".
     */
    public String getPath() {
        StringBuilder params = new StringBuilder();
        if(pathList != null && pathList.size() != 0) {
            for(String path: pathList) {
                params.append(path).append(">");
            }
            
            //Adds a '%' at end of string for like query
            params.append("%");
        }
        return params.toString();
    }
    
    public boolean getDisplayingWebView() {
        return displayingWebView;
    }
    
    public WebView getWebView() {
        return webTextView;
    }
    
    public DBHelper getDBHelper() {
        return dbHelper;
    }

    /**
     * Top of the adapter stack; throws IndexOutOfBoundsException if no list has been set up yet.
     */
    public LVCursorAdapter getCurrentLVCA(){
        return cursorAdapterList.get(cursorAdapterList.size() - 1);
    }

    /**
     * Always stores the new flag. Only a change from not activated to activated resets the UI,
     * which runs through runOnUiThread so the view changes happen on the UI thread whichever
     * thread calls this.
     */
    public void setActivated(boolean alreadyActivated, boolean activated) {
        this.activated = activated;
        if(activated && !alreadyActivated) {
            runOnUiThread(new ResetUI());
        }
    }
    
    /**
     * Returns to the top-level domain list: it clears the search, title, tab selection and text
     * block, cuts the stacks down to the first adapter and an empty path, and drops the activate
     * button.
     */
    private class ResetUI implements Runnable {
        @Override
        public void run() {
            //Reinitializes cursor views.
            removeSearchBar();
            dismissKeyboard();
            setTitle(null);
            deselectTabs();
            domainsButton.setSelected(true);
            showItemList();
            displayingWebView = false;
            // The first adapter is set on the list before the stack is replaced, then read back
            // from the list to seed the new one-entry stack.
            itemList.setAdapter(cursorAdapterList.get(0));
            cursorAdapterList = new ArrayList<LVCursorAdapter>();
            cursorAdapterList.add((LVCursorAdapter) itemList.getAdapter());
            pathList = new ArrayList<String>();
            if(activated) {
                removeActivateButton();
            }
        }
    }
    
    public boolean getActivated() {
        return activated;
    }

    void setActivation(Activation activation) {
        this.activation = activation;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission results are forwarded only once an Activation has been set.
        if (activation != null)
            activation.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void deselectTabs() {
        domainsButton.setSelected(false);
        infoButton.setSelected(false);
        webButton.setSelected(false);
    }

    /**
     * A null or empty value shows the logo in place of the title text.
     */
    private void setTitle(String path) {
        //Sets title bar
        if(path == null || path.equals("")) {
            titleTV.setText("");
            titleTV.setVisibility(View.INVISIBLE);
            titleLogo.setVisibility(View.VISIBLE);
        } else {
            titleTV.setText(path);
            titleLogo.setVisibility(View.INVISIBLE);
            titleTV.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns true only if the domain is in FREE_DOMAINS. Once the path has two or more entries,
     * entry 1 replaces the argument; for example, the path [A, B, C] checks B.
     */
    public boolean checkDomainPermission(String domain) {
        if(pathList.size() > 1) {
            domain = pathList.get(1);
        }
        for(String s: FREE_DOMAINS) {
            if(domain.equals(s)) {
                return true;
            }
        }
        return false;
    }

    //Displays proper views
    private void showItemList() {
        // Going back to the list restores the domains state, the saved title and any search bar
        // the list had.
        state = STATE_DOMAINS;

        setTitle(previousTitle);

        if(displayingSearchBar) {
            addSearchBar();
        }

        webTextView.setVisibility(View.INVISIBLE);
        infoViewDiv.setVisibility(View.INVISIBLE);
        websiteView.setVisibility(View.INVISIBLE);
        itemList.setVisibility(View.VISIBLE);
    }

    /**
     * True shows the text-block view only. False switches to the website tab: it saves the list
     * title if leaving the list, removes the search bar and loads the company_website string as a
     * URL.
     */
    private void showWebView(boolean textBlock) {
        if(textBlock) {
            itemList.setVisibility(View.INVISIBLE);
            infoViewDiv.setVisibility(View.INVISIBLE);
            websiteView.setVisibility(View.INVISIBLE);
            webTextView.setVisibility(View.VISIBLE);
        } else {
            //Saves the title text from when the user switches views
            if(state == STATE_DOMAINS) {
                // Saved only when leaving the list, so switching between the info and web tabs
                // keeps the list's title.
                previousTitle = (String) titleTV.getText();
            }

            state = STATE_WEB;

            setTitle(getResources().getString(R.string.company_website));

            removeSearchBar();

            itemList.setVisibility(View.INVISIBLE);
            infoViewDiv.setVisibility(View.INVISIBLE);
            webTextView.setVisibility(View.INVISIBLE);
            websiteView.setVisibility(View.VISIBLE);

            // The page is reloaded each time this tab is chosen.
            websiteView.loadUrl(getResources().getString(R.string.company_website));
            websiteView.getSettings().setBuiltInZoomControls(true);
        }
    }

    private void showInfoViewDiv() {
        //Saves the title text from when the user switches views
        if(state == STATE_DOMAINS) {
            // As with the web tab, the title is saved only when leaving the list.
            previousTitle = (String) titleTV.getText();
        }

        state = STATE_INFO;

        // The info tab uses the title bar to show the version_number string.
        setTitle("Version: " + getResources().getString(R.string.version_number));
        removeSearchBar();
        itemList.setVisibility(View.INVISIBLE);
        webTextView.setVisibility(View.INVISIBLE);
        websiteView.setVisibility(View.INVISIBLE);
        infoViewDiv.setVisibility(View.VISIBLE);
    }

    /**
     * Any view other than the domains or info button is treated as the web tab.
     */
    public void onClickTab(View v) {
        deselectTabs();
        v.setSelected(true);
        
        if(v.equals(domainsButton)) {
            showItemList();
        } else if(v.equals(infoButton)) {
            showInfoViewDiv();
        } else {
            showWebView(false);
        }
    }
    
    public void onClickActivateButton(View v) {
        // Dialogs that need the network are shown only when an active network is connected or
        // connecting; otherwise, including when there is no active network, the no-connection
        // dialog appears.
        NetworkInfo networkInfo = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
            showFragment(DIALOG_TYPE_ACTIVATION);
        } else {
            showFragment(DIALOG_TYPE_NO_CONNECTION);
        }
    }
    
    public void onClickFullAccessButton(View v) {
        // Uses the same network check as the activate button, then offers the full-access dialog.
        NetworkInfo networkInfo = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
            showFragment(DIALOG_TYPE_FULL_ACCESS);
        } else {
            showFragment(DIALOG_TYPE_NO_CONNECTION);
        }
    }
    
    public void onClickItemLayout(View v) {
        ItemLayout itemLayout = (ItemLayout) v;
        
        String query = "";

        //1 domain list; 2 subdomain keywords; 3 keywords by domain path; 4 text block
        int queryType = ASYNC_TASK_FAILED;
        
        // Maps the item's type to a query and query type. An unknown type leaves the query empty
        // and the type ASYNC_TASK_FAILED, and the task is still started.
        switch(itemLayout.getType()) {
        case ITEM_LAYOUT_TYPE_DOMAIN:
            query = S_QUERY_NEXT_DOM + S_ORDER_BY_CHILD_ORDER;
            queryType = QUERY_TYPE_NEXT_DOM;
            break;
        case ITEM_LAYOUT_TYPE_CITATION:
            query = S_QUERY_DISP_KEY + S_ORDER_BY_KEYWORD;
            queryType = QUERY_TYPE_DISPLAY_KEYWORD;
            break;
        case ITEM_LAYOUT_TYPE_KEYWORD:
            query = S_QUERY_DISP_TEXT_BLOCK;
            queryType = QUERY_TYPE_DISPLAY_TEXT_BLOCK;
            break;
        case ITEM_LAYOUT_TYPE_SHOW_ALL:
            query = S_QUERY_DISP_ALL_KEY + S_ORDER_BY_KEYWORD;
            queryType = QUERY_TYPE_DISPLAY_ALL_KEYWORDS;
            break;
        default:
            //Do nothing
            break;
        }
        new BackAsyncTask(this, queryType, itemLayout.getText(), query, itemLayout.getQueryParams()).execute((Void) null);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the keyboard's search action runs a search; other editor actions are left to the
        // default handling.
        if(actionId==EditorInfo.IME_ACTION_SEARCH) {
            search();
            return true;
        }
        return false;
    }
    
    @TargetApi(android.os.Build.VERSION_CODES.JELLY_BEAN)
    public void search() {
        // In text-block mode, matches are highlighted in the web view; in list mode, the current
        // list is refiltered, or reset when the field is empty.
        if(getDisplayingWebView()) {
            dismissKeyboard();
            
            //To deal with old API
            if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                getWebView().findAllAsync(getSearchText());
                // WebView.FindListener exists from API 16 only.
                getWebView().setFindListener(new WebView.FindListener() {
                    @Override
                    public void onFindResultReceived(int activeMatchOrdinal, int numberOfMatches, boolean isDoneCounting) {
                        // When there are no matches, earlier highlights are cleared.
                        if(numberOfMatches == 0) {
                            getWebView().clearMatches();
                        }
                        
                        try {
                            // setFindIsUp is not in the public WebView API, so it is looked up by
                            // reflection, and any failure is ignored.
                            WebView.class.getMethod("setFindIsUp", Boolean.TYPE).invoke(getWebView(), true);
                        } catch (Throwable ignored) {}
                    }
                });
            } else {
                if(getWebView().findAll(getSearchText()) == 0) {
                    getWebView().clearMatches();
                }

                try {
                    WebView.class.getMethod("setFindIsUp", Boolean.TYPE).invoke(getWebView(), true);
                }
                catch (Throwable ignored) {}
            }
        } else {
            dismissKeyboard();
            if(!getSearchText().equals("")) {
                // Parameters are the current list's query parameter, then the text wrapped in "%"
                // for a contains match; for example, "fire" becomes "%fire%".
                String[] params = new String[]{getCurrentLVCA().getQueryParam(), "%" + getSearchText() + "%"};
                setFilteredCursor(this, params);
            } else {
                // An empty search restores the unfiltered list on the UI thread.
                runOnUiThread( new Runnable() {
                        @Override
                        public void run() {
                            getCurrentLVCA().resetCursor();
                            
                        }
                });
            }
        }
    }

    /**
     * Chooses the search form of the current list's query, adding the heading clause for domains
     * or the keyword clause for keyword lists; any other type returns without starting a task.
     */
    public static void setFilteredCursor(MainActivity act, String[] params) {
        String query = "";

        switch(act.getCurrentLVCA().getQueryType()) {
        case QUERY_TYPE_NEXT_DOM:
            query = S_QUERY_NEXT_DOM + S_SEARCH_CLAUSE_HEADING + S_ORDER_BY_CHILD_ORDER;
            break;
        case QUERY_TYPE_DISPLAY_KEYWORD:
            query = S_QUERY_DISP_KEY + S_SEARCH_CLAUSE_KEY + S_ORDER_BY_KEYWORD;
            break;
        case QUERY_TYPE_DISPLAY_ALL_KEYWORDS:
            query = S_QUERY_DISP_ALL_KEY + S_SEARCH_CLAUSE_KEY + S_ORDER_BY_KEYWORD;
            break;
        default:
            //Do nothing
            return;
        }

        new BackAsyncTask(act, ASYNC_TASK_SEARCH, null, query, params).execute((Void) null);
    }
    
    public void onClickResetButton(View v) {
        // In text-block mode, reset clears both the field and the highlights.
        if(getDisplayingWebView()) {
            clearSearchText();
            clearWebViewSearch();
        } else {
            // In list mode, a press with text only empties the field; a press with an empty field
            // restores the unfiltered list.
            if(getSearchText().equals("")) {
                getCurrentLVCA().resetCursor();
            } else {
                clearSearchText();
            }
        }
    }
    
    public void cancel(View v) {
        // Closes the tracked dialog.
        clearCurrentDialogFragment();
    }
    
    public void settings(View v) {
        // Closes the dialog before opening the system wireless settings.
        cancel(v);
        startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
    }
}
