/*
 * Holds the constants shared by the classes that implement this interface. They include
 * dimensions, timings, the database file name, SQL queries and fragments, and the remote endpoint
 * addresses. There are also column indexes, integer codes for background tasks and dialogs,
 * permission request codes, and the FREE_DOMAINS list of domain headings.
 */
package com.elvizo.EHSPocketGuide;

import android.graphics.Color;

public interface Constants {
    // Dimensions
    int DIM_HEIGHT_TV = 100;
    int DIM_HEIGHT_FILLER_V = 3;
    int DIM_SIZE_TEXT = 20;

    // IDs
    int ID_SEARCH_ET = 1;


    // Colors
    int COLOR_GREEN = Color.rgb(0, 150, 0);

    // Constants
    long TIME_SPLASH_SCREEN_DELAY_MS = 1000;
    long TIME_EXIT_INTERVAL_NS = 3000000000L; //3000000000L nanoseconds is 3 seconds.
    /**
     * Delay before BackAsyncTask shows a progress dialog, so tasks finishing within 250 ms show
     * none.
     */
    long TIME_DISPLAY_POP_UP_MS = 250;
    String S_DB_NAME = "dakota.db";
    /**
     * File that Activation writes "true" or "false" to.
     */
    String S_PATH_AUTHORIZATION_FILE = "authorization";
    String S_UTF_8 = "UTF-8";
    String S_MAIN_TITLE = "Modules";
    String S_PRODUCT_ID = "dakotaEHSAuthorizedSubscription";
    String S_CONTENT_TYPE = "application/x-www-form-urlencoded";
    /**
     * Serial number of the root parent. BackAsyncTask compares queryParams[0] with it as integers.
     */
    String S_MOD_PARENT_SN = "0";
    /**
     * Clause fragments end with a space so they can be appended to a query and still form valid
     * SQL.
     */
    String S_ORDER_BY_CHILD_ORDER = "order by childorder ";
    String S_ORDER_BY_KEYWORD = "order by keyword ";
    String S_SITE_AUTHENTICATE_MOBILE_DEVICE = "https://portal.vendor.example/SaaS/Mobile/AuthenticateMobileDevice.aspx";
    String S_SITE_ADD_DEVICE = "https://portal.vendor.example/SaaS/Mobile/AddDevice.aspx";
    String S_SEARCH_CLAUSE_HEADING = "and ds.heading like ? ";
    String S_SEARCH_CLAUSE_KEY = "and rgk.keyword like ? ";


    // Query strings
    String S_QUERY_VERSION = "select versionid from version ";
    String S_QUERY_CHECK_FOR_CHILDREN = "select heading from domainstructure where parentSN = ? ";
    /**
     * The "_id" alias gives the cursor the "_id" column that Android cursor adapters require.
     */
    String S_QUERY_NEXT_DOM = "select heading,domainsn as _id,childorder from domainstructure as ds where parentSN = ? ";
    String S_QUERY_DISP_KEY = "select keyword,sectionSN,dr.referenceSN as _id from drlink as dr inner join rgkeyword as rgk on dr.referenceSN = rgk.referenceSN  where domainSN = ? ";
    /**
     * domainpath is matched with LIKE, so the caller supplies any wildcards in the parameter.
     */
    String S_QUERY_DISP_ALL_KEY = "select distinct rgk.keyword,rgk.sectionSN,dr.referenceSN as _id from domainstructure as ds inner join drlink as dr on ds.domainSN = dr.domainSN inner join rgkeyword as rgk on dr.referenceSN = rgk.referenceSN  where domainpath like ? ";
    String S_QUERY_DISP_TEXT_BLOCK = "select textblock from rgsectionhtml where sectionSN = ? ";

    // Column constants
    int COL_DS_HEADING = 0;
    int COL_DS_DOM_SN = 1;
    /**
     * Indexes follow the select order of the keyword queries: keyword 0, sectionSN 1, referenceSN
     * as _id 2.
     */
    int COL_RGSH_KEYWORD = 0;
    int COL_RGSH_SEC_SN = 1;
    int COL_RGSH_REF_SN = 2;

    // Types of background asynctasks
    int ASYNC_TASK_FAILED = -1;
    int ASYNC_TASK_LOAD_DB = 0;
    int QUERY_TYPE_NEXT_DOM = 1;
    int QUERY_TYPE_DISPLAY_KEYWORD = 2;
    int QUERY_TYPE_DISPLAY_ALL_KEYWORDS = 3;
    int QUERY_TYPE_DISPLAY_TEXT_BLOCK = 4;
    int ASYNC_TASK_SEARCH = 5;
    int ASYNC_TASK_ACTIVATE = 6;
    int ASYNC_TASK_FULL_ACCESS = 7;

    int ITEM_LAYOUT_TYPE_DOMAIN = 1;
    int ITEM_LAYOUT_TYPE_CITATION = 2;
    int ITEM_LAYOUT_TYPE_KEYWORD = 3;
    int ITEM_LAYOUT_TYPE_SHOW_ALL = 4;
    int MIN_TABLET_DIAGONAL_INCHES = 7;

    /**
     * The two request codes must differ so that Activation.onRequestPermissionsResult can tell the
     * answers apart.
     */
    int RC_PERMISSION_WRITE_EXTERNAL_STORAGE = 313;
    int RC_PERMISSION_READ_PHONE_STATE = 314;

    // types of dialogs and non-asyncTask fragments
    int DIALOG_TYPE_ERROR_DB_GENERAL = 10;
    int DIALOG_TYPE_ERROR_DB_VERSION = 11;
    int DIALOG_TYPE_PROGRESS_INSTALL_DB = 20;
    int DIALOG_TYPE_PROGRESS_LOAD_CURSOR = 21;
    int DIALOG_TYPE_PROGRESS_ACTIVATION = 22;
    int DIALOG_TYPE_NO_CONNECTION = 50;
    int DIALOG_TYPE_NO_CITATIONS = 30;
    int DIALOG_TYPE_FULL_ACCESS = 35;
    int DIALOG_TYPE_ACTIVATION = 40;
    int DIALOG_TYPE_ACTIVATED = 41;
    int DIALOG_TYPE_ACTIVATION_FAILED_LOGIN = 42;
    int DIALOG_TYPE_ACTIVATION_FAILED_DEVICE_LIMIT = 43;
    int DIALOG_TYPE_ACTIVATION_FAILED_CONNECTION = 44;
    int DIALOG_TYPE_NONE = 0;

    // Access
    String[] FREE_DOMAINS = {"Water Quality", "Solid and Hazardous Waste", "Worker Safety",
    "NPDES - Storm Water", "Small Quantity Generators", "Confined Space Entry"};
}
