/*
 * Fetches each supported hospital's list of clinic and queue sections during onCreate, files the
 * rows into static per-tab maps, and shows them as tabbed expandable lists in a ViewPager2. A
 * hospital key, taken from saved state, from arguments or from the default "quavivel", selects
 * both the request shape and the parsing rules. The outer fragment owns the pager, the tab layout
 * and the options menu. Each PlaceholderFragment page reads the shared static maps and the
 * phonetic menu item's check state to choose between name grouping and stroke grouping. Tapping a
 * row opens ProgressDetailActivity with the hospital, area, section code and name.
 */
package tw.com.quariren.QUAVIVEL;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BaseBundle;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.SimpleExpandableListAdapter;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tw.com.quariren.QUAVIVEL.oauth.OAuthParcelable;
import tw.com.quariren.QUAVIVEL.rx.service.WebAsyncExecutor;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.core.view.MenuProvider;
import androidx.lifecycle.Lifecycle;

import unnamed.LabelFormatUtils;

public class ProgressMainBFragment extends Fragment {

    /**
     * Created in onCreateView for this fragment and bound to the pager there; the refresh listener
     * sets it on the pager again.
     */
    private FragmentStateAdapter mFragmentStateAdapter;
    /**
     * Static so that PlaceholderFragment pages, a static nested class, can reach the pager and tab
     * layout for their TabLayoutMediator. Each onCreateView replaces both, so they refer to the
     * most recently created view.
     */
    private static ViewPager2 mViewPager;
    private static TabLayout tabLayout;

    /**
     * The ordering toggle from the options menu, kept statically across menu and fragment
     * re-creation. Pages treat a null item or a checked item as a request for phoneticArrays, and
     * an unchecked item as a request for strokeArrays.
     */
    private static MenuItem menuItem;
    private NavigationView navigationView;

    /**
     * One map per entry of fragmentNames, indexed by tab number. Each map goes from a group title,
     * compared without case, to the rows of that group. A row is a four-string array of section
     * code, group, stroke field and display name. Rows whose fields from index 2 onward match
     * without case count as one row, so only the first is kept.
     */
    private static TreeMap<String, TreeSet<String[]>>[] phoneticArrays;
    /**
     * strokeArrays has the same layout as phoneticArrays, but each map is keyed by the integer
     * parsed from row[2]. Only the quavivel branch fills it. Every other branch sets it to null, and
     * that null is what disables the phonetic menu toggle.
     */
    private static TreeMap<Integer, TreeSet<String[]>>[] strokeArrays;
    /**
     * Hospital key set in onCreate. It is compared with equalsIgnoreCase everywhere to select the
     * request, the parsing, the tab count and the tab titles.
     */
    private static String hospital;

    private OAuthParcelable oauthParcelable;

    /**
     * Created in onCreate with per-hospital construction arguments and closed in onDestroy. Its
     * post and get return the response body as a String, and callers treat a null or empty body as
     * a failed connection.
     */
    private WebAsyncExecutor webExecutor;

    /**
     * Set in onCreateView; the menu handler calls it after every selection so the pager rebinds
     * its pages.
     */
    private FragmentRefreshListener fragmentRefreshListener;

    /**
     * Fallback base addresses keyed by hospital key, filled once by the static block. A string
     * resource named "hospitalURL_" plus the key takes precedence over this map in every branch
     * that looks up a resource.
     */
    public static HashMap<String, String> hospitalURLMap = new HashMap<String, String>();

    /**
     * Static accessors used from the anonymous menu and listener classes, which reach the instance
     * through ProgressMainBFragment.this.
     */
    public static FragmentRefreshListener refreshListenerOf(ProgressMainBFragment fragment) {
        return fragment.fragmentRefreshListener;
    }

    public static FragmentStateAdapter fragmentAdapterOf(ProgressMainBFragment fragment) {
        return fragment.mFragmentStateAdapter;
    }

    /**
     * fragmentNames supplies the titles for data indexes. fragmentTabNames selects quavivel's
     * mode: a first entry of "其他叫號" means the pager shows only data index 3.
     */
    public static String[] getFragmentNames() {
        return fragmentNames;
    }

    public static String[] getFragmentTabNames() {
        return fragmentTabNames;
    }

    /**
     * Default titles for data indexes 0 to 6. onCreate may replace them from saved state or from
     * arguments, and falls back to the same seven titles when neither supplies them. The array
     * length also sets how many per-tab maps every parser allocates.
     */
    private static String[] fragmentNames = new String[] {"上午診", "下午診", "夜間診", "其他叫號", "抽血叫號", "領藥窗口", "排檢進度"};

    /**
     * Null until onCreate or setFragmentTabNames assigns it. Pages and tab titles read its first
     * entry to choose quavivel's mode, so it must be set before any page or title is built.
     */
    private static String[] fragmentTabNames;

    public static String getHospital() {
        return hospital;
    }

    public static ViewPager2 getViewPager() {
        return mViewPager;
    }

    public static MenuItem getMenuItem() {
        return menuItem;
    }

    /**
     * Both getters return raw TreeMap arrays, so callers cast each value to TreeSet<String[]>
     * themselves.
     */
    public static TreeMap[] getPhoneticArrays() {
        return phoneticArrays;
    }

    public static TreeMap[] getStrokeArrays() {
        return strokeArrays;
    }

    /**
     * Called by the menu handler to switch quavivel between its timed tabs and the single "其他叫號"
     * tab.
     */
    public static void setFragmentTabNames(String[] fragmentTabNames) {
        ProgressMainBFragment.fragmentTabNames = fragmentTabNames;
    }

    public static void setMenuItem(MenuItem menuItem) {
        ProgressMainBFragment.menuItem = menuItem;
    }

    public FragmentRefreshListener getFragmentRefreshListener(){
        return this.fragmentRefreshListener;
    }

    public static TabLayout getTabLayout() {
        return tabLayout;
    }

    /**
     * Callback that rebinds the pager after the menu changes the tab names or the ordering toggle.
     */
    public interface FragmentRefreshListener{
        void onRefresh();
    }

    static {
        // Keys are the hospital values that onCreate compares against when it chooses a branch.
        hospitalURLMap.put("quavivel", "https://mobile.hospital-one.example:6443/MobileWeb");
        hospitalURLMap.put("tyvh", "https://clinic.hospital-two.example/MSTrans/api/GetCall");
        hospitalURLMap.put("vhct", "https://webreg.hospital-three.example:443/RegServices");
        hospitalURLMap.put("vhyl", "https://webreg.hospital-four.example:443/RegServices");
        hospitalURLMap.put("ysvh", "https://service.hospital-five.example/webreg/RegServices");
        hospitalURLMap.put("vhtt", "https://webreg.hospital-six.example:443/RegServices");
        hospitalURLMap.put("savh", "https://service.hospital-seven.example/webreg/RegServices");
        hospitalURLMap.put("flvh", "https://webreg.hospital-eight.example:443/RegServices");
        hospitalURLMap.put("gandau", "https://www.hospital-nine.example:443/IdxGp3/webreg/appws");
    }

    /**
     * Reports connectivity through getActiveNetworkInfo. A null result, as with no active network,
     * counts as offline, and a network that is connected or still connecting counts as online. It
     * needs an attached activity to obtain the system service.
     */
    public boolean isOnline() {
        ConnectivityManager connMgr = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        if(networkInfo != null && networkInfo.isConnectedOrConnecting()) return true;
        else return false;
    }

    public ProgressMainBFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On re-creation the values come from the bundle written by onSaveInstanceState; otherwise
        // they come from the fragment arguments. Either source may leave a field null, and the
        // defaults below fill it.
        if(savedInstanceState != null){
            if(ProgressMainBFragment.menuItem != null) {
                // The static item outlives the previous instance, so its check state is reset from
                // the saved flag. Bundle.getBoolean returns false when the flag was never written.
                ProgressMainBFragment.menuItem.setChecked(savedInstanceState.getBoolean("menuPhonetic"));
                // strokeArrays is null for every hospital except quavivel, so stroke ordering cannot
                // be selected there.
                if(ProgressMainBFragment.strokeArrays == null) ProgressMainBFragment.menuItem.setEnabled(false);
            }

            hospital = savedInstanceState.getString("hospital");

            // These assignments go through this but write the static fields, so every instance and
            // every page sees the restored names.
            this.fragmentNames = savedInstanceState.getStringArray("fragmentNames");
            this.fragmentTabNames = savedInstanceState.getStringArray("fragmentTabNames");

        }else {
            // Each key is read only when it is present, so a missing key leaves the static value
            // as it was, possibly from an earlier instance.
            BaseBundle argBundle = getArguments();
            if (argBundle != null && argBundle.containsKey("hospital"))
                this.hospital = argBundle.getString("hospital");
            if (argBundle != null && argBundle.containsKey("fragmentNames"))
                this.fragmentNames = argBundle.getStringArray("fragmentNames");
            if (argBundle != null && argBundle.containsKey("fragmentTabNames"))
                this.fragmentTabNames = argBundle.getStringArray("fragmentTabNames");
        }

        // Default hospital when neither saved state nor arguments supplied one; every later branch
        // depends on this being non-null.
        if(this.hospital == null) this.hospital = "quavivel";

        if(this.fragmentNames == null) this.fragmentNames = new String[] {"上午診", "下午診", "夜間診", "其他叫號", "抽血叫號", "領藥窗口", "排檢進度"};

        // Both lists default to the same seven titles. Because fragmentTabNames then starts with
        // "上午診", quavivel starts in its timed-tab mode.
        if(this.fragmentTabNames == null) this.fragmentTabNames = new String[] {"上午診", "下午診", "夜間診", "其他叫號", "抽血叫號", "領藥窗口", "排檢進度"};

        // Executor construction depends on the hospital. vhyl, vhtt, flvh and tyvh pass 15000,
        // 15000 and true; gandau passes 5 * 1000 twice and true. Every other key, including vhct,
        // savh, ysvh, tyvhNEW and quavivel, uses the no-argument constructor.
        if("vhyl".equalsIgnoreCase(this.hospital) || "vhtt".equalsIgnoreCase(this.hospital) || "flvh".equalsIgnoreCase(this.hospital)) {
            webExecutor = new WebAsyncExecutor(15000, 15000, true);
        }else if("tyvh".equalsIgnoreCase(this.hospital)) {
            webExecutor = new WebAsyncExecutor(15000, 15000, true);
        }else if("gandau".equalsIgnoreCase(this.hospital)) {
            webExecutor = new WebAsyncExecutor(5 * 1000, 5 * 1000, true);
        }else {
            webExecutor = new WebAsyncExecutor();
        }

        // All loading happens here, before the view exists. Most branches replace the static maps
        // only after a non-empty response, while savh and ysvh clear them before requesting. When
        // the device is offline nothing is loaded and a dialog finishes the activity, so any
        // existing static maps stay as they were.
        if(isOnline()) {
            if("quavivel".equalsIgnoreCase(this.hospital)) {
                // getIdentifier returns 0 when no string resource hospitalURL_quavivel exists, and
                // that selects the static map entry instead. The same lookup pattern recurs in
                // every branch, each time with its own path suffix.
                int resourceId = getResources().getIdentifier("hospitalURL_" + this.hospital, "string", "tw.com.quariren.QUAVIVEL");
                String apiURL = "";
                if(resourceId>0)
                    apiURL = getResources().getString(resourceId) + "/group";
                else
                    apiURL = hospitalURLMap.get(this.hospital) + "/group";
                // The quavivel response is plain text with one row per line. Each row has
                // comma-separated fields: tab digit, group, stroke count, name.
                String atomicResource = webExecutor.post(apiURL, null);
                if(atomicResource != null && atomicResource.length()>0) {
                    // Both per-tab arrays are sized by fragmentNames, so the tab digit at the
                    // start of each row must stay below that length. The phonetic maps sort group
                    // titles without case, and the stroke maps sort the integer counts in
                    // ascending order.
                    phoneticArrays = new TreeMap[fragmentNames.length];
                    strokeArrays = new TreeMap[fragmentNames.length];
                    for(int afi=0;afi<fragmentNames.length;afi++) {
                        phoneticArrays[afi] = new TreeMap<String, TreeSet<String[]>>(new Comparator<String>() {
                            @Override
                            public int compare(String o1, String o2) {
                                return String.CASE_INSENSITIVE_ORDER.compare(o1, o2);
                            }
                        }); // 不分大小寫
                        strokeArrays[afi] = new TreeMap<Integer, TreeSet<String[]>>();
                    }
                    // Splitting on "\n" and then removing "\r" from each line handles both
                    // line-ending styles.
                    String[] lines = atomicResource.split("\n");
                    for (String line : lines) {
                        // Skips any line with no comma, or whose last comma is at index 0, such as
                        // an empty line or ",x".
                        if (line.lastIndexOf(",") <= 0) continue;
                        // Fields are split on a comma plus any whitespace after it. Example: "1,
                        // GrpA, 7, NameB" becomes ["1", "GrpA", "7", "NameB"]. Rows with fewer
                        // than four fields are dropped, and any extra fields stay in the array and
                        // take part in the row comparator.
                        String[] elements = line.replace("\r", "").split(",\\s*");
                        if (elements.length < 4) continue;
                        // 0上午, 1下午, 2夜間, 3其他
                        if (elements[1].trim().length() <= 0) continue;

                        // Tabs 0 to 2 group rows by the second field; any other tab groups them by
                        // the display name. In the example, tab 1 files the row under "GrpA",
                        // while "3, GrpA, 7, NameB" would create a group titled "NameB" in tab 3.
                        String grpName = elements[3];
                        // 0(上午), 1(下午), 2(夜間)有Default group
                        if (elements[0].charAt(0) - '0' == 0 || elements[0].charAt(0) - '0' == 1 || elements[0].charAt(0) - '0' == 2)
                            grpName = elements[1];

                        // The tab index is the first character of the first field minus '0', so
                        // "1" gives 1 and "3X" gives 3. Each new group gets a TreeSet whose
                        // comparator looks only at index 2 and up. Two rows with the same stroke
                        // field and name are therefore one entry even when their codes differ.
                        if (!phoneticArrays[elements[0].charAt(0) - '0'].containsKey(grpName)) {
                            phoneticArrays[elements[0].charAt(0) - '0'].put(grpName, new TreeSet<String[]>(new Comparator<String[]>() {
                                public int compare(String[] o1, String[] o2) {
                                    int result = 0;

                                    for (int i = 2; i < o1.length; i++) {
                                        result = String.CASE_INSENSITIVE_ORDER.compare(o1[i], o2[i]);
                                        if (result != 0) {
                                            return result;
                                        }
                                    }

                                    return result;
                                }
                            }));
                        }
                        // The same row array is added to the phonetic and the stroke structures,
                        // so both views share the row objects.
                        phoneticArrays[elements[0].charAt(0) - '0'].get(grpName).add(elements);

                        // Integer.valueOf throws NumberFormatException for a non-numeric third
                        // field, and nothing in this method catches it, so the stroke field must
                        // be digits in every server row.
                        if (!strokeArrays[elements[0].charAt(0) - '0'].containsKey(Integer.valueOf(elements[2]))) {
                            strokeArrays[elements[0].charAt(0) - '0'].put(Integer.valueOf(elements[2]), new TreeSet<String[]>(new Comparator<String[]>() {
                                @Override
                                public int compare(String[] o1, String[] o2) {
                                    int result = 0;

                                    for (int i = 2; i < o1.length; i++) {
                                        result = String.CASE_INSENSITIVE_ORDER.compare(o1[i], o2[i]);
                                        if (result != 0) {
                                            return result;
                                        }
                                    }

                                    return result;
                                }
                            }));
                        }
                        // For the example row, stroke group 7 of tab 1 receives it. Stroke groups
                        // sort by count, so group 7 appears before group 12 even though "12" sorts
                        // first as text.
                        strokeArrays[elements[0].charAt(0) - '0'].get(Integer.valueOf(elements[2])).add(elements);
                    }

                    // fixed entries of the "other" tab; stroke groups are created only when missing
                    phoneticArrays[3].put("門診抽血", new TreeSet<String[]>(new Comparator<String[]>() {
                        @Override
                        public int compare(String[] o1, String[] o2) {
                            int result = 0;

                            for (int i = 2; i < o1.length; i++) {
                                result = String.CASE_INSENSITIVE_ORDER.compare(o1[i], o2[i]);
                                if (result != 0) {
                                    return result;
                                }
                            }

                            return result;
                        }
                    }));
                    // The put just before replaces any server group of the same title in tab 3, so
                    // this fixed row becomes the only content of that group in the phonetic view.
                    phoneticArrays[3].get("門診抽血").add(new String[]{"OR1", "門診抽血", "門診抽血", "門診抽血"});
                    // Stroke groups are created only when missing, so the fixed rows join any
                    // server rows already filed under count 9. Their stroke field is text rather
                    // than digits, which affects the group title built in loadListView.
                    if(!strokeArrays[3].containsKey(9)) {
                        strokeArrays[3].put(9, new TreeSet<String[]>(new Comparator<String[]>() {
                            @Override
                            public int compare(String[] o1, String[] o2) {
                                int result = 0;

                                for (int i = 2; i < o1.length; i++) {
                                    result = String.CASE_INSENSITIVE_ORDER.compare(o1[i], o2[i]);
                                    if (result != 0) {
                                        return result;
                                    }
                                }

                                return result;
                            }
                        }));
                    }
                    strokeArrays[3].get(9).add(new String[]{"OR1", "門診抽血", "門診抽血", "門診抽血"});
                    phoneticArrays[3].put("門診化學治療", new TreeSet<String[]>(new Comparator<String[]>() {
                        @Override
                        public int compare(String[] o1, String[] o2) {
                            int result = 0;

                            for (int i = 2; i < o1.length; i++) {
                                result = String.CASE_INSENSITIVE_ORDER.compare(o1[i], o2[i]);
                                if (result != 0) {
                                    return result;
                                }
                            }

                            return result;
                        }
                    }));
                    // The two rows share the third field and differ only in the fourth, so the
                    // comparator keeps both as separate entries.
                    phoneticArrays[3].get("門診化學治療").add(new String[]{"TR1", "門診化學治療", "門診化學治療", "門診化療報到"});
                    phoneticArrays[3].get("門診化學治療").add(new String[]{"TR2", "門診化學治療", "門診化學治療", "門診化療治療"});
                    // Count 8 may or may not already exist from the server rows. Once this check
                    // creates it, the later checks for 8 find it present, and the injection and
                    // X-ray rows join the same set.
                    if(!strokeArrays[3].containsKey(8)) {
                        strokeArrays[3].put(8, new TreeSet<String[]>(new Comparator<String[]>() {
                            @Override
                            public int compare(String[] o1, String[] o2) {
                                int result = 0;

                                for (int i = 2; i < o1.length; i++) {
                                    result = String.CASE_INSENSITIVE_ORDER.compare(o1[i], o2[i]);
                                    if (result != 0) {
                                        return result;
                                    }
                                }

                                return result;
                            }
                        }));
                    }
                    strokeArrays[3].get(8).add(new String[]{"TR1", "門診化學治療", "門診化學治療", "門診化療報到"});
                    strokeArrays[3].get(8).add(new String[]{"TR2", "門診化學治療", "門診化學治療", "門診化療治療"});
                    phoneticArrays[3].put("門診注射", new TreeSet<String[]>(new Comparator<String[]>() {
                        @Override
                        public int compare(String[] o1, String[] o2) {
                            int result = 0;

                            for (int i = 2; i < o1.length; i++) {
                                result = String.CASE_INSENSITIVE_ORDER.compare(o1[i], o2[i]);
                                if (result != 0) {
                                    return result;
                                }
                            }

                            return result;
                        }
                    }));
                    phoneticArrays[3].get("門診注射").add(new String[]{"NTR", "門診注射", "門診注射", "門診注射"});
                    if(!strokeArrays[3].containsKey(8)) {
                        strokeArrays[3].put(8, new TreeSet<String[]>(new Comparator<String[]>() {
                            @Override
                            public int compare(String[] o1, String[] o2) {
                                int result = 0;

                                for (int i = 2; i < o1.length; i++) {
                                    result = String.CASE_INSENSITIVE_ORDER.compare(o1[i], o2[i]);
                                    if (result != 0) {
                                        return result;
                                    }
                                }

                                return result;
                            }
                        }));
                    }
                    strokeArrays[3].get(8).add(new String[]{"NTR", "門診注射", "門診注射", "門診注射"});
                    phoneticArrays[3].put("領藥窗口", new TreeSet<String[]>(new Comparator<String[]>() {
                        @Override
                        public int compare(String[] o1, String[] o2) {
                            int result = 0;

                            for (int i = 2; i < o1.length; i++) {
                                result = String.CASE_INSENSITIVE_ORDER.compare(o1[i], o2[i]);
                                if (result != 0) {
                                    return result;
                                }
                            }

                            return result;
                        }
                    }));
                    // The six fixed rows differ in the fourth field, so all six stay. Within the
                    // group they sort by that field without case, not by their codes.
                    phoneticArrays[3].get("領藥窗口").add(new String[]{"DR3", "領藥窗口", "領藥窗口", "三門診藥局"});
                    phoneticArrays[3].get("領藥窗口").add(new String[]{"DRC", "領藥窗口", "領藥窗口", "中正二樓藥局"});
                    phoneticArrays[3].get("領藥窗口").add(new String[]{"DRD", "領藥窗口", "領藥窗口", "大我藥局"});
                    phoneticArrays[3].get("領藥窗口").add(new String[]{"DRE", "領藥窗口", "領藥窗口", "急診藥局"});
                    phoneticArrays[3].get("領藥窗口").add(new String[]{"DRN", "領藥窗口", "領藥窗口", "神經再生藥局"});
                    phoneticArrays[3].get("領藥窗口").add(new String[]{"DRT", "領藥窗口", "領藥窗口", "中藥局"});
                    if(!strokeArrays[3].containsKey(14)) {
                        strokeArrays[3].put(14, new TreeSet<String[]>(new Comparator<String[]>() {
                            @Override
                            public int compare(String[] o1, String[] o2) {
                                int result = 0;

                                for (int i = 2; i < o1.length; i++) {
                                    result = String.CASE_INSENSITIVE_ORDER.compare(o1[i], o2[i]);
                                    if (result != 0) {
                                        return result;
                                    }
                                }

                                return result;
                            }
                        }));
                    }
                    strokeArrays[3].get(14).add(new String[]{"DR3", "領藥窗口", "領藥窗口", "三門診藥局"});
                    strokeArrays[3].get(14).add(new String[]{"DRC", "領藥窗口", "領藥窗口", "中正二樓藥局"});
                    strokeArrays[3].get(14).add(new String[]{"DRD", "領藥窗口", "領藥窗口", "大我藥局"});
                    strokeArrays[3].get(14).add(new String[]{"DRE", "領藥窗口", "領藥窗口", "急診藥局"});
                    strokeArrays[3].get(14).add(new String[]{"DRN", "領藥窗口", "領藥窗口", "神經再生藥局"});
                    strokeArrays[3].get(14).add(new String[]{"DRT", "領藥窗口", "領藥窗口", "中藥局"});
                    phoneticArrays[3].put("放射線部", new TreeSet<String[]>(new Comparator<String[]>() {
                        @Override
                        public int compare(String[] o1, String[] o2) {
                            int result = 0;

                            for (int i = 2; i < o1.length; i++) {
                                result = String.CASE_INSENSITIVE_ORDER.compare(o1[i], o2[i]);
                                if (result != 0) {
                                    return result;
                                }
                            }

                            return result;
                        }
                    }));
                    // Fixed groups are TreeMap keys like any server group, so they appear among
                    // the server groups of tab 3 in case-insensitive title order.
                    phoneticArrays[3].get("放射線部").add(new String[]{"R00", "三門診Ｘ光", "三門診Ｘ光", "三門診Ｘ光"});
                    phoneticArrays[3].get("放射線部").add(new String[]{"R01", "中正樓Ｘ光", "中正樓Ｘ光", "中正樓Ｘ光"});
                    if(!strokeArrays[3].containsKey(8)) {
                        strokeArrays[3].put(8, new TreeSet<String[]>(new Comparator<String[]>() {
                            @Override
                            public int compare(String[] o1, String[] o2) {
                                int result = 0;

                                for (int i = 2; i < o1.length; i++) {
                                    result = String.CASE_INSENSITIVE_ORDER.compare(o1[i], o2[i]);
                                    if (result != 0) {
                                        return result;
                                    }
                                }

                                return result;
                            }
                        }));
                    }
                    strokeArrays[3].get(8).add(new String[]{"R00", "三門診Ｘ光", "三門診Ｘ光", "三門診Ｘ光"});
                    strokeArrays[3].get(8).add(new String[]{"R01", "中正樓Ｘ光", "中正樓Ｘ光", "中正樓Ｘ光"});
                    phoneticArrays[3].put("胃腸科檢查室", new TreeSet<String[]>(new Comparator<String[]>() {
                        @Override
                        public int compare(String[] o1, String[] o2) {
                            int result = 0;

                            for (int i = 2; i < o1.length; i++) {
                                result = String.CASE_INSENSITIVE_ORDER.compare(o1[i], o2[i]);
                                if (result != 0) {
                                    return result;
                                }
                            }

                            return result;
                        }
                    }));
                    phoneticArrays[3].get("胃腸科檢查室").add(new String[]{"GI1", "胃腸科檢查室", "胃腸科檢查室", "胃腸科上午檢查"});
                    phoneticArrays[3].get("胃腸科檢查室").add(new String[]{"GI2", "胃腸科檢查室", "胃腸科檢查室", "胃腸科下午檢查"});
                    if(!strokeArrays[3].containsKey(9)) {
                        strokeArrays[3].put(9, new TreeSet<String[]>(new Comparator<String[]>() {
                            @Override
                            public int compare(String[] o1, String[] o2) {
                                int result = 0;

                                for (int i = 2; i < o1.length; i++) {
                                    result = String.CASE_INSENSITIVE_ORDER.compare(o1[i], o2[i]);
                                    if (result != 0) {
                                        return result;
                                    }
                                }

                                return result;
                            }
                        }));
                    }
                    strokeArrays[3].get(9).add(new String[]{"GI1", "胃腸科檢查室", "胃腸科檢查室", "胃腸科上午檢查"});
                    strokeArrays[3].get(9).add(new String[]{"GI2", "胃腸科檢查室", "胃腸科檢查室", "胃腸科下午檢查"});
                }else {
                    // A null or empty body shows a dialog whose only button finishes the hosting
                    // activity. The static maps are left as they were.
                    AlertDialog.Builder errorDlg = new AlertDialog.Builder(getContext());
                    LabelFormatUtils.buildAlert(errorDlg, "", "連線失敗無法取得資料。", android.R.drawable.ic_dialog_alert)
                    .setPositiveButton("確定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            getActivity().finish();
                        }
                        }).create().show();
                }
            }else if("tyvh".equalsIgnoreCase(this.hospital)) {
                // tyvh posts to a fixed address with the same base as its map entry, without the
                // resource lookup the other branches use.
                String atomicResource = webExecutor.post("https://clinic.hospital-two.example/MSTrans/api/GetCall", null);
                // Removes the XML string wrapper element and its closing tag, leaving the inner
                // text for the JSON steps below. A null body stays null and falls through to the
                // failure dialog.
                if(atomicResource != null)
                    atomicResource = atomicResource.replace("<string xmlns=\"http://schemas.microsoft.com/2003/10/Serialization/\">", "").replace("</string>", "");
                if(atomicResource != null && atomicResource.length()>0) {
                    try {
                        // The arrays are replaced before parsing, so a JSONException later leaves
                        // them partly filled while the dialog is shown. Setting strokeArrays to
                        // null makes onCreateMenu disable the ordering item.
                        phoneticArrays = new TreeMap[fragmentNames.length];
                        strokeArrays = null;
                        for (int afi = 0; afi < fragmentNames.length; afi++) {
                            phoneticArrays[afi] = new TreeMap<String, TreeSet<String[]>>(new Comparator<String>() {
                                @Override
                                public int compare(String o1, String o2) {
                                    return String.CASE_INSENSITIVE_ORDER.compare(o1, o2);
                                }
                            }); // 不分大小寫
                        }

                        // Removes every backslash, then turns a quote before '[' into '[' and a
                        // quote before ']' into ']', so that an array sent as an escaped JSON
                        // string can be parsed by JSONArray.
                        atomicResource = atomicResource.replaceAll("\\\\", "");
                        atomicResource = atomicResource.replaceAll("\"\\[", "[");
                        atomicResource = atomicResource.replaceAll("\"\\]", "]");
                        JSONArray jsonArray = new JSONArray(atomicResource);
                        ArrayList<String> sumMap = new ArrayList<String>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            String[] elements = new String[4];
                            // The "0" prefix files every department into tab 0 under the single
                            // group "今日科診", with "0" as stroke field and DEPTNAME as display name.
                            // Because the comparator ignores the code, two departments with the
                            // same DEPTNAME collapse into one row.
                            elements[0] = "0" + jsonArray.getJSONObject(i).getString("DEPTCODE");
                            elements[1] = "今日科診";
                            elements[2] = "0";
                            elements[3] = jsonArray.getJSONObject(i).getString("DEPTNAME");
                            if (elements[1].trim().length() <= 0) continue;

                            if (!phoneticArrays[elements[0].charAt(0) - '0'].containsKey(elements[1])) {
                                phoneticArrays[elements[0].charAt(0) - '0'].put(elements[1], new TreeSet<String[]>(new Comparator<String[]>() {
                                    public int compare(String[] o1, String[] o2) {
                                        int result = 0;

                                        for (int i = 2; i < o1.length; i++) {
                                            result = String.CASE_INSENSITIVE_ORDER.compare(o1[i], o2[i]);
                                            if (result != 0) {
                                                return result;
                                            }
                                        }

                                        return result;
                                    }
                                }));
                            }

                            if (!sumMap.contains(elements.toString())) {
                                phoneticArrays[elements[0].charAt(0) - '0'].get(elements[1]).add(elements);
                                sumMap.add(elements.toString());
                            }
                        }
                    } catch (JSONException jex) {
                        AlertDialog.Builder errorDlg = new AlertDialog.Builder(getContext());
                        LabelFormatUtils.buildAlert(errorDlg, "", "連線失敗無法取得資料。", android.R.drawable.ic_dialog_alert)
                        .setPositiveButton("確定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                        getActivity().finish();
                            }
                        }).create().show();
                    }
                }else {
                    AlertDialog.Builder errorDlg = new AlertDialog.Builder(getContext());
                    LabelFormatUtils.buildAlert(errorDlg, "", "連線失敗無法取得資料。", android.R.drawable.ic_dialog_alert)
                    .setPositiveButton("確定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            getActivity().finish();
                        }
                        }).create().show();
                }
            }else if("tyvhNEW".equalsIgnoreCase(this.hospital)) {
                // tyvhNEW makes two requests: a section list that fills two lookup maps, then the
                // queue numbers. Its key does not equal "tyvh", so the tyvh-specific tab count and
                // titles do not apply and the pager shows 3 tabs, with all data in tab 0.
                Map<String, String> hospOPDSectionNmcMap = new HashMap<String, String>();
                Map<String, String> hospOPDSectionToNmcMap = new HashMap<String, String>();
                int resourceId = getResources().getIdentifier("hospitalURL_" + this.hospital, "string", "tw.com.quariren.QUAVIVEL");
                String apiURL = "";
                if(resourceId>0)
                    apiURL = getResources().getString(resourceId) + "/GetOPDSection.ashx?HOSPAREA=1";
                else
                    apiURL = hospitalURLMap.get(this.hospital) + "/GetOPDSection.ashx?HOSPAREA=1";
                String atomicResource = webExecutor.post(apiURL, null);
                if(atomicResource != null && atomicResource.length()>0) {
                    try {
                        // An SRESULT other than "true" leaves both lookup maps empty, and then
                        // every queue row fails the filter below, which leaves tab 0 empty.
                        JSONObject jsonObj = new JSONObject(atomicResource);
                        if ("true".equalsIgnoreCase(jsonObj.getString("SRESULT"))) {
                            JSONArray jsonSectionArray = jsonObj.getJSONArray("RECORDS");
                            for (int i = 0; i < jsonSectionArray.length(); i++) {
                                // The two maps go in opposite directions: hospOPDSectionNmcMap
                                // from SECTIONNMC to OPDSECTION, and hospOPDSectionToNmcMap from
                                // OPDSECTION to SECTIONNMC.
                                hospOPDSectionNmcMap.put("" + jsonSectionArray.getJSONObject(i).getString("SECTIONNMC"), "" + jsonSectionArray.getJSONObject(i).getString("OPDSECTION"));
                                hospOPDSectionToNmcMap.put("" + jsonSectionArray.getJSONObject(i).getString("OPDSECTION"), "" + jsonSectionArray.getJSONObject(i).getString("SECTIONNMC"));
                            }
                        }
                        // 拿號碼資訊
                        apiURL = "";
                        if(resourceId>0)
                            apiURL = getResources().getString(resourceId) + "/GetQueueNum.ashx?HOSPAREA=1";
                        else
                            apiURL = hospitalURLMap.get(this.hospital) + "/GetQueueNum.ashx?HOSPAREA=1";
                        atomicResource = webExecutor.post(apiURL, null);
                        if (atomicResource != null && atomicResource.length() > 0) {
                            // The static arrays are replaced only once the queue request returns a
                            // non-empty body. A null or empty second response keeps the earlier
                            // data and shows no dialog.
                            phoneticArrays = new TreeMap[fragmentNames.length];
                            strokeArrays = null;
                            for (int afi = 0; afi < fragmentNames.length; afi++) {
                                phoneticArrays[afi] = new TreeMap<String, TreeSet<String[]>>(new Comparator<String>() {
                                    @Override
                                    public int compare(String o1, String o2) {
                                        return String.CASE_INSENSITIVE_ORDER.compare(o1, o2);
                                    }
                                }); // 不分大小寫
                            }

                            jsonObj = new JSONObject(atomicResource);
                            if ("true".equalsIgnoreCase(jsonObj.getString("SRESULT"))) {
                                JSONArray jsonArray = jsonObj.getJSONArray("RECORDS");
                                ArrayList<String> sumMap = new ArrayList<String>();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    // A row is kept only when its OPDSECTION is a key of
                                    // hospOPDSectionNmcMap. elements[0] becomes "0" plus the
                                    // mapped value, so every kept row goes to tab 0 under "今日科診",
                                    // with OPDSECTION as display name.
                                    if(!hospOPDSectionNmcMap.containsKey(jsonArray.getJSONObject(i).getString("OPDSECTION"))) continue;

                                    String[] elements = new String[4];
                                    elements[0] = "0" + (hospOPDSectionNmcMap.containsKey(jsonArray.getJSONObject(i).getString("OPDSECTION")) ? hospOPDSectionNmcMap.get(jsonArray.getJSONObject(i).getString("OPDSECTION")) : jsonArray.getJSONObject(i).getString("OPDSECTION"));
                                    elements[1] = "今日科診";
                                    elements[2] = "0";
                                    elements[3] = jsonArray.getJSONObject(i).getString("OPDSECTION");
                                    if (elements[1].trim().length() <= 0) continue;

                                    if (!phoneticArrays[elements[0].charAt(0) - '0'].containsKey(elements[1])) {
                                        phoneticArrays[elements[0].charAt(0) - '0'].put(elements[1], new TreeSet<String[]>(new Comparator<String[]>() {
                                            public int compare(String[] o1, String[] o2) {
                                                int result = 0;

                                                for (int i = 2; i < o1.length; i++) {
                                                    result = String.CASE_INSENSITIVE_ORDER.compare(o1[i], o2[i]);
                                                    if (result != 0) {
                                                        return result;
                                                    }
                                                }

                                                return result;
                                            }
                                        }));
                                    }

                                    if (!sumMap.contains(elements.toString())) {
                                        phoneticArrays[elements[0].charAt(0) - '0'].get(elements[1]).add(elements);
                                        sumMap.add(elements.toString());
                                    }
                                }
                            }
                        }
                    } catch (JSONException jex) {
                        AlertDialog.Builder errorDlg = new AlertDialog.Builder(getContext());
                        LabelFormatUtils.buildAlert(errorDlg, "", "連線失敗無法取得資料。", android.R.drawable.ic_dialog_alert)
                        .setPositiveButton("確定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                getActivity().finish();
                            }
                        }).create().show();
                    }
                }else {
                    AlertDialog.Builder errorDlg = new AlertDialog.Builder(getContext());
                    LabelFormatUtils.buildAlert(errorDlg, "", "連線失敗無法取得資料。", android.R.drawable.ic_dialog_alert)
                    .setPositiveButton("確定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            getActivity().finish();
                        }
                        }).create().show();
                }
            }else if("vhct".equalsIgnoreCase(this.hospital) || "vhyl".equalsIgnoreCase(this.hospital) || "vhtt".equalsIgnoreCase(this.hospital) || "flvh".equalsIgnoreCase(this.hospital)) {
                // vhct and the three keys grouped with it fetch sections with get and queue
                // numbers with post, then split the rows into tabs by their time flag.
                int resourceId = getResources().getIdentifier("hospitalURL_" + this.hospital, "string", "tw.com.quariren.QUAVIVEL");
                String apiURL = "";
                Map<String, String> hospOPDSectionNmcMap = new HashMap<String, String>();
                Map<String, String> hospOPDSectionToNmcMap = new HashMap<String, String>();
                if(resourceId>0)
                    apiURL = getResources().getString(resourceId) + "/GetOPDSection.ashx?HOSPAREA=1";
                else
                    apiURL = hospitalURLMap.get(this.hospital) + "/GetOPDSection.ashx?HOSPAREA=1";
                String atomicResource = webExecutor.get(apiURL);
                if(atomicResource != null && atomicResource.length()>0) {
                    try {
                        JSONObject jsonObj = new JSONObject(atomicResource);
                        // As in the tyvhNEW branch, a failed section result leaves the maps empty,
                        // so no queue row passes the filter and every tab shows the no-data row.
                        if("true".equalsIgnoreCase(jsonObj.getString("SRESULT"))) {
                            JSONArray jsonSectionArray = jsonObj.getJSONArray("RECORDS");
                            for (int i = 0; i < jsonSectionArray.length(); i++) {
                                hospOPDSectionNmcMap.put("" + jsonSectionArray.getJSONObject(i).getString("SECTIONNMC"), "" + jsonSectionArray.getJSONObject(i).getString("OPDSECTION"));
                                hospOPDSectionToNmcMap.put("" + jsonSectionArray.getJSONObject(i).getString("OPDSECTION"), "" + jsonSectionArray.getJSONObject(i).getString("SECTIONNMC"));
                            }
                        }
                        // 拿號碼資訊
                        apiURL = "";
                        if(resourceId>0)
                            apiURL = getResources().getString(resourceId) + "/GetQueueNum.ashx?HOSPAREA=1";
                        else
                            apiURL = hospitalURLMap.get(this.hospital) + "/GetQueueNum.ashx?HOSPAREA=1";
                        atomicResource = webExecutor.post(apiURL, null);
                        if(atomicResource != null && atomicResource.length()>0) {
                            // Reached only after a non-empty queue response; a null or empty one
                            // keeps the previous static data without a dialog.
                            phoneticArrays = new TreeMap[fragmentNames.length];
                            strokeArrays = null;
                            for (int afi = 0; afi < fragmentNames.length; afi++) {
                                phoneticArrays[afi] = new TreeMap<String, TreeSet<String[]>>(new Comparator<String>() {
                                    @Override
                                    public int compare(String o1, String o2) {
                                        return String.CASE_INSENSITIVE_ORDER.compare(o1, o2);
                                    }
                                }); // 不分大小寫
                            }

                            jsonObj = new JSONObject(atomicResource);
                            if("true".equalsIgnoreCase(jsonObj.getString("SRESULT"))) {
                                JSONArray jsonArray = jsonObj.getJSONArray("RECORDS");
                                ArrayList<String> sumMap = new ArrayList<String>();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    if(!hospOPDSectionNmcMap.containsKey(jsonArray.getJSONObject(i).getString("OPDSECTION"))) continue;

                                    String[] elements = new String[4];
                                    // OPDTIMEFLAG picks the tab and the group: "A" goes to tab 0
                                    // under "上午", "P" to tab 1 under "下午", "N" to tab 2 under
                                    // "夜間". Any other flag leaves the group empty, so the check
                                    // below skips the row before the "-" prefix is used as an
                                    // index. Example: flag "p" matches "P" without case and lands
                                    // in tab 1.
                                    if("A".equalsIgnoreCase(jsonArray.getJSONObject(i).getString("OPDTIMEFLAG"))) {
                                        elements[0] = "0";
                                        elements[1] = "上午";
                                    }else if("P".equalsIgnoreCase(jsonArray.getJSONObject(i).getString("OPDTIMEFLAG"))) {
                                        elements[0] = "1";
                                        elements[1] = "下午";
                                    }else if("N".equalsIgnoreCase(jsonArray.getJSONObject(i).getString("OPDTIMEFLAG"))) {
                                        elements[0] = "2";
                                        elements[1] = "夜間";
                                    }else {
                                        elements[0] = "-";
                                        elements[1] = "";
                                    }
                                    // The code after the tab digit comes from
                                    // hospOPDSectionNmcMap. The filter at the top of the loop
                                    // ensures the key is present, so the map value is the one
                                    // used.
                                    elements[0] = elements[0] + (hospOPDSectionNmcMap.containsKey(jsonArray.getJSONObject(i).getString("OPDSECTION")) ? hospOPDSectionNmcMap.get(jsonArray.getJSONObject(i).getString("OPDSECTION")) : jsonArray.getJSONObject(i).getString("OPDSECTION"));
                                    elements[2] = "0";
                                    elements[3] = jsonArray.getJSONObject(i).getString("OPDSECTION");
                                    if (elements[1].trim().length() <= 0) continue;

                                    if (!phoneticArrays[elements[0].charAt(0) - '0'].containsKey(elements[1])) {
                                        phoneticArrays[elements[0].charAt(0) - '0'].put(elements[1], new TreeSet<String[]>(new Comparator<String[]>() {
                                            public int compare(String[] o1, String[] o2) {
                                                int result = 0;

                                                for (int i = 2; i < o1.length; i++) {
                                                    result = String.CASE_INSENSITIVE_ORDER.compare(o1[i], o2[i]);
                                                    if (result != 0) {
                                                        return result;
                                                    }
                                                }

                                                return result;
                                            }
                                        }));
                                    }

                                    if (!sumMap.contains(elements.toString())) {
                                        phoneticArrays[elements[0].charAt(0) - '0'].get(elements[1]).add(elements);
                                        sumMap.add(elements.toString());
                                    }
                                }
                            }
                        }
                    }catch(JSONException jex) {
                        AlertDialog.Builder errorDlg = new AlertDialog.Builder(getContext());
                        LabelFormatUtils.buildAlert(errorDlg, "", "連線失敗無法取得資料。", android.R.drawable.ic_dialog_alert)
                        .setPositiveButton("確定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                getActivity().finish();
                            }
                        }).create().show();
                    }
                }else {
                    AlertDialog.Builder errorDlg = new AlertDialog.Builder(getContext());
                    LabelFormatUtils.buildAlert(errorDlg, "", "連線失敗無法取得資料。", android.R.drawable.ic_dialog_alert)
                    .setPositiveButton("確定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            getActivity().finish();
                        }
                    }).create().show();
                }
            }else if("savh".equalsIgnoreCase(this.hospital) || "ysvh".equalsIgnoreCase(this.hospital)) {
                int resourceId = getResources().getIdentifier("hospitalURL_" + this.hospital, "string", "tw.com.quariren.QUAVIVEL");
                Map<String, String> hospOPDSectionNmcMap = new HashMap<String, String>();
                Map<String, String> hospOPDSectionToNmcMap = new HashMap<String, String>();
                // savh and ysvh clear the static arrays before any request and then fill them
                // across two hospital areas. The lookup maps sit outside the loop and collect
                // entries from both areas, while sumMap starts empty for each area.
                phoneticArrays = new TreeMap[fragmentNames.length];
                strokeArrays = null;
                for (int afi = 0; afi < fragmentNames.length; afi++) {
                    phoneticArrays[afi] = new TreeMap<String, TreeSet<String[]>>(new Comparator<String>() {
                        @Override
                        public int compare(String o1, String o2) {
                            return String.CASE_INSENSITIVE_ORDER.compare(o1, o2);
                        }
                    }); // 不分大小寫
                }
                // hospital areas 1 and 2
                for(int hp = 1;hp<=2;hp++) {
                    String apiURL = "";
                    if (resourceId > 0)
                        apiURL = getResources().getString(resourceId) + "/GetOPDSection.ashx?HOSPAREA=" + hp;
                    else
                        apiURL = hospitalURLMap.get(this.hospital) + "/GetOPDSection.ashx?HOSPAREA=" + hp;
                    // A failure in area 1 shows the finishing dialog, but the loop still goes on
                    // to request area 2, so two dialogs can appear.
                    String atomicResource = webExecutor.get(apiURL);
                    if (atomicResource != null && atomicResource.length() > 0) {
                        try {
                            JSONObject jsonObj = new JSONObject(atomicResource);
                            if ("true".equalsIgnoreCase(jsonObj.getString("SRESULT"))) {
                                JSONArray jsonSectionArray = jsonObj.getJSONArray("RECORDS");
                                for (int i = 0; i < jsonSectionArray.length(); i++) {
                                    hospOPDSectionNmcMap.put("" + jsonSectionArray.getJSONObject(i).getString("SECTIONNMC"), "" + jsonSectionArray.getJSONObject(i).getString("OPDSECTION"));
                                    hospOPDSectionToNmcMap.put("" + jsonSectionArray.getJSONObject(i).getString("OPDSECTION"), "" + jsonSectionArray.getJSONObject(i).getString("SECTIONNMC"));
                                }
                            }
                            // 拿號碼資訊
                            apiURL = "";
                            if (resourceId > 0)
                                apiURL = getResources().getString(resourceId) + "/GetQueueNum.ashx?HOSPAREA=" + hp;
                            else
                                apiURL = hospitalURLMap.get(this.hospital) + "/GetQueueNum.ashx?HOSPAREA=" + hp;
                            atomicResource = webExecutor.post(apiURL, null);
                            if (atomicResource != null && atomicResource.length() > 0) {
                                jsonObj = new JSONObject(atomicResource);
                                if ("true".equalsIgnoreCase(jsonObj.getString("SRESULT"))) {
                                    JSONArray jsonArray = jsonObj.getJSONArray("RECORDS");
                                    ArrayList<String> sumMap = new ArrayList<String>();
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        if (!hospOPDSectionNmcMap.containsKey(jsonArray.getJSONObject(i).getString("OPDSECTION")))
                                            continue;

                                        String[] elements = new String[4];
                                        String topicName = "";
                                        // The time flag picks only the tab digit here: "A" is 0,
                                        // "P" is 1, "N" is 2, and anything else is "-".
                                        if ("A".equalsIgnoreCase(jsonArray.getJSONObject(i).getString("OPDTIMEFLAG"))) {
                                            elements[0] = "0";
                                        } else if ("P".equalsIgnoreCase(jsonArray.getJSONObject(i).getString("OPDTIMEFLAG"))) {
                                            elements[0] = "1";
                                        } else if ("N".equalsIgnoreCase(jsonArray.getJSONObject(i).getString("OPDTIMEFLAG"))) {
                                            elements[0] = "2";
                                        } else {
                                            elements[0] = "-";
                                        }
                                        // The group comes from the area, not the time flag.
                                        // Morning, afternoon and night rows of one area therefore
                                        // share a title within each tab, and a row of any other
                                        // flag ("-", no tab) is skipped.
                                        if (hp == 1) topicName = "院本部";
                                        else if (hp == 2) topicName = "市區門診";
                                        // As in the vhct branch, the filter above ensures the map
                                        // holds this OPDSECTION, so the mapped value follows the
                                        // tab digit.
                                        elements[0] = elements[0] + (hospOPDSectionNmcMap.containsKey(jsonArray.getJSONObject(i).getString("OPDSECTION")) ? hospOPDSectionNmcMap.get(jsonArray.getJSONObject(i).getString("OPDSECTION")) : jsonArray.getJSONObject(i).getString("OPDSECTION"));
                                        elements[1] = topicName;
                                        elements[2] = "0";
                                        elements[3] = jsonArray.getJSONObject(i).getString("OPDSECTION");
                                        // A "-" prefix has to be rejected explicitly here, because
                                        // the group title comes from the area and is never empty
                                        // for areas 1 and 2.
                                        if (elements[1].trim().length() <= 0 || elements[0].startsWith("-")) continue;

                                        if (!phoneticArrays[elements[0].charAt(0) - '0'].containsKey(elements[1])) {
                                            phoneticArrays[elements[0].charAt(0) - '0'].put(elements[1], new TreeSet<String[]>(new Comparator<String[]>() {
                                                public int compare(String[] o1, String[] o2) {
                                                    int result = 0;

                                                    for (int i = 2; i < o1.length; i++) {
                                                        result = String.CASE_INSENSITIVE_ORDER.compare(o1[i], o2[i]);
                                                        if (result != 0) {
                                                            return result;
                                                        }
                                                    }

                                                    return result;
                                                }
                                            }));
                                        }

                                        if (!sumMap.contains(elements.toString())) {
                                            phoneticArrays[elements[0].charAt(0) - '0'].get(elements[1]).add(elements);
                                            sumMap.add(elements.toString());
                                        }
                                    }
                                }
                            }
                        } catch (JSONException jex) {
                            AlertDialog.Builder errorDlg = new AlertDialog.Builder(getContext());
                            LabelFormatUtils.buildAlert(errorDlg, "", "連線失敗無法取得資料。", android.R.drawable.ic_dialog_alert)
                            .setPositiveButton("確定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    getActivity().finish();
                                }
                            }).create().show();
                        }
                    } else {
                        AlertDialog.Builder errorDlg = new AlertDialog.Builder(getContext());
                        LabelFormatUtils.buildAlert(errorDlg, "", "連線失敗無法取得資料。", android.R.drawable.ic_dialog_alert)
                        .setPositiveButton("確定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                getActivity().finish();
                            }
                        }).create().show();
                    }
                }
            }else if("gandau".equalsIgnoreCase(this.hospital)) {
                // gandau sends only the queue request. OPDSECTION goes straight into the code
                // after the tab digit, and OPDSECTIONNAME becomes the display name.
                int resourceId = getResources().getIdentifier("hospitalURL_" + this.hospital, "string", "tw.com.quariren.QUAVIVEL");
                String apiURL = "";
                if(resourceId>0)
                    apiURL = getResources().getString(resourceId) + "/GetQueueNum.ashx?HOSPAREA=1";
                else
                    apiURL = hospitalURLMap.get(this.hospital) + "/GetQueueNum.ashx?HOSPAREA=1";
                String atomicResource = webExecutor.post(apiURL, null);
                if(atomicResource != null && atomicResource.length()>0) {
                    try {
                        phoneticArrays = new TreeMap[fragmentNames.length];
                        strokeArrays = null;
                        for (int afi = 0; afi < fragmentNames.length; afi++) {
                            phoneticArrays[afi] = new TreeMap<String, TreeSet<String[]>>(new Comparator<String>() {
                                @Override
                                public int compare(String o1, String o2) {
                                    return String.CASE_INSENSITIVE_ORDER.compare(o1, o2);
                                }
                            });
                        }
                        JSONObject jsonObj = new JSONObject(atomicResource);
                        if ("true".equalsIgnoreCase(jsonObj.getString("SRESULT"))) {
                            JSONArray jsonArray = jsonObj.getJSONArray("RECORDS");
                            ArrayList<String> sumMap = new ArrayList<String>();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                String[] elements = new String[4];
                                String topicName = "";
                                // The time flag picks both the tab and the group title, as in the
                                // vhct branch. An unknown flag leaves the title empty, so the row
                                // is skipped before its "-" prefix is used as an index.
                                if ("A".equalsIgnoreCase(jsonArray.getJSONObject(i).getString("OPDTIMEFLAG"))) {
                                    elements[0] = "0";
                                    topicName = "上午";
                                } else if ("P".equalsIgnoreCase(jsonArray.getJSONObject(i).getString("OPDTIMEFLAG"))) {
                                    elements[0] = "1";
                                    topicName = "下午";
                                } else if ("N".equalsIgnoreCase(jsonArray.getJSONObject(i).getString("OPDTIMEFLAG"))) {
                                    elements[0] = "2";
                                    topicName = "夜間";
                                } else {
                                    elements[0] = "-";
                                    topicName = "";
                                }
                                elements[0] = elements[0] + jsonArray.getJSONObject(i).getString("OPDSECTION");
                                elements[1] = topicName;
                                elements[2] = "0";
                                elements[3] = jsonArray.getJSONObject(i).getString("OPDSECTIONNAME");
                                if (elements[1].trim().length() <= 0) continue;

                                if (!phoneticArrays[elements[0].charAt(0) - '0'].containsKey(elements[1])) {
                                    phoneticArrays[elements[0].charAt(0) - '0'].put(elements[1], new TreeSet<String[]>(new Comparator<String[]>() {
                                        public int compare(String[] o1, String[] o2) {
                                            int result = 0;

                                            for (int i = 2; i < o1.length; i++) {
                                                result = String.CASE_INSENSITIVE_ORDER.compare(o1[i], o2[i]);
                                                if (result != 0) {
                                                    return result;
                                                }
                                            }

                                            return result;
                                        }
                                    }));
                                }

                                if (!sumMap.contains(elements.toString())) {
                                    phoneticArrays[elements[0].charAt(0) - '0'].get(elements[1]).add(elements);
                                    sumMap.add(elements.toString());
                                }
                            }

                            // Added only when SRESULT is "true": tab 3 gets one fixed group "抽血叫號"
                            // holding a single row coded "OR1". It fills the fourth page that
                            // getItemCount gives gandau.
                            phoneticArrays[3].put("抽血叫號", new TreeSet<String[]>(new Comparator<String[]>() {
                                @Override
                                public int compare(String[] o1, String[] o2) {
                                    int result = 0;

                                    for (int i = 2; i < o1.length; i++) {
                                        result = String.CASE_INSENSITIVE_ORDER.compare(o1[i], o2[i]);
                                        if (result != 0) {
                                            return result;
                                        }
                                    }

                                    return result;
                                }
                            }));
                            phoneticArrays[3].get("抽血叫號").add(new String[]{"OR1", "抽血叫號", "抽血叫號", "抽血叫號"});
                        }
                    }catch(JSONException jex) {
                        AlertDialog.Builder errorDlg = new AlertDialog.Builder(getContext());
                        LabelFormatUtils.buildAlert(errorDlg, "", "連線失敗無法取得資料。", android.R.drawable.ic_dialog_alert)
                        .setPositiveButton("確定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                getActivity().finish();
                            }
                        }).create().show();
                    }
                }else {
                    AlertDialog.Builder errorDlg = new AlertDialog.Builder(getContext());
                    LabelFormatUtils.buildAlert(errorDlg, "", "連線失敗無法取得資料。", android.R.drawable.ic_dialog_alert)
                    .setPositiveButton("確定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            getActivity().finish();
                        }
                        }).create().show();
                }
            }else {
                // Any hospital key not matched above takes this branch: one queue request parsed
                // like gandau's, without the fixed tab 3 group.
                int resourceId = getResources().getIdentifier("hospitalURL_" + this.hospital, "string", "tw.com.quariren.QUAVIVEL");
                String apiURL = "";
                if(resourceId>0)
                    apiURL = getResources().getString(resourceId) + "/GetQueueNum.ashx?HOSPAREA=1";
                else
                    apiURL = hospitalURLMap.get(this.hospital) + "/GetQueueNum.ashx?HOSPAREA=1";
                String atomicResource = webExecutor.post(apiURL, null);
                if(atomicResource != null && atomicResource.length()>0) {
                    try {
                        phoneticArrays = new TreeMap[fragmentNames.length];
                        strokeArrays = null;
                        for (int afi = 0; afi < fragmentNames.length; afi++) {
                            phoneticArrays[afi] = new TreeMap<String, TreeSet<String[]>>(new Comparator<String>() {
                                @Override
                                public int compare(String o1, String o2) {
                                    return String.CASE_INSENSITIVE_ORDER.compare(o1, o2);
                                }
                            });
                        }
                        JSONObject jsonObj = new JSONObject(atomicResource);
                        if ("true".equalsIgnoreCase(jsonObj.getString("SRESULT"))) {
                            JSONArray jsonArray = jsonObj.getJSONArray("RECORDS");
                            ArrayList<String> sumMap = new ArrayList<String>();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                String[] elements = new String[4];
                                String topicName = "";
                                if ("A".equalsIgnoreCase(jsonArray.getJSONObject(i).getString("OPDTIMEFLAG"))) {
                                    elements[0] = "0";
                                    topicName = "上午";
                                } else if ("P".equalsIgnoreCase(jsonArray.getJSONObject(i).getString("OPDTIMEFLAG"))) {
                                    elements[0] = "1";
                                    topicName = "下午";
                                } else if ("N".equalsIgnoreCase(jsonArray.getJSONObject(i).getString("OPDTIMEFLAG"))) {
                                    elements[0] = "2";
                                    topicName = "夜間";
                                } else {
                                    elements[0] = "-";
                                    topicName = "";
                                }
                                elements[0] = elements[0] + jsonArray.getJSONObject(i).getString("OPDSECTION");
                                elements[1] = topicName;
                                elements[2] = "0";
                                elements[3] = jsonArray.getJSONObject(i).getString("OPDSECTIONNAME");
                                if (elements[1].trim().length() <= 0) continue;

                                if (!phoneticArrays[elements[0].charAt(0) - '0'].containsKey(elements[1])) {
                                    phoneticArrays[elements[0].charAt(0) - '0'].put(elements[1], new TreeSet<String[]>(new Comparator<String[]>() {
                                        public int compare(String[] o1, String[] o2) {
                                            int result = 0;

                                            for (int i = 2; i < o1.length; i++) {
                                                result = String.CASE_INSENSITIVE_ORDER.compare(o1[i], o2[i]);
                                                if (result != 0) {
                                                    return result;
                                                }
                                            }

                                            return result;
                                        }
                                    }));
                                }

                                if (!sumMap.contains(elements.toString())) {
                                    phoneticArrays[elements[0].charAt(0) - '0'].get(elements[1]).add(elements);
                                    sumMap.add(elements.toString());
                                }
                            }
                        }
                    }catch(JSONException jex) {
                        AlertDialog.Builder errorDlg = new AlertDialog.Builder(getContext());
                        LabelFormatUtils.buildAlert(errorDlg, "", "連線失敗無法取得資料。", android.R.drawable.ic_dialog_alert)
                        .setPositiveButton("確定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                getActivity().finish();
                            }
                        }).create().show();
                    }
                }else {
                    AlertDialog.Builder errorDlg = new AlertDialog.Builder(getContext());
                    LabelFormatUtils.buildAlert(errorDlg, "", "連線失敗無法取得資料。", android.R.drawable.ic_dialog_alert)
                    .setPositiveButton("確定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            getActivity().finish();
                        }
                        }).create().show();
                }
            }
        }else {
            // Offline path: no request is made, and the only button of the dialog finishes the
            // hosting activity.
            AlertDialog.Builder errorDlg = new AlertDialog.Builder(getContext());
            LabelFormatUtils.buildAlert(errorDlg, "網路連線異常", "網路連線異常，請確認網路連線後重新啟動", android.R.drawable.ic_dialog_alert)
            .setPositiveButton("確定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    getActivity().finish();
                }
                }).create().show();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_progress_main_b, container, false);

        // The adapter uses this fragment's child fragment manager and lifecycle, so the pages are
        // children of this fragment. The pager and the tab layout go into static fields that
        // PlaceholderFragment reads.
        mFragmentStateAdapter = new SectionsStateAdapter(this);
        mViewPager = rootView.findViewById(R.id.container);
        mViewPager.setAdapter(mFragmentStateAdapter);

        tabLayout = (TabLayout) rootView.findViewById(R.id.tabs);

        // The listener sets the adapter on the current pager again and notifies it of a data
        // change, so the pager rebinds against the current item count and tab names.
        this.setFragmentRefreshListener(new FragmentRefreshListener(){
            @Override
            public void onRefresh(){
                mViewPager.setAdapter(fragmentAdapterOf(ProgressMainBFragment.this));
                fragmentAdapterOf(ProgressMainBFragment.this).notifyDataSetChanged();
            }
        });

        // The provider is bound to the view lifecycle and active from RESUMED. It is removed when
        // the view is destroyed, as on detach, and the next onCreateView registers a new one.
        requireActivity().addMenuProvider(new MenuProvider() {

            @Override
            public void onCreateMenu(Menu menu, MenuInflater inflater) {

                inflater.inflate(R.menu.menu_progress_main, menu);

                // MenuBuilder is the AppCompat menu class; setOptionalIconsVisible shows item
                // icons in the overflow list, including the board icon of the item added below.
                if (menu instanceof MenuBuilder) {
                    MenuBuilder m = (MenuBuilder) menu;
                    m.setOptionalIconsVisible(true);
                }

                // The previous static item's check state is copied onto the newly inflated item
                // before the static reference is replaced, so the ordering choice survives menu
                // re-creation.
                MenuItem item = menu.findItem(R.id.action_phonetic);
                if(getMenuItem() != null) item.setChecked(getMenuItem().isChecked());
                setMenuItem(item);

                if(getStrokeArrays() == null) getMenuItem().setEnabled(false);

                if("quavivel".equalsIgnoreCase(getHospital())) {
                    // The added item's id is menu.size() - 1 at the moment of adding, and
                    // onMenuItemSelected reacts to id 0, so the two match when the inflated menu
                    // holds one item. The title names the other mode: "門診進度" while showing "其他叫號",
                    // and "其他叫號" otherwise.
                    menu.add(0, menu.size() - 1, 0,
                            (getFragmentTabNames().length > 0 && "其他叫號".equalsIgnoreCase(getFragmentTabNames()[0]) ?
                                    "門診進度" : "其他叫號")).setIcon(R.drawable.board).setCheckable(false).setChecked(false).setEnabled(true);
                }

            }

            @Override
            public boolean onMenuItemSelected(MenuItem item) {
                int id = item.getItemId();

                if (id == R.id.action_phonetic) {
                    // The toggle flips its own check state, and pages read that state when they
                    // are built: checked means phoneticArrays, unchecked means strokeArrays.
                    item.setChecked(!item.isChecked());
                }else if ("quavivel".equalsIgnoreCase(getHospital()) && id == 0) {
                    // Switching to the timed tabs stores three names, so getItemCount returns 3
                    // and the offset is 0. Switching the other way stores only "其他叫號", which gives
                    // one page mapped to index 3.
                    if(getFragmentTabNames().length > 0 && "其他叫號".equalsIgnoreCase(getFragmentTabNames()[0])) {
                        ProgressMainBFragment.setFragmentTabNames(new String[] {"上午診", "下午診", "夜間診"});
                    }else {
                        ProgressMainBFragment.setFragmentTabNames(new String[] {"其他叫號"});
                    }
                    // detach and re-attach to rebuild the tabs
                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                    // Detaching and reattaching destroys and rebuilds this fragment's view,
                    // creating a new adapter, pager binding and menu provider that read the new
                    // tab names. commitNow runs the detach at once, while the attach is committed
                    // normally and runs afterwards on the main thread.
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.detach(ProgressMainBFragment.this);
                    fragmentTransaction.commitNow();
                    fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.attach(ProgressMainBFragment.this);
                    fragmentTransaction.commitAllowingStateLoss();
                }
                // Runs after every selection, including the ordering toggle, so the pages are
                // rebound with the current state.
                if (refreshListenerOf(ProgressMainBFragment.this) != null) refreshListenerOf(ProgressMainBFragment.this).onRefresh();

                return ProgressMainBFragment.super.onContextItemSelected(item);
            }

            @Override
            public void onPrepareMenu(Menu menu) {
                if("quavivel".equalsIgnoreCase(getHospital())) {
                    ;
                }
            }

            @Override
            public void onMenuClosed(Menu menu) {
            }
        }, getViewLifecycleOwner(), Lifecycle.State.RESUMED);

        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        // Writes the keys that onCreate reads back on re-creation. menuPhonetic is written only
        // when a menu item exists.
        if(savedInstanceState != null){
            // Save UI state changes to the savedInstanceState.
            // This bundle will be passed to onCreate() if the fragment is re-created later.

            if(menuItem != null) savedInstanceState.putBoolean("menuPhonetic", menuItem.isChecked());

            savedInstanceState.putString("hospital", hospital);

            savedInstanceState.putStringArray("fragmentNames", fragmentNames);
            savedInstanceState.putStringArray("fragmentTabNames", fragmentTabNames);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // onCreate assigns webExecutor in every case before any other step, so it is set here for
        // any fragment that completed onCreate.
        webExecutor.close();
    }

    /**
     * This adapter maps pager positions to tab data indexes. For quavivel, position 0 maps to index
     * 3 when the first tab name is "其他叫號", and to index 0 otherwise.
     */
    public class SectionsStateAdapter extends FragmentStateAdapter {

        /**
         * Takes the host fragment's child manager and lifecycle, the same pair the two-argument
         * constructor accepts directly.
         */
        public SectionsStateAdapter(Fragment fragment) {
            super(fragment.getChildFragmentManager(), fragment.getLifecycle());
        }

        public SectionsStateAdapter(FragmentManager fragmentManager, Lifecycle lifecycle) {
            super(fragmentManager, lifecycle);
        }

        @Override
        public Fragment createFragment(int position) {
            // Return a PlaceholderFragment (defined as a static inner class below).
            if("quavivel".equalsIgnoreCase(getHospital())) {
                // Worked example: in "其他叫號" mode position 0 becomes section 3, and in timed mode
                // positions 0, 1 and 2 stay as they are. PlaceholderFragment may remap the number
                // again in onCreateView.
                return PlaceholderFragment.newInstance(position + (getFragmentTabNames().length > 0 && "其他叫號".equalsIgnoreCase(getFragmentTabNames()[0]) ? 3 : 0));
            }else {
                return PlaceholderFragment.newInstance(position);
            }
        }

        @Override
        public int getItemCount() {
            if("quavivel".equalsIgnoreCase(getHospital())) {
                // For quavivel, the count is 1 in "其他叫號" mode, otherwise the number of tab names,
                // and 4 when that list is empty. tyvh has 1 tab, gandau 4, and all others 3.
                return (getFragmentTabNames().length > 0 ? (!"其他叫號".equalsIgnoreCase(getFragmentTabNames()[0]) ? getFragmentTabNames().length : 1) : 4);
            }else if("tyvh".equalsIgnoreCase(getHospital())) {
                return 1;
            }else if("gandau".equalsIgnoreCase(getHospital())) {
                return 4;
            }else return 3;
        }
    }

    public void setFragmentRefreshListener(FragmentRefreshListener fragmentRefreshListener){
        this.fragmentRefreshListener = fragmentRefreshListener;
    }

    /**
     * A placeholder fragment containing a simple view.
     */
    public static class PlaceholderFragment extends Fragment {
        /**
         * The fragment argument representing the section number for a
         * fragment.
         */
        private static final String ARG_SECTION_NUMBER = "section_number";

        /**
         * Called by the TabLayoutMediator once per tab to set its title.
         */
        public static void configureTab(TabLayout.Tab tab, int position) {
            setTabTitle(tab, position);
        }

        private static void setTabTitle(TabLayout.Tab tab, int position) {
            if("quavivel".equalsIgnoreCase(getHospital())) {
                // quavivel titles come from fragmentNames with the same offset as createFragment,
                // so in "其他叫號" mode tab 0 reads fragmentNames[3].
                tab.setText(getFragmentNames()[position + (getFragmentTabNames().length > 0 && "其他叫號".equalsIgnoreCase(getFragmentTabNames()[0]) ? 3 : 0)]);
            }else if("tyvh".equalsIgnoreCase(getHospital())) {
                // tyvh's only page is titled "今日科診", matching the group that all tyvh rows are
                // filed under; later positions fall back to fragmentNames.
                if(position == 0) {
                    tab.setText("今日科診");
                }else if(position < getFragmentNames().length)
                    tab.setText(getFragmentNames()[position]);
            }else {
                // A position past the end of fragmentNames gets no title rather than an index
                // error.
                if(position < getFragmentNames().length)
                    tab.setText(getFragmentNames()[position]);
            }
        }

        public PlaceholderFragment() {
        }

        /**
         * Builds the group and child lists for one data index and binds them with
         * SimpleExpandableListAdapter. A missing array, an index beyond its length, or an empty
         * map yields one "無看診進度資訊" group with a single blank child.
         */
        private void loadListView(ExpandableListView sView, int position) {
            if(sView != null) {
                ArrayList<HashMap<String, String>> groupData = new ArrayList<HashMap<String, String>>();
                ArrayList<ArrayList<HashMap<String, String>>> childData = new ArrayList<ArrayList<HashMap<String, String>>>();

                if (getMenuItem() == null || getMenuItem().isChecked()) {
                    if (getPhoneticArrays() != null && getPhoneticArrays().length > position && getPhoneticArrays()[position] != null && getPhoneticArrays()[position].size() > 0) {
                        // Groups follow the TreeMap order, titles without case. Rows in a group
                        // follow the set comparator, stroke field first as text, so a row with
                        // "12" comes before one with "7".
                        Iterator<String> it = getPhoneticArrays()[position].keySet().iterator();
                        while (it.hasNext()) {
                            String sKey = it.next();

                            HashMap<String, String> groupMap = new HashMap<String, String>();
                            if(sKey != null && sKey.matches("\\d+"))
                                groupMap.put("topic", "" + sKey);
                            else groupMap.put("topic", sKey);
                            groupData.add(groupMap);

                            ArrayList<HashMap<String, String>> childList = new ArrayList<HashMap<String, String>>();
                            Iterator<String[]> it2 = ((TreeSet<String[]>) getPhoneticArrays()[position].get(sKey)).iterator();
                            while (it2.hasNext()) {
                                String[] sKey2 = it2.next();

                                HashMap<String, String> childMap = new HashMap<String, String>();
                                // Each child shows the display name and the section code; tapping
                                // a child sends both to the detail screen.
                                childMap.put("textSect", sKey2[0]);
                                childMap.put("menuName", sKey2[3]);
                                childList.add(childMap);
                            }

                            childData.add(childList);
                        }
                    } else {
                        HashMap<String, String> errorMap = new HashMap<String, String>();
                        errorMap.put("topic", "無看診進度資訊");
                        groupData.add(errorMap);
                        ArrayList<HashMap<String, String>> childList = new ArrayList<HashMap<String, String>>();
                        errorMap = new HashMap<String, String>();
                        errorMap.put("textSect", "");
                        errorMap.put("menuName", "");
                        childList.add(errorMap);
                        childData.add(childList);
                    }
                } else {
                    if (getStrokeArrays() != null && getStrokeArrays().length > position && getStrokeArrays()[position] != null && getStrokeArrays()[position].size() > 0) {
                        // Stroke groups come in ascending count order; counts 7, 9 and 12 appear
                        // in that order.
                        Iterator<Integer> it2 = getStrokeArrays()[position].keySet().iterator();
                        while (it2.hasNext()) {
                            Integer sKey = it2.next();

                            HashMap<String, String> groupMap = new HashMap<String, String>();
                            // The title is taken from the group's first row, which is the smallest
                            // third field as text. Digit text sorts before the Chinese fixed rows,
                            // so a group that holds any server row gets a title from its count,
                            // such as "9劃", while a group holding only fixed rows is titled by
                            // that row's text, such as "門診抽血".
                            if (((TreeSet<String[]>) getStrokeArrays()[position].get(sKey)).first()[2] != null && ((TreeSet<String[]>) getStrokeArrays()[position].get(sKey)).first()[2].matches("\\d+"))
                                groupMap.put("topic", sKey.toString() + "劃");
                            else groupMap.put("topic", ((TreeSet<String[]>) getStrokeArrays()[position].get(sKey)).first()[2]);
                            groupData.add(groupMap);

                            ArrayList<HashMap<String, String>> childList = new ArrayList<HashMap<String, String>>();
                            Iterator<String[]> it3 = ((TreeSet<String[]>) getStrokeArrays()[position].get(sKey)).iterator();
                            while (it3.hasNext()) {
                                String[] sKey3 = it3.next();

                                HashMap<String, String> childMap = new HashMap<String, String>();
                                childMap.put("textSect", sKey3[0]);
                                childMap.put("menuName", sKey3[3]);
                                childList.add(childMap);
                            }

                            childData.add(childList);
                        }
                    } else {
                        HashMap<String, String> errorMap = new HashMap<String, String>();
                        errorMap.put("topic", "無看診進度資訊");
                        groupData.add(errorMap);
                        ArrayList<HashMap<String, String>> childList = new ArrayList<HashMap<String, String>>();
                        errorMap = new HashMap<String, String>();
                        errorMap.put("textSect", "");
                        errorMap.put("menuName", "");
                        childList.add(errorMap);
                        childData.add(childList);
                    }
                }

                // Group rows bind "topic" to R.id.topic, and child rows bind "menuName" and
                // "textSect" to R.id.menuName and R.id.textSect.
                SimpleExpandableListAdapter sAdapter = new SimpleExpandableListAdapter(
                        getActivity(),
                        groupData,
                        R.layout.progress_sect_itemtopiclayout,
                        new String[]{"topic"},
                        new int[]{R.id.topic},
                        childData,
                        R.layout.progress_sect_itemmenunamelayout,
                        new String[]{"menuName", "textSect"},
                        new int[]{R.id.menuName, R.id.textSect});

                sView.setAdapter(sAdapter);

                sView.setItemsCanFocus(true);
                sView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                    @Override
                    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                        // A tap opens the detail screen only when both child text views hold
                        // non-blank text, so the blank child of the "無看診進度資訊" group does nothing.
                        // Returning true marks every child tap as handled.
                        if (v != null && ((TextView) v.findViewById(R.id.textSect)) != null && ((TextView) v.findViewById(R.id.textSect)).getText() != null && ((TextView) v.findViewById(R.id.textSect)).getText().toString().trim().length() > 0
                                && ((TextView) v.findViewById(R.id.menuName)) != null && ((TextView) v.findViewById(R.id.menuName)).getText() != null && ((TextView) v.findViewById(R.id.menuName)).getText().toString().trim().length() > 0) {
                            Intent progressIntent = new Intent(sView.getContext(), ProgressDetailActivity.class);
                            Bundle bundle2 = new Bundle();
                            bundle2.putString("hospital", getHospital());
                            // For savh and ysvh, area 2 is chosen when the tapped row's group has
                            // the "市區門診" title. Every other case sends area 1.
                            if(("savh".equalsIgnoreCase(getHospital()) || "ysvh".equalsIgnoreCase(getHospital())) && "市區門診".equalsIgnoreCase(groupData.get(groupPosition).get("topic"))) {
                                bundle2.putString("hosparea", "2");
                            }else {
                                bundle2.putString("hosparea", "1");
                            }
                            bundle2.putString("sect", ((TextView) v.findViewById(R.id.textSect)).getText().toString());
                            bundle2.putString("name", ((TextView) v.findViewById(R.id.menuName)).getText().toString());
                            progressIntent.putExtras(bundle2);
                            startActivity(progressIntent);
                        }

                        return true;
                    }
                });
                // Group taps always expand and are consumed, so a tap never collapses a group;
                // together with the loop below, every group stays open.
                sView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                    @Override
                    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                        parent.expandGroup(groupPosition);

                        return true;
                    }
                });
                for (int i = 0; i < sAdapter.getGroupCount(); i++) {
                    sView.expandGroup(i);
                }
            }
        }
        /**
         * Returns a new instance of this fragment for the given section
         * number.
         */
        public static PlaceholderFragment newInstance(int sectionNumber) {
            // The section number travels in the arguments bundle, so a page the system rebuilds
            // keeps the same number.
            PlaceholderFragment fragment = new PlaceholderFragment();
            Bundle args = new Bundle();
            args.putInt(ARG_SECTION_NUMBER, sectionNumber);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(
                LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_progress_main, container, false);
            // For quavivel the stored section is remapped. In "其他叫號" mode it is always 3. In "上午診"
            // mode, a position past the tab names falls back to 0.
            int sectionNumber = getArguments().getInt(ARG_SECTION_NUMBER);
            // 其他叫號
            if("quavivel".equalsIgnoreCase(getHospital())) {
                sectionNumber = (getFragmentTabNames().length > 0 && "其他叫號".equalsIgnoreCase(getFragmentTabNames()[0]) ? 3
                        : (getFragmentTabNames().length > 0 && "上午診".equalsIgnoreCase(getFragmentTabNames()[0]) ? (sectionNumber < getFragmentTabNames().length ? sectionNumber :0)
                        : sectionNumber));
            }
            ExpandableListView progressListView = (ExpandableListView) rootView.findViewById(R.id.progressListView);
            // loadListView reads the static maps and menu state at this moment, so a page shows
            // whatever onCreate last loaded.
            loadListView(progressListView, sectionNumber);
            return rootView;
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            // Each time a page creates its view, a new TabLayoutMediator is built on the static
            // tab layout and pager and attached. It recreates the tabs from the pager adapter and
            // takes their titles from configureTab.
            new TabLayoutMediator(getTabLayout(),
                    getViewPager(),
                    (tab, position) -> configureTab(tab, position)).attach();
        }
    }
}
