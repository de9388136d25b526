package tw.com.quariren.QUAVIVEL;

import java.util.HashMap;

// Build scaffold, not part of the program: stands for the launcher MainActivity (issue 6) until it
// joins the build, with the two static maps other screens read; whoever brings MainActivity in deletes this file.
public class MainActivity extends androidx.appcompat.app.AppCompatActivity {
    public static HashMap<String, String> hospitalHashMap = new HashMap<>();
    public static HashMap<String, String> permissionMap = new HashMap<>();
}
