/*
 * Runs database opening, cursor queries and device activation off the UI thread, then moves the
 * activity on once the work ends. Each constructor sets the task type and, for most, posts a
 * progress dialog after TIME_DISPLAY_POP_UP_MS. That dialog appears only if a task of the same
 * kind is still running by then. The static runningTask flag lets one task run at a time across
 * all instances: onPreExecute claims it and doInBackground releases it. A task started while
 * another runs skips its work. onPostExecute clears the dialog and then acts on taskType.
 */
package com.elvizo.EHSPocketGuide;

import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

public class BackAsyncTask extends AsyncTask<Void, Void, Void> implements Constants{
    /**
     * Shared by all instances, so a second task started while one runs marks itself as not to run.
     */
    private static boolean runningTask;
    /**
     * The kind of progress dialog the pending delayed notifications may still show.
     * DIALOG_TYPE_NONE after onPostExecute stops any late one.
     */
    private static int runningTaskType;
    private String query;
    private DBHelper dbHelper;
    private String[] queryParams;
    private MainActivity mainAct;
    /**
     * Either an ASYNC_TASK_* or a QUERY_TYPE_* value; both are handled by the same switches. A
     * task whose type stays ASYNC_TASK_FAILED does no work.
     */
    private int taskType = ASYNC_TASK_FAILED;
    private String title;
    /**
     * Whether this instance claimed the gate in onPreExecute. Both doInBackground and
     * onPostExecute do their work only when it is true.
     */
    private boolean run;
    private Activation activation;

    /**
     * Each notification checks both the gate and the dialog kind, so a task that finishes within
     * the delay never shows its progress dialog.
     */
    private class ProgressInstallNotification implements Runnable {
        public void run() {
            if (BackAsyncTask.isRunningTask() && runningTaskType == DIALOG_TYPE_PROGRESS_INSTALL_DB) {
                mainAct.showFragment(DIALOG_TYPE_PROGRESS_INSTALL_DB);
            }
        }
    }

    private class ProgressLoadNotification implements Runnable {
        public void run() {
            if (BackAsyncTask.isRunningTask() && runningTaskType == DIALOG_TYPE_PROGRESS_LOAD_CURSOR) {
                mainAct.showFragment(DIALOG_TYPE_PROGRESS_LOAD_CURSOR);
            }
        }
    }

    private class ProgressActivationNotification implements Runnable {
        public void run() {
            if (BackAsyncTask.isRunningTask() && runningTaskType == DIALOG_TYPE_PROGRESS_ACTIVATION) {
                mainAct.showFragment(DIALOG_TYPE_PROGRESS_ACTIVATION);
            }
        }
    }

    /**
     * Shows the activation dialog. taskType stays ASYNC_TASK_FAILED, so if this task is executed
     * its background and completion steps do no work.
     */
    public BackAsyncTask(MainActivity mainAct) {
        this.mainAct = mainAct;
        runningTaskType = DIALOG_TYPE_ACTIVATION;
        mainAct.showFragment(DIALOG_TYPE_ACTIVATION);
    }

    /**
     * Activation with an email: the progress dialog is shown at once rather than after a delay,
     * and doInBackground will call submit.
     */
    public BackAsyncTask(MainActivity mainAct, String email) {
        this.mainAct = mainAct;
        taskType = ASYNC_TASK_ACTIVATE;
        activation = new Activation(mainAct, email);

        runningTaskType = DIALOG_TYPE_PROGRESS_ACTIVATION;
        mainAct.showFragment(DIALOG_TYPE_PROGRESS_ACTIVATION);
    }

    /**
     * With false, activation stays null, so doInBackground runs Activation.init instead of submit.
     */
    public BackAsyncTask(MainActivity mainAct, boolean installDatabase) {
        this.mainAct = mainAct;

        if (installDatabase) {
            taskType = ASYNC_TASK_LOAD_DB;
            dbHelper = mainAct.getDBHelper();
            runningTaskType = DIALOG_TYPE_PROGRESS_INSTALL_DB;
            new Handler().postDelayed(new ProgressInstallNotification(), TIME_DISPLAY_POP_UP_MS);
        }
        else {
            taskType = ASYNC_TASK_ACTIVATE;
            runningTaskType = DIALOG_TYPE_PROGRESS_ACTIVATION;
            new Handler().postDelayed(new ProgressActivationNotification(), TIME_DISPLAY_POP_UP_MS);
        }
    }

    /**
     * A cursor query. taskType selects both how query and queryParams are used and what
     * onPostExecute does with the cursor.
     */
    public BackAsyncTask(MainActivity mainAct, int taskType, String title, String query, String[] queryParams) {
        this.mainAct = mainAct;
        dbHelper = mainAct.getDBHelper();

        this.taskType = taskType;

        this.title = title;
        this.query = query;
        this.queryParams = queryParams;

        runningTaskType = DIALOG_TYPE_PROGRESS_LOAD_CURSOR;
        new Handler().postDelayed(new ProgressLoadNotification(), TIME_DISPLAY_POP_UP_MS);
    }

    public static void init() {
        runningTask = false;
    }

    @Override
    public void onPreExecute() {
        // onPreExecute runs on the UI thread, so checking and claiming the flag here happens
        // before any background work starts.
        if (runningTask) {
            run = false;
        }
        else {
            runningTask = true;
            run = true;
        }
    }

    @Override
    protected Void doInBackground(Void... params) {
        if (!run)
            return null;

        String[] cursorParams = queryParams;

        switch (taskType) {
            case ASYNC_TASK_LOAD_DB:
                try {
                    // The opened database is handed to the helper for later queries. On failure
                    // taskType becomes FAILED, so onPostExecute skips attemptStart.
                    dbHelper.setDB(dbHelper.getReadableDatabase());
                } catch (Exception e) {
                    Log.e("Database error", e.getLocalizedMessage());
                    mainAct.showFragment(DIALOG_TYPE_ERROR_DB_GENERAL);
                    taskType = ASYNC_TASK_FAILED;
                }

                break;
            case QUERY_TYPE_DISPLAY_TEXT_BLOCK:
                // The query only takes the section; the second parameter is kept for onPostExecute.
                cursorParams = new String[]{queryParams[0]};
            // Text block queries fall through to here with their shortened parameter array.
            case QUERY_TYPE_NEXT_DOM:
            case QUERY_TYPE_DISPLAY_KEYWORD:
            case QUERY_TYPE_DISPLAY_ALL_KEYWORDS:
            case ASYNC_TASK_SEARCH:
                dbHelper.setCursor(query, cursorParams);
                // Calling getCount makes the lazy cursor run its query here on the background
                // thread, rather than later on the UI thread.
                dbHelper.getCursor().getCount();

                break;
            case ASYNC_TASK_ACTIVATE:
                // An email task reports submit's result with false as the first argument; a
                // startup task reports init's result with true. Both then fall through to the
                // empty FULL_ACCESS case.
                if (activation != null)
                    mainAct.setActivated(false, activation.submit());
                else
                    mainAct.setActivated(true, Activation.init(mainAct));
            case ASYNC_TASK_FULL_ACCESS:

                break;
            default:
                taskType = ASYNC_TASK_FAILED;

                break;
        }

        // The gate is released here on the background thread, before onPostExecute runs.
        runningTask = false;
        return null;
    }

    @Override
    protected void onPostExecute(Void voidObject) {
        runningTaskType = DIALOG_TYPE_NONE;
        mainAct.clearCurrentDialogFragment();

        if (run) {
            switch (taskType) {
                case ASYNC_TASK_LOAD_DB:
                    //TODO Check that this isn't occurring too soon.
                    mainAct.attemptStart();
                    break;
                case QUERY_TYPE_NEXT_DOM:
                    // Only sections below the root are added to the path: queryParams[0] "12" is
                    // greater than "0" and is added, while "0" is not.
                    if (Integer.parseInt(queryParams[0]) > Integer.parseInt(S_MOD_PARENT_SN))
                        mainAct.addToPathList(title);

                    mainAct.initNextLayout(title, QUERY_TYPE_NEXT_DOM, queryParams[0]);
                    break;
                case QUERY_TYPE_DISPLAY_KEYWORD:
                    // An empty keyword cursor shows the no-citations dialog and stays on the
                    // current screen.
                    if (dbHelper.getCursor().getCount() == 0) {
                        mainAct.showFragment(DIALOG_TYPE_NO_CITATIONS);
                        break;
                    }

                    mainAct.addToPathList(title);
                    mainAct.initNextLayout(title, QUERY_TYPE_DISPLAY_KEYWORD, queryParams[0]);
                    break;
                case QUERY_TYPE_DISPLAY_ALL_KEYWORDS:
                    if (dbHelper.getCursor().getCount() == 0) {
                        mainAct.showFragment(DIALOG_TYPE_NO_CITATIONS);
                        break;
                    }

                    mainAct.addToPathList(title);
                    mainAct.initNextLayout(title, QUERY_TYPE_DISPLAY_ALL_KEYWORDS, queryParams[0]);
                    break;
                case QUERY_TYPE_DISPLAY_TEXT_BLOCK:
                    // An empty text block ends quietly, with no dialog and no navigation.
                    if (dbHelper.getCursor().getCount() == 0)
                        break;

                    mainAct.addToPathList(title);
                    mainAct.displayTextBlock(title, queryParams[0], queryParams[1]);
                    break;
                case ASYNC_TASK_SEARCH:
                    mainAct.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The finished search cursor replaces the one in the current list
                            // adapter.
                            mainAct.getCurrentLVCA().changeCursor(dbHelper.getCursor());
                        }
                    });
                    break;
                case ASYNC_TASK_ACTIVATE:
                    // After an email activation, its outcome dialog is shown; after a startup
                    // check, the activity retries its start.
                    if (activation != null)
                        mainAct.showFragment(activation.getResult());
                    else
                        mainAct.attemptStart();

                    break;
                case ASYNC_TASK_FULL_ACCESS:
                    mainAct.attemptStart();

                    break;
            }

        }
    }

    public static boolean isRunningTask() {
        return runningTask;
    }
}
