package gov.quavivel.queryprocess;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.e;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SearchView;
import android.widget.TextView;

import com.a.a.j;
import com.a.a.n;
import com.a.a.p;
import com.a.a.r;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import gov.quavivel.queryprocess.model.QueryParcel;
import tw.com.quariren.QUAVIVEL.R;

/**
 * Search screen that looks up clinics by keyword, lists the matches and hands the chosen one back
 * to the caller as a result; it shares queryReg and hospitalCode across every handler below.
 */
public class QueryMainSearchActivity extends e
        implements NavigationView.a_2 {

    /**
     * Registration state passed in from the caller and returned on exit; a clicked result
     * overwrites its section and clinic fields and clears the doctor and visit fields.
     */
    private QueryParcel queryReg;
    /**
     * Hospital code that picks both the fetch branch on submit and the group-name array in
     * ResultAdapter; "quavivel" is the fallback when nothing was supplied.
     */
    private String hospitalCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_query_main_search);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        a(toolbar);
        // Saved state wins over the launching intent, so a restored screen keeps the edits made
        // before it was recreated rather than the original extras.
        if (savedInstanceState != null) {
            queryReg = savedInstanceState.getParcelable("QueryRegParcelable");
        }
        // Checked separately because saved state may exist yet hold no parcel; the chain falls
        // back to intent extras and finally to an empty QueryParcel, so queryReg is never null
        // afterwards.
        if (queryReg == null) {
            queryReg = getIntent().getExtras().getParcelable("QueryRegParcelable");
            if (queryReg == null) {
                queryReg = new QueryParcel();
            }
        }
        // Uses the same "hospital" key that onSaveInstanceState and onBackPressed write, so the
        // code survives recreation and round-trips to the caller.
        if (savedInstanceState != null) {
            hospitalCode = savedInstanceState.getString("hospital");
        } else {
            hospitalCode = getIntent().getExtras().get("hospital").toString();
        }
        if (hospitalCode == null) {
            hospitalCode = "quavivel";
        }
        SearchView svQuerySearch = (SearchView) findViewById(R.id.queryMainSearchView);
        svQuerySearch.setSubmitButtonEnabled(true);
        svQuerySearch.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                // Returning false leaves typing to the SearchView's default handling; only submits
                // trigger a lookup.
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                System.out.println(query);
                try {
                    // A reachability probe runs first; when it fails, the connection-error dialog
                    // is shown and no search request is sent.
                    if (isNetworkAvailable()) {
                        List<String[]> resultSet = null;
                        if ("quavivel".equalsIgnoreCase(hospitalCode)) {
                            // Uri.encode percent-escapes the typed keyword before it is appended
                            // to the URL; get() waits for FetchTask to finish so the body can be
                            // parsed right here.
                            String content = new FetchTask().execute("http://m.hospital.example:8080/MobileWeb/register/regfindsect0.do?kw=" + Uri.encode(query)).get();
                            if (content != null && content.length() > 0) {
                                resultSet = new ArrayList<>();
                                List<String> twins = new ArrayList<>();
                                // Each response line is one record; a line is kept only if it has
                                // a comma past position 0, splits into at least 9 comma-separated
                                // fields and has a non-blank first field.
                                for (String line : content.split("\n")) {
                                    int idx = line.lastIndexOf(",");
                                    if (idx > 0) {
                                        String[] fields = line.split(",\\s*");
                                        if (fields.length >= 9) {
                                            if (fields[0].trim().length() > 0) {
                                                // 移除看診期名稱的 "上午","下午","-" 字眼
                                                fields[6] = fields[6].replaceAll("上午", "").replaceAll("下午", "").replaceAll("夜間", "").replaceAll("－", "").trim();
                                                // Rows are deduplicated on fields[5] plus the
                                                // cleaned fields[6], so after stripping, lines whose
                                                // periods read "上午Y" and "下午Y" with the same
                                                // fields[5] X both give key "XY" and only the first
                                                // is listed.
                                                if (!twins.contains(fields[5] + fields[6])) {
                                                    twins.add(fields[5] + fields[6]);
                                                    // Each row is stored as {code, name, clinic} =
                                                    // {fields[2], fields[5], fields[6]}, the order
                                                    // ResultAdapter reads back by index.
                                                    resultSet.add(new String[]{fields[2], fields[5], fields[6]});
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        } else {
                            // For any hospital code other than "quavivel" resultSet stays null, so
                            // the no-result dialog below is always shown.
                            getResources();
                        }
                        // Returning true on a non-empty list tells the SearchView the submit was
                        // handled; a fresh adapter and layout manager are attached on every
                        // search.
                        if (resultSet != null && resultSet.size() > 0) {
                            ResultAdapter adapter = new ResultAdapter(resultSet);
                            RecyclerView rvList = (RecyclerView) findViewById(R.id.queryMainSearchListView);
                            LinearLayoutManager lm = new LinearLayoutManager(QueryMainSearchActivity.this);
                            lm.b(1); // vertical orientation
                            rvList.setLayoutManager(lm);
                            rvList.setAdapter(adapter);
                            return true;
                        } else {
                            // The no-result dialog puts the typed query into its message; pressing
                            // its button closes the whole activity, not just the dialog.
                            AlertDialog alert = new AlertDialog.Builder(QueryMainSearchActivity.this)
                                    .setTitle("查無看診醫師")
                                    .setMessage(query + "醫師連續28天內無可預約診間！")
                                    .setIcon(android.R.drawable.ic_dialog_alert)
                                    .setPositiveButton("確定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            finish();
                                        }
                                    }).create();
                            alert.show();
                        }
                        // Reached after the no-result dialog; false leaves the SearchView's own
                        // submit handling in place.
                        return false;
                    } else {
                        AlertDialog alert = new AlertDialog.Builder(QueryMainSearchActivity.this)
                                .setTitle("網路連線異常")
                                .setMessage("網路連線異常，請確認網路連線後重新啟動")
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .setPositiveButton("確定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        finish();
                                    }
                                }).create();
                        alert.show();
                        return false;
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                }
                return false;
            }
        });
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        android.support.v7.app.b mDrawerToggle = new android.support.v7.app.b(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(mDrawerToggle);
        mDrawerToggle.a();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        // Navigation selections are delivered to this activity's a(MenuItem) override.
        navigationView.setNavigationItemSelectedListener(this);

    }

    @Override
    public void onBackPressed() {

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // If drawer.g(START) is true, only drawer.f(START) is called and the activity stays open;
        // otherwise the current state is returned to the caller.
        if (drawer.g(Gravity.START)) {
            drawer.f(Gravity.START);
        } else {
            Intent intent = getIntent();
            Bundle bundle = intent.getExtras();
            // The launching intent's own extras are reused, so any other keys the caller passed go
            // back unchanged alongside the updated parcel and hospital code.
            bundle.putParcelable("QueryRegParcelable", queryReg);
            bundle.putString("hospital", hospitalCode);
            intent.putExtras(bundle);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.query_main_search, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed here but triggers no action.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean a(MenuItem item) {
        // Handle navigation view item clicks here.
        finish();
        int id = item.getItemId();
        if (id == R.id.nav_camera) {
            Intent intent = new Intent(QueryMainSearchActivity.this, QueryRegMainActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("hospital",hospitalCode);
            // The "action" extra tells the target screen which mode to open in: "query" here and
            // "find" for patient info.
            bundle.putString("action","query");
            intent.putExtras(bundle);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
        } else if (id == R.id.nav_gallery) {
            Intent intent = new Intent(QueryMainSearchActivity.this, PatientInfoMainActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("hospital",hospitalCode);
            bundle.putString("action","find");
            intent.putExtras(bundle);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // NO_HISTORY keeps the patient-info screen out of the back stack once the user leaves
            // it.
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
        } else if (id == R.id.nav_slideshow) {
            Intent intent = new Intent(QueryMainSearchActivity.this, ProgressMainActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("hospital",hospitalCode);
            intent.putExtras(bundle);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
        } else if (id == R.id.nav_quit) {
            // Quit goes back to MainActivity with CLEAR_TOP and passes only the hospital code; the
            // registration parcel is not carried along.
            finish();
            Intent intent = new Intent(QueryMainSearchActivity.this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            Bundle bundle = new Bundle();
            bundle.putString("hospital", hospitalCode);
            intent.putExtras(bundle);
            startActivity(intent);
        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The drawer is handled after every branch, including unmatched ids, and true marks the
        // item as handled.
        drawer.f(Gravity.START);
        return true;
    }

    /**
     * Reports online only when the system has an active network and a probe page returns a
     * non-empty body; any failure along the way gives false.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        if (ni != null && ni.isConnectedOrConnecting()) {
            try {
                // The anonymous task is run with get(), so the caller waits up to the client's
                // 3000 ms timeouts for the probe body.
                String content = new AsyncTask<String,Integer,String>(){

                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                    }

                    @Override
                    protected String doInBackground(String... voids) {
                        return fetchText(voids);
                    }

                    @Override
                    protected void onPostExecute(String s) {
                        handleResult(s);
                    }

                    @Override
                    protected void onProgressUpdate(Integer[] values) {
                        reportProgress(values);
                    }

                    protected String fetchText(String... vv) {
                        String rv = null;
                        n cleint = new n();
                        cleint.b(3000, TimeUnit.MILLISECONDS);
                        cleint.a(3000,TimeUnit.MILLISECONDS);
                        // The first argument is the URL; any further arguments are read in
                        // name/value pairs, e.g. {url, "a", "1", "b", "2"} adds a=1 and b=2 as
                        // form fields.
                        p.a_2 builder = new p.a_2().a(vv[0]);
                        if (vv.length > 1) {
                            j formBuilder = new j();
                            for (int i = 1; i < vv.length; i += 2) {
                                formBuilder.a(vv[i], vv[i + 1]);
                            }
                            builder.a(formBuilder.a());
                        }
                        try {
                            r response = cleint.a(builder.a()).a();
                            // The body is kept only when response.c() is below 300; otherwise, and
                            // on IOException, null is returned and the probe counts as offline.
                            rv = response.c() < 300? response.g().e(): null;
                        } catch (IOException ex) {}
                        return rv;
                    }

                    protected void handleResult(String text) {
                    }

                    protected void reportProgress(Integer[] values) {
                        super.onProgressUpdate(values);
                    }
                }.execute("http://m.hospital.example/work_old.html").get();

                // Only a non-null, non-empty body counts as reachable; interruptions and execution
                // failures drop through to false.
                return content != null && content.length() > 0;
            } catch (InterruptedException iex) {

            } catch (ExecutionException eex) {

            }
        }
        return false;
    }

    /**
     * Background fetch for the search request; its result is consumed through get() in
     * onQueryTextSubmit, so handleResult does nothing.
     */
    public class FetchTask extends AsyncTask<String, Integer, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... voids) {
            return fetchText(voids);
        }

        @Override
        protected void onPostExecute(String text) {
            handleResult(text);
        }

        @Override
        protected void onProgressUpdate(Integer[] values) {
            reportProgress(values);
        }

        /**
         * Builds the request the same way as the probe task, but keeps the body whatever
         * response.c() returns; only an IOException yields null, which the caller treats as no
         * results.
         */
        protected String fetchText(String... vv) {
            String rv = null;
            com.a.a.n cleint = new com.a.a.n();
            cleint.b(3000, TimeUnit.MILLISECONDS);
            cleint.a(3000,TimeUnit.MILLISECONDS);
            com.a.a.p.a_2 builder = new com.a.a.p.a_2().a(vv[0]);
            if (vv.length > 1) {
                j formBuilder = new j();
                for (int i = 1; i < vv.length; i += 2) {
                    formBuilder.a(vv[i], vv[i + 1]);
                }
                builder.a(formBuilder.a());
            }
            try {
                r response = cleint.a(builder.a()).a();
                rv = response.g().e();
            } catch (IOException ex) {}
            return rv;
        }

        protected void handleResult(String text) {
        }

        protected void reportProgress(Integer[] values) {
            super.onProgressUpdate(values);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Uses the same keys as onSaveInstanceState; renaming one side without the other would
        // drop the state on recreation.
        queryReg = savedInstanceState.getParcelable("QueryRegParcelable");
        hospitalCode = savedInstanceState.getString("hospital");
    }
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("QueryRegParcelable", queryReg);
        outState.putString("hospital",hospitalCode);
    }

    /**
     * Shows the deduplicated {code, name, clinic} rows and, on click, writes the chosen one into
     * queryReg and returns it to the caller.
     */
    public class ResultAdapter extends RecyclerView.a_2<ResultAdapter.MenuViewHolder> {

        private List<String[]> rows;

        private String[] groupNames;


        public ResultAdapter(List<String[]> rows) {
            Resources res = getResources();
            // The array name is built from the hospital code, e.g. "queryMainGroup_quavivel";
            // index 1 is used for that code and index 0 for all others.
            this.groupNames = res.getStringArray(res.getIdentifier("queryMainGroup_" + hospitalCode, "array", getPackageName()));
            this.rows = rows;
        }

        @Override
        public MenuViewHolder b(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.query_regdivdoc_itemmenunamelayout, parent, false);
            return new MenuViewHolder(view);
        }

        @Override
        public void a(MenuViewHolder holder, final int position) {
            MenuViewHolder menuHolder = (MenuViewHolder) holder;
            String[] nodes = rows.get(position);

            // Title, subtitle and code views show row indexes 1, 2 and 0, matching the order the
            // rows were built in onQueryTextSubmit.
            menuHolder.titleView.setText(rows.get(position)[1].trim());
            menuHolder.subtitleView.setText(rows.get(position)[2].trim());
            menuHolder.codeView.setText(rows.get(position)[0].trim());

            holder.a.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if ("quavivel".equalsIgnoreCase(hospitalCode)) {
                        queryReg.setGroupIndex(1);
                        queryReg.setGroupName(groupNames[1]);
                        // A code longer than two characters is expanded into three variants with
                        // 0, 1 and 2 in place of its first character, e.g. "A12" becomes
                        // "012,112,212"; shorter codes are stored unchanged.
                        if (rows.get(position)[0].trim().length() > 2) {
                            String code = rows.get(position)[0].trim().substring(1);
                            queryReg.setSectCode("0" + code + "," + "1" + code + "," + "2" + code);
                        } else {
                            queryReg.setSectCode(rows.get(position)[0].trim());
                        }
                    } else {
                        queryReg.setGroupIndex(0);
                        queryReg.setGroupName(groupNames[0]);
                        queryReg.setSectCode(rows.get(position)[0].trim());
                    }
                    queryReg.setClinicName(rows.get(position)[2].trim());
                    queryReg.setSectName(rows.get(position)[1].trim());
                    // Doctor, date, time, period, room and registration number are cleared so no
                    // earlier choice survives a change of section.
                    queryReg.setDoctorCode(null);
                    queryReg.setDoctorName(null);
                    queryReg.setVisitDate(null);
                    queryReg.setVisitTime(0L);
                    queryReg.setVisitPeriod(null);
                    queryReg.setRoomNo(null);
                    queryReg.setRegNo(null);

                    Intent intent = getIntent();
                    Bundle bundle = intent.getExtras();
                    bundle.putParcelable("QueryRegParcelable", queryReg);
                    bundle.putString("hospital",hospitalCode);
                    intent.putExtras(bundle);
                    setResult(Activity.RESULT_OK, intent);
                    // The launching intent is returned with RESULT_OK as in onBackPressed, so the
                    // caller reads both paths the same way.
                    finish();
                }
            });


            holder.a.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // Returning true consumes the long press, so it triggers nothing and is not
                    // treated as a click.
                    return true;
                }
            });
        }

        @Override
        public int a() {
            // Item count is the list size; the list is fixed for the adapter's life, since each
            // search creates a new adapter.
            return rows.size();
        }

        public class MenuViewHolder extends RecyclerView.w {

            public TextView titleView;
            public TextView subtitleView;
            public TextView codeView;
            public TextView rawView;

            /**
             * All four views are looked up once per holder so binding avoids repeated findViewById
             * calls.
             */
            public MenuViewHolder(View itemView) {
                super(itemView);
                titleView = (TextView) itemView.findViewById(R.id.menuName);
                subtitleView = (TextView) itemView.findViewById(R.id.imageTextView);
                codeView = (TextView) itemView.findViewById(R.id.textSect);
                rawView = (TextView) itemView.findViewById(R.id.textRaw);
            }
        }
    }
}
